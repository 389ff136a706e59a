package com.elranex.desktop.sdk.flow.handler;

import com.elranex.desktop.sdk.flow.gui.FlowPanel;
import com.mxgraph.swing.handler.mxRubberband;
import com.mxgraph.swing.mxGraphComponent;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JViewport;

/**
 * The Class allows a rubber band for multiple selection or box zooming while {@link FlowPanel} is in select or box zoom mode
 */
public class FlowRubberband extends mxRubberband {

  /**
   * The current {@link FlowPanel.Mode}
   */
  private FlowPanel.Mode interactionMode = FlowPanel.Mode.Select;

  /**
   * The constructor of {@link FlowRubberband}
   * 
   * @param graphComponent
   * @see {@link mxGraphComponent}
   */
  public FlowRubberband(mxGraphComponent graphComponent) {
    super(graphComponent);
  }

  /**
   * The method set interaction mode for multiple selection rubber band
   * 
   * @param interactionMode
   * @see {@link FlowPanel.Mode}
   */
  public void setInteractionMode(FlowPanel.Mode interactionMode) {
    this.interactionMode = interactionMode;
    // The rubber band is enabled only in Select and BoxZoom; other modes leave it off so their own
    // handlers get the drag.
    setEnabled(interactionMode == FlowPanel.Mode.Select || interactionMode == FlowPanel.Mode.BoxZoom);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void mouseDragged(MouseEvent e) {
    // The previous bounds are kept to work out which strips need repainting.
    if (!e.isConsumed() && first != null) {
      Rectangle old = new Rectangle(bounds);
      bounds = new Rectangle(first);
      Point current = e.getPoint();
      bounds.add(current);
      mxGraphComponent.mxGraphControl gc = graphComponent.getGraphControl();

      if (interactionMode == FlowPanel.Mode.BoxZoom) {
        double curX = current.getX();
        double curY = current.getY();

        double minDiffX = curX - first.getX();
        double minDiffY = curY - first.getY();

        // zooming in window shall not work when dragging from right to left or bottom to top
        if (minDiffX < 0 || minDiffY < 0) {
          // Dragging left or upwards collapses the band to the start point, so it shows nothing
          // for a box zoom.
          bounds = new Rectangle(first);
        } else {
          double maxDiffX = curX - old.getMaxX();
          double maxDiffY = curY - old.getMaxY();
          JViewport viewport = graphComponent.getViewport();

          // The band is stretched to the viewport aspect ratio, e.g. an 800x400 viewport and a
          // 100x30 band become 100x50.
          double aspectViewport = viewport.getWidth() / (double) viewport.getHeight();

          // The side that grew the least since the last event is recomputed from the other.
          if (Double.compare(maxDiffX, maxDiffY) < 0) {
            bounds.setSize((int) (bounds.height * aspectViewport), bounds.height);
          } else {
            bounds.setSize(bounds.width, (int) (bounds.width / aspectViewport));
          }
        }
      }

      // Only the strips between the old and new band edges are repainted, with a one pixel margin
      // for the border line.
      Rectangle dirty = new Rectangle(old);
      dirty.add(bounds);
      int dx2 = Math.max(bounds.x, old.x);
      int dy2 = Math.max(bounds.y, old.y);
      if (bounds.x != old.x) {
        gc.repaint(new Rectangle(dirty.x - 1, dirty.y, dx2 - dirty.x + 2, dirty.height));
      }
      if (bounds.x + bounds.width != old.x + old.width) {
        dx2 = Math.min(bounds.x + bounds.width, old.x + old.width);
        gc.repaint(new Rectangle(dx2 - 1, dirty.y, dirty.x + dirty.width - dx2 + 1, dirty.height));
      }
      if (bounds.y != old.y) {
        dy2 = Math.max(bounds.y, old.y);
        gc.repaint(new Rectangle(dirty.x, dirty.y - 1, dirty.width, dy2 - dirty.y + 2));
      }
      if (bounds.y + bounds.height != old.y + old.height) {
        dy2 = Math.min(bounds.y + bounds.height, old.y + old.height);
        gc.repaint(new Rectangle(dirty.x, dy2 - 1, dirty.width, dirty.y + dirty.height - dy2 + 1));
      }
      // Without a toggle modifier, dragging a band clears the selection first.
      if (!graphComponent.isToggleEvent(e)) {
        if (!graphComponent.getGraph().isSelectionEmpty()) {
          graphComponent.getGraph().clearSelection();
        }
      }
      e.consume();
    }
  }
}
