package com.elranex.common.gui.helpers;

import java.awt.Component;
import java.awt.Toolkit;
import java.util.EventObject;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

import com.elranex.common.Util;
import com.elranex.desktop.sdk.gui.DefaultVariableContainer;
import com.elranex.desktop.sdk.gui.VariableContainer;
import com.elranex.desktop.sdk.gui.VariableTreeNode;
import com.elranex.sdk.vars.VariableReference;

/**
 * Shows the name of a variable tree node, a container with its icons and a component with its
 * icon, in a tree or in the tree column of a variable table; in the table it also renames a
 * variable or a container. A new variable name must be a legal name term.
 */
public class VariableNameRendererEditor extends VariableAttributeRendererEditor
    implements TreeCellRenderer, TreeCellEditor
{
    private static final long serialVersionUID = 1L;

    /**
     * One label and one field serve every cell, so each call must set the text, colours and icon
     * again.
     */
    private final DefaultTreeCellRenderer label = new DefaultTreeCellRenderer();
    private final JTextField field = new JTextField();
    private final boolean standalone;
    private boolean editable = true;
    private TableColumn nameColumn;
    private VariableTreeNode editingNode;

    public VariableNameRendererEditor()
    {
        this(false);
    }

    /**
     * @param standalone whether the nodes are shown in a tree of their own, with the tree's
     *                   colours, rather than in a table
     */
    public VariableNameRendererEditor(boolean standalone)
    {
        this.standalone = standalone;
        field.addActionListener(ae -> stopCellEditing());
    }

    public void setTable(JTable table)
    {
        this.table = table;
    }

    public void setNameColumn(TableColumn column)
    {
        nameColumn = column;
    }

    public TableColumn getNameColumn()
    {
        return nameColumn;
    }

    /**
     * @param editable whether names may be edited
     */
    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
        boolean leaf, int row, boolean hasFocus)
    {
        // In a table the label takes the table's colours so the tree column matches the other
        // columns, and it draws no selection border.
        if (!standalone && table != null)
        {
            label.setBackgroundSelectionColor(table.getSelectionBackground());
            label.setTextSelectionColor(table.getSelectionForeground());
            label.setBackgroundNonSelectionColor(table.getBackground());
            label.setTextNonSelectionColor(table.getForeground());
            label.setBorderSelectionColor(null);
        }
        // Focus is passed on only in a standalone tree.
        label.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus && standalone);
        // Cleared first, so a node without a container or component, or whose icon cannot be read,
        // shows no icon left from an earlier cell.
        label.setIcon(null);
        if (value instanceof VariableTreeNode)
        {
            VariableTreeNode node = (VariableTreeNode) value;
            VariableContainer container = node.getVariableContainer();
            if (container != null)
            {
                // A container shows its expanded or collapsed icon according to the node's state.
                label.setIcon(expanded ? container.getExpandedIcon() : container.getCollapsedIcon());
            }
            else if (node.getComponent() != null)
            {
                try
                {
                    label.setIcon(ComponentIcon.getIcon(node.getComponent(), ComponentIcon.SMALL));
                }
                catch (Exception e)
                {
                    // a component whose type cannot be read is shown without an icon
                }
            }
        }
        return label;
    }

    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
        boolean leaf, int row)
    {
        field.setText(String.valueOf(value));
        return field;
    }

    @Override
    protected String getText(VariableReference ref)
    {
        return ref.getVariable().getName();
    }

    /**
     * Edits the name of a variable or of a default container; array elements have no name of
     * their own.
     */
    @Override
    public Component getTableCellEditorComponent(JTable t, Object value, boolean isSelected, int row, int column)
    {
        super.getTableCellEditorComponent(t, value, isSelected, row, column);
        editingNode = value instanceof VariableTreeNode ? (VariableTreeNode) value : null;
        // No editor when names are read-only, the value is not a node, or the node is an array
        // element (indexes set).
        if (!editable || editingNode == null || editingNode.getIndeces() != null)
        {
            return null;
        }
        VariableContainer container = editingNode.getVariableContainer();
        // A node without a variable reference can be renamed only when its container is a
        // DefaultVariableContainer.
        if (editingReference == null && !(container instanceof DefaultVariableContainer))
        {
            return null;
        }
        // The field starts with the current name, all selected, so typing replaces it.
        field.setText(editingReference != null ? editingReference.getVariable().getName() : container.getName());
        field.setBorder(editBorder);
        field.selectAll();
        return field;
    }

    @Override
    public boolean isCellEditable(EventObject e)
    {
        // editable is checked here too, so a read-only editor refuses the edit before an editor
        // component is asked for.
        return editable && super.isCellEditable(e);
    }

    @Override
    public Object getCellEditorValue()
    {
        // Surrounding spaces are never part of the new name.
        return field.getText().trim();
    }

    @Override
    protected Object getEditedValue()
    {
        return getCellEditorValue();
    }

    /**
     * Keeps editing while the name is empty, or for a variable not a legal name term.
     */
    @Override
    public boolean stopCellEditing()
    {
        String name = field.getText().trim();
        // An escape skips the checks. An empty name is refused for any node; the name-term rule
        // applies to variables only, not to containers.
        if (!escaped && (name.isEmpty() || editingReference != null && !Util.isAllowedNameTerm(name)))
        {
            Toolkit.getDefaultToolkit().beep();
            return false;
        }
        return super.stopCellEditing();
    }

    @Override
    public JComponent getNotApplicableRenderer(VariableTreeNode node)
    {
        // Rows the column does not apply to show just the node's text.
        label.setText(node.toString());
        return label;
    }
}
