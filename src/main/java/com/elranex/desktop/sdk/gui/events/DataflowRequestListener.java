package com.elranex.desktop.sdk.gui.events;

/*
 * Listener for dataflow-requested events.
 */
public interface DataflowRequestListener
{
    /**
     * These events are generated when the user wishes to create some dataflows.
     * The type field determines the kind of dataflows to be created.  See the
     * TYPE_ constants for details.
     */
    public void dataflowRequestMade(DataflowRequestEvent evt);
}
