/*
 * Drives the example's workflow view, a Simflow bean, and checks four things: the component
 * labels, the hanger nodes under the root, the control flow labels, and the selection event
 * reported when a node is clicked. It also checks that a browser selection survives a model
 * change, and that the auto layout orders the nodes by the workflow. Each test does its Swing work
 * inside the base class's EDT helpers. The model's root, the example window and the click, node,
 * find and state helpers all come from ExampleTestBase.
 */
package com.elranex.desktop.sdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elranex.desktop.sdk.flow.edge.ControlFlowEdge;
import com.elranex.desktop.sdk.flow.graph.FlowGraph;
import com.elranex.desktop.sdk.flow.gui.FlowBeanAdapter;
import com.elranex.desktop.sdk.flow.gui.simflow.SimflowBean;
import com.elranex.desktop.sdk.flow.node.ComponentNode;
import com.elranex.desktop.sdk.gui.ModelBrowserBean;
import com.elranex.desktop.sdk.gui.events.ModelElementSelectionEvent;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.DtModelManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

/**
 * The workflow view of the example's model.
 */
public class WorkflowViewTest extends ExampleTestBase
{
    @Test
    public void showsTheComponentsWithHangersAndLabelledFlowsAndReportsSelections() throws Exception
    {
        // The list lives outside the EDT block so the listener can append to it and the block can
        // read the last entry once the click is done.
        List<ModelElementSelectionEvent> events = new ArrayList<ModelElementSelectionEvent>();
        String selected = onEdt(() ->
        {
            SimflowBean bean = example.getSimflowBean();
            FlowGraph graph = bean.getGraph();
            // A TreeSet sorts the labels, so the assertion does not depend on the order in which
            // the graph returns its component nodes.
            TreeSet<String> labels = new TreeSet<String>();
            for (ComponentNode n : graph.getComponentNodes())
            {
                labels.add(graph.getLabel(n));
            }
            assertEquals("[Prepare, Report, Solve, Study]", labels.toString());
            // The test expects exactly two hanger nodes for the element path of the root
            // component.
            assertEquals(2, graph.getHangerNodes(new DtElementPath(new DtComponentPath(root))).size());
            TreeSet<String> flows = new TreeSet<String>();
            // Only the labels of ControlFlowEdge cells are kept from the default parent's
            // children; any other cell is skipped.
            for (Object cell : graph.getChildCells(graph.getDefaultParent(), false, true))
            {
                if (cell instanceof ControlFlowEdge)
                {
                    flows.add(graph.getLabel(cell));
                }
            }
            // The whole label set is the failure message, so a missing "refine" shows which labels
            // were present.
            assertTrue(flows.toString(), flows.contains("refine"));
            // The listener is added only after the structural checks, and just before the click.
            // The adapter lets it override only the selection callback.
            bean.addFlowBeanListener(new FlowBeanAdapter()
            {
                @Override
                public void modelElementsSelected(ModelElementSelectionEvent e)
                {
                    events.add(e);
                }
            });
            // Index 1 is the root's second child. The expected result "Study.Solve" makes this the
            // Solve node under the root Study.
            click(bean, node(bean, root, root.getComponentList().get(1)));
            // The last event is used because one click may report more than one selection.
            return events.get(events.size() - 1).getFirstSelectedComponent().getPathAsString();
        });
        assertEquals("Study.Solve", selected);
    }

    /** A selection made in the browser outlives the rebuild of the view on a model event. */
    @Test
    public void keepsASelectionMadeFromOutsideWhenTheModelChanges() throws Exception
    {
        edt(() ->
        {
            SimflowBean bean = example.getSimflowBean();
            DtComponent prepare = root.getComponentList().get(0);
            // The order matters. First the view selects Solve, then browser row 1 is selected,
            // then a parameter is added to Prepare, which fires a model event and rebuilds the
            // view. The assertion expects the graph's selection to be Prepare's node, so browser
            // row 1 must be Prepare and the browser choice must win.
            click(bean, node(bean, root, root.getComponentList().get(1)));
            find(example.getFrame(), ModelBrowserBean.class).setSelectionRow(1);
            prepare.addParameter(DtModelManager.createScalarVariable("scale", "com.elranex.datatype.Real", 1, 1, null, null));
            assertSame(prepare, ((ComponentNode) bean.getGraph().getSelectionCell()).getPath().getLastPathComponent());
        });
    }

    /** The auto layout places a workflow's components from left to right in its order. */
    @Test
    public void autoLayoutFollowsTheWorkflowOrder() throws Exception
    {
        edt(() ->
        {
            SimflowBean bean = example.getSimflowBean();
            // Children 0, 1 and 2 are Prepare, Solve and Report. Their cell states' horizontal
            // centres must strictly increase.
            double prepare = state(bean, node(bean, root, root.getComponentList().get(0))).getCenterX();
            double solve = state(bean, node(bean, root, root.getComponentList().get(1))).getCenterX();
            double report = state(bean, node(bean, root, root.getComponentList().get(2))).getCenterX();
            // The message lists the three coordinates, so a failure shows the actual placement.
            assertTrue(prepare + " " + solve + " " + report, prepare < solve && solve < report);
        });
    }
}
