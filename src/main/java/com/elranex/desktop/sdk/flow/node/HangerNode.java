package com.elranex.desktop.sdk.flow.node;

import com.elranex.desktop.sdk.flow.graph.FlowGraph;
import com.elranex.desktop.sdk.flow.gui.FlowCanvas;
import com.elranex.desktop.sdk.flow.layout.simflow.Side;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.IconMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.mxgraph.util.mxRectangle;

import javax.swing.ImageIcon;

/**
 * Special node representing the "Begin" and "End" traversals in a subflow.
 */
public class HangerNode extends AbstractNode {
    
    /** Used for retrieving cached messages. */
    private static final transient Class<?> CLASS = HangerNode.class;
    
    /** The size of this node. */
    private static final int DIM = 20;
    
    
    private final transient DtComponentPath compPath;
    private final Side          side;
    
    
    /** Creates a new instance of HangerNode.
     * @param compPath      path to the component
     * @param side          represents either "begin" or "end"
     */
    public HangerNode(final DtComponentPath compPath, final Side side) throws DtModelException {
        // The side string serves as the disambiguating id, so the begin and end nodes of one
        // component stay distinct.
        super(new DtElementPath(compPath), DIM, DIM, side.toString());
        
        this.compPath = compPath;
        this.side = side;
    }
    
    
    /** Return the model component this node represents. */
    public DtComponentPath getComponent() {
        return compPath;
    }
    
    
    /** Determine which side of the parent component this node represents. */
    public Side getSide() {
        return side;
    }
    
    
    @Override
    public String getLabel() {
        // Begin/End captions appear only when the component has no control flow children;
        // otherwise the markers are unlabeled.
        if (isEmptyRoot()) {
            switch (side) {
                case Left:
                    return ResMgr.getMessage(CLASS, 81122, "Begin");
                    
                case Right:
                    return ResMgr.getMessage(CLASS, 13037, "End");
                    
                default:
                    return "";
            }
        }
        
        return "";
    }
    
    
    @Override
    public Object draw(final FlowGraph graph, final FlowCanvas canvas) {
        ImageIcon icon = null;
        
        switch (side) {
            case Left:
                icon = IconMgr.getIcon(CLASS, "resources/begin.gif");
                break;
                
            case Right:
                icon = IconMgr.getIcon(CLASS, "resources/end.gif");
                break;
                
            // Any other side draws nothing and returns null.
            default:        // do nothing, which is why we leave icon set to null
                break;
        }
        
        if (icon != null) {
            final double scale = graph.getView().getScale();
            // The icon is drawn 10 units square, scaled and centred within the 20-unit node. At
            // scale 2 it becomes 20 pixels, centred on the node's centre.
            final double size = 10.0 * scale;
            final mxRectangle bb = (mxRectangle) graph.getBoundingBox(this).clone();
            bb.setX(bb.getCenterX() - size / 2.0);
            bb.setY(bb.getCenterY() - size / 2.0);
            bb.setWidth(size);
            bb.setHeight(size);
            canvas.paintImage(bb, icon.getImage());
        }
        
        return icon;
    }
    
    
    /** Is the parent of this node "empty", i.e. does the component have no control flow children? */
    private boolean isEmptyRoot() {
        try {
            return compPath.getLastPathComponent().getControlFlowList().isEmpty();
        }
        catch (final Throwable ex) {
            SysLog.log(3, ex, ResMgr.getMessage(CLASS, 6151, "Unable to determine if {0} has any children; assuming it does.", getPathString()));
            // On failure the component is assumed to have children, so no label is shown.
            return false;
        }
    }
    
    
}
