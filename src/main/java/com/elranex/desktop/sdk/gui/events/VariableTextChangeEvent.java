package com.elranex.desktop.sdk.gui.events;

/**
 * An event to propagate changes in a variable text field being edited by the user.
 */
public class VariableTextChangeEvent
{
    /**
     * This holds the text as it is being edited. It is not validated and may be null or empty.
     */
    private String variableName = null;

    /**
     * Constructor
     * @param varName the variable's new name
     */
    public VariableTextChangeEvent(String varName)
    {
        setVariableName(varName);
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
}
