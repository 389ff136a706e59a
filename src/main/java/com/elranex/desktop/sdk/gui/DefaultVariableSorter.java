/*
 * Orders VariableTreeNode entries for sorting. Nodes with the same mode compare by their
 * variables. Modes 2 and 3 compare in reverse order, and any other pair of modes ascends. A pair
 * where either side is not a node, or has no variable reference, counts as equal.
 */
package com.elranex.desktop.sdk.gui;

import java.util.Comparator;

public class DefaultVariableSorter implements Comparator {

   public int compare(Object object1, Object object2) {
      
      VariableTreeNode node1 = null;
      VariableTreeNode node2 = null;
      
      if (object1 instanceof VariableTreeNode)
         node1 = (VariableTreeNode)object1;
      
      if (object2 instanceof VariableTreeNode)
         node2 = (VariableTreeNode)object2;

      if ((node1 != null) && (node2 != null) && (node1.getVariableReference() != null) && (node2.getVariableReference() != null)) {

         int mode1 = node1.getModeForNode();
         int mode2 = node2.getModeForNode();

         // Example: modes 2 and 3 give 3 - 2 = 1, which puts the mode-3 node first; modes 1 and 4
         // give 1 - 4 = -3, which puts mode 1 first.
         if (mode1 == mode2) {
            return node1.getVariableReference().getVariable().compareTo(node2.getVariableReference().getVariable());    
         } else if (((mode1 == 2) && (mode2 == 3)) || 
                    ((mode2 == 2) && (mode1 == 3)))
            return mode2 - mode1;
         else
            return mode1 - mode2;
      } else {
         return 0;
      }
   }

   public boolean equals(Object o) {
      return false;
   }
}
