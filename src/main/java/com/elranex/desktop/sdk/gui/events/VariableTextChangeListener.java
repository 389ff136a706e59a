package com.elranex.desktop.sdk.gui.events;

/**
 * Listener to handle changes in variable text fields.
 */
public interface VariableTextChangeListener
{
    /**
     * This is called for each change to the text while a variable text field is being edited.
     */
    public void variableTextChanged(VariableTextChangeEvent event);
}
