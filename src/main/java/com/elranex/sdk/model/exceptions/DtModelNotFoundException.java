/*
 * Signals, through an IStringIfc message with an optional cause, that a model cannot be found; it
 * is a DtModelException.
 */
package com.elranex.sdk.model.exceptions;

import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Thrown when a model cannot be found.
 */
public class DtModelNotFoundException extends DtModelException
{
    private static final long serialVersionUID = 1L;

    public DtModelNotFoundException(IStringIfc message)
    {
        super(message);
    }

    public DtModelNotFoundException(Throwable cause, IStringIfc message)
    {
        super(cause, message);
    }
}
