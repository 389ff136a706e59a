package com.elranex.sdk.vars;

/**
 * The value of a variable, or of one of its array elements, has changed.
 */
public class VariableChangeEvent
{
    private final Variable variable;
    private final Value value;

    /**
     * The value may be that of one array element rather than of the whole variable.
     */
    public VariableChangeEvent(Variable variable, Value value)
    {
        this.variable = variable;
        this.value = value;
    }

    public Variable getVariable()
    {
        return variable;
    }

    /**
     * @return the changed value
     */
    public Value getValueObj()
    {
        return value;
    }
}
