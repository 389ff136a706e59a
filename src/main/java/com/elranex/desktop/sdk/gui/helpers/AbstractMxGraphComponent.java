package com.elranex.desktop.sdk.gui.helpers;

import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxPoint;
import com.mxgraph.view.mxGraph;

import java.awt.Rectangle;

/**
 * Graph component with clamped zoom steps of two decimal places.
 */
public class AbstractMxGraphComponent extends mxGraphComponent {

    public AbstractMxGraphComponent(mxGraph graph) {
        super(graph);
    }

    /**
     * Zoom by a relative factor; a factor of exactly 1.0 is a no-op.
     */
    public void zoom(double factor) {
        if (factor != 1.0d) {
            double scale = graph.getView().getScale();

            // Truncates the new scale to two decimal places
            double round = (int) (scale * 100 * factor) / 100d;

            // If truncation leaves the scale unchanged (scale 0.5, factor 1.01: 50.5 truncates to
            // 50, giving 0.5), step by 0.01 so every zoom call still moves.
            if (round == scale) {
                if (factor > 1) {
                    round = round + .01d;
                } else {
                    round = round - .01d;
                }
            }

            zoomTo(round, centerZoom);

        }
    }

    /**
     * 
     * @param newZoom
     * @param center
     */
    public void zoomTo(double newZoom, boolean center) {
        double scale = graph.getView().getScale();
        // The scroll positions are taken before scale() resizes the control, which clamps them.
        Rectangle view = getViewport().getViewRect();
        double newScale = scale(newZoom);
        // scale() returns -1 when nothing changed, so the scrollbars are only adjusted after a
        // real change.
        if (newScale >= 0) {
            // As in maintainScrollBar: scaled, and when centering moved by half the extent's growth.
            double factor = newScale / scale;
            double shift = center ? (factor - 1) / 2 : 0;
            getHorizontalScrollBar().setValue((int) Math.round(view.x * factor + view.width * shift));
            getVerticalScrollBar().setValue((int) Math.round(view.y * factor + view.height * shift));
        }
    }

    /**
     * 
     * @param scale
     * @return the applied scale, or -1 if the scale did not change
     */
    protected double scale(double scale) {
        // Clamp the request: 0.01 or below becomes 0.02, and 10 or above becomes 9.99.
        if (scale <= 0.01d) {
            scale = 0.02d;
        } else if (scale >= 10d) {
            scale = 9.99d;
        }
        double appliedScale = scale;
        if (scale != graph.getView().getScale()) {
            mxPoint translate = (pageVisible && centerPage) ? getPageTranslate(scale) : new mxPoint(0, 0);
            graph.getView().scaleAndTranslate(scale, translate.getX(), translate.getY());
            invalidate();
            validate();
        } else {
            appliedScale = -1;
        }
        return appliedScale;
    }
}
