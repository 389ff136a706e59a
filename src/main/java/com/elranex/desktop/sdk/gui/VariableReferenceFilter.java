package com.elranex.desktop.sdk.gui;

import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.vars.VariableReference;

/**
 * 
 * Interface defining methods for any objects wanting to filter out
 * VariableContainer and VariableReferences from GUI display.
 */
public interface VariableReferenceFilter {

	/**
	 * Decides whether a reference in the given container is shown, given the path of the current
	 * node.
	 */
	public boolean isDisplayable(VariableReference variableRef, VariableContainer vc, DtComponentPath currentNodePath);

	/**
	 * Returns false to hide the whole container from display.
	 */
	public boolean isDisplayable(VariableContainer vc);
}
