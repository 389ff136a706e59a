/*
 * Checks which index tuples ArraySliceIterator yields for a slice of an array with given
 * dimensions. In a slice, -1 lets that dimension run through all its indexes, and any other entry
 * fixes the index.
 */
package com.elranex.common.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The elements of array slices.
 */
public class ArraySliceIteratorTest
{
    /**
     * Runs the iterator to its end and joins the text of each index array with spaces, so a slice
     * with no elements gives the empty string.
     */
    private static String elements(int[] dims, int[] slice)
    {
        List<String> list = new ArrayList<String>();
        for (ArraySliceIterator it = new ArraySliceIterator(dims, slice); it.hasNext();)
        {
            list.add(Arrays.toString(it.nextIndex()));
        }
        return String.join(" ", list);
    }

    @Test
    public void wildcardsGoThroughTheirDimensionsRowByRow()
    {
        assertEquals("[0, 1] [1, 1]", elements(new int[] { 2, 3 }, new int[] { -1, 1 }));
        assertEquals("[1, 0] [1, 1] [1, 2]", elements(new int[] { 2, 3 }, new int[] { 1, -1 }));
        // With two wildcards the last dimension varies fastest: [0, 0] [0, 1] comes before [1, 0]
        // [1, 1].
        assertEquals("[0, 0] [0, 1] [1, 0] [1, 1]", elements(new int[] { 2, 2 }, new int[] { -1, -1 }));
        assertEquals("[0, 2]", elements(new int[] { 2, 3 }, new int[] { 0, 2 }));
        // A wildcard over a dimension of length zero yields no element, even though the other
        // index is fixed.
        assertEquals("", elements(new int[] { 2, 0 }, new int[] { 1, -1 }));
    }
}
