package com.elranex.desktop.sdk.flow.layout;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtControlFlow;
import com.elranex.sdk.model.DtDesignPlan;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LayoutHelper
{
   
    /**
     * Used as the resource key owner for ResMgr messages.
     */
    private static final transient Class<?>    CLASS = LayoutHelper.class; 

    public static final String   VIEW_NAME = "WorkflowBean";
    public static final String   EXPAND_NODE = "ExpandNode";
    public static final String   LAYOUT_POSITION = "position";
    
    /**
     * Convenience method to get a list of control flows.
     * @param from  return all control flows that emanate from this component.
     * @param parent    search through this parent component's control flow list.
     * @return      list of control flows that emanate from the given from component.
     */
    public static List<DtControlFlow>   getControlFlowListFrom(DtComponent from, DtComponent parent)
            throws DtModelException
    {
        // Null targets are placed first, so flows without a destination lead the list while the
        // rest keep the parent's order.
        List<DtControlFlow> subset = new ArrayList<DtControlFlow>();
        if (parent == null)
        {
            throw new IllegalArgumentException(ResMgr.getMessage(CLASS, 61196,
                    "Error: cannot get the list of control flows because parent argument is null"));
        }
        
        List<DtControlFlow>  controlFlows = parent.getControlFlowList();
        for (DtControlFlow controlFlow : controlFlows)
        {
            if (controlFlow != null)
            {
                DtComponent cfFrom = controlFlow.getFrom();
                // Identity comparison, so a null from collects flows that have no source.
                if (cfFrom == from)
                {
                    if (controlFlow.getTo() == null)
                    {
                        subset.add(0, controlFlow);
                    }
                    else
                    {
                        subset.add(controlFlow);
                    }
                }
                else
                {
                    cfFrom = null;
                }
            }
        }
        
        return subset;
    }

    /**
     * Convenience method to get a list of control flows.
     * @param to  return all control flows pointing to this component.
     * @param parent    search through this parent component's control flow list.
     * @return      list of control flows pointing to the given to component.
     */
    public static List<DtControlFlow>   getControlFlowListTo(DtComponent to, DtComponent parent)
            throws DtModelException
    {
        List<DtControlFlow> subset = new ArrayList<DtControlFlow>();
        if (parent == null)
        {
            throw new IllegalArgumentException(ResMgr.getMessage(CLASS, 61196,
                    "Error: cannot get the list of control flows because parent argument is null"));
        }
        
        List<DtControlFlow>  controlFlows = parent.getControlFlowList();
        for (DtControlFlow controlFlow : controlFlows)
        {
            if (controlFlow != null)
            {
                DtComponent cfTo = controlFlow.getTo();
                // Identity comparison; a null to collects flows with no destination.
                if (cfTo == to)
                {
                    subset.add(controlFlow);
                }
                else
                {
                    cfTo = null;
                }
            }
        }
        
        return subset;
    }

    /**
     * Returns 0 for no flows or only empty labels; any exception stops the scan and the width
     * found so far is returned.
     */
    public static int getMaxFlowLabelWidth(FontMetrics fm, Collection<DtControlFlow> flows)
    {
        int max = 0;
        try
        {
            for (DtControlFlow flow : flows)
            {
                String flowLabel = flow.getLabel();
                if (flowLabel != null && flowLabel.length() > 0)
                {
                    int width = fm.stringWidth(flowLabel);
                    if (width > max) max = width;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return max;
    }

    /**
     * 
     * @param path  current path to the root component; this may be <code>null</code> and if so a new path will be generated with the given component.
     * @param component component with which to extend the path
     * @return  a new extended path
     */
    public static DtComponentPath   createPath(DtComponentPath path, DtComponent component)
    {
        DtComponentPath newPath = null;
        if (path == null)
        {
            newPath = new DtComponentPath(component);
        }
        else
        {
            // Copies the path into an array one longer and appends the component, leaving the
            // given path unchanged.
            DtComponent[] component_arr = path.getPath();
            DtComponent[] pathComponents = new DtComponent[component_arr.length + 1];
            for (int index = 0; index < component_arr.length; index++)
            {
                pathComponents[index] = component_arr[index];
            }
            pathComponents[component_arr.length] = component;
            newPath = new DtComponentPath(pathComponents);
        }
        return newPath;
    }

    /**
     * For an active design plan the plan component is appended to the path; for a surrogate, the
     * analysis is placed under the parent of its analysis path; otherwise the path is returned as
     * given.
     */
    public static DtComponentPath   getSubflowPath(DtComponentPath path, boolean forActivePlan) throws DtModelException
    {
        DtComponent lastComponent = path.getLastPathComponent();
        if (DtDesignPlan.isDesignPlan(lastComponent) && forActivePlan)
        {
            DtComponent dtDesignPlan = DtDesignPlan.getDesignPlan(lastComponent).getActiveDesignPlan();
            return new DtComponentPath(path.getPath(), dtDesignPlan);
        }
        else
        {
            DtDesignPlan designPlan = DtDesignPlan.getSurrogateOf(path.getLastPathComponent());
            if (designPlan != null)
            {
                DtComponent analysis     = designPlan.getAnalysis();
                DtComponentPath analysisPath = designPlan.getAnalysisPath(path);
                return new DtComponentPath(analysisPath.getParentPath().getPath(), analysis);
            }
            else
            {
                return path;
            }
        }
    }
    
    /**
     * Given a component path, determine the the correct control flow list to
     * use for the component flow.
     * @param path  component path that refers to root for the control flow list
     * @param forActivePlan determines how a given design plan is to be regarded
     * @return
     * <p>If the last component of your <code>compPath</code> is a design plan,
     * simply determine if you are using the active design plan or a non-active design plan.
     * IE to get the control flow list for an active design take the following steps:</p>
     * <pre>
     * DtComponentPath path = [client]   // create design plan path
     * DtComponent component = path.getLastPathComponent(); // get the design plan
     * List<DtControlFlow> = DtDesignPlan.getDesignPlan(component).getActiveDesignPlan().getControlFlowList()
     * </pre>
     * <p>If the last component of your <code>compPath</code> is not a design plan,
     * but is an analysis component that has design plan(s):</p>
     * <pre>
     * DtComponentPath path = [client]   // create analysis path
     * DtComponent component = path.getLastPathComponent(); // get the analysis component that has a design plan
     * List<DtControlFlow> = DtDesignPlan.getDesignPlan(component).getActiveDesignPlan().getControlFlowList()
     * </pre>
     * 
     * <p> To get the list of children in the flow for the inactive design plan,<p>
     * <pre>
     * DtComponentPath path = [client]   // create design plan path
     * DtComponent component = path.getLastPathComponent(); // get the design plan
     * List<DtControlFlow> = component.getControlFlowList();
     * </pre>
     * <p>If the last component of your <code>compPath</code> is not a design plan,
     * but is an analysis component that has design plan(s):</p>
     * <pre>
     * DtComponentPath path = [client]   // create analysis path
     * DtComponent component = path.getLastPathComponent(); // get the analysis component that has a design plan
     * List<DtControlFlow> = component.getControlFlowList(); // you will most likely get the empty list for the given path
     * </pre>
     * 
     * <p>If the last component of your <code>compPath</code> is not a design plan and
     * has no design plans:</p>
     * <pre>
     * DtComponentPath path = [client]   // create path to any analysis component
     * List<DtControlFlow> = path.getLastPathComponent().getControlFlowList(); // get the flow for this analysis component
     * </pre>
     * 
     * @throws DtModelException
     */
    public static List<DtControlFlow>   getControlFlowList(DtComponentPath path, boolean forActivePlan) throws DtModelException
    {
        // Must choose its source by the same rules as getSubflowPath, since getChildrenInFlow
        // pairs the two results.
        DtComponent lastComponent = path.getLastPathComponent();
        if (DtDesignPlan.isDesignPlan(lastComponent) && forActivePlan)
        {
            return DtDesignPlan.getDesignPlan(lastComponent).getActiveDesignPlan().getControlFlowList();
        }
        else
        {
            DtDesignPlan designPlan = DtDesignPlan.getSurrogateOf(path.getLastPathComponent());
            if (designPlan != null)
            {
                return designPlan.getAnalysis().getControlFlowList();
            }
            else
            {
                return path.getLastPathComponent().getControlFlowList();
            }
        }
    }
    
    /**
     * Given a component path, determine which children of the last component in
     * the path are part of the flow and return their paths in a set.
     * @param parentPath    parent path that refers to root for the control flow list
     * @param forActivePlan determines how a given design plan is to be regarded
     * @return a Set of DtComponentPath instances that describe all children of the
     * component in <code>parentPath</code> that are part of the flow.  If the
     * last component in <code>parentPath</code> is a design plan or is an
     * analysis with a design plan, then <code>parentPath</code> must match the
     * path to the DtDesignPlan object used to get the corresponding entries
     * in the modelPath.
     * 
     * <p> To get the list of children in the flow for a given active design plan,<p>
     * <pre>
     * DtComponentPath path = [client]   // create path to design plan
     * Set<DtComponentPath> children = getChildrenInFlow(path, true);
     * </pre>
     * <p>To get the list of children in the flow for a given non-active design plan (inactive design plan),<p>
     * <pre>
     * DtComponentPath path = [client]   // create path to design plan
     * Set<DtComponentPath> children = getChildrenInFlow(path, false);
     * </pre>
     * 
     * <p> To get the list of children in the flow for a given analysis component,<p>
     * <pre>
     * DtComponentPath path = [client]   // create path to analysis component
     * Set<DtComponentPath> children = getChildrenInFlow(path, true);  // set forActivePlan to true
     * </pre>
     * <pre>
     * DtComponentPath path = [client]   // create path to analysis component
     * Set<DtComponentPath> children = getChildrenInFlow(path, false); // set forActivePlan to false
     * </pre>
     * <p>Both usages assume that the given analysis component may be a surrogate.</p>
     * 
     * @throws DtModelException
     */
    public static Set<DtComponentPath>  getChildrenInFlow(DtComponentPath parentPath, boolean forActivePlan)
            throws DtModelException
    {
        List<DtControlFlow>     controlFlowList = getControlFlowList(parentPath, forActivePlan);
        DtComponentPath         analysisPath = getSubflowPath(parentPath, forActivePlan);
        // A set, so a component on several flows appears once; components not on any flow are left
        // out.
        Set<DtComponentPath>    paths = new HashSet<DtComponentPath>();

        for (DtControlFlow flow : controlFlowList)
        {
            DtComponent from = flow.getFrom();
            if (from != null)
            {
               DtComponentPath fromPath = createPath(analysisPath, from);
               paths.add(fromPath);
            }

            DtComponent to = flow.getTo();
            if (to != null)
            {
               DtComponentPath toPath = createPath(analysisPath, to);
               paths.add(toPath);
            }
        }
        return paths;
    }
    
    /**
     * Convenience method to get the list of top-level components that <b>do not</b>
     * appear in a list of existingPaths.
     * @param parent component for which all children are to be obtained
     * @param existingPaths     list of component paths that should be excluded from the resulting list
     * @return  list with all top-level components excluding those with paths listed in existingPaths
     */
    public static List<DtComponent> getChildComponentsNotInList(DtComponent parent, Collection<DtComponentPath> existingPaths)
            throws DtModelException
    {
        List<DtComponent> components  = new ArrayList<DtComponent>();
        
        // Matches by the last path component only, so the existing paths should all lie directly
        // under parent.
        Collection<DtComponent>  filterComponents  = new ArrayList<DtComponent>();   // all of these components must be children of same parent
        for (DtComponentPath path : existingPaths)
        {
            filterComponents.add(path.getLastPathComponent());
        }
       
        // filter out all components that are found in the list of filterPaths
        List<DtComponent>  all = null;
        // A null parent yields an empty list rather than an error.
        if (parent != null)
        {
            all = parent.getComponentList();
            for (DtComponent component : all)
            {
               if (!filterComponents.contains(component))
               {
                   components.add(component);
               }
            }
        }        
        all = null;
        return components;
    }
    
    /** Determine if the component is flagged as expanded. */
    public static boolean getExpandedState(DtComponent component)
    {
        // Defaults to expanded when there is no view data, the component is null, or reading
        // fails; only the text false, in any case, means collapsed.
        boolean expanded = true;
        try
        {
            if (component != null)
            {
                // Design plans store their state on the active plan of the parent task plan,
                // mirroring setComponentState so reads and writes hit the same component.
                if (DtDesignPlan.isDesignPlan(component))
                {
                    component = DtDesignPlan.getParentTaskPlan(component).getActiveDesignPlan();
                }
                String data = component.getViewData(VIEW_NAME, EXPAND_NODE);
                if (data != null)
                {
                    if (data.equalsIgnoreCase("false")) expanded = false;
                }
            }
        }
        catch (DtModelException ex)
        {
            ex.printStackTrace();
        }
        return expanded;
    }

    /**
     * Determine if the component is an expanded process component.
     **/
    public static boolean isExpandedProcess(DtComponent component) throws DtModelException
    {
        boolean expandedProcess = false;
        if (component != null && component.isProcessComponent())
        {
            // Components that are not processes are never reported as expanded.
            expandedProcess = getExpandedState(component);
        }
        return expandedProcess;
    }
    
    /** Set the component to be flagged as expanded. */
    public static void expandComponent(DtComponentPath path) throws DtModelException
    {
        if (path != null) setComponentState(path.getLastPathComponent(), true);
    }

    /** Set the component to be flagged as collapsed. */
    public static void collapseComponent(DtComponentPath path) throws DtModelException
    {
        if (path != null) setComponentState(path.getLastPathComponent(), false);
    }
    
    private static void setComponentState(DtComponent component, boolean active) throws DtModelException
    {
        // The public callers skip null paths; the last component must not be null.
        assert component != null;

        String state = Boolean.toString(active);
        // Must use the same redirect as getExpandedState or a written state would not be read
        // back.
        if (DtDesignPlan.isDesignPlan(component))
        {
            component = DtDesignPlan.getParentTaskPlan(component).getActiveDesignPlan();
        }
        component.setViewData(VIEW_NAME, EXPAND_NODE, state);
    }

    
    /**
     * Determine if two cell selection lists are the same.
     * @param selection1    first list of selected cells.
     * @param selection2    second list of selected cells.
     * @return  true if selection lists are the same; otherwise false.
     */
    public static boolean compSelectionLists(List<DtElementPath> selection1, List<DtElementPath> selection2)
       throws DtModelException
    {
       // Two null lists are counted as different; order matters and paths compare by string form.
       boolean isSame = true;
       if (selection1 == null || selection2 == null)
       {
          isSame = false;
       }
       else if (selection1 != null && selection2 != null)
       {
          if (selection1.size() != selection2.size())
          {
             isSame = false;
          }
          else
          {
             int index = 0;
             while (index < selection1.size() && isSame)
             {
                DtElementPath path1 = selection1.get(index);
                String path1Str = path1.getPathAsString();
                DtElementPath path2 = selection2.get(index);
                String path2Str = path2.getPathAsString();
                if (!path1Str.equals(path2Str))
                {
                   isSame = false;
                }
                index++;
             }
          }
       }    
       return isSame;
    }
    
    // determine if a given component path is within/underneath a collapsed
    // process component.  Note that the last component of componentPath
    // must be the leaf component in the response to the determination
    // if a component is under a collapsed process component!  Do not
    // truncate this component from the components in componentPath
    // prior to calling this method!
    public static boolean isUnderCollapsedProcess(
            DtComponentPath componentPath, boolean isComponentPath, boolean 
            includeAnalysisReferences)
    {
        boolean isUnderCollapsedProcess = false;
        // When isComponentPath is false the leaf itself is dropped, so only its ancestors are
        // tested.
        DtComponentPath parentPath = isComponentPath ? componentPath : componentPath.getParentPath();
        if (parentPath != null)
        {
            // Analysis references are never treated as collapsed unless includeAnalysisReferences
            // is set.
            if (!includeAnalysisReferences && DtDesignPlan.isAnalysisReference(parentPath.getLastPathComponent()))
            {
                isUnderCollapsedProcess = false;
            }
            else
            {
                // check from top to bottom the components of the path to be examined.
                DtComponent[] pathComponents = parentPath.getPath();
                // Any collapsed component on the path, including the root, marks the whole path as
                // collapsed.
                for (DtComponent component : pathComponents)
                {
                    boolean componentExpandedFlag = getExpandedState(component);
                    if (!componentExpandedFlag)
                    {
                        isUnderCollapsedProcess = true;
                        break;
                    }
                }
            }
        }
        return isUnderCollapsedProcess;
    }
}
