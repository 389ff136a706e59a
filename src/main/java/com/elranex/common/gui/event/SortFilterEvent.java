package com.elranex.common.gui.event;

import com.elranex.common.gui.helpers.SortFilterConfig;

/**
 * A request to sort or filter the rows of a table by a configuration.
 */
public class SortFilterEvent
{
    /** The sort changed. */
    public static final int SORT = 10;
    /** The row filter changed. */
    public static final int FILTER = 20;

    private final SortFilterConfig config;
    /**
     * The constructor does not check the type against SORT and FILTER, so any int is passed on as
     * it is.
     */
    private final int type;

    public SortFilterEvent(SortFilterConfig config, int type)
    {
        this.config = config;
        this.type = type;
    }

    public SortFilterConfig getSortFilterConfig()
    {
        return config;
    }

    /**
     * @return {@link #SORT} or {@link #FILTER}
     */
    public int getType()
    {
        return type;
    }
}
