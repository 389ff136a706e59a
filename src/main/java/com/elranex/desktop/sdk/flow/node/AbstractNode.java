package com.elranex.desktop.sdk.flow.node;

import com.elranex.desktop.sdk.flow.graph.AbstractFlowElement;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.mxgraph.model.mxGeometry;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.view.mxCellState;

import java.util.Map;

/**
 * Abstract base class for graph nodes.
 */
public abstract class AbstractNode extends AbstractFlowElement implements FlowNode {
    
    
    /** Creates a new instance of AbstractNode.
     * @param path      the path to the model component
     * @param width     the width of the node
     * @param height    the height of the node
     * @param ids       IDs to be used to disambiguate nodes referring to the same model element
     */
    public AbstractNode(final DtElementPath path, final double width, final double height,
            final String ... ids) throws DtModelException {
        super(path, ids);
        setGeometry(new mxGeometry(0, 0, width, height));
        // The cell id is the path string, so it follows the model element rather than this object.
        setId(getPathString());
        setVertex(true);
        setConnectable(true);
    }
    
    
    @Override
    public String getToolTipText() {
        return getPathString();
    }
    
    
    @Override
    public void alterState(final mxCellState state) {
        final mxRectangle bounds = state.getPerimeterBounds();
        final mxRectangle labelBounds = state.getLabelBounds();
        
        final Map style = state.getStyle();
        // Put the label 5 units below the node's perimeter bounds rather than over the node. For a
        // node at y=100 with height 32, the label top is at 137.
        labelBounds.setY(bounds.getY() + bounds.getHeight() + 5.0);
        // The label font is forced to black at size 12, replacing whatever colour and size the
        // style held.
        style.put(mxConstants.STYLE_FONTCOLOR, "black");
        style.put(mxConstants.STYLE_FONTSIZE, "12");
        
        state.setLabelBounds(labelBounds);
        state.setStyle(style);
    }
    
    
}
