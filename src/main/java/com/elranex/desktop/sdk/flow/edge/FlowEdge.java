package com.elranex.desktop.sdk.flow.edge;

import com.elranex.desktop.sdk.flow.graph.FlowElement;
import com.elranex.desktop.sdk.flow.node.FlowNode;

/**
 * An edge in the flow graph, going from node A to node B.
 */
public interface FlowEdge extends FlowElement
{

    /**
     * Get the starting node.
     *
     * @return the starting node.
     */
    public FlowNode getNodeA();

    /**
     * Get the ending node.
     *
     * @return the ending node.
     */
    public FlowNode getNodeB();

}
