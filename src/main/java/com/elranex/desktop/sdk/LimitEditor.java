package com.elranex.desktop.sdk;

import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.VariableReference;

import java.awt.event.KeyListener;

import javax.swing.JComponent;

/**
 * Bridge API interface between framework and developer.
 *
 */
public interface LimitEditor
{
    /**
     * Returns A JComponent that is already viewing the limit specified.
     * @param limit A limit to be edited.
     * @param variableReference a reference to the variable that the limit is
     * trying to instantiate/limit.
     * @return The component where the limit is actually edited.
     */
    public JComponent getEditorUI(Limit limit,
        VariableReference variableReference);

    /**
     * Provides the edited limit.
     * @return The current edited limit.
     */
    Limit getLimit();

    /**
     * Add a key listener to the editor's UI.
     * @param listener the key stroke listener.
     */
    public void addKeyListener(KeyListener listener);

    /**
     * Remove a key listener from the editor's UI.
     * @param listener the key stroke listener.
     */
    public void removeKeyListener(KeyListener listener);

    /**
     * Dispose of any resource held.
     */
    public void dispose();

    /**
     * Apply any changes to the limit.
     */
    public void apply();
}
