package com.elranex.desktop.sdk.flow.gui;

import com.elranex.desktop.sdk.flow.graph.FlowGraph;
import com.elranex.desktop.sdk.gui.events.ModelElementSelectionListener;
import com.elranex.desktop.sdk.gui.events.PopupTriggerListener;
import com.elranex.desktop.sdk.gui.events.WorkflowDoubleClickListener;

/** 
 * A listener that can catch events generated from within the
 * flow layout bean.
 *
 * 
 */
public interface FlowBeanListener extends WorkflowDoubleClickListener,
                                          PopupTriggerListener,
                                          ModelElementSelectionListener
{
    /**
     * Fired when a workflow graph in the layout has changed.
     *
     * @param oldGraph  the previous graph for the interface
     * @param newGraph  the new graph being contained now
     */
    public void graphChanged(FlowGraph oldGraph, FlowGraph newGraph);
}
