/*
 * Stand-in for the model library server's exception: the library holds no such object.
 */
package com.elranex.library.exception;

import com.elranex.sdk.resmgr.IStringIfc;

public class LibraryObjectNotFoundException extends LibraryException
{
    private static final long serialVersionUID = 1L;

    public LibraryObjectNotFoundException(IStringIfc message)
    {
        super(message);
    }
}
