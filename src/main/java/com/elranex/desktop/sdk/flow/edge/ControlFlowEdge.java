/*
 * Draws a control flow between two flow nodes as a graph edge labelled with the flow's own label.
 * alterState first applies the base gray bold font. It then puts the label below the edge's
 * perimeter and, for a four-point route, moves it along the arrow. Last, it sets stroke colour and
 * dashing from the flow's condition. A failure to read the label gives a blank label, and a
 * failure to read the condition is treated as no condition.
 */
package com.elranex.desktop.sdk.flow.edge;

import com.elranex.desktop.sdk.flow.node.FlowNode;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtControlFlow;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxPoint;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.view.mxCellState;

import java.util.List;
import java.util.Map;

public class ControlFlowEdge extends AbstractEdge
{

    private static final transient Class<?> CLASS = ControlFlowEdge.class;
    private final transient DtControlFlow flow;

    public ControlFlowEdge(DtComponentPath componentPath, DtControlFlow flow, FlowNode source, FlowNode target) throws DtModelException
    {
        // No extra path parts are passed, so the path string is just the element path built from
        // the component path and the flow.
        super(new DtElementPath(componentPath.getPath(), flow), source, target);
        this.flow = flow;
    }
    
    @Override
    public String getLabel()
    {
        String label = null;
        try
        {
            label = flow.getLabel();
        }
        catch (Throwable e)
        {
            SysLog.log(3, e, ResMgr.getMessage(CLASS, 10955, "Failed to get the label from the DtControlFlow"));
        }
        // A null label, or any failure above, gives the empty string, so the graph never gets a
        // null label.
        return label == null ? BLANK : label;
    }
    
    @Override
    public void alterState(mxCellState currentState)
    {
        super.alterState(currentState);
        // The label top is set 5 units below the bottom of the perimeter bounds, whatever its
        // previous y.
        mxRectangle perimeterBounds = currentState.getPerimeterBounds();

        mxRectangle labelBounds = currentState.getLabelBounds();

        // reset location of label so that it is below the element
        labelBounds.setY(perimeterBounds.getY() + perimeterBounds.getHeight() + 5);

        // position the label horizontally along the arrow
        List<mxPoint> points = currentState.getAbsolutePoints();
        // Only routes of exactly four absolute points are moved along x; null or any other count
        // keeps the current x.
        if ((points == null ? 0 : points.size()) == 4)
        {
            mxPoint point1 = points.get(1);
            mxPoint point2 = points.get(2);
            double x1 = point1.getX();
            double x2 = point2.getX();

            double labelX;
            // When the second inner point lies left of the first, the label takes the x of
            // whichever inner point has the larger y; for x1 = 200 and x2 = 50 it is 50 if point2
            // is lower, else 200.
            if (x2 < x1)
            {
                if (point2.getY() > point1.getY())
                {
                    labelX = x2;
                }
                else
                {
                    labelX = x1;
                }
            }
            else
            {
                // Otherwise it takes the midpoint of the first and last x; a start of 100 and an
                // end of 300 give 200.
                mxPoint firstPoint = points.get(0);
                double startX = firstPoint.getX();
                double endX = points.get(3).getX();
                labelX = startX + (endX - startX) * 0.5;
            }

            // The label is centred on labelX; for a width of 40 and a labelX of 200, its left edge
            // becomes 180.
            labelBounds.setX(labelX - labelBounds.getWidth() * 0.5);
        }

        // color the arrow based on the condition
        Map<String,Object> style = currentState.getStyle();
        String condition = null;
        try
        {
            condition = flow.getCondition();
        }
        catch (DtModelException e)
        {
            e.printStackTrace();
        }
        // Flows with a condition are gray and dashed only when the text is exactly "false", since
        // the match is case-sensitive; flows without one are black and solid.
        if (condition != null)
        {
            style.put(mxConstants.STYLE_STROKECOLOR, "gray");

            if (condition.equals("false"))
            {
                style.put(mxConstants.STYLE_DASHED, "true"); // line is dashed
            }
            else
            {
                style.put(mxConstants.STYLE_DASHED, "false"); // line is solid
            }
        }
        else
        {
            style.put(mxConstants.STYLE_STROKECOLOR, "black");

            style.put(mxConstants.STYLE_DASHED, "false"); // line is solid
        }

        // set the changes
        currentState.setLabelBounds(labelBounds);

    }
}
