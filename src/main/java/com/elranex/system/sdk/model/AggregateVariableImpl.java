/*
 * Holds an ordered list of member variables that the aggregate owns. Members are added, looked up
 * and removed by name through inherited helpers, and any list handed out is a new copy. The
 * aggregate rejects limits and has nothing to retype. Cloning gives the copy its own cloned
 * members, each with the copy as its parent.
 */
package com.elranex.system.sdk.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.VarUnsupportedOperationException;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;

/**
 * An aggregate variable: named members in order. It has no data type of its own ("").
 */
public class AggregateVariableImpl extends DtVariableImpl implements DtAggregateVariable
{
    /**
     * Not final because clone must replace it; super.clone would otherwise leave the copy sharing
     * this list with the original.
     */
    private List<DtVariable> members = new ArrayList<DtVariable>();

    public AggregateVariableImpl(String name, int mode, int role) throws VariableException
    {
        super(name, mode, role, "");
    }

    @Override
    public int getStructure()
    {
        return 3;
    }

    @Override
    public void addMember(final DtVariable member) throws DtModelException
    {
        // The member's own name is the key passed to attach, so a member must be named before it
        // is added.
        attach(members, member, member.getName());
    }

    @Override
    public boolean hasMember(String name)
    {
        return getMember(name) != null;
    }

    @Override
    public void removeMember(String name) throws DtModelException
    {
        // The cast is needed because detach takes the stored DtVariable, while getMember is
        // declared to return the wider Variable.
        final DtVariable member = (DtVariable) getMember(name);
        if (member == null)
        {
            throw DtComponentImpl.notFound(name);
        }
        detach(members, member);
    }

    @Override
    public Variable getMember(String name)
    {
        return find(members, name);
    }

    @Override
    public List<Variable> getMemberList()
    {
        // A new list each call, so callers can change it without touching the members.
        return new ArrayList<Variable>(members);
    }

    @Override
    public Collection<String> getNameList()
    {
        List<String> names = new ArrayList<String>();
        for (DtVariable member : members)
        {
            names.add(member.getName());
        }
        return names;
    }

    @Override
    public Collection<Variable> getValueList()
    {
        // Returns the member variables themselves, not their values, so it matches getMemberList.
        return getMemberList();
    }

    /**
     * @throws VarUnsupportedOperationException always: an aggregate has no limit
     */
    @Override
    public void setLimit(Limit limit) throws VariableException
    {
        throw new VarUnsupportedOperationException(new IString(AggregateVariableImpl.class, 1,
            "The aggregate {0} has no limit", getName()));
    }

    @Override
    protected Runnable retype(String newType)
    {
        // The aggregate holds no value of its own, so the restoring action it returns does
        // nothing.
        return () ->
        {
        };
    }

    @Override
    public AggregateVariableImpl clone()
    {
        AggregateVariableImpl copy = (AggregateVariableImpl) super.clone();
        // A fresh list is needed because super.clone copied the reference to this object's list.
        copy.members = new ArrayList<DtVariable>();
        for (DtVariable member : members)
        {
            DtVariableImpl memberCopy = (DtVariableImpl) member.clone();
            // Each cloned member is re-parented to the copy; otherwise it would still point at the
            // original aggregate.
            memberCopy.setParent(copy);
            copy.members.add(memberCopy);
        }
        return copy;
    }
}
