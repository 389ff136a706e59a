package com.elranex.desktop.sdk.gui.events;

/**
 * Interface that is called when a single variable element is selected in the selectionModel.
 */

public interface VariableSelectionListener
{
    /**
     * This method will be called whenever the selected variable changes.
     *
     * @param ev the event describing the selected variable
     */
    public void variableSelectionChanged(VariableSelectionEvent ev);


}
