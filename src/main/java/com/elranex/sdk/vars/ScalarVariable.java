package com.elranex.sdk.vars;

/**
 * A variable with one value.
 */
public interface ScalarVariable extends Variable
{
    /**
     * @return the live value; changing it changes the variable
     */
    Value getValueObj() throws VariableException;

    /**
     * @return the limit, or {@link VariableUtil#LIMITLESS}
     */
    Limit getLimit() throws VariableException;

    /**
     * Copies the value of another scalar variable into this one.
     */
    void assignFrom(Variable source) throws VariableException;
}
