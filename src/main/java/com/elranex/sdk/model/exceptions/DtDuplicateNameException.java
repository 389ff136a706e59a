package com.elranex.sdk.model.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Thrown when a name is already taken by a sibling element.
 */
public class DtDuplicateNameException extends DtModelException
{
    private static final long serialVersionUID = 1L;

    /**
     * Sibling names must be unique; the message should name the clashing name.
     */
    public DtDuplicateNameException(IStringIfc message)
    {
        super(message);
    }

    /**
     * The cause is kept so that its stack trace shows under this one.
     */
    public DtDuplicateNameException(Throwable cause, IStringIfc message)
    {
        super(cause, message);
    }
}
