package com.elranex.desktop.sdk.flow.layout.dataflow;

import com.elranex.desktop.sdk.flow.graph.FlowGraph;
import com.elranex.desktop.sdk.flow.layout.AbstractComponentLayoutInfo;
import com.elranex.desktop.sdk.flow.layout.ComponentLayoutInfo;
import com.elranex.desktop.sdk.flow.layout.FlowGraphLayout;
import com.elranex.desktop.sdk.flow.layout.LayoutHelper;
import com.elranex.desktop.sdk.flow.layout.LayoutRectangle;
import com.elranex.desktop.sdk.flow.node.ComponentNode;
import com.elranex.desktop.sdk.flow.style.DataflowEdgeStyle;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.mxgraph.util.mxConstants;

import java.awt.Rectangle;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import javax.swing.JComponent;

/**
 * This class extends the AbstractComponentLayoutInfo class, which implements the
 * ComponentLayoutInfo interface, by implementing the FlowGraphLayout interface.
 * It overrides the constructor in order to set the target FlowGraph, and
 * overrides the methods required by the FlowGraphLayout interface.
 */
public class DataflowLayout extends AbstractComponentLayoutInfo
                implements FlowGraphLayout, ComponentLayoutInfo {

    /**
     * Graph whose component nodes are placed by this layout and whose default edge style is
     * replaced in the constructor.
     */
    final FlowGraph graph;
    final JComponent graphComponent;

    /**
     * Building the layout happens here, so every rectangle exists before execute or the offset
     * getters run.
     */
    public DataflowLayout(FlowGraph aGraph, JComponent aGraphComponent) throws DtModelException {
        super(aGraph.getModelRoot(), aGraphComponent.getFontMetrics(aGraphComponent.getFont()), aGraph.isRuntime());
        graph = aGraph;
        graphComponent = aGraphComponent;

        Map<String, Object> edgeStyle = graph.getStylesheet().getDefaultEdgeStyle();
        // This changes the default edge style shared by the whole stylesheet, so every edge
        // without its own style is routed by DataflowEdgeStyle.
        edgeStyle.put(mxConstants.STYLE_EDGE, new DataflowEdgeStyle());
        constructLayout();
    }

    public void execute(Object aParent) {
        // All centers and outlines are set inside one model update, so listeners see a single
        // change when endUpdate runs.
        graph.getModel().beginUpdate();
        for (ComponentNode nextNode : graph.getComponentNodes()) {
            // Reset the location, except for collapsed bars, because they are always
            // drawn subordinate to their graph, with correct spacing (too complicated
            // to compute).
            Rectangle rect = getLayout(nextNode.getPathString());
            // Nodes hidden under a collapsed process never got a rectangle in constructLayout, so
            // they keep their current position.
            if (rect != null) {

                double missingX = rect.getX();

                // Layout y values grow downward as negative numbers (each step adds -100), so the
                // sign is flipped to get graph coordinates.
                double missingY =  -(rect.getY());

                graph.setCenter(nextNode, missingX, missingY);

                try {
                    DtComponent comp = nextNode.getComponent().getLastPathComponent();
                    // Only expanded processes are resized to their computed outline; plain
                    // components keep their own size.
                    if ( LayoutHelper.isExpandedProcess(comp) ) {
                        nextNode.setOutline(rect.getSize());
                    }
                } catch (Throwable exc) {
                    // A model failure for one node is printed and skipped so the rest of the nodes
                    // are still placed.
                    exc.printStackTrace();
                }
            }

        }
        graph.getModel().endUpdate();

    }

    /**
     * Moving cells does not change this layout; this does nothing.
     */
    public void moveCell(Object aCell, double dx, double dy) {
    }


    @Override
    public double getOffsetX() {
        // Centers the root rectangle within the overall bounds; for example, bounds 500 wide and
        // root 300 wide give an offset of 100. Any failure, such as a missing root layout, gives
        // 0.
        try {

            Rectangle rect = getLayout(graph.getModelRootNode().getPathString());
            return (getBounds().getWidth() - rect.getWidth()) / 2;

        } catch (Throwable exc ) {
            return 0.0;
        }
    }

    @Override
    public double getOffsetY() {
        try {

            Rectangle rect = getLayout(graph.getModelRootNode().getPathString());
            return (getBounds().getHeight() - rect.getHeight())  / 2;

        } catch (Throwable exc ) {
            return 0.0;
        }
    }

    @Override
    public void apply() {
        Object parent = graph.getDefaultParent();
        execute(parent);
    }

    /**
     * Places each visible component one step right (+90) and one step down (-100) from the one
     * before, giving a diagonal chain. Expanded processes and references are pushed as open
     * parents, and their rectangles are widened to cover the children that follow them.
     */
    private void constructLayout() throws DtModelException {

        int x = 0;
        int y = 0;

        Deque<DtComponentPath> parentStack = new ArrayDeque<DtComponentPath>();

        for (ComponentNode nextNode : graph.getComponentNodes()) {
            DtComponentPath path = nextNode.getComponent();

            boolean isExpanded = false;

            if ( !LayoutHelper.isUnderCollapsedProcess(path, false, graph.isRuntime() )) {

                DtComponent component = path.getLastPathComponent();
                isExpanded = LayoutHelper.isExpandedProcess(component) || component.isReference();

                // A node whose parent is not the open parent on top ends that parent. Parents are
                // closed until the top one is the node's parent, so a jump up several levels
                // closes every parent left behind.
                while ( !parentStack.isEmpty() && !parentStack.peek().equals(path.getParentPath()) ) {
                    final DtComponentPath topPath = parentStack.pop();
                    LayoutRectangle rect = getLayout(topPath);
                    // Width and height span from the parent's corner to the current cursor, plus a
                    // 16 margin. For example, a parent at (0,0) with cursor at (270,-300) gets
                    // width 286 and height 316.
                    rect.width = Math.abs(x - rect.x) + 16;
                    rect.height = Math.abs(y - rect.y) + 16;
                    // Save parent path bounds
                    setRectangle(topPath, rect);
                    // Closing a parent also uses one diagonal step, so the next node does not
                    // overlap the parent's lower right corner.
                    x += 90;
                    y += -100;
                }

                // Save current component bounds
                int width = 32;
                int height = 32;
                setRectangle(path, new LayoutRectangle(path.getPathAsString(), x, y, width, height, 0));
                if (isExpanded) {
                    parentStack.push(path);
                }
                x += 90;
                y += -100;
            } else {
                nextNode.setVisible(false);
            }
        }
        // Parents still open when the node list ends are closed here, innermost first, because
        // ArrayDeque iterates from the top of the stack.
        for (DtComponentPath path : parentStack) {
            LayoutRectangle rect = getLayout(path);
            rect.width = Math.abs(x - rect.x) + 16;
            rect.height = Math.abs(y - rect.y) + 16;
            // Save parent path bounds
            setRectangle(path, rect);
            x += 90;
            y += -100;
        }

    }
}
