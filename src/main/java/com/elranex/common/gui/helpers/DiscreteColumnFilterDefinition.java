package com.elranex.common.gui.helpers;

/**
 * A column filtered on one of a fixed set of values, e.g. the modes.
 */
public class DiscreteColumnFilterDefinition extends ColumnFilterDefinition
{
    private final String[] values;

    public DiscreteColumnFilterDefinition(String columnName, String[] values)
    {
        // A fixed set of values offers only the equal and not-equal operators. The values array is
        // kept as given.
        super(columnName, new int[] { FilterInfo.EQUAL, FilterInfo.NOT_EQUAL });
        this.values = values;
    }

    @Override
    public String[] getValues()
    {
        return values;
    }
}
