/*
 * Checks that ApplyToModelHierarchy, with workflow ordering on, visits a component's children
 * along its control flows from start to end. It also checks that the second option skips children
 * that have no control flow. The walk helper sets both options in an instance initializer of an
 * anonymous subclass, so they are in place before traverse runs, and it records the path of each
 * component it visits.
 */
package com.elranex.common.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;

/**
 * The walk the graph builder and the model browser use: children in workflow order.
 */
public class ApplyToModelHierarchyTest
{
    @Test
    public void visitsChildrenInWorkflowOrder() throws Exception
    {
        DtComponent root = DtModelManager.createComponent("com.elranex.component.Task", "Root");
        DtComponent a = child(root, "A");
        DtComponent b = child(root, "B");
        DtComponent c = child(root, "C");
        // Loose has no control flow: it comes last when all children are visited and is left out
        // when only workflow children are.
        child(root, "Loose");
        // start -> C -> A -> B -> end, added out of order
        root.addControlFlow(DtModelManager.createControlFlow(a, b));
        root.addControlFlow(DtModelManager.createControlFlow(b, null));
        root.addControlFlow(DtModelManager.createControlFlow(c, a));
        root.addControlFlow(DtModelManager.createControlFlow(null, c));

        // Children come in control-flow order C, A, B, not in the order A, B, C in which they were
        // added.
        assertEquals("[Root, Root.C, Root.A, Root.B, Root.Loose]", walk(root, false).toString());
        assertEquals("[Root, Root.C, Root.A, Root.B]", walk(root, true).toString());
    }

    private static DtComponent child(DtComponent parent, String name) throws Exception
    {
        DtComponent child = DtModelManager.createComponent("com.elranex.component.Script", name);
        parent.addComponent(child);
        return child;
    }

    private static List<String> walk(DtComponent root, final boolean onlyWorkflow) throws Exception
    {
        final List<String> visited = new ArrayList<String>();
        new ApplyToModelHierarchy()
        {
            {
                // Runs in the instance initializer, so the ordering holds for the whole traversal.
                doAlwaysOrderChildrenByWorkflow();
                if (onlyWorkflow)
                {
                    doVisitOnlyWorkflowChildren();
                }
            }

            @Override
            protected boolean preRecursionAction(DtComponent component)
            {
                // The path string joins the names from the root with dots, as in Root.C.
                visited.add(getDtComponentPath().getPathAsString());
                return true;
            }
        }.traverse(root);
        return visited;
    }
}
