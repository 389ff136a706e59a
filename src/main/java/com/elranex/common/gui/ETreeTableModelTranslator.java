package com.elranex.common.gui;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Shows an {@link ETreeTableModel} as a table: the rows are the nodes the tree shows, in tree
 * order, so they follow expanding and collapsing.
 */
public class ETreeTableModelTranslator extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;

    private final ETreeTableModel model;
    private final JTree tree;
    /**
     * The tree's row count as last seen here. expanded() compares it with the tree's new count to
     * find how many rows appeared or went away.
     */
    private int rowCount;
    private boolean expanding;
    private boolean collapsing;
    private boolean quiet;

    /**
     * @param tree the tree that holds the model and its expanded state
     */
    public ETreeTableModelTranslator(ETreeTableModel model, JTree tree)
    {
        this.model = model;
        this.tree = tree;
        rowCount = tree.getRowCount();
        // The tree takes the model after this listener, so the tree has updated its rows when
        // this one is told.
        model.addTreeModelListener(new TreeModelListener()
        {
            public void treeNodesChanged(TreeModelEvent e)
            {
                // A changed node may lie on any row, so every row is redrawn rather than only the
                // changed ones.
                fireTableRowsUpdated(0, getRowCount() - 1);
            }

            public void treeNodesInserted(TreeModelEvent e)
            {
                rowsChanged();
            }

            public void treeNodesRemoved(TreeModelEvent e)
            {
                rowsChanged();
            }

            public void treeStructureChanged(TreeModelEvent e)
            {
                rowsChanged();
            }
        });
        tree.addTreeExpansionListener(new TreeExpansionListener()
        {
            public void treeExpanded(TreeExpansionEvent event)
            {
                // The flag stays set until the owner clears it with setTreeIsExpanding; nothing in
                // this class resets it.
                expanding = true;
                expanded(event.getPath(), true);
            }

            public void treeCollapsed(TreeExpansionEvent event)
            {
                collapsing = true;
                expanded(event.getPath(), false);
            }
        });
    }

    private void rowsChanged()
    {
        rowCount = tree.getRowCount();
        if (!quiet)
        {
            fireTableDataChanged();
        }
    }

    /**
     * Tells the table of the rows shown or hidden below a node.
     */
    private void expanded(TreePath path, boolean expanded)
    {
        // rowCount is updated before the early return, so it stays current while quiet or when the
        // node is hidden.
        int before = rowCount;
        rowCount = tree.getRowCount();
        int row = tree.getRowForPath(path);
        // row is negative when the node's path is not shown, for example under a collapsed parent.
        // An unchanged count leaves nothing to tell.
        if (quiet || row < 0 || rowCount == before)
        {
            return;
        }
        if (expanded)
        {
            // Expanding inserts the new rows just below the node. With 10 rows before, the node on
            // row 3 and 14 after, rows 4 to 7 are inserted.
            fireTableRowsInserted(row + 1, row + rowCount - before);
        }
        else
        {
            // Collapsing deletes the rows that were below the node. With 14 rows before, the node
            // on row 3 and 10 after, rows 4 to 7 are deleted.
            fireTableRowsDeleted(row + 1, row + before - rowCount);
        }
    }

    /**
     * While quiet the table is not told of changes; when it ends, it is told that all rows
     * changed.
     */
    public void setQuiet(boolean quiet)
    {
        this.quiet = quiet;
        if (!quiet)
        {
            // Changes made while quiet were not sent to the table, so the count is read again
            // before the full refresh.
            rowCount = tree.getRowCount();
            fireTableDataChanged();
        }
    }

    /**
     * @return the node shown in the row, or null for a row outside the table
     */
    public TreeNode getNodeForRow(int row)
    {
        // getPathForRow gives null past the last row, and negative rows are not asked for, so both
        // give a null node.
        TreePath path = row < 0 ? null : tree.getPathForRow(row);
        return path == null ? null : (TreeNode) path.getLastPathComponent();
    }

    /**
     * @return whether the tree expanded a node since the flag was last cleared
     */
    public boolean getTreeIsExpanding()
    {
        return expanding;
    }

    public void setTreeIsExpanding(boolean expanding)
    {
        this.expanding = expanding;
    }

    /**
     * @return whether the tree collapsed a node since the flag was last cleared
     */
    public boolean getTreeIsCollapsing()
    {
        return collapsing;
    }

    public void setTreeIsCollapsing(boolean collapsing)
    {
        this.collapsing = collapsing;
    }

    public int getRowCount()
    {
        // Reads the tree rather than rowCount, so the count is current even before this class has
        // seen the tree's change.
        return tree.getRowCount();
    }

    public int getColumnCount()
    {
        return model.getColumnCount();
    }

    @Override
    public String getColumnName(int column)
    {
        return model.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column)
    {
        return model.getColumnClass(column);
    }

    public Object getValueAt(int row, int column)
    {
        TreeNode node = getNodeForRow(row);
        return node == null ? null : model.getValueAt(node, column);
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        TreeNode node = getNodeForRow(row);
        return node != null && model.isCellEditable(node, column);
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        TreeNode node = getNodeForRow(row);
        if (node != null)
        {
            model.setValueAt(value, node, column);
        }
    }
}
