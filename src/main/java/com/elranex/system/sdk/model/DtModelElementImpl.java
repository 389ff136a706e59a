/*
 * Gives every model element an id, a parent link, per-view key/value data and a list of element
 * listeners. Every change goes through changed(). changed() walks to the root to find a model
 * manager: with one, the event, the listener notification and the undo go to the manager; without
 * one, listeners are told at once. attach and detach move children in and out of a list, set the
 * parent link and report the change. clone makes a detached copy that shares no mutable state with
 * the source.
 */
package com.elranex.system.sdk.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtElementEvent;
import com.elranex.sdk.model.DtElementEventListener;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.DtModelEvent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.Variable;

/**
 * The base of the model elements: id, parent link, view data, listeners and the reporting of
 * changes to the model manager.
 */
public abstract class DtModelElementImpl implements DtModelElement, Cloneable
{
    private static final Class<?> CLASS = DtModelElementImpl.class;
    /**
     * One counter shared by all elements, so generated ids are distinct across the whole program,
     * e.g. "e1", "e2", and so on.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong();

    /**
     * Each new element draws an id at construction; setID can replace it afterwards.
     */
    private String id = newId();
    private DtModelElementImpl parent;
    /**
     * Keyed first by view name, then by key within that view.
     */
    private Map<String, Map<String, String>> viewData = new HashMap<String, Map<String, String>>();
    private List<DtElementEventListener> listeners = new ArrayList<DtElementEventListener>();

    private static String newId()
    {
        return "e" + NEXT_ID.incrementAndGet();
    }

    /**
     * @return the id, unique in the model
     */
    public String getID()
    {
        return id;
    }

    public void setID(String id)
    {
        this.id = id;
    }

    @Override
    public DtModelElement getParent()
    {
        return parent;
    }

    void setParent(DtModelElementImpl parent)
    {
        this.parent = parent;
    }

    @Override
    public DtComponent getParentComponent()
    {
        // Walks up the parent chain and skips parents that are not components. It returns null
        // when no ancestor is one.
        for (DtModelElementImpl p = parent; p != null; p = p.parent)
        {
            if (p instanceof DtComponent)
            {
                return (DtComponent) p;
            }
        }
        return null;
    }

    @Override
    public DtModelManager getModelManager()
    {
        DtModelElementImpl top = this;
        while (top.parent != null)
        {
            top = top.parent;
        }
        // A manager exists only when the topmost ancestor is a DtComponentImpl; any other root
        // gives null.
        return top instanceof DtComponentImpl ? ((DtComponentImpl) top).getRootManager() : null;
    }

    @Override
    public String getViewData(String view, String key)
    {
        Map<String, String> values = viewData.get(view);
        return values == null ? null : values.get(key);
    }

    @Override
    public void setViewData(final String view, final String key, String value)
    {
        final String old = getViewData(view, key);
        // Null-aware comparison, so setting the value that is already there reports nothing.
        // Setting null removes the key.
        if (value == null ? old != null : !value.equals(old))
        {
            putViewData(view, key, value);
            changed(DtElementEvent.ELEMENT_CHANGED, DtElementEvent.VIEW_DATA, view, () -> putViewData(view, key, old));
        }
    }

    private void putViewData(String view, String key, String value)
    {
        // The view's map is created on demand, even when the call only removes a key.
        Map<String, String> values = viewData.computeIfAbsent(view, v -> new LinkedHashMap<String, String>());
        if (value == null)
        {
            values.remove(key);
        }
        else
        {
            values.put(key, value);
        }
    }

    @Override
    public void addElementEventListener(DtElementEventListener listener)
    {
        // A listener registered twice is kept once, so it is notified once per event.
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    @Override
    public void removeElementEventListener(DtElementEventListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public boolean isEditable()
    {
        return true;
    }

    /**
     * Reports a change: to the model manager, which sends or holds it, or at once to the
     * element's listeners when the element belongs to no model.
     *
     * @param undo restores the element as it was before the change
     */
    protected void changed(int eventType, int changeType, Object details, Runnable undo)
    {
        changed(eventType, changeType, details, undo, null);
    }

    /**
     * @param more further notification sent with the element's event, or null
     */
    protected void changed(int eventType, int changeType, Object details, Runnable undo, final Runnable more)
    {
        final DtElementEvent event = new DtElementEvent(this, eventType, changeType, details);
        Runnable notify = () ->
        {
            // Iterates over a copy, so a listener may add or remove listeners while it is being
            // notified.
            for (DtElementEventListener listener : new ArrayList<DtElementEventListener>(listeners))
            {
                try
                {
                    listener.modelElementChanged(event);
                }
                catch (Exception e)
                {
                    // A failing listener is logged and skipped; the remaining listeners and the
                    // extra notification still run.
                    SysLog.log(3, e, new IString(CLASS, 1, "An element listener failed"));
                }
            }
            if (more != null)
            {
                more.run();
            }
        };
        DtModelManager manager = getModelManager();
        if (manager == null)
        {
            // No manager means no undo is recorded; the undo runnable is dropped.
            notify.run();
        }
        else
        {
            // The manager receives the event, the notification and the undo together, and decides
            // when to run the notification.
            manager.record(new DtModelEvent(manager, this, eventType, changeType, details), notify, undo);
        }
    }

    /**
     * Reports that an element was added to this one (added) or removed from it.
     */
    void contentChanged(boolean added, DtModelElement element, Runnable undo)
    {
        // Content changes carry change type 0 and the added or removed element as the details.
        changed(added ? DtElementEvent.ELEMENT_ADDED : DtElementEvent.ELEMENT_REMOVED, 0, element, undo);
    }

    /**
     * @return the first element of the list with the name, or null
     */
    static <T> T find(List<T> list, String elementName)
    {
        for (T element : list)
        {
            // Elements that are not Variables are cast to DtComponentImpl, so a list passed here
            // must hold only those two kinds. Names are compared case-sensitively.
            String n = element instanceof Variable ? ((Variable) element).getName()
                : ((DtComponentImpl) element).getName();
            if (n.equals(elementName))
            {
                return element;
            }
        }
        return null;
    }

    /**
     * Adds an element that belongs to nothing; a name, where given, must be new in the list.
     */
    <T extends DtModelElement> void attach(final List<T> list, final T element, String elementName)
        throws DtModelException
    {
        final DtModelElementImpl impl = (DtModelElementImpl) element;
        // An element may belong to one parent only. The duplicate-name check runs only after this.
        if (impl.getParent() != null)
        {
            throw DtComponentImpl.taken(element);
        }
        if (elementName != null && find(list, elementName) != null)
        {
            throw DtComponentImpl.duplicate(elementName);
        }
        list.add(element);
        impl.setParent(this);
        // The undo takes the element back out of the list and clears its parent link, which
        // reverses both steps above.
        contentChanged(true, element, () ->
        {
            list.remove(element);
            impl.setParent(null);
        });
    }

    /**
     * Takes an element of the list out of it.
     */
    <T extends DtModelElement> void detach(final List<T> list, final T element) throws DtModelException
    {
        // The index is kept so the undo puts the element back at its old position, not at the end
        // of the list.
        final int index = list.indexOf(element);
        if (index < 0)
        {
            throw DtComponentImpl.notFound(String.valueOf(element));
        }
        final DtModelElementImpl impl = (DtModelElementImpl) element;
        list.remove(index);
        impl.setParent(null);
        contentChanged(false, element, () ->
        {
            list.add(index, element);
            impl.setParent(this);
        });
    }

    /**
     * @return a detached copy with a new id, the same view data and no listeners
     */
    @Override
    public DtModelElementImpl clone()
    {
        try
        {
            // Object.clone copies the fields shallowly, so id, parent, listeners and view data are
            // replaced below.
            DtModelElementImpl copy = (DtModelElementImpl) super.clone();
            copy.id = newId();
            copy.parent = null;
            copy.listeners = new ArrayList<DtElementEventListener>();
            copy.viewData = new HashMap<String, Map<String, String>>();
            for (Map.Entry<String, Map<String, String>> entry : viewData.entrySet())
            {
                // Each view's inner map is copied, so a later setViewData on the copy leaves the
                // source untouched.
                copy.viewData.put(entry.getKey(), new LinkedHashMap<String, String>(entry.getValue()));
            }
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
