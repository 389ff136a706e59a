package com.elranex.desktop.sdk.flow.handler;

import com.elranex.desktop.sdk.flow.graph.FlowGraph;
import com.mxgraph.swing.handler.mxSelectionCellsHandler;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * This subclass keeps the cell handlers in sync with the selection and repaints of a {@link FlowGraph}.
 */
public class FlowSubHandler extends mxSelectionCellsHandler {

  private PropertyChangeListener propListener = new PropertyChangeListener() {

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      // The handlers are rebuilt when label movability changes, since that changes which handles
      // apply.
      if (evt.getPropertyName().equals("vertexLabelsMovable") || evt.getPropertyName().equals("edgeLabelsMovable")) {
        refresh();
      }
    }
  };

  /**
   * Creates an instance of {@link FlowSubHandler}.
   * 
   * @param graphComponent an instance of {@link mxGraphComponent}
   */
  public FlowSubHandler(mxGraphComponent graphComponent) {
    super(graphComponent);
  }

  public void setGraph(FlowGraph graph) {
    // Listeners are taken off the component's current graph; the refresh handler is then
    // registered on the given graph.
    graphComponent.getGraph().getSelectionModel().removeListener(refreshHandler);
    graphComponent.getGraph().removeListener(refreshHandler);
    graphComponent.getGraph().removePropertyChangeListener(propListener);

    graph.getSelectionModel().addListener(mxEvent.CHANGE, refreshHandler);
    graph.addListener(mxEvent.REPAINT, refreshHandler);

    // The property listener goes back on the component's graph, so it follows the given graph only
    // if the component already holds it.
    graphComponent.getGraph().addPropertyChangeListener(propListener);
  }
}
