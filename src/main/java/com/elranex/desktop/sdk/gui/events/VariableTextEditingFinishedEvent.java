package com.elranex.desktop.sdk.gui.events;

/** Returns the object to represent the event for when an editing of a variable text field was finished
 */
public class VariableTextEditingFinishedEvent
{
    private String variableName = null;

    public static final int ENTER_PRESSED = 0;
    public static final int FOCUS_LOST = 1;
    /**
     * the reason for the editing to be finished: enter pressed or focus lost
     */
    private int eventType = VariableTextEditingFinishedEvent.FOCUS_LOST;

    /**
     * Constructor
     * @param varName the variable's new name
     */
    public VariableTextEditingFinishedEvent(String varName, int eventType)
    {
        setVariableName(varName);
        setEventType(eventType);

    }

    /**
     * Returns the variable name to which the event applies.
     * @return variable name
     */
    public String getVariableName()
    {
        return variableName;
    }

    private void setVariableName(String varName)
    {
        variableName = varName;
    }

    public int getEventType()
    {
        return eventType;
    }
    public void setEventType(int newVal)
    {
        // Zero is ENTER_PRESSED. Any other value, even an unknown one, becomes FOCUS_LOST, so
        // getEventType only ever returns one of the two constants.
        if (newVal == 0)
            eventType = newVal;
        else
            eventType = FOCUS_LOST;
    }

}
