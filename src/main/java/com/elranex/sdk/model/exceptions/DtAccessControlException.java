package com.elranex.sdk.model.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Thrown when the user may not read or change a model element.
 */
public class DtAccessControlException extends DtModelException
{
    private static final long serialVersionUID = 1L;

    /**
     * Kept with the message type of the base class, so callers catch DtModelException for all
     * model failures.
     */
    public DtAccessControlException(IStringIfc message)
    {
        super(message);
    }

    /**
     * The cause is kept so that its stack trace shows under this one.
     */
    public DtAccessControlException(Throwable cause, IStringIfc message)
    {
        super(cause, message);
    }
}
