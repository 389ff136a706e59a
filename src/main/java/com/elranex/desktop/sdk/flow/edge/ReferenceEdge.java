package com.elranex.desktop.sdk.flow.edge;

import com.elranex.desktop.sdk.flow.node.FlowNode;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.exceptions.DtModelException;

/**
 * Edge drawn dashed and black that links a node to the element it refers to.
 */
public class ReferenceEdge extends AbstractEdge
{
    /**
     * Provide the flow element path and well as the starting and ending flow node
     *
     * @param elementPath The path that this flow element represents
     * @param nodeA the starting node.
     * @param nodeB the ending node.
     * @throws DtModelException
     */
    public ReferenceEdge(DtElementPath elementPath, FlowNode nodeA, FlowNode nodeB) throws DtModelException
    {
        // Path suffix "reference" plus the ids joined by a single ":" keeps reference edges apart
        // from other edges on the same path.
        super(elementPath, nodeA, nodeB, "reference", nodeA.getId() + ":" + nodeB.getId());

        setStyle("dashed=true;strokeColor=black");
    }
}
