package com.elranex.desktop.sdk.gui.events;

import com.elranex.sdk.vars.VariableReference;

/**
 * An event to propagate changes in a list of variable objects.
 * Generally, variable list clients register and receive variable
 * list events, so that they can keep their internal data lists
 * updated.
 */
public class VariableListEvent
{
    private VariableReference variable = null;
    private int eventType = TYPE_ADD;
    public static final int TYPE_ADD     = 0;
    public static final int TYPE_REMOVE  = 1;
    public static final int TYPE_CHANGED = 2;
    private String propertyName = null;

    /**
     * Constructor
     *
     * @param varRef a VariableReference object
     * @param evtType TYPE_ADD, TYPE_REMOVE or TYPE_CHANGED
     */
    public VariableListEvent(VariableReference varRef, int evtType)
    {

        // Only types 0 to 2 are accepted. Any other value throws before any field is set.
        if ((evtType != TYPE_ADD) && (evtType != TYPE_REMOVE) && (evtType != TYPE_CHANGED))
            throw new IllegalArgumentException("Event type is invalid");

        setVariable(varRef);
        setEventType(evtType);
    }


    /**
     * The property name is set only through this constructor. Events built with the two-argument
     * form return null from getPropertyName.
     */
    public VariableListEvent(int type, VariableReference vRef, String propertyName) throws IllegalArgumentException
    {
        this(vRef, type );
        this.propertyName = propertyName;
    }


    /**
     * Returns the variable reference to which the event applies.
     * @return variable reference
     */
    public VariableReference getVariable()
    {
        return variable;
    }

    private void setVariable(VariableReference var)
    {
        variable = var;
    }

    /**
     * Returns the specific event type.
     * @return event type
     */
    public int getEventType()
    {
        return eventType;
    }

    private void setEventType(int type)
    {
        eventType = type;
    }

    /**
     * Returns the specific property(as a String) of the variable that changed.
     * @return property name
     */
    public String getPropertyName()
    {
        return propertyName;
    }

}
