package com.elranex.common.gui.helpers;

/**
 * Tells how the rows of a table may be filtered on one column: the column by its header text, and
 * the operators the filter dialog offers for it.
 */
public class ColumnFilterDefinition
{
    private final String columnName;
    private final int[] operators;
    /**
     * This stays -1 until setColumn gives the model column of the header.
     */
    private int column = -1;

    protected ColumnFilterDefinition(String columnName, int[] operators)
    {
        this.columnName = columnName;
        // The array is kept as given, and getOperators returns that same array.
        this.operators = operators;
    }

    /**
     * @return the header text of the column
     */
    public String getColumnName()
    {
        return columnName;
    }

    /**
     * @return the model column, -1 where the table has no column of that header
     */
    public int getColumn()
    {
        return column;
    }

    public void setColumn(int column)
    {
        this.column = column;
    }

    /**
     * @return the {@link FilterInfo} operators offered
     */
    public int[] getOperators()
    {
        return operators;
    }

    /**
     * @return the values to choose from, or null where any text may be typed
     */
    public String[] getValues()
    {
        // Subclasses with a fixed set of values override this.
        return null;
    }
}
