package com.elranex.sdk.library;

import com.elranex.library.exception.LibraryException;
import com.elranex.sdk.server.ConnectionProfile;
import com.elranex.sdk.server.ServerConnection;

/**
 * Stand-in for the connection to the model library, with the members the variable table's main
 * uses.
 */
public final class SysLibrary extends ServerConnection
{
    private static SysLibrary library;

    private SysLibrary(ConnectionProfile profile)
    {
        super(profile);
    }

    /**
     * Connects by the profile.
     */
    public static void setLibrary(ConnectionProfile profile) throws LibraryException
    {
        library = new SysLibrary(profile);
    }

    /**
     * @return the connection, null before {@link #setLibrary}
     */
    public static SysLibrary getLibrary()
    {
        return library;
    }
}
