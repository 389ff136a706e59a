/*
 * Keeps variables in insertion order in an ArrayList and finds them by a linear scan that compares
 * names. Each by-tag method calls its by-name counterpart, so a tag is matched against variable
 * names. Typed getters look the name up and return the variable only if it implements the
 * requested interface, otherwise null.
 */
package com.elranex.sdk.vars;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A {@link VariableCollection} kept in a list.
 */
public class DefaultVariableCollection implements VariableCollection
{
    private final List<Variable> variables;

    public DefaultVariableCollection()
    {
        variables = new ArrayList<Variable>();
    }

    public DefaultVariableCollection(int capacity)
    {
        variables = new ArrayList<Variable>(capacity);
    }

    /**
     * Appends with no check for an existing name; because get returns the first match, a later
     * variable with the same name is shadowed.
     */
    public void add(Variable variable)
    {
        variables.add(variable);
    }

    @Override
    public Variable get(String name)
    {
        for (Variable variable : variables)
        {
            // The first variable in list order whose name equals the argument wins.
            if (variable.getName().equals(name))
            {
                return variable;
            }
        }
        return null;
    }

    @Override
    public Variable getVariableByTag(String tag)
    {
        return get(tag);
    }

    private <T> T get(String name, Class<T> type)
    {
        Variable variable = get(name);
        // isInstance is false for null, so a missing name and a variable of another kind both give
        // null; for example, getArray on a scalar's name returns null.
        return type.isInstance(variable) ? type.cast(variable) : null;
    }

    @Override
    public ScalarVariable getScalar(String name)
    {
        return get(name, ScalarVariable.class);
    }

    @Override
    public ScalarVariable getScalarByTag(String tag)
    {
        return getScalar(tag);
    }

    @Override
    public ArrayVariable getArray(String name)
    {
        return get(name, ArrayVariable.class);
    }

    @Override
    public ArrayVariable getArrayByTag(String tag)
    {
        return getArray(tag);
    }

    @Override
    public AggregateVariable getAggregate(String name)
    {
        return get(name, AggregateVariable.class);
    }

    @Override
    public AggregateVariable getAggregateByTag(String tag)
    {
        return getAggregate(tag);
    }

    @Override
    public ArrayAggregateVariable getArrayAggregate(String name)
    {
        return get(name, ArrayAggregateVariable.class);
    }

    @Override
    public ArrayAggregateVariable getArrayAggregateByTag(String tag)
    {
        return getArrayAggregate(tag);
    }

    @Override
    public Collection<Variable> getList()
    {
        // Returns the internal list itself, not a copy, so changes made through it change this
        // collection.
        return variables;
    }

    @Override
    public boolean has(String name)
    {
        // True exactly when get finds a variable, so a name held by a variable of any kind counts.
        return get(name) != null;
    }

    @Override
    public boolean hasTag(String tag)
    {
        return has(tag);
    }
}
