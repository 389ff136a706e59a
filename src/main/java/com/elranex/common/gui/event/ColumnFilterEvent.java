package com.elranex.common.gui.event;

/**
 * The columns a table displays changed.
 */
public class ColumnFilterEvent
{
    /**
     * This is kept as the table's text and is never parsed here.
     */
    private final String columnFilterInfo;

    /**
     * @param columnFilterInfo the hidden columns, as the table's getColumnFilterInfo gives them
     */
    public ColumnFilterEvent(String columnFilterInfo)
    {
        this.columnFilterInfo = columnFilterInfo;
    }

    public String getColumnFilterInfo()
    {
        return columnFilterInfo;
    }
}
