package com.elranex.desktop.sdk.gui.events;

/**
 * Listeners of an MultiComponentSelectionSource object should implement this interface to receive notification of
 * selection of multiple components from a flow chart editor.
 */

public interface MultiComponentSelectionListener
{
    /**
     * This method will be called whenever a new collection of components have been selected within a flow chart
     * editor.
     *
     * @param ev the event describing the selected components
     */
    public void componentsSelectedInWorkflow(MultiComponentSelectionEvent ev);
}
