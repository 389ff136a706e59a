package com.elranex.common.gui;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/**
 * The product's tree, which can expand or collapse all its nodes.
 */
public class ETree extends JTree
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates an empty tree (JTree's own no-argument constructor shows sample data).
     */
    public ETree()
    {
        super((TreeModel) null);
    }

    /**
     * Expands every node.
     */
    public void expandAll()
    {
        // The row count grows as rows are expanded, so the loop reaches the new rows too.
        for (int row = 0; row < getRowCount(); row++)
        {
            expandRow(row);
        }
    }

    /**
     * Collapses every node; a visible root stays expanded, so its children still show.
     */
    public void collapseAll()
    {
        // Row 0 is a visible root; collapsing it would hide every other row.
        int first = isRootVisible() ? 1 : 0;
        // Going from the last row up keeps the lower row indices valid, since collapsing a row
        // removes only rows below it.
        for (int row = getRowCount() - 1; row >= first; row--)
        {
            collapseRow(row);
        }
    }
}
