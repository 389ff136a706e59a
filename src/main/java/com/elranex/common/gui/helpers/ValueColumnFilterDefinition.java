package com.elranex.common.gui.helpers;

/**
 * A column filtered by comparing its cells with a typed value.
 */
public class ValueColumnFilterDefinition extends ColumnFilterDefinition
{
    public ValueColumnFilterDefinition(String columnName)
    {
        // Every operator except LIKE, so cells are compared with the value and never matched as a
        // pattern.
        super(columnName, new int[] { FilterInfo.EQUAL, FilterInfo.NOT_EQUAL, FilterInfo.LESS,
            FilterInfo.LESS_OR_EQUAL, FilterInfo.GREATER, FilterInfo.GREATER_OR_EQUAL });
    }
}
