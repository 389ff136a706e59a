/*
 * Runtime failure built from either an IStringIfc message or a cause; no constructor accepts both
 * together.
 */
package com.elranex.sdk.runtime;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * A failure in a runtime environment.
 */
public class RtException extends IException
{
    private static final long serialVersionUID = 1L;

    public RtException(IStringIfc message)
    {
        super(message);
    }

    public RtException(Throwable cause)
    {
        super(cause);
    }
}
