package com.elranex.sdk.vars;

import java.util.Collection;

/**
 * A set of variables looked up by name. A variable's tag is its name.
 */
public interface VariableCollection
{
    /**
     * @return the variable with the name, or null
     */
    Variable get(String name);

    /**
     * Since a tag is the name, the ByTag lookups take the same text as the name lookups.
     */
    Variable getVariableByTag(String tag);

    /**
     * @return the scalar with the name, or null when there is none
     */
    ScalarVariable getScalar(String name);

    ScalarVariable getScalarByTag(String tag);

    ArrayVariable getArray(String name);

    ArrayVariable getArrayByTag(String tag);

    AggregateVariable getAggregate(String name);

    AggregateVariable getAggregateByTag(String tag);

    ArrayAggregateVariable getArrayAggregate(String name);

    ArrayAggregateVariable getArrayAggregateByTag(String tag);

    /**
     * @return the variables in order
     */
    Collection<Variable> getList();

    /**
     * Whether get(name) finds a variable.
     */
    boolean has(String name);

    boolean hasTag(String tag);
}
