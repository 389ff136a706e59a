package com.elranex.desktop.sdk.flow.handler;

import com.elranex.desktop.sdk.flow.gui.FlowPanel;
import com.elranex.desktop.sdk.flow.node.ComponentNode;
import com.elranex.sdk.resmgr.IconMgr;
import com.mxgraph.swing.handler.mxGraphHandler;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * A subclass to manage {@link FlowGraph} elements.
 */
public abstract class FlowGraphHandler<PANEL extends FlowPanel> extends mxGraphHandler {

  /**
   * The class used to look up the cursor resources.
   */
  private static final transient Class<?> CLASS = FlowGraphHandler.class;

  /* A cross hair shaped cursor */
  public static final Cursor CROSSHAIR_CURSOR =
      Toolkit.getDefaultToolkit().createCustomCursor(IconMgr.getIcon(CLASS, "resources/cursors/crosshair.gif").getImage(), new Point(16, 16),
          "Select");

  /** A pan shaped cursor */
  public static final Cursor PAN_CURSOR =
      Toolkit.getDefaultToolkit().createCustomCursor(IconMgr.getIcon(CLASS, "resources/cursors/pan.gif").getImage(), new Point(15, 8), "Pan");

  /** A zoom shaped cursor */
  public static final Cursor ZOOM_CURSOR =
      Toolkit.getDefaultToolkit().createCustomCursor(IconMgr.getIcon(CLASS, "resources/cursors/zoom.gif").getImage(), new Point(15, 15), "Zoom");

  protected final PANEL panel;

  /**
   * Create an instance of {@link FlowGraphHandler}.
   * 
   * @param panel The {@link FlowPanel} using this {@link FlowGraphHandler}
   */
  public FlowGraphHandler(PANEL panel) {
    super(panel);
    this.panel = panel;
  }

  /**
   * Configure the cursor based on the current interaction mode.
   */
  @Override
  protected Cursor getCursor(MouseEvent event) {
    FlowPanel.Mode mode = panel.getInteractionMode();
    switch (mode) {
      case Select:
        return Cursor.getDefaultCursor();
      case Pan:
        return PAN_CURSOR;
      case Edge:
        return CROSSHAIR_CURSOR;
      case Zoom:
        return ZOOM_CURSOR;
      default:
        return Cursor.getDefaultCursor();
    }
  }

  /**
   * Handles dragging within the {@link FlowPanel}.
   * <p>
   * Selects all flow edges under the drag area or all {@link ComponentNode} elements if no flow edges are under the drag area.
   * </p>
   * {@inheritDoc}
   */
  @Override
  public void mouseDragged(MouseEvent e) {
    // The superclass runs first so it can consume the event; the marquee selection below only runs
    // when it did.
    super.mouseDragged(e);

    // Handle marquee select
    if (e.isConsumed()) {
      // The preview bounds give the dragged area in graph control coordinates.
      Rectangle rec = previewBounds != null ? new Rectangle(previewBounds) : new Rectangle();
      List<Object> sel = new ArrayList<>();

      // first check for edge selection
      sel.addAll(panel.getFlowEdges(rec));

      // then check for node selection
      if (sel.isEmpty()) {
        // Nodes are picked only when no edge lies in the area, so one marquee never mixes edges
        // and nodes.
        sel.addAll(panel.getComponentNodes(rec));
      }
      // This replaces the whole selection, so an empty area clears it.
      panel.getGraph().setSelectionCells(sel.toArray());
    }
  }

  /**
   * Changes the icon that shows when dragging {@link ComponentNode} elements to the image of the {@link ComponentNode}.
   * 
   * {@inheritDoc}
   */
  @Override
  public void updateDragImage(Object[] cell) {

    // Cleared first so a single node with no usable icon, or any other selection, falls back to
    // the default preview.
    this.dragImage = null;
    if (cell != null && cell.length == 1 && cell[0] instanceof ComponentNode) {
      try {
        // Any failure while reading the icon or its size, including a null icon, falls through to
        // the default preview.
        dragImage = ((ComponentNode) cell[0]).getComponentIcon();
      } catch (Exception e) {
        dragImage = null;
      }
    }

    if (dragImage == null) {
      super.updateDragImage(cell);
    }
  }
}
