package com.elranex.sdk.model;

import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.AggregateVariable;

/**
 * An aggregate variable of a model.
 */
public interface DtAggregateVariable extends DtVariable, AggregateVariable
{
    /**
     * @throws DtModelException a {@link com.elranex.sdk.model.exceptions.DtDuplicateNameException}
     *         if a member has the name
     */
    void addMember(DtVariable member) throws DtModelException;

    /**
     * Looks a member up by the same name addMember checks for duplicates.
     */
    boolean hasMember(String name) throws DtModelException;

    void removeMember(String name) throws DtModelException;
}
