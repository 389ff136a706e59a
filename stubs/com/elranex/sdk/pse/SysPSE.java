package com.elranex.sdk.pse;

import com.elranex.sdk.server.ConnectionProfile;
import com.elranex.sdk.server.ServerConnection;

/**
 * Stand-in for the connection to the execution server.
 */
public final class SysPSE extends ServerConnection
{
    private static SysPSE pse;

    private SysPSE(ConnectionProfile profile)
    {
        super(profile);
    }

    /**
     * Connects by the profile.
     */
    public static void setPSE(ConnectionProfile profile) throws PSEException
    {
        pse = new SysPSE(profile);
    }

    /**
     * @return the connection, null before {@link #setPSE}
     */
    public static SysPSE getPSE()
    {
        return pse;
    }
}
