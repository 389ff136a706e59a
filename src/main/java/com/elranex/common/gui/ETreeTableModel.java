package com.elranex.common.gui;

import javax.swing.event.TableModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/**
 * The model of an {@link ETreeTable}: a tree whose nodes are the rows, with columns of cells. One
 * column, whose class is ETreeTableModel itself, shows the tree.
 */
public interface ETreeTableModel extends TreeModel
{
    /**
     * The translator passes the column count, names and classes to the table unchanged, so a
     * column index here is also the table's column index.
     */
    int getColumnCount();

    String getColumnName(int column);

    /**
     * @return ETreeTableModel.class for the tree column
     */
    Class<?> getColumnClass(int column);

    Object getValueAt(TreeNode node, int column);

    void setValueAt(Object value, TreeNode node, int column);

    boolean isCellEditable(TreeNode node, int column);

    int getRowCount();

    void addTableModelListener(TableModelListener listener);

    void removeTableModelListener(TableModelListener listener);
}
