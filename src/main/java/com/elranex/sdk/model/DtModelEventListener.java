package com.elranex.sdk.model;

import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.VariableException;

/**
 * Listens to every change of a model.
 */
public interface DtModelEventListener
{
    /**
     * Called after each change, or when the outermost transaction ends. An exception thrown here
     * is logged, and the other listeners are still called.
     */
    void modelChanged(DtModelEvent event) throws DtModelException, VariableException;
}
