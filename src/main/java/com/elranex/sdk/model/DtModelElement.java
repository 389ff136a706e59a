package com.elranex.sdk.model;

import com.elranex.sdk.model.exceptions.DtModelException;

/**
 * An element of a model: a component, variable, control flow, data flow, approximation or
 * plug-in. Every element keeps view data, strings per view and key for the views that show it.
 */
public interface DtModelElement
{
    /**
     * @return the component or aggregate that holds the element, or null
     */
    DtModelElement getParent() throws DtModelException;

    /**
     * @return the nearest component holding the element, or null
     */
    DtComponent getParentComponent() throws DtModelException;

    /**
     * @return the manager of the model the element belongs to, or null for a detached element
     */
    DtModelManager getModelManager() throws DtModelException;

    /**
     * @return the value, or null where none is set
     */
    String getViewData(String view, String key) throws DtModelException;

    /**
     * Sets a value; null removes it.
     */
    void setViewData(String view, String key, String value) throws DtModelException;

    /**
     * The listener hears only this element's changes, and hears them before the model's listeners
     * do.
     */
    void addElementEventListener(DtElementEventListener listener) throws DtModelException;

    void removeElementEventListener(DtElementEventListener listener) throws DtModelException;

    /**
     * Whether the element may be changed.
     */
    boolean isEditable() throws DtModelException;
}
