package com.elranex.sdk.exception;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * The base of the SDK's checked exceptions: a localizable message and an optional cause.
 */
public class IException extends Exception
{
    private static final long serialVersionUID = 1L;

    public IException(IStringIfc message)
    {
        this(null, message);
    }

    public IException(Throwable cause)
    {
        this(cause, null);
    }

    public IException(Throwable cause, IStringIfc message)
    {
        // The text is the message's, else the cause's message, and null when both are null.
        super(message != null ? message.getMessage() : cause != null ? cause.getMessage() : null, cause);
    }
}
