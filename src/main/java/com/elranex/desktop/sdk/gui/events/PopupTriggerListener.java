package com.elranex.desktop.sdk.gui.events;

/**
 *  PopupTriggerListener classes should implement this interface
 *  so that they can register to receive notification of PopupTriggerEvents.
 */
public interface PopupTriggerListener
{
	/**
	 * Upon invocation, listeners receive the PopupTriggerEvent.
	 * @param ev the event describing the context menu request
	 */
	void contextMenuRequested(PopupTriggerEvent ev);
}
