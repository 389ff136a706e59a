/*
 * Checks two sorters on lists of tree nodes built from Real scalars, and how VariableBean maps a
 * variable reference to its row after an array is expanded.
 */
package com.elranex.desktop.sdk.gui;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.vars.VariableReference;

/**
 * The orders of variable rows, and finding the row of a variable or element.
 */
public class VariableOrderTest
{
    /**
     * Takes pairs of name and mode, passing the mode as the fourth argument of
     * createScalarVariable; the result is the nodes' toString in sorted order.
     */
    private static String sorted(Comparator<Object> sorter, Object... namesAndModes) throws Exception
    {
        List<VariableTreeNode> nodes = new ArrayList<VariableTreeNode>();
        for (int i = 0; i < namesAndModes.length; i += 2)
        {
            nodes.add(new VariableTreeNode(new VariableReference(DtModelManager.createScalarVariable(
                (String) namesAndModes[i], "com.elranex.datatype.Real", 1, (Integer) namesAndModes[i + 1], null, null))));
        }
        nodes.sort(sorter);
        return nodes.toString();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void defaultSorterOrdersInputsInOutsOutputsThenLocalsAndAlphabeticalSorterByName() throws Exception
    {
        // The modes sort 1, then 3, then 2, then 4: a and b have 1, c has 3, d has 2 and e has 4.
        // List.sort is stable, so a stays ahead of b.
        assertEquals("[a, b, c, d, e]", sorted(new DefaultVariableSorter(), "e", 4, "d", 2, "c", 3, "a", 1, "b", 1));
        // B ahead of a matches plain String order, where uppercase letters come before lowercase
        // ones.
        assertEquals("[B, a, c]", sorted(new AlphabeticalVariableSorter(), "c", 1, "a", 2, "B", 3));
    }

    @Test
    public void rowOfAReferenceIsTheRowOfTheSameVariableWithTheSameIndexes() throws Exception
    {
        DtArrayVariable arr = DtModelManager.createArrayVariable("arr", "com.elranex.datatype.Real", 1, 1, new int[] { 2, 2 });
        VariableBean bean = new VariableBean();
        bean.setVariableList(Arrays.asList(DtModelManager.createScalarVariable("s", "com.elranex.datatype.Real", 1, 1, null, null), arr));
        bean.expandAll();
        // Row 0 is s and row 1 is arr. Expanded, arr[0] is row 2, [0,0] and [0,1] are rows 3 and
        // 4, arr[1] is row 5 and [1,0] is row 6.
        assertEquals(1, bean.getRowForVariableRef(new VariableReference(arr)));
        assertEquals(6, bean.getRowForVariableRef(new VariableReference(arr, new int[] { 1, 0 })));
        // Index 2 is outside the 2 by 2 bounds, so no row matches and -1 comes back.
        assertEquals(-1, bean.getRowForVariableRef(new VariableReference(arr, new int[] { 2, 0 })));
    }
}
