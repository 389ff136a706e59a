/*
 * Draws a data flow between two flow nodes as an edge whose label counts the data flows in the
 * parent component that join the same two components. The constructor also records whether both
 * ends have the file datatype. Both values are fixed when the edge is built. alterState colours
 * the label with the tree selection colour and places it beside the target node, on a side that
 * depends on the left-to-right order of the node centres.
 */
package com.elranex.desktop.sdk.flow.edge;

import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.flow.node.FlowNode;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.util.mxUtils;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxGraphView;

import java.util.List;

import javax.swing.UIManager;

public class DataFlowEdge extends AbstractEdge
{

    private static final transient Class<?> CLASS = DataFlowEdge.class;
    /**
     * Read once at class load, so it reflects the look and feel installed at that time.
     */
    private static final String SELECTION_COLOR_STRING =
            mxUtils.getHexColorString(UIManager.getColor("Tree.selectionBackground"));

    private final String siblingCount;
    private final boolean isFileMapping;

    public DataFlowEdge(DtComponentPath componentPath, DtDataFlow flow, DtVariable source, FlowNode sourceNode,
            FlowNode targetNode) throws DtModelException
    {
        // The node id pair is added as an extra path part, so edges for the same flow between
        // different node pairs get different path strings and are not equal.
        super(new DtElementPath(componentPath.getPath(), flow), sourceNode, targetNode, sourceNode.getId() + "::"
                + targetNode.getId());

        boolean isSourceFile;
        try
        {
            String typeFrom = flow.getFrom().getType();
            String typeTo = flow.getTo().getType();
            // Both ends must carry exactly this type name; any exception while reading the types
            // is logged and counts as not a file mapping.
            isSourceFile = "com.elranex.datatype.File".equals(typeFrom) && "com.elranex.datatype.File".equals(typeTo);
        }
        catch (Throwable e)
        {
            isSourceFile = false;
            SysLog.log(3, e, new IString((Class) CLASS, 95652, "Failed to verify that the dataflow mapping was a file mapping or not."));
        }

        isFileMapping = isSourceFile;

        // count the data flows between the same two components
        DtComponent fromComponent = flow.getFrom().getParentComponent();
        DtComponent toComponent = flow.getTo().getParentComponent();
        int count = 0;
        DtComponent parent = componentPath.getLastPathComponent();
        // The flows are read from the component at the end of the component path.
        for (DtDataFlow dataflow : (List<DtDataFlow>) (List) parent.getDataFlowList())
        {
            DtVariable from = dataflow.getFrom();
            DtVariable to = dataflow.getTo();
            // A null source counts every flow between the two components; otherwise only flows
            // whose from or to variable is that same instance are counted.
            if (source == null || (source == from || source == to))
            {
                // The components are compared by identity, so direction matters: B-to-A flows are
                // not counted for an A-to-B edge.
                if (from.getParentComponent() == fromComponent && to.getParentComponent() == toComponent)
                {
                    count++;
                }
            }
        }

        // The flow being drawn is counted too if it is in the list, so the label is typically at
        // least 1.
        siblingCount = Integer.toString(count);
    }

    @Override
    public String getLabel()
    {
        return siblingCount;
    }
    
    @Override
    public void alterState(mxCellState currentState)
    {
        currentState.getStyle().put(mxConstants.STYLE_FONTCOLOR, SELECTION_COLOR_STRING);

        mxRectangle labelBounds = currentState.getLabelBounds();

        mxGraphView view = currentState.getView();

        mxCellState stateA = view.getState(getNodeA());
        mxCellState stateB = view.getState(getNodeB());

        double x1 = stateA.getCenterX();
        double y1 = stateA.getCenterY();

        double x2 = stateB.getCenterX();
        double y2 = stateB.getCenterY();

        double x;
        double y;
        // With the target to the right, the label centre is one label width left of the target and
        // one height below the higher centre. Width 20, height 10, x2 = 300, y1 = 100, y2 = 150
        // give a centre of (280, 110) and a top-left of (270, 105).
        if (x1 < x2)
        {
            x = x2 - labelBounds.getWidth();
            y = Math.min(y1, y2);
            y += labelBounds.getHeight();
        }
        else if (x1 > x2)
        {
            x = x2 + labelBounds.getWidth();
            y = Math.max(y1, y2);
            y -= labelBounds.getHeight();
        }
        else
        {
            // set label in the center
            x = labelBounds.getCenterX();
            y = labelBounds.getCenterY();
        }

        // This converts the chosen centre into the top-left corner that the bounds hold.
        labelBounds.setX(x - labelBounds.getWidth() / 2);
        labelBounds.setY(y - labelBounds.getHeight() / 2);

        currentState.setLabelBounds(labelBounds);
    }

    /**
     * This value is fixed in the constructor and is false whenever the type check failed.
     */
    public boolean isFileMapping()
    {
        return isFileMapping;
    }

}
