package com.elranex.sdk.vars;

/**
 * The value of a scalar variable or of an array element.
 */
public interface Value extends Cloneable
{
    String getAsString() throws VariableException;

    /**
     * The data type decides which values convert. The others throw VariableException.
     */
    boolean getAsBoolean() throws VariableException;

    /**
     * @throws VariableException if the text is not a value of the data type
     */
    void setValue(String value) throws VariableException;

    void setValue(boolean value) throws VariableException;

    /**
     * Copies another value into this one.
     */
    void assignFrom(Value value) throws VariableException;

    /**
     * @return a detached copy
     */
    Object clone();
}
