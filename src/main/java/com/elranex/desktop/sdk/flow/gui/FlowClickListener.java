package com.elranex.desktop.sdk.flow.gui;

import com.elranex.desktop.sdk.flow.graph.FlowElement;

/**
 * An internal definition of a listener class that can intercept
 * click events occurring within flow graph layouts.
 *
 * 
 *
 */
public interface FlowClickListener {

	/**
	 * Called when the mouse is clicked within a flow graph.
	 * <p>
	 * This method will be called only when a click occurs on an element
	 * within the workflow graph construct. The Workflow object containing
	 * that graph will in turn forward on this message to any listeners
	 * interested in flow graph clicks.
	 * <p>
	 * For single clicks of the left button, this will be called once, followed
	 * possibly by another set of calls including a double click occurrence.
	 * <p>
	 * For single clicks of the right button, this is called once, and that's it.
	 *
	 * @param element  the flow element clicked, or null if
	 *             nothing in the graph was under the click point
	 * @param clickCount  the number of clicks made
	 * @param button    which mouse button was used to click:
	 *             1 = left button, 3 = right button
	 */
	public void flowElementClicked(FlowElement element, int clickCount, int button);

}
