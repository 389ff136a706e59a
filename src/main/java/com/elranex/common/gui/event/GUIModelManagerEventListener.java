package com.elranex.common.gui.event;

import java.util.EventListener;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.exceptions.DtModelException;

/**
 * Learns what happens to the model the application has open. Each method gets the model's root
 * component.
 */
public interface GUIModelManagerEventListener extends EventListener
{
    /**
     * Each method may throw DtModelException. A caller telling several listeners has to decide
     * whether one failure stops the rest.
     */
    void modelSaved(DtComponent model) throws DtModelException;

    void modelVersioned(DtComponent model) throws DtModelException;

    /**
     * Called when a model is opened and becomes the current one.
     */
    void modelLoaded(DtComponent model) throws DtModelException;

    /**
     * Called when the current model is closed.
     */
    void modelUnloaded(DtComponent model) throws DtModelException;

    void modelModified(DtComponent model) throws DtModelException;
}
