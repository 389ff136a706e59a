package com.elranex.desktop.sdk.flow.handler;

import com.mxgraph.swing.handler.mxVertexHandler;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxConstants;
import com.mxgraph.view.mxCellState;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.UIManager;

/**
 * A subclass for managing {@link FlowNode} instances.
 */
public class FlowNodeHandler extends mxVertexHandler {

  /**
   * The width and height of a side handle.
   */
  private static final int HANDLE_SIZE = 5;

  /**
   * Creates an instance of {@link FlowNodeHandler}.
   * 
   * @param graphComponent an instance of {@link mxGraphComponent}
   * @param state an instance of {@link mxCellState}
   */
  public FlowNodeHandler(mxGraphComponent graphComponent, mxCellState state) {
    super(graphComponent, state);
  }

  /**
   * Creates an array of rectangles to use as the size handles for this {@link FlowNode} instance.
   * 
   * @return an array of rectangles to use as the size handles for this {@link FlowNode} instance
   */
  @Override
  protected Rectangle[] createHandles() {

    // The rectangle is adjusted below; the handles sit 3 pixels outside the node on every side,
    // e.g. a 100x40 node at (10,10) gets handles around (7,7) to (113,53).
    Rectangle bounds = getState().getRectangle();

    // for every node -> grow by 3 on each side
    bounds.x -= 3;
    bounds.y -= 3;
    bounds.height += 6;
    bounds.width += 6;

    // Offsets centre each handle on its corner or edge midpoint, using the library handle size for
    // the offset and HANDLE_SIZE for the drawn square.
    int handleHalfWidth = mxConstants.HANDLE_SIZE / 2;
    int x0 = bounds.x - handleHalfWidth;
    int y0 = bounds.y - handleHalfWidth;
    int xc = bounds.x + bounds.width / 2 - handleHalfWidth;
    int yc = bounds.y + bounds.height / 2 - handleHalfWidth;
    int x1 = bounds.x + bounds.width - handleHalfWidth;
    int y1 = bounds.y + bounds.height - handleHalfWidth;

    // Slots 0 to 7 are the corners and edge midpoints; the last slot is replaced by a 10x10 label
    // handle centred on the label bounds.
    Rectangle[] rectangles = new Rectangle[9];
    rectangles[0] = new Rectangle(x0, y0, HANDLE_SIZE, HANDLE_SIZE);
    rectangles[1] = new Rectangle(xc, y0, HANDLE_SIZE, HANDLE_SIZE);
    rectangles[2] = new Rectangle(x1, y0, HANDLE_SIZE, HANDLE_SIZE);
    rectangles[3] = new Rectangle(x0, yc, HANDLE_SIZE, HANDLE_SIZE);
    rectangles[4] = new Rectangle(x1, yc, HANDLE_SIZE, HANDLE_SIZE);
    rectangles[5] = new Rectangle(x0, y1, HANDLE_SIZE, HANDLE_SIZE);
    rectangles[6] = new Rectangle(xc, y1, HANDLE_SIZE, HANDLE_SIZE);
    rectangles[7] = new Rectangle(x1, y1, HANDLE_SIZE, HANDLE_SIZE);

    Rectangle labelRect = state.getLabelBounds().getRectangle();
    rectangles[rectangles.length - 1] = new Rectangle((int) (labelRect.getX() + labelRect.getWidth() / 2d - 5), (int) (labelRect.getY()
        + labelRect.getHeight() / 2d - 5), 10, 10);
    return rectangles;
  }

  /**
   * No cursors are returned for the handles.
   * 
   * @return null
   */
  @Override
  protected Cursor getCursor(MouseEvent event, int index) {
    // Returning null leaves the cursor unchanged while hovering any handle.
    return null;
  }

  /**
   * Gets the selection color using the "Tree.selectionBackground" {@link UIManager} color.
   */
  @Override
  public Color getSelectionColor() {
    return UIManager.getColor("Tree.selectionBackground");
  }

  /**
   * Gets fill color of the side handle using the "Tree.selectionBackground" {@link UIManager} color.
   */
  @Override
  protected Color getHandleFillColor(int index) {
    return UIManager.getColor("Tree.selectionBackground");
  }

  /**
   * Gets the border color of the side handle using the "Tree.selectionBackground" {@link UIManager} color.
   */
  @Override
  protected Color getHandleBorderColor(int index) {
    return UIManager.getColor("Tree.selectionBackground");
  }

  /**
   * Displays the size handles for this {@link FlowNode}
   * {@inheritDoc}
   */
  @Override
  public void paint(Graphics g) {
    // Handles are drawn as plain filled squares; the border is one pixel smaller so it stays
    // inside the fill.
    if (handles != null) {
      if (isHandlesVisible()) {
        for (int i = 0; i < handles.length; i++) {
          if (isHandleVisible(i)) {
            g.setColor(getHandleFillColor(i));
            g.fillRect(handles[i].x, handles[i].y, handles[i].width, handles[i].height);
            g.setColor(getHandleBorderColor(i));
            g.drawRect(handles[i].x, handles[i].y, handles[i].width - 1, handles[i].height - 1);
          }
        }
      }
    }
  }
}
