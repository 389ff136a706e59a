/*
 * Carries a localizable message, optionally with a cause, when a model element cannot be found; it
 * is a DtModelException.
 */
package com.elranex.sdk.model.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Thrown when a model element cannot be found.
 */
public class DtElementNotFoundException extends DtModelException
{
    private static final long serialVersionUID = 1L;

    public DtElementNotFoundException(IStringIfc message)
    {
        super(message);
    }

    public DtElementNotFoundException(Throwable cause, IStringIfc message)
    {
        super(cause, message);
    }
}
