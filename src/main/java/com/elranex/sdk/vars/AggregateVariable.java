package com.elranex.sdk.vars;

import java.util.Collection;
import java.util.List;

/**
 * A variable made of named member variables.
 */
public interface AggregateVariable extends Variable
{
    /**
     * The name and value lists run in the same order: the i-th name belongs to the i-th member.
     */
    Variable getMember(String name) throws VariableException;

    /**
     * @return the members in order
     */
    List<Variable> getMemberList() throws VariableException;

    /**
     * @return the member names in order
     */
    Collection<String> getNameList() throws VariableException;

    /**
     * @return the members in order
     */
    Collection<Variable> getValueList() throws VariableException;
}
