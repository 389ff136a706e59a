package com.elranex.common.xml.exception;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * An XML text could not be read or written.
 */
public class XMLHelperException extends IException
{
    private static final long serialVersionUID = 1L;

    public XMLHelperException(Throwable cause, IStringIfc message)
    {
        // The cause is kept so the underlying XML failure stays in the chain.
        super(cause, message);
    }
}
