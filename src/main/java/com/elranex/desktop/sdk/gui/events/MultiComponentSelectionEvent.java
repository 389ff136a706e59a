package com.elranex.desktop.sdk.gui.events;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;

/**
 * This class is used as an event notification object, received by the event listeners registered on the component
 * selection object.
 *
 */
public class MultiComponentSelectionEvent
{
    /**
     * The array is kept by reference and is not copied. Later changes made by the caller show
     * through getSelectedComponentList.
     */
    private DtComponent[]  selectedComponentList   = null;
    private DtComponentPath openComponentPath       = null;

    /**
     * Constructor
     *
     * @param selectedComponentList array of DtComponent objects
     * @param openComponentPath the DtComponentPath object that defines the component open in the flow chart
     * editor.  It will be used to determine the relative paths of the components in the selectedComponentList,
     * if necessary.
     */
    public MultiComponentSelectionEvent(DtComponent[] selectedComponentList, DtComponentPath openComponentPath)
    {
        setSelectedComponentList(selectedComponentList);
        this.openComponentPath = openComponentPath;
    }

    /**
     * Returns the DtComponents in the component list
     */
    public DtComponent[] getSelectedComponentList()
    {
        return selectedComponentList;
    }

    /**
     * Returns the DtComponentPath of the component that is currently open in the flow chart editor
     */
    public DtComponentPath getOpenComponentPath()
    {
        return openComponentPath;
    }

    private void setSelectedComponentList(DtComponent[] componentList)
    {
        selectedComponentList = componentList;
    }
}
