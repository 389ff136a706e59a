package com.elranex.sdk.model.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Thrown when a model element that cannot be edited is changed.
 */
public class DtNotEditableException extends DtModelException
{
    private static final long serialVersionUID = 1L;

    public DtNotEditableException(IStringIfc message)
    {
        super(message);
    }

    /**
     * The cause is kept so that its stack trace shows under this one.
     */
    public DtNotEditableException(Throwable cause, IStringIfc message)
    {
        super(cause, message);
    }
}
