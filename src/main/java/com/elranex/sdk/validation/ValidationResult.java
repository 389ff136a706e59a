package com.elranex.sdk.validation;

import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * A finding of a validation about one model element. Severities: 1 info, 2 warning, 3 error,
 * 4 system error.
 */
public class ValidationResult
{
    /**
     * Not checked against the range 1 to 4.
     */
    private final int severity;
    private final DtModelElement element;
    private final IStringIfc message;
    private final Fixable fixit;

    public ValidationResult(int severity, DtModelElement element, String message)
    {
        // The text is wrapped in a fixed message; a null text stays null, so getStringMsg returns
        // null.
        this(severity, element, message == null ? null : () -> message, null);
    }

    public ValidationResult(int severity, DtModelElement element, IStringIfc message)
    {
        this(severity, element, message, null);
    }

    /**
     * @param fixit the fix for the finding, or null
     */
    public ValidationResult(int severity, DtModelElement element, IStringIfc message, Fixable fixit)
    {
        this.severity = severity;
        this.element = element;
        this.message = message;
        this.fixit = fixit;
    }

    public int getSeverity()
    {
        return severity;
    }

    public DtModelElement getModelElement()
    {
        return element;
    }

    /**
     * @return the message, or null
     */
    public String getStringMsg()
    {
        // Formatted on each call, not cached.
        return message == null ? null : message.getMessage();
    }

    /**
     * Null where the finding has no fix.
     */
    public Fixable getFixit()
    {
        return fixit;
    }
}
