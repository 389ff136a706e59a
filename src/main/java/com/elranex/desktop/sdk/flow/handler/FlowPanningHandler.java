/*
 * Builds an mxGraph panning handler for a FlowPanel, passing the panel to the base class as its
 * graph component and keeping a typed reference to it.
 */
package com.elranex.desktop.sdk.flow.handler;

import com.elranex.desktop.sdk.flow.gui.FlowPanel;
import com.mxgraph.swing.handler.mxPanningHandler;

public class FlowPanningHandler extends mxPanningHandler {

  private final FlowPanel panel;

  public FlowPanningHandler(FlowPanel panel) {
    super(panel);
    this.panel = panel;
  }
}
