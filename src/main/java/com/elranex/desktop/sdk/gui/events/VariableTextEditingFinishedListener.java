/*
 * Declares one callback that receives a VariableTextEditingFinishedEvent.
 */
package com.elranex.desktop.sdk.gui.events;

public interface VariableTextEditingFinishedListener
{
    public void editingFinished(VariableTextEditingFinishedEvent event);
}
