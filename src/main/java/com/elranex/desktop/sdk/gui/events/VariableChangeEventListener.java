package com.elranex.desktop.sdk.gui.events;

/**
 * Interface for classes that want to be notified when
 * the properties of a Sdk variable change.
 */
public interface VariableChangeEventListener
{
    /**
     * Method used to send notification of a property change.
     * @param ev a VariableChangeEventVB instance specifying what changed and other related information.
     */
    public void variablePropertyChanged(VariableChangeEventVB ev);
}
