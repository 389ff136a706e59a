package com.elranex.desktop.sdk.gui.events;

/**
 * Listener for variable-added events.
 */
public interface VariableAddedListener
{
    /**
     * These events are generated when a variable is added.
     */
    public void variableAdded(VariableAddedEvent varAdded);

}
