package com.elranex.sdk.vars;

/**
 * Listens to value changes of a variable.
 */
public interface VariableChangeListener
{
    /**
     * May throw the checked VariableException, so the code that fires the event must handle it.
     */
    void variableChanged(VariableChangeEvent event) throws VariableException;
}
