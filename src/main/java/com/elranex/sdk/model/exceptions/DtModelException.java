/*
 * The shared parent of the model exceptions that take an IStringIfc message, and itself an
 * IException.
 */
package com.elranex.sdk.model.exceptions;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * The base of the model's checked exceptions.
 */
public class DtModelException extends IException
{
    private static final long serialVersionUID = 1L;

    public DtModelException(IStringIfc message)
    {
        super(message);
    }

    /**
     * This cause-only form exists only here; the subclasses shown offer a message, or a cause with
     * a message.
     */
    public DtModelException(Throwable cause)
    {
        super(cause);
    }

    public DtModelException(Throwable cause, IStringIfc message)
    {
        super(cause, message);
    }
}
