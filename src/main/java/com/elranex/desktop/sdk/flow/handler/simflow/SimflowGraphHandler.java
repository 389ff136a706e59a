package com.elranex.desktop.sdk.flow.handler.simflow;

import com.elranex.desktop.sdk.flow.edge.ControlFlowEdge;
import com.elranex.desktop.sdk.flow.edge.FlowEdge;
import com.elranex.desktop.sdk.flow.edge.HangerEdge;
import com.elranex.desktop.sdk.flow.gui.FlowDNDHandler;
import com.elranex.desktop.sdk.flow.gui.simflow.SimflowPanel;
import com.elranex.desktop.sdk.flow.handler.FlowGraphHandler;
import com.elranex.desktop.sdk.flow.layout.FlowGraphLayout;
import com.elranex.desktop.sdk.flow.layout.simflow.SimflowLayout;
import com.elranex.desktop.sdk.flow.node.AnnotationNode;
import com.elranex.desktop.sdk.flow.node.ComponentNode;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtControlFlow;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;

/**
 * Extends the standard GraphHandler to control how component and note nodes
 * are moved on the simflow.
 */
public class SimflowGraphHandler extends FlowGraphHandler<SimflowPanel>
{
    private static final transient Class<?> CLASS = SimflowGraphHandler.class;

    /**
     * Creates an instance of <code>SimflowGraphHandler</code>.
     *
     * @param panel The component that provides the visualization
     */
    public SimflowGraphHandler(SimflowPanel panel)
    {
        super(panel);
    }

    /**
     * Override the node move behavior to let the simflow layout move a single
     * component or note, and to reorder a component dropped onto a flow edge.
     */
    @Override
    protected void moveCells(Object[] cells, double dx, double dy,
            Object target, MouseEvent e)
    {
        // Multi-cell moves and runtime graphs skip all layout handling. They only hide the marquee
        // and reset the selection.
        if(cells.length == 1 && !panel.getGraph().isRuntime())
        {
            // Check the type of the cell being moved
            Object cell = cells[0];
            if(cell instanceof ComponentNode)
            {
                ComponentNode cNode = (ComponentNode) cell;
                DtComponentPath componentPath = cNode.getComponent();
                DtComponentPath parentPath = componentPath.getParentPath();
                
                // A component with no parent path is the root and cannot be moved.
                if(parentPath == null)
                {
                	return;
                }

                // Make sure this component does not belong to a reference
                for(DtComponent pathComp : parentPath.getPath())
                {
                	try
					{
						if (pathComp.isReference())
						{
							// The move is refused for the root of a referenced model, and for
							// content under a reference unless its location type is 2. Type 2
							// moves on to check the next ancestor.
							if (componentPath.getLastPathComponent().equals(pathComp.getReferenceRoot()))
                            {
                            	return;
                            }
                            else
                            {
                            	if (pathComp.getReferenceLocation().getType() == 2)
                            	{
                                	continue;
                            	}
                            	return;
                            }
							
                        	
						}
					}
					catch (DtModelException exception)
					{
						// If the reference check fails, it is logged and the move goes ahead as if
						// no reference were found.
						SysLog.log(
								3,
								exception,
								ResMgr.getMessage(
									CLASS,
									11570,
									"Unable to verify that the moved component is not a reference"));
					}
                }
                
                // Find the flow edges under the node's new bounds
                boolean moveDeleted = true;
                Rectangle bounds = panel.getGraph().getBoundingBox(cNode)
					.getRectangle();
                // The box is shifted by the drag offset, so edges are found under the drop
                // position rather than the starting one. The offset is in graph units and the box
                // in view units, so at a scale of 2, x=100 with dx=40 tests x=180.
                double scale = panel.getGraph().getView().getScale();
                bounds.x += dx * scale;
                bounds.y += dy * scale;
                
                List<FlowEdge> overlaps = panel.getFlowEdges(bounds);
                if (overlaps.isEmpty()) 
        		{
        			// Move the component if the new location does not overlap anything
        			moveDeleted = true;
        		}
                else
                {
                	// If the reorder succeeds, the component has been reinserted on the edge, so
                	// the normal layout move is skipped.
                	moveDeleted = !handleReorder(cNode, overlaps);
                }

                if(moveDeleted)
                {
                	boolean isActive = false;
                	try
                	{
                		// Only components that are part of the parent's control flow get moved by
                		// the layout. Inactive components stay where they are.
                		isActive = DtUtils.isInControlFlow(
                			parentPath.getLastPathComponent(), 
                			componentPath.getLastPathComponent());
                	}
                	catch (DtModelException exception)
                	{
                		SysLog.getLog().logError(exception);
                	}
                	
                	// Check if the component is in the simflow and if so
                	// override the layout to move the node
                	if(isActive)
                	{     		
	                    FlowGraphLayout layout = panel.getFlowLayout();
	                    if(layout instanceof SimflowLayout)
	                    {
	                        SimflowLayout slayout = (SimflowLayout) layout;
	                        slayout.moveNode(cNode, dx, dy);
	                    }
                	}
                }
            }
            else if(cell instanceof AnnotationNode)
            {
                // Let the simflow layout move the note
                AnnotationNode aNode = (AnnotationNode) cell;
                FlowGraphLayout layout = panel.getFlowLayout();
                if(layout instanceof SimflowLayout)
                {
                    SimflowLayout slayout = (SimflowLayout) layout;
                    slayout.moveNode(aNode, dx, dy);
                }

                // Override move to select the parent element
                cells = new Object[]
                { aNode.getParentFlowElement() };
            }
        }
        
        // Hide the marquee after the move
        setVisible(false);

        // Notify the canvas that the selection has changed
        panel.getGraph().setSelectionCells(cells);
    }
    
    /**
     * Returns true only when the component was removed and reinserted on an edge. Any failure is
     * logged, undoes the removal and returns false.
     */
    private boolean handleReorder(ComponentNode cNode, List<FlowEdge> edges)
    {
    	DtModelManager modelManager = null;
    	boolean reordered = false;
    	try
    	{
    		/*
    		 * Prefer a control flow edge over other edges
    		 */
	    	FlowEdge edge = null;
	    	// A control flow edge wins over other edges, whatever order the overlapping edges are
	    	// in.
	    	for ( FlowEdge edgE : edges )
	    	{
	    		if (edgE instanceof ControlFlowEdge)
	    		{
	    			edge = edgE;
	    			break;
	    		}
	    	}
	    	
	    	if (edge == null) edge = edges.get(0);
	    	
	    	DtElementPath path = cNode.getPath();
	    	
	    	DtElementPath edgePath = edge.getPath();
	    	DtComponent cfComp = edgePath.getLastPathComponent();
	    	
	    	/*
	    	 * Cannot reorder components on a flow that is not editable
	    	 */
	    	if (!cfComp.isEditable()) return false;
	    		
	    	// Reordering is limited to the component's own parent flow, so edges at other levels
	    	// are ignored.
	    	if (cfComp != path.getParentPath().getLastPathComponent())
	    	{
	    		return false;
	    	}
	    	
	    	DtElementPath edgePathA = edge.getNodeA().getPath();
	    	DtElementPath edgePathB = edge.getNodeB().getPath();
    		
    		/*
    		 * It is not legal to move a component onto itself
    		 */
	    	if (path.equals(edgePathA) || path.equals(edgePathB))
    		{
    			return false;
    		}    	
	    	
	    	// This check comes after the ones above, but any edge type other than these two still
	    	// refuses the reorder.
	    	if ( !(edge instanceof ControlFlowEdge) && !(edge instanceof HangerEdge) )
	    	{
	    		return false;
	    	}
	    	
	    	DtComponentPath componentPath = cNode.getComponent();
        	DtComponent component = componentPath.getLastPathComponent();
        	DtComponentPath cfPath = componentPath.getParentPath();
        	
        	if ( cfPath != null )
        	{
        		DtComponent cfCMP = cfPath.getLastPathComponent();
        		modelManager = cfCMP.getModelManager();
        		modelManager.startTransaction();
        		// Positions saved on the neighbours are cleared before removal, so the layout
        		// recomputes them around the gap.
        		for ( DtControlFlow cf : (List<DtControlFlow>) (List) cfPath.getLastPathComponent().getControlFlowList() )
        		{
        			if ( (cf.getFrom() == component) || (cf.getTo() == component) )
        			{
        				clearManualLayout(cf);
        			}
        		}
        		
        		// The component is removed before being added at the new spot. If it is not back
        		// in its parent afterwards, the transaction is rolled back and it is restored.
        		cfCMP.removeComponent(component);
        	}
	    	
	    	if ( edge instanceof ControlFlowEdge )
	    	{
	    		DtControlFlow cf = (DtControlFlow) ((ControlFlowEdge)edge).getPath().getLastPathElement();
	    		
	    		// Positions saved on the ends of the target flow are cleared, so the inserted
	    		// component gets laid out.
	    		clearManualLayout ( cf );
	    		
	    		FlowDNDHandler.addComponentOnSimflow(component, cf);
	    	}
	    	else
	    	{
	    		FlowDNDHandler.addComponentOnHanger(component, (HangerEdge) edge);
	    	}
	    	// Both adds report their own failures, so whether the component is back tells the result.
	    	reordered = cfComp.getComponentList().contains(component);
	    	return reordered;
    	}
    	catch ( Throwable tx )
    	{
    		SysLog.log(3, tx, ResMgr.getMessage(CLASS, 16860, "Failed to reorder components in the simflow"));
    		return false;
    	}
    	finally
    	{
    		try
    		{
    			if (modelManager != null)
    			{
    				modelManager.endTransaction(!reordered);
    			}
    		}
    		catch (DtModelException exception)
    		{
    			SysLog.log(3, exception, ResMgr.getMessage(CLASS, 16860, "Failed to reorder components in the simflow"));
    		}
    	}
    }
    
    /**
     * Null ends, the parent's entry or exit, are skipped. Failures are printed and not thrown, so
     * reordering continues.
     */
    private void clearManualLayout(DtControlFlow cf)
    {
    	try
    	{
	    	DtComponent c = cf.getFrom();
	    	if ( c != null )
	    	{
	    		c.setViewData("fiper", "position", null);
	    	}
	    	
	    	DtComponent c1 = cf.getTo();
	    	if ( c1 != null )
	    	{
	    		c1.setViewData("fiper", "position", null);
	    	}
    	}
    	catch ( Throwable tx )
    	{
    		tx.printStackTrace();
    	}
    }

}
