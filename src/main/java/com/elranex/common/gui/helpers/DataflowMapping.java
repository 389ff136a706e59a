package com.elranex.common.gui.helpers;

import javax.swing.tree.TreePath;

import com.elranex.sdk.model.DtDataFlow;

/**
 * A data flow as the parameter mapping view shows it: a curve between a node of the left tree and
 * a node of the right tree. An implicit mapping joins two members that a data flow between their
 * aggregates maps by name.
 */
public class DataflowMapping
{
    private final TreePath path1;
    private final TreePath path2;
    /**
     * Only 10 and 11 are described, and neither is checked.
     */
    private final int direction;
    private final DtDataFlow dataflow;
    /**
     * An implicit mapping holds the data flow of the enclosing aggregates, so one flow may stand
     * behind several mappings.
     */
    private final boolean implicit;

    /**
     * A mapping that is the data flow itself.
     */
    public DataflowMapping(TreePath path1, TreePath path2, int direction, DtDataFlow dataflow)
    {
        // A mapping built this way is never implicit.
        this(path1, path2, direction, dataflow, false);
    }

    /**
     * @param path1     the path of the left tree's node
     * @param path2     the path of the right tree's node
     * @param direction 10 left to right, 11 right to left
     * @param dataflow  the data flow, for an implicit mapping the one between the aggregates
     * @param implicit  whether the mapping is implied by the data flow of enclosing aggregates
     */
    public DataflowMapping(TreePath path1, TreePath path2, int direction, DtDataFlow dataflow, boolean implicit)
    {
        // All fields are final with no setters, so a mapping keeps these references for its whole
        // life.
        this.path1 = path1;
        this.path2 = path2;
        this.direction = direction;
        this.dataflow = dataflow;
        this.implicit = implicit;
    }

    /**
     * @return the path of the left tree's node
     */
    public TreePath getPath1()
    {
        return path1;
    }

    /**
     * @return the path of the right tree's node
     */
    public TreePath getPath2()
    {
        return path2;
    }

    /**
     * @return 10 left to right, 11 right to left
     */
    public int getRelationshipDirection()
    {
        return direction;
    }

    public DtDataFlow getDataflow()
    {
        return dataflow;
    }

    public boolean isImplicit()
    {
        return implicit;
    }
}
