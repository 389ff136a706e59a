package com.elranex.desktop.sdk.gui.events;

import com.elranex.sdk.vars.Variable;

/**
 * An event to indicate that some aspect of a variable has changed.
 */
public class VariableChangeEventVB
{
    private Variable variable = null;
    /**
     * -1 means that no property was given. The constructor stores any int unchecked, including
     * values outside the CHANGED_ constants.
     */
    private int property = -1;
    /**
     * Its content and type are not fixed here. It depends on whoever fires the event, and it may
     * be null.
     */
    private Object changeDetails = null;

    /**
     * Indicates that the variable's name has changed.
     */
    public static final int CHANGED_VARNAME = 2;

    /**
     * Indicates that the variable's mode has changed.
     */
    public static final int CHANGED_MODE    = 4;

    /**
     * Indicates that the variable's role has changed.
     */
    public static final int CHANGED_ROLE    = 5;

    /**
     * Indicates that the variable's type has changed.
     */
    public static final int CHANGED_TYPE    = 6;

    /**
     * Indicates that the variable's value has changed.
     */
    public static final int CHANGED_VALUE   = 3;

    /**
     * Indicates that the variable's description has changed.
     */
    public static final int CHANGED_DESC    = 7;

    /**
     * Constructor.
     */
    public VariableChangeEventVB(Variable var, int property, Object details)
    {
        setVariable(var);
        setProperty(property);
        this.changeDetails = details;
    }

    /**
     * Returns the variable object for which this change occurred.
     * @return variable object
     */
    public Variable getVariable()
    {
        return variable;
    }

    private void setVariable(Variable newVar)
    {
        variable = newVar;
    }

    /**
     * Returns the specific property that changed.
     * @return property value
     */
    public int getProperty()
    {
        return property;
    }

    private void setProperty(int prop)
    {
        property = prop;
    }

    /**
     * Returns details about the specific property.
     * @return details object
     */
    public Object getChangeDetails()
    {
        return changeDetails;
    }
}
