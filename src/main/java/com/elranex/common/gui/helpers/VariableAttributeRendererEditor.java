package com.elranex.common.gui.helpers;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.gui.VariableTreeNode;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.vars.VariableReference;

/**
 * Renders and edits one attribute of the variables of a variable table, whose cells hold the
 * rows' {@link VariableTreeNode}s. By default a cell shows {@link #getText} and is edited with
 * the component of {@link #getEditor}; ending the edit calls {@link #valueChanged}, which writes
 * {@link #getEditedValue} into the table. The editor writes the value and removes itself, so the
 * table need not.
 */
public abstract class VariableAttributeRendererEditor extends AbstractCellEditor
    implements TableCellRenderer, TableCellEditor
{
    private static final long serialVersionUID = 1L;
    private static final Class<?> CLASS = VariableAttributeRendererEditor.class;
    private static final Border NO_FOCUS_BORDER = new EmptyBorder(1, 2, 1, 2);

    /** The table being rendered or edited. */
    protected JTable table;

    /** Set when editing ends without storing the value. */
    protected boolean escaped;

    /** The border of an editor. */
    protected Border editBorder = UIManager.getBorder("ESIBorder.tableCellEditBorder") != null
        ? UIManager.getBorder("ESIBorder.tableCellEditBorder") : new LineBorder(Color.GRAY);

    /** The clicks that start editing. */
    protected int clickCountToStart = 2;

    /** The reference of the row being edited, and its cell in view coordinates. */
    protected VariableReference editingReference;
    protected int editingRow = -1;
    protected int editingColumn = -1;

    /**
     * One label is shared by every cell. Each call resets its text, colours and border before
     * returning it.
     */
    private final JLabel renderer = new JLabel();
    private final JLabel notApplicable = new JLabel();
    /**
     * Set while stopCellEditing runs, so a nested call during its events or editor removal returns
     * at once.
     */
    private boolean stopping;

    /**
     * @return whether the row has this attribute: the row shows a variable, and an aggregate where
     *         aggregates are allowed
     */
    public boolean isApplicable(VariableTreeNode node)
    {
        VariableReference ref = node.getVariableReference();
        // When aggregatesAllowed returns false, references with structure 3 do not have the
        // attribute.
        return ref != null && (aggregatesAllowed() || ref.getStructure() != 3);
    }

    protected boolean aggregatesAllowed()
    {
        return true;
    }

    /**
     * @return the cell of a row that has not this attribute
     */
    public JComponent getNotApplicableRenderer(VariableTreeNode node)
    {
        Color background = UIManager.getColor("ESIColor.naBackground");
        notApplicable.setOpaque(true);
        // Uses the look and feel colour first, then the table's background. It is null when
        // neither is known, for example before any cell has been rendered.
        notApplicable.setBackground(background != null ? background : table != null ? table.getBackground() : null);
        return notApplicable;
    }

    /**
     * Gives a text renderer the table's colours for a selected or plain row.
     */
    public void setInitialRendererBackground(JTextField field, JTable t, boolean isSelected)
    {
        setColors(field, t, isSelected);
    }

    private static void setColors(JComponent c, JTable t, boolean isSelected)
    {
        c.setBackground(isSelected ? t.getSelectionBackground() : t.getBackground());
        c.setForeground(isSelected ? t.getSelectionForeground() : t.getForeground());
        c.setFont(t.getFont());
    }

    /**
     * Gives a renderer the focus border of the focused cell, a plain one otherwise.
     */
    public void setRendererBorder(JComponent c, boolean hasFocus)
    {
        Border focus = UIManager.getBorder("Table.focusCellHighlightBorder");
        c.setBorder(hasFocus && focus != null ? focus : NO_FOCUS_BORDER);
    }

    /**
     * @return the text of the attribute for the reference, or null where it has none
     */
    protected String getText(VariableReference ref) throws Exception
    {
        return null;
    }

    /**
     * @return the component that edits the attribute of the reference, or null where it cannot
     *         be edited here
     */
    protected JComponent getEditor(VariableReference ref) throws Exception
    {
        return null;
    }

    /**
     * @return the value the editor holds, as the table model takes it, or null to store nothing
     * @throws Exception if the editor holds no valid value
     */
    protected Object getEditedValue() throws Exception
    {
        return null;
    }

    public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
        table = t;
        // Cleared first so a failing or null text does not leave the previous cell's text on the
        // shared label.
        renderer.setText("");
        JComponent c = renderer;
        if (value instanceof VariableTreeNode && !isApplicable((VariableTreeNode) value))
        {
            c = getNotApplicableRenderer((VariableTreeNode) value);
        }
        else if (value instanceof VariableTreeNode)
        {
            try
            {
                String text = getText(((VariableTreeNode) value).getVariableReference());
                renderer.setText(text == null ? "" : text);
            }
            catch (Exception e)
            {
                // A failed text is logged and the cell stays blank, so painting goes on.
                SysLog.log(2, e, new IString(CLASS, 1, "A variable attribute could not be shown"));
            }
        }
        renderer.setOpaque(true);
        setColors(renderer, t, isSelected);
        // The not-applicable cell takes the selection background only when selected. Otherwise it
        // keeps the colour from getNotApplicableRenderer.
        if (c != renderer && isSelected)
        {
            c.setBackground(t.getSelectionBackground());
        }
        setRendererBorder(c, hasFocus);
        return c;
    }

    public Component getTableCellEditorComponent(JTable t, Object value, boolean isSelected, int row, int column)
    {
        table = t;
        // Each edit starts not escaped, so an earlier escape does not keep this edit from storing.
        escaped = false;
        editingRow = row;
        editingColumn = column;
        // Cells that do not hold a VariableTreeNode get a null reference and so no editor
        // component.
        editingReference = value instanceof VariableTreeNode ? ((VariableTreeNode) value).getVariableReference() : null;
        try
        {
            JComponent editor = editingReference == null ? null : getEditor(editingReference);
            if (editor != null)
            {
                editor.setBorder(editBorder);
            }
            return editor;
        }
        catch (Exception e)
        {
            // A failing editor is logged and null is returned, so the cell gets no editor
            // component.
            SysLog.log(3, e, new IString(CLASS, 2, "A variable attribute could not be edited"));
            return null;
        }
    }

    public Object getCellEditorValue()
    {
        // Always null; the value reaches the table through valueChanged.
        return null;
    }

    @Override
    public boolean isCellEditable(EventObject e)
    {
        // Keyboard and other non-mouse events always start editing. Mouse events need
        // clickCountToStart clicks, 2 by default.
        return !(e instanceof MouseEvent) || ((MouseEvent) e).getClickCount() >= clickCountToStart;
    }

    /**
     * Stores the edited value, unless escaped, and removes the editor from the table.
     */
    @Override
    public boolean stopCellEditing()
    {
        // A nested call, for example from a listener of fireEditingStopped, returns true without
        // storing the value a second time.
        if (stopping)
        {
            return true;
        }
        stopping = true;
        try
        {
            if (!escaped)
            {
                // The value is written before listeners hear of the stop, so they see the new cell
                // value.
                valueChanged();
            }
            // Reset so the next edit stores unless it is escaped again.
            escaped = false;
            fireEditingStopped();
            removeEditor();
            return true;
        }
        finally
        {
            // Cleared in finally, so an exception from a listener does not block later stops.
            stopping = false;
        }
    }

    @Override
    public void cancelCellEditing()
    {
        // Cancelling never stores, whatever escaped holds.
        escaped = false;
        fireEditingCanceled();
        removeEditor();
    }

    private void removeEditor()
    {
        // Skipped when the table has already stopped editing, for example after a listener removed
        // the editor.
        if (table != null && table.isEditing())
        {
            table.removeEditor();
        }
        editingReference = null;
    }

    /**
     * Writes the edited value into the table's cell.
     */
    protected void valueChanged()
    {
        try
        {
            Object value = getEditedValue();
            // Null stores nothing, and so does a call made when no cell is being edited.
            if (value != null && editingRow >= 0 && table != null)
            {
                table.setValueAt(value, editingRow, editingColumn);
            }
        }
        catch (Exception e)
        {
            // An invalid value is logged and the cell keeps its old value. Editing still ends.
            SysLog.log(2, e, new IString(CLASS, 3, "The edited value is not valid"));
        }
    }
}
