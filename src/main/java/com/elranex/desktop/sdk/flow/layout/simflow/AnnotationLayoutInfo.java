package com.elranex.desktop.sdk.flow.layout.simflow;

import com.elranex.desktop.sdk.flow.annotations.Annotation;
import com.elranex.desktop.sdk.flow.edge.FlowEdge;
import com.elranex.desktop.sdk.flow.graph.FlowElement;
import com.elranex.desktop.sdk.flow.graph.FlowGraph;
import com.elranex.desktop.sdk.flow.layout.AbstractLayoutInfo;
import com.elranex.desktop.sdk.flow.layout.LayoutRectangle;
import com.elranex.desktop.sdk.flow.node.AnnotationNode;
import com.elranex.desktop.sdk.flow.node.FlowNode;
import com.elranex.sdk.model.exceptions.DtModelException;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;

/**
 * Generates layout info for annotation nodes.  The positions of annotation
 * nodes are computed here rather than by the layouts provided by mxGraph.
 */
class AnnotationLayoutInfo extends AbstractLayoutInfo {
    private final FlowGraph graph;
    private final SimflowLayout masterLayout;
    /**
     * The font used to measure annotation text; it decides the size of every annotation rectangle.
     */
    private final FontMetrics fontMetrics;

    /**
     * Creates a new AnnotationLayoutInfo for the annotations in the given
     * graph. Sizes of annotation nodes are computed based on the sizes of
     * their component strings.  Positions are computed based on the positions
     * of their parent element (node or edge) and the annotation node's
     * relationship with that element.
     */
    AnnotationLayoutInfo(FlowGraph aGraph, SimflowLayout aMasterLayout, FontMetrics aFontMetrics)
            throws DtModelException {
        graph = aGraph;
        masterLayout = aMasterLayout;
        fontMetrics = aFontMetrics;
        updateAllLayoutInfo();
    }

    /**
     * Updates layout info for all annotation nodes.
     */
    void updateAllLayoutInfo() throws DtModelException {
        for (AnnotationNode node : graph.getAnnotationNodes()) {
            updateAnnotationInfo(node);
        }
    }

    /**
     * Updates layout info for the given annotation node.
     */
    void updateAnnotationInfo(AnnotationNode aNode) throws DtModelException {
        // Get the bounds of the annotation text.
        String[] lines = ((String)aNode.getValue()).split("\\n");
        // One extra line of height is added as padding; for example, 2 lines with a font height of
        // 15 give 45.
        int textHeight = fontMetrics.getHeight() * (lines.length + 1);
        int textWidth = 0;
        Font font = fontMetrics.getFont();
        FontRenderContext frc = fontMetrics.getFontRenderContext();
        for (String line : lines) {
            textWidth = Math.max(textWidth,
                    (int) font.getStringBounds(line, frc).getWidth() + 10);
        }

        // Annotations with a legacy X,Y position use those values.
        // Otherwise we need a position that moves based on the position
        // of the parent.
        double x = 0;
        double y = 0;
        double[] position = aNode.getAnnotation().getLegacyPosition();
        if (position != null) {
            // Legacy positions are truncated to whole pixels and used as they are, without regard
            // to where the parent is.
            x = (int)position[Annotation.X_INDEX];
            y = (int)position[Annotation.Y_INDEX];
        } else {
            FlowElement parent = aNode.getParentFlowElement();
            double refX, refY;
            if (parent instanceof FlowEdge) {
                // For edges, put the annotation along a line bisecting the
                // vertical and horizontal distances between the source and
                // target.  If either of them has no layout, the center of
                // the edge is used.
                FlowEdge edge = (FlowEdge)parent;
                FlowNode source = edge.getNodeA();
                FlowNode target = edge.getNodeB();
                LayoutRectangle sourceLayout = masterLayout.getLayout(source.getPathString());
                LayoutRectangle targetLayout = masterLayout.getLayout(target.getPathString());
                // Either end may have no layout yet, for example a node not yet placed; the edge's
                // own center is used then.
                if (sourceLayout == null || targetLayout == null) {
                    refX = edge.getCenterX();
                    refY = edge.getCenterY();
                } else {
                    double dx = Math.abs(sourceLayout.getCenterX() - targetLayout.getCenterX());
                    double dy = Math.abs(sourceLayout.getCenterY() - targetLayout.getCenterY());
                    refX = Math.min(sourceLayout.getCenterX(), targetLayout.getCenterX())  + dx / 2;
                    // The y value adds half the gap to the smaller center. For example,
                    // centers at y 0 and -200 give min -200 and a result of -100, which lies
                    // midway between the two centers.
                    refY = Math.min(sourceLayout.getCenterY(), targetLayout.getCenterY())  + dy / 2;
                }
            } else {
                // For nodes the annotation starts out at the top center of the
                // node.
                LayoutRectangle layout = masterLayout.getLayout(parent.getPathString());
                if (layout != null) {
                    refX = layout.getCenterX();
                    refY = layout.getY();
                } else {
                    refX = parent.getCenterX();
                    refY = parent.getCenterY();
                }
            }
            // The relative offset is applied to the reference point, and the text box is centered
            // on it horizontally. The y value adds half the text height.
            x = refX + aNode.getRelativeX() - textWidth * 0.5;
            y = refY + aNode.getRelativeY() + textHeight * 0.5 ;
        }

        String pathAsString = aNode.getPathString();
        setRectangle(pathAsString,
                new LayoutRectangle(pathAsString, (int) x, (int) y, textWidth, textHeight, 0));
    }
}
