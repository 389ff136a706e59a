package com.elranex.desktop.sdk.flow.edge;

import com.elranex.desktop.sdk.flow.graph.AbstractFlowElement;
import com.elranex.desktop.sdk.flow.node.FlowNode;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.util.mxConstants;
import com.mxgraph.view.mxCellState;

import java.util.Map;

/**
 * Base for graph edges between two flow nodes; the cell id and the center point are both derived
 * from the two end nodes.
 */
public abstract class AbstractEdge extends AbstractFlowElement implements FlowEdge
{
    private final FlowNode nodeA;
    private final FlowNode nodeB;

    /**
     * Provide the flow element path and well as the starting and ending flow node
     *
     * @param elementPath The path that this flow element represents
     * @param nodeA the starting node.
     * @param nodeB the ending node.
     * @param additionalPaths any additional paths to add to the base flow element path.
     * @throws DtModelException
     */
    public AbstractEdge(DtElementPath elementPath, FlowNode nodeA, FlowNode nodeB, String... additionalPaths) throws DtModelException
    {
        super(elementPath, additionalPaths);
        this.nodeA = nodeA;
        this.nodeB = nodeB;

        setGeometry(new mxGeometry());
        // The id joins the two node ids with "::", so two edges between the same ordered pair of
        // nodes get the same id.
        setId(nodeA.getId() + "::" + nodeB.getId());
        
        // mark this cell as an edge
        setEdge(true);

        // Relative geometry makes the edge's position follow its end nodes rather than hold
        // absolute coordinates.
        getGeometry().setRelative(true);
    }

    /**
     * Get the starting node.
     *
     * @return the starting node.
     */
    public FlowNode getNodeA()
    {
        return nodeA;
    }

    /**
     * Get the ending node.
     *
     * @return the ending node.
     */
    public FlowNode getNodeB()
    {
        return nodeB;
    }

    @Override
    public double getCenterX()
    {
        return getCenter(nodeA.getCenterX(), nodeB.getCenterX());
    }

    @Override
    public double getCenterY()
    {
        return getCenter(nodeA.getCenterY(), nodeB.getCenterY());
    }
    
    @Override
    public String getLabel()
    {
        return BLANK;
    }
    
    /**
     * Every edge label is drawn bold and gray; subclasses call or replace this before adding their
     * own styling.
     */
    @Override
    public void alterState(mxCellState currentState)
    {
        Map<String,Object> style = currentState.getStyle();

        style.put(mxConstants.STYLE_FONTCOLOR, "gray"); // gray font
        style.put(mxConstants.STYLE_FONTSTYLE, 1); // bold the font
        currentState.setStyle(style); // set the style on the current state
    }

    /**
     * Simply get the mid point between the two points provided.
     *
     * @param value1 point 1
     * @param value2 point 2
     * @return the mid point between the two points provided.
     */
    private double getCenter(double value1, double value2)
    {
        // Midpoint taken as min plus half the distance, e.g. 10 and 30 give 10 + 10 = 20, the same
        // as (a + b) / 2.
        double length = Math.abs(value1 - value2);
        double fraction = length / 2;

        return Math.min(value1, value2) + fraction;
    }
}
