package com.elranex.desktop.sdk.gui.events;

/**
 * Implemented by clients that mirror a variable collection and must apply each add, remove or
 * change event.
 */
public interface VariableListListener
{

    /**
     * This function is called when a variable is added to,
     * removed from or changed in the collection.
     * @param vle a variable list event that describes the change
     * in the list.
     */
    void variableListChanged(VariableListEvent vle);
}
