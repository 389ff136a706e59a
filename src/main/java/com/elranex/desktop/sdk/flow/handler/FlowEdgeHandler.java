package com.elranex.desktop.sdk.flow.handler;

import com.mxgraph.swing.handler.mxEdgeHandler;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.view.mxCellState;

import java.awt.BasicStroke;
import java.awt.Stroke;

/**
 * A subclass for managing {@link FlowEdge} instances.
 */
public class FlowEdgeHandler extends mxEdgeHandler {

  /**
   * The border stroke of the {@link FlowEdge}.
   */
  public static Stroke EDGE_SELECTION_STROKE =
      new BasicStroke(5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f);

  /**
   * Creates an instance of {@link FlowEdgeHandler}.
   * 
   * @param graphComponent an instance of {@link mxGraphComponent}
   * @param state an instance of {@link mxCellState}
   */
  public FlowEdgeHandler(mxGraphComponent graphComponent, mxCellState state) {
    super(graphComponent, state);
  }

  /**
   * Every handle index reports hidden, so a selected edge shows only its wide stroke and offers no
   * bend or terminal handles to drag.
   */
  @Override
  protected boolean isHandleVisible(int index) {
    return false;
  }

  /**
   * Gets the stroke to be used to draw the border of the {@link FlowEdge}.
   */
  @Override
  public Stroke getSelectionStroke() {
    // The shared static stroke is returned for every edge; reassigning the field changes the
    // outline of all edges selected afterwards.
    return EDGE_SELECTION_STROKE;
  }
}
