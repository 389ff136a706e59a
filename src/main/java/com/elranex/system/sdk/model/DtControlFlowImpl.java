/*
 * Holds a control flow edge between two children of a component, with a label and a condition that
 * can change. Each setter reports its change with an undo that puts the old value back. Flows sort
 * by where their ends stand in the parent's child list.
 */
package com.elranex.system.sdk.model;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtControlFlow;
import com.elranex.sdk.model.DtElementEvent;
import com.elranex.sdk.model.exceptions.DtModelException;

/**
 * A control flow between two children of a component; a null end is the component's start or
 * end.
 */
public class DtControlFlowImpl extends DtModelElementImpl implements DtControlFlow
{
    private final DtComponent from;
    private final DtComponent to;
    private String label;
    private String condition;

    public DtControlFlowImpl(DtComponent from, DtComponent to)
    {
        this.from = from;
        this.to = to;
    }

    @Override
    public DtComponent getFrom()
    {
        return from;
    }

    @Override
    public DtComponent getTo()
    {
        return to;
    }

    @Override
    public String getLabel()
    {
        return label;
    }

    @Override
    public void setLabel(String newLabel)
    {
        final String old = label;
        label = newLabel;
        // The old label is captured before the write, so the undo can restore it; it also goes out
        // as the event's details.
        changed(DtElementEvent.ELEMENT_CHANGED, DtElementEvent.LABEL, old, () -> label = old);
    }

    @Override
    public String getCondition()
    {
        return condition;
    }

    @Override
    public void setCondition(String newCondition)
    {
        final String old = condition;
        condition = newCondition;
        changed(DtElementEvent.ELEMENT_CHANGED, DtElementEvent.CONDITION, old, () -> condition = old);
    }

    /**
     * Orders flows by the position of their sources among the parent's children (the start
     * first), then by that of their targets (the end last).
     */
    @Override
    public int compareTo(DtControlFlow other)
    {
        try
        {
            // Sources rank a null end at -1, so flows from the start come before flows from any
            // child, whose index is 0 or more.
            int result = Integer.compare(rank(from, -1), rank(other.getFrom(), -1));
            // Targets rank a null end at Integer.MAX_VALUE. From the same source, a flow to child
            // 2 sorts before a flow to the end (2 < MAX_VALUE).
            return result != 0 ? result : Integer.compare(rank(to, Integer.MAX_VALUE), rank(other.getTo(), Integer.MAX_VALUE));
        }
        catch (DtModelException e)
        {
            // If a parent or its child list cannot be read, the two flows count as equal instead
            // of the exception leaving compareTo.
            return 0;
        }
    }

    private static int rank(DtComponent component, int none) throws DtModelException
    {
        if (component == null)
        {
            return none;
        }
        DtComponent parent = component.getParentComponent();
        // A component with no parent ranks at MAX_VALUE - 1. That puts it after every child index
        // but before a null target.
        return parent == null ? Integer.MAX_VALUE - 1 : parent.getComponentList().indexOf(component);
    }

    @Override
    public String toString()
    {
        return (from == null ? "" : from + "") + "->" + (to == null ? "" : to + "");
    }
}
