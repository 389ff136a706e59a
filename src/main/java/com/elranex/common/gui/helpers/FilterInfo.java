package com.elranex.common.gui.helpers;

import com.elranex.sdk.resmgr.ResMgr;

/**
 * One row condition: the cell of a model column compared with a text by an operator.
 */
public class FilterInfo
{
    private static final Class<?> CLASS = FilterInfo.class;

    public static final int EQUAL = 0;
    public static final int NOT_EQUAL = 1;
    public static final int LESS = 2;
    public static final int LESS_OR_EQUAL = 3;
    public static final int GREATER = 4;
    /** The cell matches a pattern; * stands for any text. */
    public static final int LIKE = 5;
    public static final int GREATER_OR_EQUAL = 6;

    /**
     * A model column index. It defaults to 0 and is not checked against the table.
     */
    private int column;
    private int operator = EQUAL;
    private String value = "";

    public int getColumn()
    {
        return column;
    }

    public void setColumn(int column)
    {
        this.column = column;
    }

    public int getOperator()
    {
        return operator;
    }

    public void setOperator(int operator)
    {
        this.operator = operator;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        // Null is kept as the empty text, so getValue never returns null.
        this.value = value == null ? "" : value;
    }

    /**
     * @param cmpResult the cell compared with the condition's text, as a comparator gives it (0 for
     *                  a match of LIKE)
     * @return whether the cell meets the condition
     */
    public static boolean evaluateComparison(int cmpResult, int operator)
    {
        // Operator codes are plain ints. EQUAL, LIKE and any unknown code fall to the default and
        // match only when the result is 0.
        switch (operator)
        {
            case NOT_EQUAL:
                return cmpResult != 0;
            case LESS:
                return cmpResult < 0;
            case LESS_OR_EQUAL:
                return cmpResult <= 0;
            case GREATER:
                return cmpResult > 0;
            case GREATER_OR_EQUAL:
                return cmpResult >= 0;
            default:
                return cmpResult == 0;
        }
    }

    /**
     * @return the operator as shown to the user
     */
    public static String getOperatorText(int operator)
    {
        // Unknown codes show as "=", the same way evaluateComparison treats them as equality.
        switch (operator)
        {
            case NOT_EQUAL:
                return "\u2260";
            case LESS:
                return "<";
            case LESS_OR_EQUAL:
                return "\u2264";
            case GREATER:
                return ">";
            case GREATER_OR_EQUAL:
                return "\u2265";
            case LIKE:
                // Only LIKE has a localised word; the other operators show as symbols.
                return ResMgr.getMessage(CLASS, 1, "like");
            default:
                return "=";
        }
    }
}
