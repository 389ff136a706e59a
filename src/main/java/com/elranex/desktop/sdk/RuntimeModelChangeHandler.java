package com.elranex.desktop.sdk;

import com.elranex.sdk.model.DtModelManager;

/**
 * RuntimeModelChangeHandler is an interface allowing a component to reflect
 * changes to the runtime model.
 */
public interface RuntimeModelChangeHandler
{
    /**
     * Method called by the framework informing the component that the
     * the runtime model changed.
     * @param modelManager Model Manager
     */
    void runtimeModelChanged(DtModelManager modelManager);
}
