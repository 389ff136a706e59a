package com.elranex.desktop.sdk.gui;

import com.elranex.sdk.vars.VariableReference;

/**
 * 
 * Interface for any classes wanting to have control over what VariableContainer
 * and VariableReferences within the component tree can be deleted.
 * 
 */
public interface VariableReferenceDeletor {

	/**
	 * Returns true when the given container may be deleted from the component tree.
	 */
	public boolean isDeletable(VariableContainer container);
	
	/**
	 * Decides whether one reference may be deleted from the given container.
	 */
	public boolean isDeletable(VariableReference variableRef, VariableContainer vc);
}
