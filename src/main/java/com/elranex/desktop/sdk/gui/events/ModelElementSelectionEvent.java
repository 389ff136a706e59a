package com.elranex.desktop.sdk.gui.events;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtControlFlow;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.vars.VariableException;

import java.util.ArrayList;
import java.util.List;

/**
 * A ModelElementSelectionEvent represents a change in the collection of model elements that have been selected.
 */
public class ModelElementSelectionEvent
{
    /**
     * Used as the owning class of the localized error message logged in breakupList.
     */
    private static final transient Class<?> CLASS = ModelElementSelectionEvent.class;

    /**
     * These six lists stay null until the first typed getter runs breakupList. After that they are
     * filled once and never rebuilt.
     */
    private List<DtElementPath> componentList = null;
    private List<DtElementPath> allComponentList = null;
    private List<DtElementPath> parameterList = null;
    private List<DtElementPath> propertyList = null;
    private List<DtElementPath> workflowList = null;
    private List<DtElementPath> dataflowList = null;

    /**
     * Constant specifying that no particular source of selection is intended.
     */
    public static final int TAG_NONE       = 0;

    /**
     * Constant specifying that the source of selection is the Parameters tab.
     */
    public static final int TAG_PARAMETERS = 1;

    /**
     * Constant specifying that the source of selection is the Files tab.
     */
    public static final int TAG_FILES       = 2;

    /**
     * Constant specifying that the source of selection is the Formulation tab.
     */
    public static final int TAG_FORMULATION = 3;

    /**
     * Constant specifying that the source of selection is the Exploration tab.
     */
    public static final int TAG_EXPLORATION = 4;

    /**
     * Constant specifying that the source of selection is the Analysis tab.
     */
    public static final int TAG_ANALYSIS    = 5;

    /**
     * Constant specifying that the source of selection is the Workflow tab.
     */
    public static final int TAG_WORKFLOW    = 6;

    /**
     * Constant specifying that the source of selection is the Dataflow view.
     */
    public static final int TAG_DATAFLOW    = 7;


    private int tag = TAG_NONE;

    /**
     * The caller's list is kept by reference and is not copied. Changes made to it after the first
     * typed getter runs are not seen by those getters.
     */
    private List<DtElementPath>    selectedElementPathList = null;

    /**
     * Constructor
     *
     * @param elemPath  a single element path object
     */
    public ModelElementSelectionEvent(DtElementPath elemPath)
    {
        // The element is wrapped even when it is null. breakupList and getFirstSelectedComponent
        // skip null entries, so a null path gives empty results.
        List<DtElementPath> elementList = new ArrayList<DtElementPath>(1);
        elementList.add(elemPath);
        setSelectedElementPathList(elementList);
    }


    /**
     * Constructor
     *
     * @param elementList list of selected element paths
     */
    public ModelElementSelectionEvent(List<DtElementPath> elementList)
    {
        setSelectedElementPathList(elementList);
    }


    /**
     * Constructor
     *
     * @param elementList list of selected element paths
     * @param tag one of the TAG_ constants
     */
    public ModelElementSelectionEvent(List<DtElementPath> elementList, int tag)
    {
        setSelectedElementPathList(elementList);
        setTag(tag);
    }



    /**
     * Returns the list of all the element paths that have been selected.
     * @return list of element paths
     */
    public List<DtElementPath> getSelectedElementPathList()
    {
        return selectedElementPathList;
    }

    private void setSelectedElementPathList(List<DtElementPath> pathList)
    {
        selectedElementPathList = pathList;
    }

    /**
     * Returns a list containing only those selected elements that are components.
     * @return list of element paths
     */
    public List<DtElementPath> getSelectedComponents()
    {
        return getSelectedComponents(false);
    }

    /**
     * Returns a list containing only those selected elements that are components.  If includeAll is true,
     * the paths of the components containing every selected element are returned instead.
     * @param includeAll if true, the containing components of all selected elements are returned, otherwise only
     * selected components are returned.
     * @return list of element paths
     */
    public List<DtElementPath> getSelectedComponents(boolean includeAll)
    {
        // All six lists are built together, so checking componentList alone is enough. If the
        // selected list is null, breakupList builds nothing and every typed getter returns null.
        if (componentList == null)
            breakupList();

        if (includeAll)
            return allComponentList;
        else
            return componentList;
    }

    /**
     * Returns a list containing only those selected elements that are parameters.
     * @return list of element paths
     */
    public List<DtElementPath> getSelectedParameters()
    {
        if (parameterList == null)
            breakupList();

        return parameterList;
    }

    /**
     * Returns a list containing only those selected elements that are properties.
     * @return list of element paths
     */
    public List<DtElementPath> getSelectedProperties()
    {
        if (propertyList == null)
            breakupList();

        return propertyList;
    }

    /**
     * Returns a list containing only those selected elements that are workflows.
     * @return list of element paths
     */
    public List<DtElementPath> getSelectedWorkflows()
    {
        if (workflowList == null)
            breakupList();

        return workflowList;
    }

    /**
     * Returns a list containing only those selected elements that are dataflows.
     * @return list of element paths
     */
    public List<DtElementPath> getSelectedDataflows()
    {
        if (dataflowList == null)
            breakupList();

        return dataflowList;
    }

    private void breakupList()
    {
        // With a null selection the lists stay null, and each later typed getter calls breakupList
        // again.
        if (selectedElementPathList != null)
        {
            componentList = new ArrayList<DtElementPath>();
            allComponentList = new ArrayList<DtElementPath>();
            parameterList = new ArrayList<DtElementPath>();
            propertyList = new ArrayList<DtElementPath>();
            workflowList = new ArrayList<DtElementPath>();
            dataflowList = new ArrayList<DtElementPath>();

            for (DtElementPath selectedElementPath : selectedElementPathList)
            {
                // Null entries are dropped. They count toward no category and add no containing
                // component.
                if (selectedElementPath != null)
                {
                    DtModelElement elem = selectedElementPath.getLastPathElement();
                    if (elem instanceof DtComponent)
                        componentList.add(selectedElementPath);
                    else if (elem instanceof DtVariable)
                    {
                        DtVariable var = (DtVariable)elem;
                        try
                        {
                            // Roles other than 1 and 2 land in no list, but the containing
                            // component is still recorded.
                            int varRole = var.getRole();
                            // role 1 is a parameter, role 2 a property
                            if (varRole == 1)
                                parameterList.add(selectedElementPath);
                            else if (varRole == 2)
                                propertyList.add(selectedElementPath);
                        }
                        catch (VariableException ex)
                        {
                            // A variable whose role cannot be read is logged and left out of both
                            // lists. Its containing component is still added below.
                            SysLog.logError(new IString(CLASS, 95524, "Error determining the role of variable {0}",
                                    var.getName()));
                        }
                    }
                    else if (elem instanceof DtControlFlow)
                    {
                        workflowList.add(selectedElementPath);
                    }
                    else if (elem instanceof DtDataFlow)
                    {
                        dataflowList.add(selectedElementPath);
                    }

                    // This runs for every non-null element, including components and elements of
                    // unknown type. For a selected component, allComponentList therefore gets the
                    // path from getComponentPath, which may differ from the element path itself.
                    DtComponentPath compPath = selectedElementPath.getComponentPath();
                    DtElementPath compElemPath = new DtElementPath(compPath);

                    // contains depends on DtElementPath equality, so two selected elements in the
                    // same component add that component only once.
                    if (!allComponentList.contains(compElemPath))
                        allComponentList.add(compElemPath);
                }
            }
        }
    }


    /**
     * Convenience method to get the first selected component.  If no component is in the list, the component
     * containing the first selected element is returned; null if the list has no elements.
     * @return element path
     */
    public DtElementPath getFirstSelectedComponent()
    {
        DtElementPath firstCompPath = null;
        DtElementPath firstPath = null;

        // This throws a NullPointerException if the event was built with a null list. Unlike the
        // typed getters, it does not go through breakupList.
        for (DtElementPath path : selectedElementPathList)
        {
            if (path == null)
                continue;

            // A component anywhere in the list takes priority over the first non-component
            // element, even one that comes earlier.
            if (path.getLastPathElement() instanceof DtComponent)
            {
                firstCompPath = path;
                break;
            }
            if (firstPath == null)
                firstPath = path;
        }

        if ((firstCompPath == null) && (firstPath != null))
        {
            // If no component is selected, this falls back to the component containing the first
            // non-null element.
            firstCompPath = firstPath.getLastComponentPath();
        }

        return firstCompPath;
    }

    public int getTag()
    {
        return tag;
    }

    public void setTag(int tag)
    {
        this.tag = tag;
    }
}
