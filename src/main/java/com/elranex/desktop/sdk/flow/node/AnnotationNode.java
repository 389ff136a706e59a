/*
 * Shows an annotation as a vertex at the parent element's model path. The annotation ID is passed
 * as an extra node ID. draw paints a filled, outlined box at the graph's bounding box and lets the
 * canvas draw the annotation text inside it. Editing is allowed only when the model manager that
 * owns the path's last component has the same root component as the one given.
 */
package com.elranex.desktop.sdk.flow.node;

import com.elranex.desktop.sdk.flow.annotations.Annotation;
import com.elranex.desktop.sdk.flow.graph.FlowElement;
import com.elranex.desktop.sdk.flow.graph.FlowGraph;
import com.elranex.desktop.sdk.flow.gui.FlowCanvas;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.view.mxCellState;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A node that displays an annotation attached to a parent flow element,
 * positioned relative to that element.
 */
public class AnnotationNode extends AbstractNode {
    
    
    private final FlowElement   parentElement;
    private final Annotation    annotation;
    
    
    public AnnotationNode(final FlowElement parentElement, final Annotation annotation) throws DtModelException {
        // Width and height start at 0.0, so the drawn size comes entirely from the graph's
        // bounding box.
        super(parentElement.getPath(), 0.0, 0.0, annotation.getID());
        this.parentElement = parentElement;
        this.annotation = annotation;
    }      
    
    
    public Annotation getAnnotation() {
        return annotation;
    }
    
    
    @Override
    public Object draw(final FlowGraph graph, final FlowCanvas canvas) {
        // A copy of the canvas graphics is used so the fill and border colours don't carry over to
        // later drawing; it is released at the end.
        final Graphics gfx = canvas.getGraphics().create();
        final String annotationText = annotation.getdisplayAnnotationText();
        final mxRectangle bb = graph.getBoundingBox(this);
        final mxCellState state = graph.getView().getState(this);
        
        gfx.setColor(annotation.getBackGroundColor());
        gfx.fillRect((int) bb.getX(), (int) bb.getY(),
                (int) bb.getWidth(), (int) bb.getHeight());
        gfx.setColor(Color.black);
        gfx.drawRect((int) bb.getX(), (int) bb.getY(),
                (int) bb.getWidth(), (int) bb.getHeight());
        
        // Label text is drawn by the canvas with the state's style, independent of the colour set on
        // the copied graphics.
        canvas.drawLabel(annotationText, state, false);
        
        gfx.dispose();
        return this;
    }
    
    
    /**
     * Empty on purpose, which skips AbstractNode's move of the label below the node and its font
     * changes.
     */
    @Override
    public void alterState(final mxCellState state) {
    }
    
    
    @Override
    public String getLabel() {
        // The annotation text is returned by getValue and painted in draw, not by the label.
        return "";
    }
    
    public FlowElement getParentFlowElement() {
        return parentElement;
    }
    
    public double getRelativeX() {
        return annotation.getRelativePosition()[Annotation.X_INDEX];
    }
    
    public double getRelativeY() {
        return annotation.getRelativePosition()[Annotation.Y_INDEX];
    }
    
    
    @Override
    public String toString() {
        return super.toString() + " delta(" + getRelativeX() + ", " + getRelativeY() + ")";
    }

    public Object getValue() {
      return this.annotation.getdisplayAnnotationText();
    }

    public boolean isEditable(final DtModelManager modelManager) {
        try {
            // If the root lookup throws, the check runs against null instead. It then passes only
            // if the path's own manager also has no root.
            return isEditable(modelManager.getRootComponent());
        }
        catch (final DtModelException e) {
            return isEditable((DtComponent) null);
        }
    }

    public boolean isEditable(final DtComponent rootComp) {
        return canHaveAnnotation(rootComp, getPath());
    }
    
    
    private static boolean canHaveAnnotation(final DtComponent rootComp, final DtElementPath path) {
        try {
            // The roots are compared by reference. Any exception, including a null along the
            // chain, gives false.
            return path.getLastPathComponent().getModelManager().getRootComponent() == rootComp;
        }
        catch (final Throwable ex) {
            // any failure means the annotation cannot be edited here
        }
        return false;
    }

}
