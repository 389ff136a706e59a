package com.elranex.sdk.model;

import com.elranex.sdk.model.exceptions.DtModelException;

/**
 * A step of a component's workflow, from one child to another. A null end is the parent's
 * start (from) or end (to).
 */
public interface DtControlFlow extends DtModelElement, Comparable<DtControlFlow>
{
    /**
     * Null for a flow that leaves from the parent's start.
     */
    DtComponent getFrom() throws DtModelException;

    /**
     * Null for a flow that leads to the parent's end.
     */
    DtComponent getTo() throws DtModelException;

    String getCondition() throws DtModelException;

    void setCondition(String condition) throws DtModelException;

    String getLabel() throws DtModelException;

    void setLabel(String label) throws DtModelException;
}
