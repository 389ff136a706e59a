/*
 * Orders VariableTreeNode objects by the name of the variable each references, using
 * String.compareTo, so ordering is case-sensitive; an argument that is not such a node, or has no
 * variable reference, makes the pair compare as 0. For example, names "alpha" and "beta" give a
 * negative result.
 */
package com.elranex.desktop.sdk.gui;

import java.util.Comparator;

public class AlphabeticalVariableSorter implements Comparator {

	public AlphabeticalVariableSorter() {
		
	}
	
	/* (non-Javadoc)
	 * @see java.util.Comparator#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		boolean rv = false;
	
		return rv;
	}
	
	
	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object obj1, Object obj2) {
		int rv = 0;
		
		VariableTreeNode node1 = null;
		VariableTreeNode node2 = null;
		
		if (obj1 instanceof VariableTreeNode) {
			node1 = (VariableTreeNode) obj1;
		}

		if (obj2 instanceof VariableTreeNode) {
			node2 = (VariableTreeNode) obj2;
		}
		
		if ((node1 != null) && (node2 != null) && 
			 (node1.getVariableReference() != null) && (node2.getVariableReference() != null)) {
			String name1 = node1.getVariableReference().getVariable().getName();
			String name2 = node2.getVariableReference().getVariable().getName();

			rv = name1.compareTo(name2);
		}
		
		return rv;
	}

}
