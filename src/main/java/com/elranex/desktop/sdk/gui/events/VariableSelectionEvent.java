package com.elranex.desktop.sdk.gui.events;

import com.elranex.sdk.vars.VariableReference;

/**
 * This class is used as an event notification object, received by the event listeners registered on the
 * VariableReference selection object. Its purpose is to catch the event where one single variable
 * (or none) is selected
 */
public class VariableSelectionEvent
{
    /**
     * A null variable means the selection was cleared rather than changed.
     */
    private VariableReference variable = null;

    /**      Constructor
     * @param variable a VariableReference object
     */
    public VariableSelectionEvent(VariableReference variable)
    {
        setVariable(variable);
    }

    public VariableReference getVariable()
    {
        return variable;
    }

    private void setVariable(VariableReference newVal)
    {
        variable = newVal;
    }

    /**
     * This is private and has no caller here, so the empty state can only be detected by checking
     * getVariable for null.
     */
    private boolean isSelectionEmpty()
    {
        if (variable == null)
            return true;
        else
            return false;
    }


}
