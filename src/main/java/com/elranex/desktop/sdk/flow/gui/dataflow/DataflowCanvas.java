package com.elranex.desktop.sdk.flow.gui.dataflow;

import com.elranex.desktop.sdk.flow.gui.FlowCanvas;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxPoint;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.QuadCurve2D;
import java.util.Arrays;
import java.util.List;

/**
 * Our extension canvas for graphic rendering
 *
 */
public class DataflowCanvas extends FlowCanvas {

    /**
     * constructor 
     * 
     * @param fc font metrics
     */
    public DataflowCanvas(FontMetrics fc) {
        super(fc);
    }
    
    /**
     * paints a polyline through all the points. Junctions that are not rounded
     * get a small filled circle, which breaks the edges apart instead of making
     * it look like we have three possible pieces at one junction.
     */
    @Override
    public void paintPolyline(mxPoint[] points, boolean rounded) {
        // The edge shape has set the stroke and colour already.
        List<mxPoint> pnts = Arrays.asList(points);
        if (!pnts.isEmpty()) {

            // The point list must hold at least one point; a list of one or two points draws a
            // single straight line.
            mxPoint p0 = pnts.get(0); // starting point
            mxPoint pE = pnts.get(pnts.size() - 1); // last point

            if (pnts.size() > 2) {
                boolean isRounded = rounded && (scale > 0.05);
                // Corner offsets are capped at half the segment length, e.g. arcSize 10 on a
                // segment of length 8 gives an offset of 4, so two arcs on one segment never
                // overlap.
                double arcSize = mxConstants.LINE_ARCSIZE * scale;

                // the first and last points are not processed in the loop
                for (int i = 1; i < pnts.size() - 1; i++) {
                    mxPoint p1 = pnts.get(i);
                    double dx = p0.getX() - p1.getX();
                    double dy = p0.getY() - p1.getY();
                    
                    // A point that repeats the previous one has dx and dy both zero and takes the
                    // straight branch, avoiding a division by zero.
                    if (isRounded && i < pnts.size() - 1 && (dx != 0 || dy != 0)) {
                        // Draws the line to the point just before the point p1
                        double dist = Math.sqrt(dx*dx + dy*dy);
                        // Offset from p1 back toward p0, so the line stops short of the corner
                        // where the curve starts.
                        double nx1 = dx * Math.min(arcSize, dist / 2) / dist;
                        double ny1 = dy * Math.min(arcSize, dist / 2) / dist;
                        Line2D.Float l1 = new Line2D.Float((int) Math.round(p0.getX()),
                                (int) Math.round(p0.getY()),
                                (int) Math.round(p1.getX() + nx1),
                                (int) Math.round(p1.getY() + ny1));
                        g.draw(l1);

                        // Continues the line from the point just before p1 until after
                        // the point p1 if bending occurs
                        mxPoint p2 = pnts.get(i + 1);
                        dx = p2.getX() - p1.getX();
                        dy = p2.getY() - p1.getY();

                        // Uses tangent at point p1 to determine control
                        // point size for
                        // quadratic spline
                        dist = Math.max(1, Math.sqrt(dx*dx + dy*dy));
                        double nx2 = dx * Math.min(arcSize, dist / 2) / dist;
                        double ny2 = dy * Math.min(arcSize, dist / 2) / dist;

                        QuadCurve2D.Float quad = new QuadCurve2D.Float(
                                (int) Math.round(p1.getX() + nx1),
                                (int) Math.round(p1.getY() + ny1),
                                (int) Math.round(p1.getX()),
                                (int) Math.round(p1.getY()),
                                (int) Math.round(p1.getX() + nx2),
                                (int) Math.round(p1.getY() + ny2));
                        g.draw(quad);

                        // continue from the end of the curve
                        p1 = new mxPoint(p1.getX() + nx2, p1.getY() + ny2);

                    } else {
                        int x1 = (int) Math.round(p1.getX());
                        int y1 = (int) Math.round(p1.getY());
                        g.draw(new Line2D.Float((int) Math
                                .round(p0.getX()), (int) Math
                                .round(p0.getY()), x1, y1));
                        
                        // create the indicator, its diameter is four times the line thickness
                        float ltw = ((BasicStroke) g.getStroke()).getLineWidth();
                        // Example: stroke width 1 at scale 2 gives ltw 2, a circle 8 across,
                        // centred 4 back from the junction in x and y.
                        int indicatorSize = (int)(ltw * 4.0f);
                        int dsize = indicatorSize/2;
                        Ellipse2D.Float arc = new Ellipse2D.Float(x1-dsize, y1-dsize,indicatorSize,indicatorSize);
                        this.fillShape(arc);
                    }
                    p0 = p1;
                }
            }
            // finish the line off, draw from the last point to the final endpoint
            g.draw(new Line2D.Float((int) Math.round(p0.getX()), (int) Math.round(p0.getY()),
                                        (int) Math.round(pE.getX()), (int) Math.round(pE.getY())));
        }
    }

}
