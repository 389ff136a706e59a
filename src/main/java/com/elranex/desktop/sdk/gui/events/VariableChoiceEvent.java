package com.elranex.desktop.sdk.gui.events;

import com.elranex.sdk.vars.VariableReference;

/**
 * An event to indicate that a variable been (un)chosen.
 */
public class VariableChoiceEvent
{
    private VariableReference variableRef = null;
    private int eventType = TYPE_CHOOSE;

    /**
     * Indicates that the variable has been chosen.
     */
    public static final int TYPE_CHOOSE     = 0;

    /**
     * Indicates that the variable has been unchosen.
     */
    public static final int TYPE_UNCHOOSE     = 1;


    /**
     * Constructor
     * @param varRef a VariableReference object
     * @param evtType TYPE_CHOOSE or TYPE_UNCHOOSE
     */
    public VariableChoiceEvent(VariableReference varRef, int evtType)
    {
        // The event type is validated before anything is stored, so a rejected event never exists.
        // The variable reference itself is not checked and may be null.
        if ((evtType != TYPE_CHOOSE) && (evtType != TYPE_UNCHOOSE))
            throw new IllegalArgumentException("Event type is invalid");

        setVariableRef(varRef);
        setEventType(evtType);
    }

    /**
     * This has the same rules as the main constructor, with the arguments in the reverse order.
     */
    public VariableChoiceEvent(int type, VariableReference vRef) throws IllegalArgumentException
    {
        this(vRef, type );
    }

    /**
     * Returns the variable reference for which this change occurred.
     * @return variable reference
     */
    public VariableReference getVariableRef()
    {
        return variableRef;
    }

    private void setVariableRef(VariableReference newVar)
    {
        variableRef = newVar;
    }


    /**
     * Returns the specific event type, i.e. (un)chosen.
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
}
