/*
 * Checks DataFlowUtil's rules for which parameter pairs may be mapped, in which direction, and the
 * reason given when a pair is refused. It also checks how the model validates flows that are
 * already stored, the implicit member mappings of aggregate flows, and adding several mappings in
 * one call. Before each test a fresh model is built: under the root, task P holds scripts A and B,
 * and task Q holds script Q1. The helpers turn component parameters into VariableReference
 * objects, wrap them in tree paths and pass them to getMapability or getDataflowMappings. Each
 * result is then reduced to a short string that the assertions compare.
 */
package com.elranex.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.Test;

import com.elranex.common.SDKUtils;
import com.elranex.common.gui.StatusIndicator;
import com.elranex.common.gui.helpers.DataflowMapping;
import com.elranex.desktop.sdk.example.ExampleTestBase;
import com.elranex.desktop.sdk.gui.ParameterMappingBean;
import com.elranex.desktop.sdk.gui.VariableTreeNode;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.validation.ValidationEvent;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.version.Version;

/**
 * The mapping rules between a process P, its children A and B, and Q1, a child of P's sibling Q.
 */
public class DataFlowUtilTest
{
    /**
     * The expected messages print these two types as Real and Integer.
     */
    private static final String REAL = "com.elranex.datatype.Real";
    private static final String INTEGER = "com.elranex.datatype.Integer";

    private DtComponent p;
    private DtComponent a;
    private DtComponent b;
    private DtComponent q1;

    /**
     * Runs before every test, so flows added by one test never reach another.
     */
    @Before
    public void buildModel() throws Exception
    {
        DtComponent root = DtModelManager.createModel("com.elranex.component.Task", Version.LATEST).getRootComponent();
        p = component(root, "com.elranex.component.Task", "P");
        a = component(p, "com.elranex.component.Script", "A");
        b = component(p, "com.elranex.component.Script", "B");
        q1 = component(component(root, "com.elranex.component.Task", "Q"), "com.elranex.component.Script", "Q1");
        // The last argument is the parameter mode. The expected messages show mode 1 as Input and
        // mode 2 as Output.
        scalar(p, "pin", REAL, 1);
        scalar(p, "pout", REAL, 2);
        scalar(p, "plocal", REAL, 4);
        for (DtComponent c : new DtComponent[] { a, b })
        {
            // A's array and aggregate get mode 2 and B's get mode 1, so each structured pair can
            // flow from A to B, as the LR assertions for arr and agg expect.
            int in = c == a ? 2 : 1;
            scalar(c, "i", REAL, 1);
            scalar(c, "o", REAL, 2);
            scalar(c, "io", REAL, 3);
            c.addParameter(DtModelManager.createArrayVariable("arr", REAL, 1, in, new int[] { 2 }));
            DtAggregateVariable agg = DtModelManager.createAggregateVariable("agg", 1, in);
            agg.addMember(DtModelManager.createScalarVariable("s", REAL, 1, in, null, null));
            agg.addMember(DtModelManager.createScalarVariable("t", INTEGER, 1, in, null, null));
            c.addParameter(agg);
        }
        ((DtAggregateVariable) a.getParameter("agg")).addMember(DtModelManager.createScalarVariable("u", REAL, 1, 2,
            null, null));
        // oi is an Integer output, which gives the pair whose data type differs from B's Real
        // parameters.
        scalar(a, "oi", INTEGER, 2);
        // in2 is a second Real input of B. It is the target for the array element and for the case
        // with two targets.
        scalar(b, "in2", REAL, 1);
        // Q1 lies under Q rather than under P, so Q1.i is neither sibling, parent nor child of A's
        // parameters.
        scalar(q1, "i", REAL, 1);
    }

    /**
     * Creates the component by type and name and attaches it to the parent before returning it.
     */
    private static DtComponent component(DtComponent parent, String type, String name) throws Exception
    {
        DtComponent c = DtModelManager.createComponent(type, name);
        parent.addComponent(c);
        return c;
    }

    private static void scalar(DtComponent c, String name, String type, int mode) throws Exception
    {
        c.addParameter(DtModelManager.createScalarVariable(name, type, 1, mode, null, null));
    }

    /**
     * Looks up a parameter by name, where one dot reaches a member of an aggregate; for example,
     * ref(a, "agg.s") finds agg and then its member s.
     */
    private static VariableReference ref(DtComponent c, String name, int... indexes) throws Exception
    {
        String[] names = name.split("\\.");
        DtVariable v = c.getParameter(names[0]);
        if (names.length > 1)
        {
            v = (DtVariable) ((DtAggregateVariable) v).getMember(names[1]);
        }
        // An empty index list becomes null, so ref(a, "arr") stands for the whole array while
        // ref(a, "arr", 1) stands for one element.
        return new VariableReference(v, indexes.length == 0 ? null : indexes);
    }

    /**
     * Wraps each reference in a tree path of one node, which is the form getMapability and
     * addMappings take for a selection.
     */
    private static TreePath[] paths(VariableReference... refs) throws Exception
    {
        TreePath[] paths = new TreePath[refs.length];
        for (int i = 0; i < refs.length; i++)
        {
            paths[i] = new TreePath(new VariableTreeNode(refs[i]));
        }
        return paths;
    }

    /**
     * @return "LR", "RL", "both" or the reason
     */
    private static String map(VariableReference[] left, VariableReference[] right) throws Exception
    {
        DataFlowUtil.Mapability m = DataFlowUtil.getMapability(null, paths(left), paths(right), false);
        // The bidirectional flag must equal both directions together, so the summary below cannot
        // hide a disagreement between them.
        assertEquals(m.isLeftToRight() && m.isRightToLeft(), m.isBidirectional());
        // The checks go from both directions down to neither, so a refused pair yields its reason
        // text. For example, A.o to B.i yields "LR".
        return m.isBidirectional() ? "both" : m.isLeftToRight() ? "LR" : m.isRightToLeft() ? "RL"
            : m.getMappingInfo().getMessage();
    }

    private static String map(VariableReference left, VariableReference right) throws Exception
    {
        return map(new VariableReference[] { left }, new VariableReference[] { right });
    }

    @Test
    public void valuesFlowFromWhereTheyAreProducedToWhereTheyAreConsumed() throws Exception
    {
        // Swapping the sides turns LR into RL, so the direction follows which parameter produces
        // the value, not which side it sits on.
        assertEquals("LR", map(ref(a, "o"), ref(b, "i")));
        assertEquals("RL", map(ref(b, "i"), ref(a, "o")));
        // In-out parameters on both sides can be mapped either way.
        assertEquals("both", map(ref(a, "io"), ref(b, "io")));
        // A parent's input feeds its child's input, and a child's output feeds its parent's
        // output.
        assertEquals("LR", map(ref(p, "pin"), ref(a, "i")));
        assertEquals("LR", map(ref(a, "o"), ref(p, "pout")));
        // plocal, in mode 4, maps both ways with a child's in-out parameter.
        assertEquals("both", map(ref(p, "plocal"), ref(a, "io")));
        // One array element maps to a scalar, while a whole array or aggregate maps to another
        // whole array or aggregate.
        assertEquals("LR", map(ref(a, "arr", 1), ref(b, "in2")));
        assertEquals("LR", map(ref(a, "arr"), ref(b, "arr")));
        assertEquals("LR", map(ref(a, "agg"), ref(b, "agg")));
        // One source with two targets is accepted, unlike the two sources with one target refused
        // below.
        assertEquals("LR", map(new VariableReference[] { ref(a, "o") },
            new VariableReference[] { ref(b, "i"), ref(b, "in2") }));
    }

    @Test
    public void refusedMappingsGiveTheirReason() throws Exception
    {
        // A tree path that holds a component instead of a parameter is refused.
        assertEquals("Only parameters can be mapped",
            DataFlowUtil.getMapability(null, new TreePath[] { new TreePath(new VariableTreeNode(a)) },
                paths(ref(b, "i")), false).getMappingInfo().getMessage());
        assertEquals("Only parameters of sibling, parent and child components can be mapped",
            map(ref(a, "o"), ref(q1, "i")));
        assertEquals("A.arr is Array and B.in2 is Scalar: the structures must agree",
            map(ref(a, "arr"), ref(b, "in2")));
        assertEquals("A.oi is Integer and B.i is Real: the data types must agree", map(ref(a, "oi"), ref(b, "i")));
        // A sibling's Input gives it nothing, and neither does a parent's Output to its child.
        assertEquals("A.i (Input) gives no value to B", map(ref(a, "i"), ref(b, "in2")));
        assertEquals("P.pout (Output) gives no value to A", map(ref(p, "pout"), ref(a, "i")));
        assertEquals("B.o (Output) takes no value from A", map(ref(a, "o"), ref(b, "o")));
        assertEquals("Select one source or as many sources as targets",
            map(new VariableReference[] { ref(a, "o"), ref(a, "io") }, new VariableReference[] { ref(b, "i") }));
        // Once B.i takes its value from A.o, a second source for B.i is refused and the message
        // names the existing flow.
        p.addDataFlow(DtModelManager.createDataFlow(ref(a, "o"), ref(b, "i")));
        assertEquals("B.i already takes its value from A.o", map(ref(a, "io"), ref(b, "i")));
    }

    /**
     * The same rule holds across levels: after A.o feeds the in-out P.pio, the root's input may no
     * longer feed P.pio.
     */
    @Test
    public void anInOutParameterTakingItsValueFromAChildTakesNoneFromItsParent() throws Exception
    {
        DtComponent root = p.getParentComponent();
        scalar(root, "rin", REAL, 1);
        scalar(p, "pio", REAL, 3);
        p.addDataFlow(DtModelManager.createDataFlow(ref(a, "o"), ref(p, "pio")));
        assertEquals("P.pio already takes its value from A.o", map(ref(root, "rin"), ref(p, "pio")));
    }

    /**
     * Seven flows are added inside one transaction, and no validation event arrives before
     * endTransaction. After it, one event lists an error on the target of each of the five
     * rule-breaking flows.
     */
    @Test
    public void theModelsFlowsThatBreakARuleAreErrorsOnTheirTargetsFixedByRemovingThem() throws Exception
    {
        DtModelManager manager = p.getModelManager();
        List<ValidationEvent> events = new ArrayList<ValidationEvent>();
        manager.addValListener(events::add);
        manager.startTransaction();
        p.addDataFlow(DtModelManager.createDataFlow(ref(a, "o"), ref(b, "i")));
        p.addDataFlow(DtModelManager.createDataFlow(ref(a, "io"), ref(b, "i")));
        manager.getRootComponent().addDataFlow(DtModelManager.createDataFlow(ref(a, "o"), ref(q1, "i")));
        p.addDataFlow(DtModelManager.createDataFlow(ref(a, "arr"), ref(b, "in2")));
        p.addDataFlow(DtModelManager.createDataFlow(ref(a, "oi"), ref(b, "io")));
        p.addDataFlow(DtModelManager.createDataFlow(ref(p, "pout"), ref(a, "i")));
        p.addDataFlow(DtModelManager.createDataFlow(ref(a, "io"), ref(b, "o")));
        assertEquals(List.of(), events);
        manager.endTransaction();
        assertEquals(List.of("Q1.i: Only parameters of sibling, parent and child components can be mapped",
            "B.in2: A.arr is Array and B.in2 is Scalar: the structures must agree",
            "B.io: A.oi is Integer and B.io is Real: the data types must agree",
            "A.i: P.pout (Output) gives no value to A", "B.o: B.o (Output) takes no value from A"), results(events));
        // The first result, on Q1.i, has severity 3. Running its fixit removes the root's only
        // flow, and that brings a second event with the remaining four results.
        ValidationResult first = events.get(0).getValidationResultList().get(0);
        assertEquals(3, first.getSeverity());
        first.getFixit().fixit();
        assertEquals(List.of(), manager.getRootComponent().getDataFlowList());
        assertEquals(2, events.size());
        assertEquals(4, events.get(1).getValidationResultList().size());
    }

    /**
     * Formats each result of the latest event as component.parameter: message, using the parameter
     * the result is attached to.
     */
    private static List<String> results(List<ValidationEvent> events) throws Exception
    {
        List<String> list = new ArrayList<String>();
        for (ValidationResult r : events.get(events.size() - 1).getValidationResultList())
        {
            list.add(r.getModelElement().getParentComponent().getName() + "." + ((DtVariable) r.getModelElement())
                .getName() + ": " + r.getStringMsg());
        }
        return list;
    }

    /**
     * A flow between two aggregates also covers their members of the same name, without a separate
     * flow for each member.
     */
    @Test
    public void aggregateFlowsMapTheirMatchingMembersImplicitly() throws Exception
    {
        DtDataFlow flow = DtModelManager.createDataFlow(ref(a, "agg"), ref(b, "agg"));
        p.addDataFlow(flow);
        p.addDataFlow(DtModelManager.createDataFlow(ref(a, "arr", 1), ref(b, "in2")));
        Map<Object, VariableTreeNode> aNodes = nodes(ref(a, "agg"), ref(a, "agg.s"), ref(a, "agg.t"), ref(a, "agg.u"),
            ref(a, "arr", 1));
        Map<Object, VariableTreeNode> bNodes = nodes(ref(b, "agg"), ref(b, "agg.s"), ref(b, "agg.t"), ref(b, "in2"));
        // Without the implicit flag only the two stored flows appear. With it, members s and t are
        // added as implicit mappings, while A's extra member u, absent from B.agg, gets none.
        assertEquals(List.of("agg>agg 10", "1>in2 10"), mappings(a, aNodes, bNodes, false));
        assertEquals(List.of("agg>agg 10", "s>s 10 implicit", "t>t 10 implicit", "1>in2 10"),
            mappings(a, aNodes, bNodes, true));
        // Suppressing A.agg.t on the flow drops the implicit t mapping. With B on the left, the
        // direction code reads 11 instead of 10, and the element mapping shows as in2>1.
        flow.addSuppressed(ref(a, "agg.t").getVariable());
        assertEquals(List.of("agg>agg 11", "s>s 11 implicit", "in2>1 11"), mappings(b, bNodes, aNodes, true));
        // The path relative to the flow starts at the component, giving A.agg.t.
        assertEquals("A.agg.t", SDKUtils.getVariableRelativePathAsString((DtVariable) ref(a, "agg.t").getVariable(),
            flow));
    }

    /**
     * Keys each reference to a tree node. A whole variable, which has no indexes, is marked as a
     * root node; an array element is not.
     */
    private static Map<Object, VariableTreeNode> nodes(VariableReference... refs) throws Exception
    {
        Map<Object, VariableTreeNode> nodes = new HashMap<Object, VariableTreeNode>();
        for (VariableReference ref : refs)
        {
            VariableTreeNode node = new VariableTreeNode(ref);
            node.setIsRoot(ref.getIndexes() == null);
            nodes.put(ref, node);
        }
        return nodes;
    }

    /**
     * Lists getDataflowMappings for the left component as source>target text, with the direction
     * code and an implicit marker. Each end is shown by the text of the last node of its path,
     * such as agg or 1.
     */
    private static List<String> mappings(DtComponent left, Map<Object, VariableTreeNode> leftNodes,
        Map<Object, VariableTreeNode> rightNodes, boolean implicit)
    {
        List<String> list = new ArrayList<String>();
        for (DataflowMapping m : DataFlowUtil.getDataflowMappings(null, left, null, implicit, leftNodes, rightNodes))
        {
            list.add(m.getPath1().getLastPathComponent() + ">" + m.getPath2().getLastPathComponent() + " "
                + m.getRelationshipDirection() + (m.isImplicit() ? " implicit" : ""));
        }
        return list;
    }

    @Test
    public void addMappingsCreatesEveryPairOrNone() throws Exception
    {
        ParameterMappingBean[] bean = new ParameterMappingBean[1];
        // The bean is built on the event dispatch thread, and invokeAndWait returns only once the
        // array holds it.
        SwingUtilities.invokeAndWait(() -> bean[0] = new ParameterMappingBean());
        // Mapping A.io and P.plocal with code 12 stores one flow in each direction, which the two
        // list sizes below confirm.
        assertTrue(DataFlowUtil.addMappings(bean[0], null, a, paths(ref(a, "io")), paths(ref(p, "plocal")), 12));
        assertEquals(1, p.getDataFlowList(a.getParameter("io"), p.getParameter("plocal")).size());
        assertEquals(1, p.getDataFlowList(p.getParameter("plocal"), a.getParameter("io")).size());
        // Of the two pairs, A.oi to B.in2 has mismatched types. addMappings returns false and adds
        // neither pair, so P still holds only the two flows from above, and the status indicator's
        // tooltip shows the reason.
        assertFalse(DataFlowUtil.addMappings(bean[0], null, a, paths(ref(a, "o"), ref(a, "oi")),
            paths(ref(b, "i"), ref(b, "in2")), 10));
        assertEquals(2, p.getDataFlowList().size());
        assertEquals("A.oi is Integer and B.in2 is Real: the data types must agree",
            ExampleTestBase.find(bean[0], StatusIndicator.class).getToolTipText());
    }
}
