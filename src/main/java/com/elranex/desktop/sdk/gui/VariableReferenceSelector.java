package com.elranex.desktop.sdk.gui;

import com.elranex.sdk.vars.VariableReference;

/**
 * Plugin interface for selecting VariableReferences.
 */

public interface VariableReferenceSelector {

    /**
     * Determines if the given VariableReference is selectable.
     *
     * @param varRef
     *            the VariableReference
     * @param parent the parent VariableContainer node
     * @return true if the VariableReference is selectable
     */
    public boolean isSelectable(VariableReference varRef, VariableContainer parent);

    /**
     * Determines if the given VariableContainer is selectable.
     *
     * @param parent the VariableContainer node
     * @return true if the VariableContainer is selectable
     */
    public boolean isSelectable(VariableContainer parent);

}
