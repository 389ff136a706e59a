package com.elranex.desktop.sdk.flow.handler;

import com.elranex.desktop.sdk.flow.gui.FlowPanel;
import com.mxgraph.swing.util.mxMouseControl;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * The Class handles mouse event to zoom in and zoom out with respect to mouse drag
 */
public class FlowZoomHandler extends mxMouseControl {

  private static final long serialVersionUID = 1L;

  /**
   * The {@link FlowPanel}
   */
  protected FlowPanel panel;

  /**
   * The coordinate of starting point of mouse down
   */
  protected transient Point start;

  /**
   * The constructor of {@link FlowZoomHandler}
   * 
   * @param panel
   * @see {@link FlowPanel}
   */
  public FlowZoomHandler(FlowPanel panel) {
    this.panel = panel;

    // Registers the listeners directly on the graph control so mouse events reach this handler.
    this.panel.getGraphControl().add(this);

    panel.getGraphControl().addMouseListener(this);
    panel.getGraphControl().addMouseMotionListener(this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void mousePressed(MouseEvent e) {
    if (isEnabled() && !e.isConsumed()) {
      // A drag only starts zooming from a press the panel reports as a zoom event and not a popup
      // trigger.
      if (panel.isZoomingEvent(e) && !e.isPopupTrigger()) {
        start = e.getPoint();
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void mouseDragged(MouseEvent e) {
    if (!e.isConsumed() && start != null) {
      int dy = start.y - e.getY();
      // Every 15 pixels of vertical motion triggers one zoom step: upwards zooms out, downwards
      // zooms in, then the reference point is reset.
      if (dy > 15) {
        panel.zoomOut();
        start = e.getPoint();
      } else if (dy < -15) {
        panel.zoomIn();
        start = e.getPoint();
      }
      e.consume();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void mouseReleased(MouseEvent e) {
    // Clearing the start point ends zooming so later drags are ignored until the next zoom press.
    start = null;
  }
}
