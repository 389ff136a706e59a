package com.elranex.desktop.sdk.gui;

import com.elranex.sdk.model.DtVariable;

/**
 * This is a public class for Variable Paste Failures
 */

public class VariablePasteFailure
{
    /**
     * Neither field is validated, so either may be null.
     */
    private DtVariable variable = null;
    private String reason = null;

    /**
     * Constructor used
     * to signal a particular
     * failure so the UI can notify
     * the user of the failures
     *  @param variable The Variable that failed to paste properly
     * @param reason The reason why it failed to paste
     */
    public VariablePasteFailure(DtVariable variable, String reason)
    {
        // Pairs the variable that could not be pasted with a message the UI can show the user.
        this.variable = variable;
        this.reason = reason;
    }

    /**
     * Gets the Variable that
     * failed upon pasting
     *
     * @return Variable The failed to paste object
     */
    public DtVariable getVariable()
    {
        return variable;
    }

    /**
     * Gets the reason as a String of
     * the variable failure
     *
     * @return reason The reason why the paste failed
     */
    public String getReason()
    {
        return reason;
    }
}
