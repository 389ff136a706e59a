package com.elranex.sdk.exception;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * The base of the exceptions thrown by SDK editors and extensions.
 */
public class SDKException extends IException
{
    private static final long serialVersionUID = 1L;

    public SDKException(IStringIfc message)
    {
        super(message);
    }

    /**
     * With a null message, the exception takes the cause's message as its text.
     */
    public SDKException(Throwable cause, IStringIfc message)
    {
        super(cause, message);
    }
}
