package com.elranex.desktop.sdk.gui.events;

/**
 * This interface should be implemented by classes that need
 * to react in some way to double-click events occurring on
 * the Workflow tab.
 */
public interface WorkflowDoubleClickListener
{
	/**
	 * This method is called whenever the user double clicks
	 * on a component, control flow, data flow or annotation in the
	 * Workflow tab.
	 *
	 * @param event a WorkflowDoubleClickEvent describing
	 * the element the user double-clicked on.
	 */
	public void doubleClickOccurred(WorkflowDoubleClickEvent event);
}
