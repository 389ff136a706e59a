package com.elranex.common.model;

import java.util.NoSuchElementException;

/**
 * Goes through the elements of an array slice, row by row (the last index fastest): an index of
 * -1 stands for every index of its dimension, the others are fixed.
 */
public class ArraySliceIterator
{
    private final int[] dims;
    private final int[] slice;
    private int[] next;

    /**
     * @param dims  the sizes of the array
     * @param slice the indexes, -1 for a whole dimension
     */
    public ArraySliceIterator(int[] dims, int[] slice)
    {
        this.dims = dims;
        this.slice = slice;
        next = new int[slice.length];
        for (int d = 0; d < slice.length; d++)
        {
            // Starts at the first element: index 0 in whole dimensions, the fixed index elsewhere.
            // An index at or beyond its size, or a size of 0, leaves nothing to iterate.
            next[d] = slice[d] < 0 ? 0 : slice[d];
            if (next[d] >= dims[d])
            {
                next = null;
                break;
            }
        }
    }

    public boolean hasNext()
    {
        return next != null;
    }

    /**
     * @return the indexes of the next element
     */
    public int[] nextIndex()
    {
        if (next == null)
        {
            throw new NoSuchElementException();
        }
        // A copy, because next is advanced below.
        int[] current = next.clone();
        int d = slice.length - 1;
        // Counts like an odometer: fixed dimensions are skipped, and whole dimensions at their
        // last index wrap to 0 and carry left. With dims {2,3} and slice {-1,-1}, {0,2} is
        // followed by {1,0}.
        while (d >= 0 && (slice[d] >= 0 || next[d] == dims[d] - 1))
        {
            if (slice[d] < 0)
            {
                next[d] = 0;
            }
            d--;
        }
        // No dimension could advance, so the slice is finished.
        if (d < 0)
        {
            next = null;
        }
        else
        {
            next[d]++;
        }
        return current;
    }
}
