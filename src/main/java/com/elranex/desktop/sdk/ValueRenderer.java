package com.elranex.desktop.sdk;

import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;

import javax.swing.JComponent;

/**
 * Render a value of a variable.
 * This must be a non-interactive rendering, that is no fields should be active
 * or respond.
 *
 */
public interface ValueRenderer
{
    /**
     * Renderers should take in and retain "references" to the value
     * and variable.
     *
     * @param value the value to be rendered.
     * @param variable the Variable for the editor.
     * @return a component to render the value.
     */
    public JComponent getRendererUI(final Value value,
        final Variable variable);
}
