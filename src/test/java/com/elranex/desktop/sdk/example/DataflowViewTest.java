/*
 * Checks the example's data flow view on the model that ExampleTestBase builds. It shows one edge
 * per component pair, labelled with its flow count, and tool bar toggles hide file or non-file
 * mappings. A drag in Dataflow Link mode raises a request event carrying the open, source and
 * target paths. The second test builds a nested model and checks that a process box left several
 * levels up ends before its next sibling. The edges helper reduces the visible edges to one sorted
 * string, so the assertions do not depend on cell order.
 */
package com.elranex.desktop.sdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elranex.desktop.sdk.flow.edge.DataFlowEdge;
import com.elranex.desktop.sdk.flow.graph.FlowGraph;
import com.elranex.desktop.sdk.flow.gui.dataflow.DataflowBean;
import com.elranex.desktop.sdk.flow.layout.LayoutRectangle;
import com.elranex.desktop.sdk.flow.layout.dataflow.DataflowLayout;
import com.elranex.desktop.sdk.gui.events.DataflowRequestEvent;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.vars.VariableReference;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JTabbedPane;

import org.junit.Test;

/**
 * The data flow view of the example's model.
 */
public class DataflowViewTest extends ExampleTestBase
{
    /** The visible data flow edges as "from->to count", with (file) for file mappings. */
    private static String edges(DataflowBean bean)
    {
        FlowGraph graph = bean.getGraph();
        TreeSet<String> edges = new TreeSet<String>();
        // With vertices false and edges true, only edge cells under the default parent are
        // returned.
        for (Object cell : graph.getChildCells(graph.getDefaultParent(), false, true))
        {
            // Hidden edges are skipped, so the effect of the filter buttons shows in the resulting
            // string.
            if (cell instanceof DataFlowEdge && graph.isCellVisible(cell))
            {
                DataFlowEdge e = (DataFlowEdge) cell;
                edges.add(graph.getLabel(e.getNodeA()) + "->" + graph.getLabel(e.getNodeB()) + " " + e.getLabel()
                    + (e.isFileMapping() ? " (file)" : ""));
            }
        }
        // A TreeSet prints its entries sorted, as "[a, b]", which is why Prepare comes before
        // Report in the expected strings.
        return edges.toString();
    }

    @Test
    public void showsOneEdgeAPairWithItsCountFiltersMappingsAndRequestsDataFlows() throws Exception
    {
        DtComponent prepare = root.getComponentList().get(0);
        DtComponent solve = root.getComponentList().get(1);
        DtComponent report = root.getComponentList().get(2);
        DtScalarVariable time = DtModelManager.createScalarVariable("time", "com.elranex.datatype.Real", 1, 2, null, null);
        solve.addParameter(time);
        DtScalarVariable input = DtModelManager.createScalarVariable("time", "com.elranex.datatype.Real", 1, 1, null, null);
        report.addParameter(input);
        // The example model already holds one Solve-to-Report flow, so this second flow raises
        // that edge's label to 2 instead of adding an edge.
        root.addDataFlow(DtModelManager.createDataFlow(VariableReference.create(time), VariableReference.create(input)));
        List<DataflowRequestEvent> requests = new ArrayList<DataflowRequestEvent>();
        edt(() ->
        {
            DataflowBean bean = example.getDataflowBean();
            ((JTabbedPane) bean.getParent()).setSelectedComponent(bean);
            assertEquals("[Prepare->Solve 1 (file), Report->Study 1, Solve->Report 2, Study->Prepare 1]", edges(bean));
            // A second click on the same toggle restores the file mappings, and the next toggle
            // then leaves only the file edge.
            button(bean, "Hide the file mappings").doClick();
            assertEquals("[Report->Study 1, Solve->Report 2, Study->Prepare 1]", edges(bean));
            button(bean, "Hide the file mappings").doClick();
            button(bean, "Hide the non-file mappings").doClick();
            assertEquals("[Prepare->Solve 1 (file)]", edges(bean));

            // Runs on the event dispatch thread, so the list is filled before the edt call
            // returns.
            bean.addDataflowRequestListener(requests::add);
            button(bean, "Dataflow Link").doClick();
            // Drags from Report to Prepare while the link mode is on.
            drag(bean, node(bean, root, report), node(bean, root, prepare));
        });
        assertEquals(1, requests.size());
        DataflowRequestEvent r = requests.get(0);
        // The open path is the root Study, and the source and target follow the drag direction,
        // from Report to Prepare.
        assertEquals("Study Study.Report Study.Prepare", r.getOpenComponentPath().getPathAsString() + " "
            + r.getSourceComponentPath().getPathAsString() + " " + r.getTargetComponentPath().getPathAsString());
    }

    /** A node after a nested process but several levels up closes every box it leaves, so none grows over it. */
    @Test
    public void aBoxLeftSeveralLevelsUpEndsBeforeTheNextSibling() throws Exception
    {
        // Study holds Outer, which holds Inner and then Leaf; After is Outer's sibling, so the
        // layout leaves two levels at once before placing it.
        DtComponent study = DtModelManager.createComponent("com.elranex.component.Task", "Study");
        DtModelManager nested = DtModelManager.createModel(study);
        DtComponent outer = DtModelManager.createComponent("com.elranex.component.Task", "Outer");
        study.addComponent(outer);
        DtComponent inner = DtModelManager.createComponent("com.elranex.component.Task", "Inner");
        outer.addComponent(inner);
        inner.addComponent(DtModelManager.createComponent("com.elranex.component.Script", "Leaf"));
        DtComponent after = DtModelManager.createComponent("com.elranex.component.Script", "After");
        study.addComponent(after);
        LayoutRectangle[] boxes = onEdt(() ->
        {
            example.show(nested);
            DataflowLayout layout = example.getDataflowBean().getFlowLayout();
            return new LayoutRectangle[] { layout.getLayout(new DtComponentPath(new DtComponent[] { study, outer })),
                layout.getLayout(new DtComponentPath(new DtComponent[] { study, after })) };
        });
        // After's left edge must lie at or beyond Outer's right edge; for example, Outer at x 10
        // with width 200 needs After.x of at least 210.
        assertTrue("Outer " + boxes[0] + " covers After " + boxes[1], boxes[1].x >= boxes[0].x + boxes[0].width);
    }
}
