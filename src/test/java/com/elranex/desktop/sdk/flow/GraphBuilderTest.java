/*
 * Builds a Process model in memory whose root has three Script children, A, B and C, with control
 * flows A to B and B to C. It then turns the model into a Simflow graph. The test checks that the
 * graph has a component node for the root and for each child, and that its control flow edges join
 * the same pairs, read by their node labels.
 */
package com.elranex.desktop.sdk.flow;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.elranex.desktop.sdk.flow.edge.ControlFlowEdge;
import com.elranex.desktop.sdk.flow.graph.FlowGraph;
import com.elranex.desktop.sdk.flow.node.ComponentNode;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.version.Version;

/**
 * The workflow graph built from a model held by the model manager.
 */
public class GraphBuilderTest
{
    @Test
    public void simflowGraphHoldsTheModelsComponentsAndFlows() throws Exception
    {
        DtModelManager mgr = DtModelManager.createModel("com.elranex.system.component.Process", Version.LATEST);
        DtComponent root = mgr.getRootComponent();
        DtComponent a = add(root, "A");
        DtComponent b = add(root, "B");
        DtComponent c = add(root, "C");
        root.addControlFlow(DtModelManager.createControlFlow(a, b));
        root.addControlFlow(DtModelManager.createControlFlow(b, c));

        // The graph is built straight from the root component with no GUI, so the test runs off
        // the event dispatch thread.
        FlowGraph graph = GraphBuilder.createSimflowGraph(root, false);

        List<String> nodes = new ArrayList<String>();
        for (ComponentNode node : graph.getComponentNodes())
        {
            nodes.add(node.getComponent().getPathAsString());
        }
        // Sorting with a null comparator uses natural String order, which makes the expected list
        // independent of node order.
        nodes.sort(null);
        // The root's name is chosen by createModel, so it is read at run time rather than written
        // into the expected string.
        String rootName = root.getName();
        assertEquals("[" + rootName + ", " + rootName + ".A, " + rootName + ".B, " + rootName + ".C]",
            nodes.toString());

        List<String> edges = new ArrayList<String>();
        for (Object cell : graph.getChildCells(graph.getDefaultParent(), false, true))
        {
            if (cell instanceof ControlFlowEdge)
            {
                ControlFlowEdge edge = (ControlFlowEdge) cell;
                // Each edge is written as "source label->target label". This only matches "[A->B,
                // B->C]" if child nodes are labelled by bare component name.
                edges.add(graph.getLabel(edge.getSource()) + "->" + graph.getLabel(edge.getTarget()));
            }
        }
        edges.sort(null);
        assertEquals("[A->B, B->C]", edges.toString());
    }

    /**
     * Creates a Script component, attaches it to the parent and returns it, so the caller can use
     * it as a flow endpoint.
     */
    private static DtComponent add(DtComponent parent, String name) throws Exception
    {
        DtComponent child = DtModelManager.createComponent("com.elranex.component.Script", name);
        parent.addComponent(child);
        return child;
    }
}
