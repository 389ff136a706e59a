package com.elranex.sdk.model.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Thrown when an argument would make the model inconsistent, such as a second identical control flow.
 */
public class DtIllegalArgumentException extends DtModelException
{
    private static final long serialVersionUID = 1L;

    /**
     * Thrown before the change is made, so the model stays consistent.
     */
    public DtIllegalArgumentException(IStringIfc message)
    {
        super(message);
    }

    /**
     * The cause is kept so that its stack trace shows under this one.
     */
    public DtIllegalArgumentException(Throwable cause, IStringIfc message)
    {
        super(cause, message);
    }
}
