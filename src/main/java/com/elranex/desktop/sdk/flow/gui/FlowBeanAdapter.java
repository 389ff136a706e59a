package com.elranex.desktop.sdk.flow.gui;

import com.elranex.desktop.sdk.flow.graph.FlowGraph;
import com.elranex.desktop.sdk.gui.events.ModelElementSelectionEvent;
import com.elranex.desktop.sdk.gui.events.PopupTriggerEvent;
import com.elranex.desktop.sdk.gui.events.WorkflowDoubleClickEvent;

/**
 * An abstract implementation of the FlowBeanListener interface
 * that spares actual listeners from implementing the full interface.
 *
 * 
 * @see FlowBeanListener
 */
public abstract class FlowBeanAdapter implements FlowBeanListener {
	
	/**
	 * Empty by default; a subclass overrides only the callbacks it needs.
	 */
	public void doubleClickOccurred(WorkflowDoubleClickEvent event) {
	}
	
	public void contextMenuRequested(PopupTriggerEvent event) {
	}
	
	public void modelElementsSelected(ModelElementSelectionEvent e) {
	}
	
	public void graphChanged(FlowGraph oldGraph, FlowGraph newGraph) {
	}
}
