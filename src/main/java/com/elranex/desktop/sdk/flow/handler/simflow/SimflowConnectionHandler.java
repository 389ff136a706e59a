package com.elranex.desktop.sdk.flow.handler.simflow;

import com.elranex.desktop.sdk.flow.gui.FlowPanel;
import com.elranex.desktop.sdk.flow.handler.FlowConnectPreview;
import com.elranex.desktop.sdk.flow.handler.FlowGraphHandler;
import com.elranex.desktop.sdk.flow.node.ComponentNode;
import com.elranex.desktop.sdk.flow.node.FlowNode;
import com.elranex.desktop.sdk.flow.node.HangerNode;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtControlFlow;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.exceptions.DtIllegalArgumentException;
import com.elranex.sdk.resmgr.ResMgr;
import com.mxgraph.swing.handler.mxConnectPreview;
import com.mxgraph.swing.handler.mxConnectionHandler;

import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Extends the standard mxConnectionHandler in order to prevent drawing
 * connections to notes or between unrelated components.
 */
public class SimflowConnectionHandler extends mxConnectionHandler
{
    private static final transient Class<?> CLASS = SimflowConnectionHandler.class;

    /**
     * Contains the panel to be painted & used in event handling.
     */
    private final FlowPanel panel;

    /**
     * Creates an instance of SimflowConnectionHandler for the given panel.
     *
     * @param graphComponent The panel for this handler
     */
    public SimflowConnectionHandler(FlowPanel graphComponent)
    {
        super(graphComponent);

        panel = graphComponent;
        // The connect cursor, which all connection handlers share, becomes the flow crosshair.
        CONNECT_CURSOR = FlowGraphHandler.CROSSHAIR_CURSOR;

        // Prevents the connection marker from snapping to the cell under the
        // mouse.
        marker.setHotspotEnabled(false);
    }

    @Override
    protected mxConnectPreview createConnectPreview()
    {
        return new FlowConnectPreview(graphComponent,
            (source, target) -> insertEdge(graphComponent.getGraph().getDefaultParent(), null, null, source, target));
    }

    /**
     * Invoked when the mouse is released to ensure the two components
     * share a common parent or are in a parent-child relationship.
     */
    protected Object insertEdge(Object graphParent, String id, Object value,
            Object source, Object target)
    {
        // Hanger nodes count as valid ends as well as components. Anything else, such as a note,
        // gets the "Notes are invalid" dialog.
        boolean isSourceANode = source instanceof ComponentNode ||
        		source instanceof HangerNode;
        boolean isTargetANode = target instanceof ComponentNode ||
        		target instanceof HangerNode;
        if (isSourceANode && isTargetANode)
        {
            FlowNode sourceNode = (FlowNode) source;
            FlowNode targetNode = (FlowNode) target;

            try
            {
                DtElementPath sourcePath = sourceNode.getPath();
                DtElementPath targetPath = targetNode.getPath();

                DtComponent targetComp = null;
                
                targetComp = targetPath.getLastPathComponent();
                
                DtComponent sourceComp = null;
                
                sourceComp = sourcePath.getLastPathComponent();
                

                DtComponent targetParent = targetComp.getParentComponent();
                DtComponent sourceParent = sourceComp.getParentComponent();

                DtComponent parent = null;
                // Determine the path to the control flow the new control flow
                // edge would be a part of (if any)
                DtComponentPath simflowPath = null;
                // For a parent-child link, the parent's end is set to null. The control flow is
                // then created with a null source or target, which marks the parent's own entry or
                // exit.
                if (sourceComp == targetParent)
                {
                    // Edge would belong to target component's parent
                    parent = sourceComp;
                    sourceComp = null;
                    simflowPath = sourcePath.getComponentPath();
                }
                else if (targetComp == sourceParent)
                {
                    // Edge would belong to source component's parent
                	parent = targetComp;
                    targetComp = null;
                    simflowPath = targetPath.getComponentPath();
                }
                else if(sourceParent == targetParent)
                {
                	// Sibling components only form a flow if both are already in their parent's
                	// control flow. Otherwise parent stays null and the invalid dialog is shown.
                	List<DtComponent> comps = Arrays.asList(new DtComponent[] { sourceComp, targetComp });
                	// Only allow flows at the same level
                	if (DtUtils.isInControlFlow(sourceParent, comps))
                	{
	                   	parent = sourceParent;
	                    simflowPath = sourcePath.getComponentPath();
                	}
                }

                // A null parent means none of the three relationships held, or the siblings were
                // not both in the control flow.
                if (parent == null)
                {
                	JOptionPane.showMessageDialog(
                        graphComponent,
                        ResMgr.getMessage(
								CLASS,
								21935,
								"Workflows may only be created between components that share a common parent component or between components in a parent-child relationship."),
                        ResMgr.getMessage(CLASS, 70786, "Invalid Workflow"),
                        JOptionPane.ERROR_MESSAGE);
                    return null;
                }
                
                DtComponent edgeParent = parent;
                DtModelManager dmm = parent.getModelManager();
                
                try
                {
                	// The flow is added to the model before the graph edge. If creation throws,
                	// neither the model nor the graph changes.
                	DtControlFlow flow = dmm.createControlFlow(sourceComp, targetComp);
                    
                	edgeParent.addControlFlow(flow);
                	
                	// The flow's model event has rebuilt the graph, edge included.
                	return panel.getGraph().getFlowElement(new DtElementPath(simflowPath.getPath(), flow));
                }
                catch (DtIllegalArgumentException e)
                {
                	JOptionPane.showMessageDialog(
                            graphComponent,
                            ResMgr.getMessage(CLASS, 42919, "Cannot create more that one workflow between components"),
                            ResMgr.getMessage(CLASS, 96559, "Duplicate Workflow"),
                            JOptionPane.ERROR_MESSAGE);
                        return null;
                }
            }
            catch (Throwable exception)
            {
                // Notify user and log exception
                ExceptionHandler.showSystemError(
                    graphComponent,
                    exception,
                    ResMgr.getMessage(
                        CLASS,
                        34829,
                        "Unable to create workflow due to unexpected error."));
                return null;
            }
        }
        else
        {
            // Notify user the source/target selection results in a invalid
        	// workflow
        	JOptionPane.showMessageDialog(
					graphComponent,
					ResMgr
							.getMessage(
									CLASS,
									25293,
									"Workflows may only be created between components. Notes are invalid."),
					ResMgr.getMessage(CLASS, 70786, "Invalid Workflow"),
					JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }
}
