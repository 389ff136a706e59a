package com.elranex.sdk.pse;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Stand-in: a failure of the execution server connection.
 */
public class PSEException extends IException
{
    private static final long serialVersionUID = 1L;

    public PSEException(IStringIfc message)
    {
        super(message);
    }
}
