package com.elranex.desktop.sdk.flow.handler;

import com.mxgraph.model.mxICell;
import com.mxgraph.swing.handler.mxConnectPreview;
import com.mxgraph.swing.mxGraphComponent;

import java.awt.event.MouseEvent;
import java.util.function.BinaryOperator;

/**
 * The connect preview of the flow views' Edge mode. A connection released on a target does not
 * add the preview cell to the graph: the preview is dropped and the source and target cells go to
 * the connection handler, which adds a model flow or requests one.
 */
public class FlowConnectPreview extends mxConnectPreview
{
    /** Takes the source and target cells and returns the new edge cell, or null. */
    private final BinaryOperator<Object> inserter;

    /**
     * @param graphComponent the flow panel
     * @param inserter       the handler's insertEdge for a source and a target cell
     */
    public FlowConnectPreview(mxGraphComponent graphComponent, BinaryOperator<Object> inserter)
    {
        super(graphComponent);
        this.inserter = inserter;
    }

    @Override
    public Object stop(boolean commit, MouseEvent e)
    {
        // Both ends are read before super.stop, which ends the preview these states belong to.
        Object source = sourceState != null ? sourceState.getCell() : null;
        // The target is the preview edge's target terminal; false selects the target, not the
        // source.
        Object target = previewState != null ? ((mxICell) previewState.getCell()).getTerminal(false) : null;
        // Always false, so the preview cell itself is never added to the graph.
        super.stop(false, e);
        return commit && source != null && target != null ? inserter.apply(source, target) : null;
    }
}
