package com.elranex.common.gui.helpers;

/**
 * A column filtered by a pattern, e.g. a name; * stands for any text.
 */
public class LikeColumnFilterDefinition extends ColumnFilterDefinition
{
    public LikeColumnFilterDefinition(String columnName)
    {
        // LIKE is the only operator this column offers.
        super(columnName, new int[] { FilterInfo.LIKE });
    }
}
