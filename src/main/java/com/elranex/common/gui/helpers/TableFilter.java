package com.elranex.common.gui.helpers;

/**
 * The row conditions of a table; a row is shown when it meets all of them.
 */
public class TableFilter
{
    /**
     * Starts empty rather than null, so a new filter has no conditions and shows every row.
     */
    private FilterInfo[] filterList = new FilterInfo[0];

    public FilterInfo[] getFilterList()
    {
        return filterList;
    }

    public void setFilterList(FilterInfo[] filterList)
    {
        this.filterList = filterList;
    }
}
