/*
 * Supplies sorting and filtering comparisons for one column of the parameter table. Both
 * comparators look up a row's cell value through the shared table model, keyed by the row's
 * variable reference and the column's model index plus one. The sort comparator is the column
 * itself and orders rows by the natural ordering of their values. The filter comparator, returned
 * by getFilterable, compares a row's value with a filter string, parsed by the column type code
 * given at construction.
 */
package com.elranex.desktop.sdk.gui.table;

import com.elranex.desktop.sdk.gui.EsiParameterTable;
import com.elranex.desktop.sdk.gui.EsiParameterTableModel;
import com.elranex.desktop.sdk.gui.SortableTableColumn;
import com.elranex.desktop.sdk.gui.VariableTreeNode;
import com.elranex.desktop.sdk.gui.table.renderers.RenderEditor;
import com.elranex.sdk.vars.VariableReference;

import java.util.Comparator;

/**
 * This class overrides the compare method to provide a
 * sorting mechanism that is specific to this project
 */
public class CustomSortableTableColumn extends SortableTableColumn implements Comparator<VariableTreeNode>
{
    protected final EsiParameterTable paramTable;
    /**
     * Read once from the table at construction; when null, sort comparisons return 0 and filter
     * comparisons treat the cell value as null.
     */
    protected final EsiParameterTableModel paramTableModel;
    /**
     * Type code that picks the filter parse rule: 1 boolean, 2 string, 4 real, 5 integer, anything
     * else string; these match the codes the render editors pass to their superclass.
     */
    private final int columnType;
    /**
     * One instance per column; it reads this column's model index and type code through the
     * enclosing object.
     */
    private FilterComparator filterComparator = new FilterComparator();


    /**
     *
     * @param tableIndex the column index in table.
     * @param modelIndex the column index in the treemodel.
     * @param renderer The TableCellRenderer for the columns.
     * @param editor TableCellEditor for this column.
     */
    public CustomSortableTableColumn(int tableIndex, int modelIndex, RenderEditor renderer,
                                        RenderEditor editor, int colType, EsiParameterTable paramTable)
    {
        super(tableIndex, modelIndex, renderer, editor);

        this.paramTable = paramTable;
        paramTableModel = paramTable.getModel();
        columnType = colType;
    }

    /**
     * Every branch returns this column itself, so the sort order does not depend on the column
     * type.
     */
    public Comparator<VariableTreeNode> getComparator()
    {
        switch(columnType)
        {
            case 1:
                return this;
            case 2:
                return this;
            default:
                return this;
        }
    }

    /**
     * The returned comparator expects a VariableReference first and a String filter second, not
     * two rows.
     */
    public Comparator getFilterable()
    {
        return filterComparator;
    }

    /**
     *
     * @param o1: VariableTreeNode
     * @param o2: VariableTreeNode
     * @return 0 if values are same,
     *         > 0 if o1 > o2
     *         < 0 if o1 < o2
     */
    public int compare(VariableTreeNode o1, VariableTreeNode o2)
    {
        // Stays 0, so the two rows compare as equal, when there is no model or when either value
        // is not Comparable, such as a null cell.
        int sortValue = 0;
        if (paramTableModel != null)
        {
            // First convert from table column index into model column index
            int modelIndex = getModelIndex() + 1;

            // Values are fetched through each node's variable reference, so the result does not
            // depend on where the rows currently sit in the table.
            Object o1Value = paramTableModel.getValueAt(o1.getVariableReference(), modelIndex);
            Object o2Value = paramTableModel.getValueAt(o2.getVariableReference(), modelIndex);

            if (o1Value instanceof Comparable && o2Value instanceof Comparable)
            {
                // For example, Integer 3 against Integer 7 gives a negative result, so the first
                // row sorts before the second.
                sortValue = ((Comparable)o1Value).compareTo((Comparable)o2Value);
            }
        }

        return sortValue;
    }

    private class FilterComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            // Ensure that first argument is a VariableReference
            VariableReference varRef = null;
            // An argument of any other type is not rejected; it is left as null and passed on to
            // the model lookup as a null reference.
            if (o1 != null && o1 instanceof VariableReference)
            {
                varRef = (VariableReference)o1;
            }

            // Ensure that second argument is a String
            String filterString = null;
            if (o2 != null  && o2 instanceof String)
            {
                filterString = (String)o2;
            }

            int sortValue = 0;
            Object modelValue = null;
            if (paramTableModel != null)
            {
                // First convert from table column index into model column index
                int modelIndex = getModelIndex() + 1;

                modelValue = paramTableModel.getValueAt(varRef, modelIndex);
            }

            // The sign of the result tells whether the cell value is below, equal to or above the
            // filter value under this column's parse rule.
            switch(columnType)
            {
                case 1:
                    sortValue = compareBoolean(modelValue, filterString);
                    break;
                case 2:
                    sortValue = compareString(modelValue, filterString);
                    break;
                case 4:
                    sortValue = compareReal(modelValue, filterString);
                    break;
                case 5:
                    sortValue = compareInteger(modelValue, filterString);
                    break;
                default:
                    sortValue = compareString(modelValue, filterString);
                    break;
            }

            return sortValue;
        }

        /**
         * Null handling shared by the typed helpers: a null cell with a non-null filter gives 1, a
         * non-null cell with a null filter gives -1, and both null give 0.
         */
        private int compareReal(Object modelValue, String filterString)
        {
            int value = 0;
            if (modelValue != null)
            {
                Double modelDouble = (Double)modelValue;

                // Why wouldn't the value be null here?
                if (modelDouble != null)
                {
                    if ( filterString != null )
                    {
                        try
                        {
                            // For example, a cell of 2.5 with filter "3" gives a negative result,
                            // while a filter of "abc" fails to parse and gives -1.
                            Double rowValue = Double.valueOf(filterString);
                            value = modelDouble.compareTo(rowValue);
                        }
                        catch (NumberFormatException e)
                        {
                            value = -1;
                        }
                    }
                    else
                        value = -1;
                }
                else
                {
                    if (filterString != null)
                        value = 1;
                    else
                        value = 0;
                }
            }
            else
            {
                if (filterString != null)
                    value = 1;
                else
                    value = 0;
            }

            return value;
        }

        private int compareInteger(Object modelValue, String filterString)
        {
            int value = 0;
            if (modelValue != null)
            {
                Integer modelDouble = (Integer)modelValue;

                // Why wouldn't the value be null here?
                if (modelDouble != null)
                {
                    if ( filterString != null )
                    {
                        try
                        {
                            // Parsing is strict, so a filter of "2.0" or " 5" fails and gives -1,
                            // while "5" against a cell of 5 gives 0.
                            Integer rowValue = Integer.valueOf(filterString);
                            value = modelDouble.compareTo(rowValue);
                        }
                        catch (NumberFormatException e)
                        {
                            value = -1;
                        }
                    }
                    else
                        value = -1;
                }
                else
                {
                    if (filterString != null)
                        value = 1;
                    else
                        value = 0;
                }
            }
            else
            {
                if (filterString != null)
                    value = 1;
                else
                    value = 0;
            }

            return value;
        }

        private int compareBoolean(Object modelValue, String filterString)
        {
            int value = 0;
            if (modelValue != null)
            {
                Boolean modelDouble = (Boolean)modelValue;

                // Why wouldn't the value be null here?
                if (modelDouble != null)
                {
                    if ( filterString != null )
                    {
                        try
                        {
                            // Boolean.valueOf ignores case and yields false for anything other
                            // than "true", so a filter of "yes" against a true cell gives 1
                            // instead of a parse failure.
                            Boolean rowValue = Boolean.valueOf(filterString);
                            value = modelDouble.compareTo(rowValue);
                        }
                        catch (NumberFormatException e)
                        {
                            value = -1;
                        }
                    }
                    else
                        value = -1;
                }
                else
                {
                    if (filterString != null)
                        value = 1;
                    else
                        value = 0;
                }
            }
            else
            {
                if (filterString != null)
                    value = 1;
                else
                    value = 0;
            }

            return value;
        }

        /**
         * Unlike the numeric helpers, the filter is used as typed with no parsing, and a non-null
         * cell is cast to String.
         */
        private int compareString(Object modelValue, String filterString)
        {
            int value = 0;
            if (modelValue != null)
            {
                String modelString = (String)modelValue;
                if (filterString != null)
                {
                    // Lexicographic and case-sensitive: cell "abc" against filter "abd" gives -1,
                    // and "B" sorts before "a".
                    value = modelString.compareTo(filterString);
                }
                else
                    value = -1;
            }
            else
            {
                if (filterString != null)
                    value = 1;
                else
                    value = 0;
            }

            return value;
        }
    }
}
