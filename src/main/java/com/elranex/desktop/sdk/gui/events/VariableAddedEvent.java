package com.elranex.desktop.sdk.gui.events;

import com.elranex.sdk.vars.VariableReference;

/**
 * Event used to indicate that
 * a variable has been added.
 */
public class VariableAddedEvent
{
    /**
     * May be null. The public setter lets listeners replace the reference after the event is
     * built.
     */
    private VariableReference variableReference = null;

    /**
     * Constructor
     * @param vRef a VariableReference object
     */
    public VariableAddedEvent(VariableReference vRef)
    {
        setVariableReference(vRef);
    }

    public VariableReference getVariableReference()
    {
        return variableReference;
    }

    public void setVariableReference(VariableReference newVal)
    {
        variableReference = newVal;
    }

}
