package com.elranex.desktop.sdk.flow;

import com.elranex.common.utils.ApplyToModelHierarchy;
import com.elranex.desktop.sdk.flow.annotations.Annotation;
import com.elranex.desktop.sdk.flow.graph.FlowGraph;
import com.elranex.desktop.sdk.flow.layout.LayoutHelper;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtControlFlow;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtDesignPlan;
import com.elranex.sdk.model.DtElementEventListener;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtAccessControlException;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.VariableException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds up a {@link FlowGraph} from a {@link DtComponent} model.
 *
 */
public class GraphBuilder extends ApplyToModelHierarchy
{
    /** The CLASS String of this class */
    private static final transient Class<?> CLASS = GraphBuilder.class;

    private final DtComponent model;
    private final DtVariable referenceVariable;
    private final Type type;
    private final boolean isRuntime;

    public enum Type { Simflow, Dataflow };

    private FlowGraph graph;
    private final Map<DtComponentPath, List<DtDataFlow>> dataFlowCache;
    private final Set<DtComponentPath> taskPlanCache;

    /**
     * Initialize data members to their default values.
     * 
     * @param model            A {@link DtComponent} compatible model from which
     *                         to build the {@link FlowGraph}
     * @param isRuntime        If true, built a runtime version of the
     *        {@link FlowGraph}. Otherwise build an architecture version.
     * @param type             The type of {@link FlowGraph} to build.
     * @param referenceVariable
     *                         Only build the data flow edges involving a given
     *                         {@link DtVariable}. Use null to process all
     *                         variables. Only applicable to Dataflow graphs.
     * @throws DtModelException
     *             If there's a problem traversing the model.
     */
    private GraphBuilder(DtComponent model, boolean isRuntime, Type type,
        DtVariable referenceVariable) throws DtModelException
    {
        super();

        graph = null;
        dataFlowCache = new HashMap<DtComponentPath, List<DtDataFlow>>();
        taskPlanCache = new HashSet<DtComponentPath>();

        this.model = model;
        this.referenceVariable = referenceVariable;
        this.type = type;
        this.isRuntime = isRuntime;

        // Runtime graphs visit only workflow children and the runtime plan; architecture graphs
        // visit only the analysis plan, so the same model yields different node sets.
        if (isRuntime)
        {
            // Restrict visits to the workflows for each node.
            doVisitOnlyWorkflowChildren();

            // Don't visit any design plans except the runtime plan.
            doVisitDesignPlanPlanOnly();
        } // if (true == isRuntime)
        else
        {
            // Don't visit any design plans except the analysis plan.
            doVisitDesignPlanAnalysisOnly();
        } // if (false == isRuntime)

        // Always restrict children to model order, not alpha order.
        doAlwaysOrderChildrenByWorkflow();

        // Visit every path to sub model root.
        doVisitEveryPathToSubModelRoot();

        // Traverse components inside library models
        doTraverseLibraryModels();
    }

    /**
     * Get the finished {@link FlowGraph}, building it on first use.
     * 
     * @return the built {@link FlowGraph}.
     * @throws DtModelException
     *             If a model exception occurs while traversing the model.
     */
    public FlowGraph getGraph() throws DtModelException
    {
        // The graph is built once and cached; later calls return the same instance, so a builder
        // reflects the model as it was on the first call.
        if (null == graph)
        {
            // The graph is created before traversal because preRecursionAction and
            // postRecursionAction add nodes and edges to it directly; a null graph here would fail
            // on the first component visited.
            graph = new FlowGraph(model, isRuntime, type == Type.Simflow);
            // beginUpdate and endUpdate bracket the whole build, and endUpdate runs in finally so
            // the model is closed even when traversal throws.
            graph.getModel().beginUpdate();
            try
            {
                // Traversal must finish before the cached steps run: data flow edges may join
                // components visited later, so they are only added once every node exists.
                traverse(model);
                handleCachedDataFlow();
                handleCachedTaskPlans();
            } catch (VariableException e)
            {
                // VariableException is wrapped so callers only need to handle DtModelException.
                throw new DtModelException(e);
            } finally
            {
                graph.getModel().endUpdate();
            }
        } // if (null == graph)

        return graph;
    }

    @Override
    protected boolean preRecursionAction(DtComponent comp)
        throws DtModelException, VariableException
    {
        // The path comes from the traversal state, not from comp, so a component reached by
        // several paths gets one node per path.
        DtComponentPath path = getDtComponentPath();

        handleComponent(path);
        handleAnnotations(new DtElementPath(path));

        // Returning true lets the traversal recurse into this component's children.
        return true;
    }

    @Override
    protected void postRecursionAction(DtComponent comp)
        throws DtModelException, VariableException
    {
        DtComponentPath path = getDtComponentPath();

        switch (type)
        {
            case Simflow:
            {
                handleControlFlow(path);

                // Remember task plans so their control flow is built again
                // after the traversal has finished.
                DtComponentPath parentPath = path.getParentPath();
                // A task plan's control flow is built here and again once traversal ends; the set
                // keeps each plan to one extra pass however many children it has.
                if (parentPath != null && DtDesignPlan.isTaskPlan(
                        parentPath.getLastPathComponent()))
                {
                    taskPlanCache.add(parentPath);
                } // if (taskPlan)
                break;
            } // case Simflow

            case Dataflow:
                // Data flow is only recorded here and turned into edges after traversal, in
                // handleCachedDataFlow.
                cacheDataFlow(path);
                break;

            default:
                // Do nothing
        } // switch (type)

        // Runs for both graph types, so reference edges appear in Simflow and Dataflow graphs
        // alike.
        handleReference(path);
    }

    /**
     * Process a component with data flow edges.
     * 
     * @param path             The {@link DtComponentPath} to process. May not be
     *                         null.
     * @throws DtModelException
     *             If a problem occurs querying the data flow edges.
     */
    private void cacheDataFlow(DtComponentPath path) throws DtModelException
    {
        DtComponent comp = path.getLastPathComponent();

        // Each path is expected to be visited once; with assertions off a repeat visit silently
        // replaces the earlier list.
        assert(!dataFlowCache.containsKey(path));
        dataFlowCache.put(path, comp.getDataFlowList());
    }

    /**
     * Process an element with control flow edges.
     * 
     * @param path             The {@link DtComponentPath} to process. May not be
     *                         null.
     * @throws DtModelException
     *             If a problem occurs querying the control flow edges.
     */
    private void handleControlFlow(DtComponentPath path)
        throws DtModelException
    {
        DtComponent comp = path.getLastPathComponent();

        List<DtControlFlow> flows = comp.getControlFlowList();
        // A Process with no control flow still gets one TempControlFlow edge so the graph shows a
        // line between its ends; other components with no flows get no edge.
        if (flows.isEmpty() && comp.isInstanceOf(
            "com.elranex.system.component.Process"))
        {
            TempControlFlow controlFlow =
                new TempControlFlow(comp, isRuntime, comp == model);
            graph.addEdge(path, controlFlow);
        } // if (controlFlows.isEmpty() && Process([Architecture]))
        else
        {
            for (DtControlFlow flow : flows)
            {
                graph.addEdge(path, flow);
                // Annotations attached to each control flow become nodes next to that edge.
                handleAnnotations(new DtElementPath(path.getPath(), flow));
            } // for (DtControlFlow controlFlow : controlFlows)
        } // else (!isFlow.isEmpty())
    }

    /**
     * Create the cached data flow edges in the {@link FlowGraph}.
     * 
     * @throws DtModelException
     *             If an error occurs creating/retrieving the data flow edges.
     */
    private void handleCachedDataFlow() throws DtModelException
    {
        // Keys are "fromID::toID", so at most one edge is drawn per ordered pair of components
        // however many variables flow between them; A→B and B→A stay separate.
        Set<String> doneSet = new HashSet<String>();
        for (Map.Entry<DtComponentPath, List<DtDataFlow>> entry :
            dataFlowCache.entrySet())
        {
            List<DtDataFlow> flows = entry.getValue();
            for (DtDataFlow dataFlow : flows)
            {
                DtVariable fv = dataFlow.getFrom();
                DtVariable tv = dataFlow.getTo();
                // Identity comparison: only flows whose source or target is this exact variable
                // object pass the filter.
                if (referenceVariable == null || referenceVariable == fv ||
                    referenceVariable == tv)
                {
                    DtComponent fc = fv.getParentComponent();
                    DtComponent tc = tv.getParentComponent();
                    // Flows touching a surrogate on either end are dropped entirely.
                    if (fc.getSurrogateOf() == null &&
                        tc.getSurrogateOf() == null)
                    {
                        String key = fc.getID() + "::" + tc.getID();
                        if (!doneSet.contains(key))
                        {
                            graph.addEdge(entry.getKey(), dataFlow,
                                referenceVariable);
                            doneSet.add(key);
                        }
                    }
                } // if (referenceVariable == null ...)
            } // for (DtDataFlow dataFlow : flows)
        } // for (Map.Entry<DtComponentPath, List<DtDataFlow>> entry :
    }

    /**
     * Traverse the cached task plan and process each contained element's control
     * flow edges.
     * 
     * @throws DtModelException
     *             If a problem occurs while traversing.
     */
    private void handleCachedTaskPlans() throws DtModelException
    {
        // Set order is undefined, so task plans are not handled in model order.
        for (DtComponentPath path : taskPlanCache)
        {
            handleControlFlow(path);
        }
    }

    /**
     * Add a component to the {@link FlowGraph}.
     * 
     * @param path             The {@link DtComponentPath} of the component.
     * @throws DtModelException
     *             If the node cannot be added.
     */
    private void handleComponent(DtComponentPath path)
        throws DtModelException
    {
        graph.addNode(path);
    }

    /**
     * Add a edge between a component and its reference (if it exists)
     * 
     * @param path             The {@link DtComponentPath} of the component.
     */
    private void handleReference(DtComponentPath path)
        throws DtModelException
    {
        DtComponent comp = path.getLastPathComponent();
        if (comp.isReference())
        {
            try
            {
                // A reference root that can't be read for access reasons leaves the component
                // without a reference edge instead of failing the build.
                DtComponent ref = comp.getReferenceRoot();
                if (ref != null)
                {
                    DtComponentPath refPath = LayoutHelper.createPath(
                        path, ref);
                    graph.addEdge(path, refPath);
                }
            } catch (DtAccessControlException e)
            {
                // Ignore
            }
        }
    }

    /**
     * Handle annotations for an element.
     * 
     * @param path             The {@link DtElementPath} of the element to
     *                         process. May not be null.
     * @throws DtModelException
     *             If an error querying the model occurs.
     */
    private void handleAnnotations(DtElementPath path)
        throws DtModelException
    {
        // Dataflow graphs never show annotations.
        if (type != Type.Dataflow)
        {
            for (Annotation annotation : Annotation.createListFromElement(path))
            {
                graph.addNode(path, annotation);
            }
        }
    }

    /**
     * Create a Simflow {@link FlowGraph} for the given model.
     * 
     * @param model            A {@link DtComponent} compatible model from which
     *                         to build the {@link FlowGraph}
     * @param isRuntime        If true, built a runtime version of the
     *        {@link FlowGraph}. Otherwise build an architecture version.
     * @return A finished Simflow {@link FlowGraph}.
     * @throws DtModelException
     *             If there's a problem traversing the model.
     */
    public static FlowGraph createSimflowGraph(DtComponent model,
        boolean isRuntime) throws DtModelException
    {
        return new GraphBuilder(model, isRuntime, Type.Simflow, null).getGraph();
    }

    /**
     * Create a Dataflow {@link FlowGraph} for the given model.
     * 
     * @param model            A {@link DtComponent} compatible model from which
     *                         to build the {@link FlowGraph}
     * @param referenceVariable
     *                         Only build the data flow edges involving the
     *                         given {@link DtVariable}. May be null.
     * @return A finished Dataflow {@link FlowGraph}.
     * @throws DtModelException
     *             If there's a problem traversing the model.
     */
    public static FlowGraph createDataflowGraph(DtComponent model,
        DtVariable referenceVariable) throws DtModelException
    {
        // Dataflow graphs are always built as architecture graphs, never runtime.
        return new GraphBuilder(model, false, Type.Dataflow,
            referenceVariable).getGraph();
    }

    /**
     * Implementation of a {@link DtControlFlow} edge that isn't associated with
     * an actual object in the model. Used when there is no control flow
     * information and a temporary edge is required.
     *
     */
    private static class TempControlFlow implements DtControlFlow
    {
        private final DtComponent parent;
        private final boolean isRuntime;
        private final boolean isRoot;

        /**
         * Creates a new TempCOntrolFlow edge.
         *
         * @param parent       The parent of this edge.
         * @param isRuntime    Whether this edge belongs to a runtime graph; the
         *                     label is only shown for architecture graphs.
         * @param isRoot       Whether this edge is for the root model
         */
        public TempControlFlow(DtComponent parent, boolean isRuntime, boolean isRoot)
        {
            this.parent = parent;
            this.isRuntime = isRuntime;
            this.isRoot = isRoot;
        }

        public DtModelElement getParent() throws DtModelException
        {
            return parent;
        }

        public void setParent(DtModelElement parent) throws DtModelException
        {
        }

        public String[] getViewDataViewNames() throws DtModelException
        {
            return null;
        }

        public String[] getViewDataKeys(String viewName)
            throws DtModelException
        {
            return null;
        }

        @Override
        public String getViewData(String viewName, String key)
            throws DtModelException
        {
            return null;
        }

        @Override
        public void setViewData(String viewName, String key, String value)
            throws DtModelException
        {
        }

        public void unsetViewData(String viewName, String key)
            throws DtModelException
        {
        }

        @Override
        public DtComponent getParentComponent() throws DtModelException
        {
            return parent;
        }

        public void addElementEventListener(DtElementEventListener listener)
            throws DtModelException
        {
        }

        public void removeElementEventListener(DtElementEventListener listener)
            throws DtModelException
        {
        }

        public void removeAllListeners() throws DtModelException
        {
        }

        @Override
        public DtModelManager getModelManager() throws DtModelException
        {
            return null;
        }

        public void setModelManager(DtModelManager mgr)
            throws DtModelException
        {
        }

        public boolean isEditable() throws DtModelException
        {
            return false;
        }

        @Override
        public int compareTo(DtControlFlow flow)
        {
            // Every temporary edge compares equal to any other control flow.
            return 0;
        }

        @Override
        public DtComponent getFrom() throws DtModelException
        {
            return null;
        }

        @Override
        public DtComponent getTo() throws DtModelException
        {
            return null;
        }

        @Override
        public String getCondition() throws DtModelException
        {
            return null;
        }

        @Override
        public void setCondition(String condition) throws DtModelException
        {
        }

        @Override
        public String getLabel() throws DtModelException
        {
            // The hint label shows only on the root's edge in architecture graphs; runtime graphs
            // and nested Processes get none.
            if (!isRuntime && isRoot)
            {
                return ResMgr.getMessage(CLASS, 99417,
                    "\n\nDrag and Drop a component \nfrom the palette above onto " +
                    "this line\nto create your simulation process flow.");
            }
            else
            {
                return null;
            }
        }

        @Override
        public void setLabel(String label) throws DtModelException
        {
        }
    }
}
