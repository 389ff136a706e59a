package com.elranex.common.gui.helpers;

import java.util.Comparator;

import com.elranex.desktop.sdk.gui.SortableTableColumn;
import com.elranex.desktop.sdk.gui.VariableTreeNode;
import com.elranex.sdk.vars.VariableReference;

/**
 * A column of a variable table that shows one attribute of the variables with its renderer and
 * editor. Rows sort by the attribute's text, numerically where both texts are numbers, and a
 * filter compares that text with its value.
 */
public abstract class VariableBeanAttributeColumn extends SortableTableColumn
{
    private static final long serialVersionUID = 1L;

    private final VariableAttributeRendererEditor rendererEditor;

    protected VariableBeanAttributeColumn(String header, int width, VariableAttributeRendererEditor rendererEditor)
    {
        this.rendererEditor = rendererEditor;
        setHeaderValue(header);
        setPreferredWidth(width);
        setWidth(width);
        setCellRenderer(rendererEditor);
        setCellEditor(rendererEditor);
    }

    /**
     * @return the attribute's text for the reference, null where it has none
     */
    protected String getText(VariableReference ref)
    {
        try
        {
            // A null reference and a failing getText both give null, which sorts first.
            return ref == null ? null : rendererEditor.getText(ref);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Override
    public Comparator getComparator()
    {
        // Cells that are not VariableTreeNodes have no text and sort with the nulls.
        return (a, b) -> compareTexts(textOf(a), textOf(b));
    }

    private String textOf(Object node)
    {
        return node instanceof VariableTreeNode ? getText(((VariableTreeNode) node).getVariableReference()) : null;
    }

    /**
     * @return compares a {@link VariableReference} with the text of a filter
     */
    @Override
    public Comparator getFilterable()
    {
        // The filter goes through String.valueOf, so a null filter compares as the text "null".
        return (ref, filter) -> compareTexts(getText((VariableReference) ref), String.valueOf(filter));
    }

    /**
     * Compares two texts, null first: as numbers where both are, else ignoring case.
     */
    public static int compareTexts(String a, String b)
    {
        if (a == null || b == null)
        {
            // Two nulls are equal, and one null is less than any text.
            return a == b ? 0 : a == null ? -1 : 1;
        }
        try
        {
            // Numbers compare by value after trimming, so 9 comes before 10, where as text 10
            // would come first. This applies only when both texts parse.
            return Double.compare(Double.parseDouble(a.trim()), Double.parseDouble(b.trim()));
        }
        catch (NumberFormatException e)
        {
            // If either text is not a number, both compare as text ignoring case. For example,
            // "abc" equals "ABC".
            return String.CASE_INSENSITIVE_ORDER.compare(a, b);
        }
    }
}
