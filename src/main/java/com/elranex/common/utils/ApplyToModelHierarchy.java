package com.elranex.common.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtControlFlow;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.VariableException;

/**
 * A depth-first walk over a component tree. For each component, {@link #preRecursionAction} is
 * called, then (if it returned true) the children are walked, then
 * {@link #postRecursionAction}. {@link #getDtComponentPath()} is the path of the component
 * being visited.
 * <p>
 * The workflow order of a parent's children is the order in which its control flows reach them
 * from its start (breadth first, flows taken in their sort order), then the other children named
 * in a flow; children outside the workflow follow in model order.
 */
public class ApplyToModelHierarchy
{
    private final List<DtComponent> path = new ArrayList<DtComponent>();
    private boolean onlyWorkflowChildren;
    private boolean orderByWorkflow;
    private boolean traverseLibraryModels;

    public ApplyToModelHierarchy()
    {
    }

    /**
     * Walks the tree of the component; nothing happens for null.
     */
    public void traverse(DtComponent root) throws DtModelException, VariableException
    {
        if (root != null)
        {
            visit(root);
        }
    }

    private void visit(DtComponent component) throws DtModelException, VariableException
    {
        // The path is pushed here and popped in finally, so it stays matched to the recursion even
        // when an action throws.
        path.add(component);
        try
        {
            // A false result skips only the children; postRecursionAction still runs.
            if (preRecursionAction(component))
            {
                for (DtComponent child : getChildren(component))
                {
                    visit(child);
                }
            }
            postRecursionAction(component);
        }
        finally
        {
            path.remove(path.size() - 1);
        }
    }

    /**
     * @return the path of the component being visited
     */
    public DtComponentPath getDtComponentPath()
    {
        // A new path on each call, built from the components currently on the stack.
        return new DtComponentPath(path.toArray(new DtComponent[0]));
    }

    /**
     * Called when a component is reached.
     *
     * @return whether its children are walked
     */
    protected boolean preRecursionAction(DtComponent component) throws DtModelException, VariableException
    {
        return true;
    }

    /**
     * Called when a component and its children are done.
     */
    protected void postRecursionAction(DtComponent component) throws DtModelException, VariableException
    {
    }

    /**
     * Walks only the children that a control flow of their parent names.
     */
    protected void doVisitOnlyWorkflowChildren()
    {
        onlyWorkflowChildren = true;
    }

    /**
     * Walks children in workflow order rather than model order.
     */
    protected void doAlwaysOrderChildrenByWorkflow()
    {
        orderByWorkflow = true;
    }

    /**
     * Walks the root of a referenced model as a child of the reference.
     */
    protected void doTraverseLibraryModels()
    {
        traverseLibraryModels = true;
    }

    /**
     * Walks each path to a shared submodel; every component is reached by one path only here,
     * so every path is walked anyway.
     */
    protected void doVisitEveryPathToSubModelRoot()
    {
    }

    /**
     * Walks only the plan of a design plan; models here hold no design plans.
     */
    protected void doVisitDesignPlanPlanOnly()
    {
    }

    /**
     * Walks only the analysis of a design plan; models here hold no design plans.
     */
    protected void doVisitDesignPlanAnalysisOnly()
    {
    }

    private List<DtComponent> getChildren(DtComponent parent) throws DtModelException
    {
        List<DtComponent> children = parent.getComponentList();
        if (traverseLibraryModels && parent.isReference() && parent.getReferenceRoot() != null)
        {
            // The referenced root follows the parent's own children in model order.
            children.add(parent.getReferenceRoot());
        }
        if (!onlyWorkflowChildren && !orderByWorkflow)
        {
            return children;
        }
        List<DtControlFlow> flows = parent.getControlFlowList();
        Collections.sort(flows);
        Set<DtComponent> workflow = new LinkedHashSet<DtComponent>();
        // The breadth-first walk runs only for workflow order; with only the workflow filter,
        // named children keep model order.
        if (orderByWorkflow)
        {
            List<DtComponent> reached = new ArrayList<DtComponent>();
            // Null stands for the parent's start: flows with no source begin the workflow.
            reached.add(null);
            // The list grows inside the loop, which makes this breadth-first; add returns false
            // for a component already reached, so cycles end.
            for (int i = 0; i < reached.size(); i++)
            {
                for (DtControlFlow flow : flows)
                {
                    if (flow.getFrom() == reached.get(i) && flow.getTo() != null && workflow.add(flow.getTo()))
                    {
                        reached.add(flow.getTo());
                    }
                }
            }
        }
        Set<DtComponent> named = new LinkedHashSet<DtComponent>();
        for (DtControlFlow flow : flows)
        {
            named.add(flow.getFrom());
            named.add(flow.getTo());
        }
        for (DtComponent child : children)
        {
            if (named.contains(child))
            {
                workflow.add(child);
            }
        }
        // Drops components reached through flows that are not children of this parent.
        workflow.retainAll(children);
        if (!onlyWorkflowChildren)
        {
            // The remaining children are appended in model order; those already present keep their
            // workflow place.
            workflow.addAll(children);
        }
        return new ArrayList<DtComponent>(workflow);
    }
}
