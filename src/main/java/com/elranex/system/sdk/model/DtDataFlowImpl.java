/*
 * Holds a data flow between two variable references, plus a set of variable ids marked as
 * suppressed. Adding or clearing suppressed ids reports an element change with an undo.
 */
package com.elranex.system.sdk.model;

import java.util.LinkedHashSet;
import java.util.Set;

import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtElementEvent;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableReference;

/**
 * A data flow from one variable (or array element) to another.
 */
public class DtDataFlowImpl extends DtModelElementImpl implements DtDataFlow
{
    private final VariableReference from;
    private final VariableReference to;
    /**
     * Keeps insertion order and drops duplicates; the getter hands out a copy, so callers cannot
     * change it directly.
     */
    private final Set<String> suppressed = new LinkedHashSet<String>();

    public DtDataFlowImpl(VariableReference from, VariableReference to)
    {
        this.from = from;
        this.to = to;
    }

    @Override
    public DtVariable getFrom()
    {
        // The referenced variable is cast to DtVariable, so both references must point at model
        // variables.
        return (DtVariable) from.getVariable();
    }

    @Override
    public DtVariable getTo()
    {
        return (DtVariable) to.getVariable();
    }

    @Override
    public VariableReference getFromReference()
    {
        return from;
    }

    @Override
    public VariableReference getToReference()
    {
        return to;
    }

    @Override
    public Set<String> getSuppressedVarIdList()
    {
        return new LinkedHashSet<String>(suppressed);
    }

    @Override
    public void addSuppressed(Variable variable)
    {
        final String id = ((DtVariable) variable).getID();
        // Set.add returns false for an id already present. A repeat add then reports no event and
        // records no undo.
        if (suppressed.add(id))
        {
            changed(DtElementEvent.ELEMENT_CHANGED, DtElementEvent.SUPPRESSED, id, () -> suppressed.remove(id));
        }
    }

    @Override
    public void clearAllSuppressed()
    {
        // A snapshot is taken before clearing, so the undo can add every id back. The change is
        // reported even when the set was already empty.
        final Set<String> old = new LinkedHashSet<String>(suppressed);
        suppressed.clear();
        changed(DtElementEvent.ELEMENT_CHANGED, DtElementEvent.SUPPRESSED, null, () -> suppressed.addAll(old));
    }

    @Override
    public String toString()
    {
        return from + "->" + to;
    }
}
