package com.elranex.desktop.sdk.flow.edge;

import com.elranex.desktop.sdk.flow.layout.simflow.Side;
import com.elranex.desktop.sdk.flow.node.FlowNode;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.exceptions.DtModelException;

/**
 * Edge attached to one side of a node; the side and "edge" are added to the path to keep it
 * unique.
 */
public class HangerEdge extends AbstractEdge
{
    private final Side side;

    /**
     * Provide the flow element path and well as the starting and ending flow node
     *
     * @param elementPath The path that this flow element represents
     * @param side the side of this edge.
     * @param nodeA the starting node.
     * @param nodeB the ending node.
     * @throws DtModelException
     */
    public HangerEdge(DtElementPath elementPath, Side side, FlowNode nodeA, FlowNode nodeB) throws DtModelException
    {
        // The path gets ".<side>.edge" appended, so hangers on different sides of the same nodes
        // are not equal.
        super(elementPath, nodeA, nodeB, side.toString(), "edge");

        this.side = side;
    }

    public Side getSide()
    {
        return side;
    }

}
