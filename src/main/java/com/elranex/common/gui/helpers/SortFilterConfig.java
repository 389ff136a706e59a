package com.elranex.common.gui.helpers;

import java.util.Arrays;

/**
 * The sort and row filter of a table. For each model column the sort info tells the direction (1
 * ascending, -1 descending, 0 not sorted) and the sort order its rank among the sorted columns (0
 * first). The filter, when set, lists the row conditions.
 */
public class SortFilterConfig
{
    private int[] sortInfo;
    private int[] sortOrder;
    private TableFilter filter;

    /**
     * @param columns the number of model columns
     */
    public SortFilterConfig(int columns)
    {
        // All columns start at 0, meaning not sorted.
        sortInfo = new int[columns];
        sortOrder = new int[columns];
    }

    /**
     * @return the live directions, one per column
     */
    public int[] getSortInfo()
    {
        // This is the array itself, not a copy. Caller changes alter this config, and
        // ensureColumns may replace the array.
        return sortInfo;
    }

    /**
     * @return the live ranks, one per column
     */
    public int[] getSortOrder()
    {
        return sortOrder;
    }

    public TableFilter getFilter()
    {
        return filter;
    }

    public void setFilter(TableFilter filter)
    {
        this.filter = filter;
    }

    /**
     * Grows the per-column arrays to the number of columns, keeping their values.
     */
    public void ensureColumns(int columns)
    {
        // Never shrinks; a smaller count leaves both arrays as they are.
        if (sortInfo.length < columns)
        {
            // Added columns get 0, meaning not sorted.
            sortInfo = Arrays.copyOf(sortInfo, columns);
            sortOrder = Arrays.copyOf(sortOrder, columns);
        }
    }

    /**
     * Sorts by one column only.
     *
     * @param direction 1 ascending, -1 descending, 0 no sort at all
     */
    public void sortBy(int column, int direction)
    {
        Arrays.fill(sortInfo, 0);
        // All ranks are 0, so the one sorted column ranks first.
        Arrays.fill(sortOrder, 0);
        // A column outside the arrays throws ArrayIndexOutOfBoundsException, and by then every
        // column has already been cleared. Call ensureColumns first.
        sortInfo[column] = direction;
    }

    /**
     * @return the first condition of the filter on the column, or null when there is none
     */
    public FilterInfo getCondition(int column)
    {
        if (filter != null && filter.getFilterList() != null)
        {
            for (FilterInfo info : filter.getFilterList())
            {
                // Null entries in the list are skipped. Only the first condition on a column is
                // returned.
                if (info != null && info.getColumn() == column)
                {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * @return whether a condition of the filter is on the column
     */
    public boolean isFiltered(int column)
    {
        return getCondition(column) != null;
    }
}
