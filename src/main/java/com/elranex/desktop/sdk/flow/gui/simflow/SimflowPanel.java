/*
 * Flow panel for Simflow that hides graph elements lying under a collapsed process and plugs in
 * the Simflow connection and graph handlers. The hiding is done by a FlowFilter that setGraph
 * moves from the old graph to the new one, so the filter stays attached only to the graph the
 * panel currently shows.
 */
package com.elranex.desktop.sdk.flow.gui.simflow;

import com.elranex.desktop.sdk.flow.graph.FlowElement;
import com.elranex.desktop.sdk.flow.graph.FlowFilter;
import com.elranex.desktop.sdk.flow.graph.FlowGraph;
import com.elranex.desktop.sdk.flow.gui.FlowPanel;
import com.elranex.desktop.sdk.flow.handler.simflow.SimflowConnectionHandler;
import com.elranex.desktop.sdk.flow.handler.simflow.SimflowGraphHandler;
import com.elranex.desktop.sdk.flow.layout.FlowGraphLayout;
import com.elranex.desktop.sdk.flow.layout.LayoutHelper;
import com.elranex.desktop.sdk.flow.node.AnnotationNode;
import com.elranex.desktop.sdk.flow.node.ComponentNode;
import com.elranex.desktop.sdk.flow.node.HangerNode;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.mxgraph.swing.handler.mxConnectionHandler;
import com.mxgraph.swing.handler.mxGraphHandler;

import java.awt.Color;

/**
 * Adds a filtering that removes elements belonging to collapsed processes and 
 * uses the Simflow connection and graph handlers
 * 
 */
@SuppressWarnings("serial")
public class SimflowPanel extends FlowPanel {

    /**
     * Decides visibility through LayoutHelper.isUnderCollapsedProcess. Component nodes pass their
     * component with false, hanger nodes pass their component with true, and annotation nodes pass
     * their path's component path with true. This filter leaves any other element, such as an
     * edge, visible.
     */
    private FlowFilter collapsedFilter = new FlowFilter() {
        @Override
        public boolean isFlowElementVisible(FlowElement e) {
            // Reads the panel's graph on each call, so the runtime flag follows the graph the
            // panel holds at that moment.
            FlowGraph g = SimflowPanel.this.getGraph();
            boolean isRuntime = g.isRuntime();
            
            if(e instanceof ComponentNode) {
                ComponentNode n = (ComponentNode) e;
                return !LayoutHelper.isUnderCollapsedProcess(n.getComponent(),false,isRuntime);
            } else if(e instanceof HangerNode) {
                HangerNode n = (HangerNode) e;
                return !LayoutHelper.isUnderCollapsedProcess(n.getComponent(),true,isRuntime);
            } else if(e instanceof AnnotationNode) {
                return !LayoutHelper.isUnderCollapsedProcess(e.getPath().getComponentPath(),true,isRuntime);
            }
            return true;
        }
    };
    
    public SimflowPanel(Color gridColor) {
        super(gridColor);
    }

    @Override
    public FlowPanel setGraph(FlowGraph graph, FlowGraphLayout layout) throws DtModelException {
        // The filter is swapped before delegating to super.setGraph; a null new graph just
        // detaches the filter from the old one.
        FlowGraph oldGraph = getGraph();
        if(oldGraph != null) {
            oldGraph.removeFilter(collapsedFilter);
        } 
        
        if(graph != null) {
            graph.addFilter(collapsedFilter);
        }
        
        return super.setGraph(graph, layout);
    }
    
    @Override
    protected mxConnectionHandler createConnectionHandler() {
        final SimflowConnectionHandler handler = new SimflowConnectionHandler(this);
        return handler;
    }
    
    @Override
    protected mxGraphHandler createGraphHandler() {
        return new SimflowGraphHandler(this);
    }
}
