package com.elranex.sdk.model;

import java.util.Set;

import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableReference;

/**
 * A mapping of one variable (or array element) onto another. Members of aggregates whose ids are
 * suppressed are left out of the mapping.
 */
public interface DtDataFlow extends DtModelElement
{
    DtVariable getFrom() throws DtModelException;

    DtVariable getTo() throws DtModelException;

    /**
     * Element paths name a data flow by these references, so two flows between the same references
     * have equal paths.
     */
    VariableReference getFromReference() throws DtModelException;

    VariableReference getToReference() throws DtModelException;

    /**
     * @return the ids of the suppressed variables
     */
    Set<String> getSuppressedVarIdList() throws DtModelException;

    void addSuppressed(Variable variable) throws DtModelException;

    void clearAllSuppressed() throws DtModelException;
}
