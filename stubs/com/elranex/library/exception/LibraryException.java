package com.elranex.library.exception;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Stand-in: a failure of the model library.
 */
public class LibraryException extends IException
{
    private static final long serialVersionUID = 1L;

    public LibraryException(IStringIfc message)
    {
        super(message);
    }
}
