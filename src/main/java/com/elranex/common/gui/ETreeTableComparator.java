package com.elranex.common.gui;

import java.util.Comparator;

/**
 * Compares the rows of an {@link ETreeTable} by its sorted columns, in their sort order.
 */
public interface ETreeTableComparator extends Comparator<Object>
{
    /**
     * @return for each model column its direction: 1 ascending, -1 descending, 0 not sorted
     */
    int[] getOrder();

    /**
     * @return for each model column its comparator, null where it has none
     */
    Comparator[] getComparatorArray();
}
