package com.elranex.sdk.model;

import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.VariableException;

/**
 * Listens to the changes of one model element.
 */
public interface DtElementEventListener
{
    /**
     * Can throw either checked exception, so whoever sends events has to handle both.
     */
    void modelElementChanged(DtElementEvent event) throws DtModelException, VariableException;
}
