/*
 * Stand-in for the model library server's exception: a library request failed.
 */
package com.elranex.library.exception;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

public class LibraryException extends IException
{
    private static final long serialVersionUID = 1L;

    public LibraryException(IStringIfc message)
    {
        super(message);
    }

    public LibraryException(Throwable cause, IStringIfc message)
    {
        super(cause, message);
    }
}
