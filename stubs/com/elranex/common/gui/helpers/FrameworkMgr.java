/*
 * Stand-in for the host application's framework manager: it holds the model the application has
 * open and the model elements selected in its views, and tells its listeners of both. The host
 * sets the model and registers the manager as a selection listener of its views.
 */
package com.elranex.common.gui.helpers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.elranex.common.gui.event.GUIModelManagerEventListener;
import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.gui.events.ModelElementSelectionEvent;
import com.elranex.desktop.sdk.gui.events.ModelElementSelectionListener;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.exceptions.DtModelException;

public class FrameworkMgr implements ModelElementSelectionListener
{
    private static final Class<?> CLASS = FrameworkMgr.class;

    private final Set<ModelElementSelectionListener> selectionListeners =
        new LinkedHashSet<ModelElementSelectionListener>();
    private final Set<GUIModelManagerEventListener> modelListeners = new LinkedHashSet<GUIModelManagerEventListener>();
    private DtComponent model;
    private List<DtElementPath> selection = new ArrayList<DtElementPath>();

    /**
     * @return the root component of the open model, or null
     */
    public DtComponent getModel()
    {
        return model;
    }

    /**
     * Opens the model: the listeners learn that the previous one was unloaded and this one loaded.
     * The selection is cleared.
     *
     * @param root the root component of the model, or null to close it
     */
    public void setModel(DtComponent root)
    {
        DtComponent previous = model;
        model = root;
        selection = new ArrayList<DtElementPath>();
        for (GUIModelManagerEventListener listener : new ArrayList<GUIModelManagerEventListener>(modelListeners))
        {
            try
            {
                if (previous != null)
                {
                    listener.modelUnloaded(previous);
                }
                if (root != null)
                {
                    listener.modelLoaded(root);
                }
            }
            catch (DtModelException e)
            {
                SysLog.log(3, e, new IString(CLASS, 1, "A model listener failed"));
            }
        }
    }

    /**
     * @return the paths of the selected elements
     */
    public List<DtElementPath> getSelectedElementList()
    {
        return new ArrayList<DtElementPath>(selection);
    }

    /**
     * Takes a view's selection as the application's and hands it on to the listeners.
     */
    @Override
    public void modelElementsSelected(ModelElementSelectionEvent event)
    {
        selection = new ArrayList<DtElementPath>(event.getSelectedElementPathList());
        for (ModelElementSelectionListener listener : new ArrayList<ModelElementSelectionListener>(selectionListeners))
        {
            listener.modelElementsSelected(event);
        }
    }

    public void addModelElementSelectionListener(ModelElementSelectionListener listener)
    {
        selectionListeners.add(listener);
    }

    public void removeComponentSelectionEventListener(ModelElementSelectionListener listener)
    {
        selectionListeners.remove(listener);
    }

    public void addGUIModelManagerEventListener(GUIModelManagerEventListener listener)
    {
        modelListeners.add(listener);
    }

    public void removeGUIModelManagerEventListener(GUIModelManagerEventListener listener)
    {
        modelListeners.remove(listener);
    }
}
