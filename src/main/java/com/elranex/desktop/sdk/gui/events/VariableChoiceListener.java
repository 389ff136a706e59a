package com.elranex.desktop.sdk.gui.events;

/**
 * Implemented by objects that must react when a variable is chosen or unchosen.
 */
public interface VariableChoiceListener
{
    /**
     * This function is called if a variable has been (un)chosen.
     *
     * @param vce the event that has occurred
     */
    public void variableChoiceChanged(VariableChoiceEvent vce);
}
