/*
 * Holds the value an editor set and the value it replaced, both kept as passed to the constructor
 * and never reassigned.
 */
package com.elranex.sdk.vars;

/**
 * A value changed by an editor.
 */
public class ValueChangeEvent
{
    private final Value newValue;
    private final Value oldValue;

    public ValueChangeEvent(Value newValue, Value oldValue)
    {
        this.newValue = newValue;
        this.oldValue = oldValue;
    }

    public Value getNewValue()
    {
        return newValue;
    }
}
