package com.elranex.desktop.sdk;

import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;

import java.awt.Color;
import java.awt.event.KeyListener;

import javax.swing.JComponent;

/**
 * Bridge API interface between framework and developer.
 */
public interface ValueEditor
{

    /** 
     * Color editors may use to represent a limit violation.
     */
    Color COLOR_LIMIT_VIOLATION = Color.PINK;

    /**
     * Get a editor for the variable.
     * @param value the value.
     * @param var the variable.
     * @return the component a user can edit the value with.
     */
    public JComponent getEditorUI(Value value, Variable var);

    /**
     * Add a listener to be notified when the value changes.
     *
     * @param vcl the listener notified when the value changes.
     */
    public void addValueChangeListener(EditorValueChangeListener vcl);

    /**
     * Remove a listener to be notified when the value changes.
     *
     * @param vcl the listener notified when the value changes.
     */
    public void removeValueChangeListener(EditorValueChangeListener vcl);

    /**
     * Get the value edited.
     *
     * @return The value held by the editor.
     */
    public Value getValue();

    /**
     * Add a key listener to the editor's UI.
     *
     * @param listener the key stroke listener.
     */
    public void addKeyListener(KeyListener listener);

    /**
     * Remove a key listener from the editor's UI.
     *
     * @param listener the key stroke listener.
     */
    public void removeKeyListener(KeyListener listener);

    /**
     * Dispose of any resources held.
     */
    public void dispose();

    /**
     * Let the editor know that it is in view mode, without interaction.
     */
    public void setViewOnly(boolean viewOnly);

    /**
     * This call can be used to prepare an editor to be in an evaluation mode.
     * Specifically, the editor prepares itself such that it does not alter
     * the actual 'set' value of the value, but rather stores a new value
     * as the value of interest.  If this method is not invoked the editor
     * is free to operate in permanent set mode.
     */
    public void setPostProcessMode(boolean evaluationMode);
    
    /**
     * Apply the changes to the value being edited.
     */
    public void apply();
}
