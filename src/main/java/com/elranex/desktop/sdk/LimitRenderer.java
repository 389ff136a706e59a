package com.elranex.desktop.sdk;

import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.VariableReference;

import javax.swing.JComponent;

/**
 * Render a limit on a variables.
 * This must be a non-interactive rendering, that is no fields should be active
 * or respond.
 *
 */
public interface LimitRenderer
{

    /**
     * Renderers should take in and retain "references" to the limit and
     * variable Reference, equality checks can be made to determine if a
     * redraw (repaint) may be necessary.
     * @param limit The limit to be rendered.
     * @param variableReference the limit's variable reference.
     * @return The rendered limit.
     */
    JComponent getRendererUI(Limit limit, VariableReference variableReference);
}
