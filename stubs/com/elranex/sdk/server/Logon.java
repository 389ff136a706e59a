package com.elranex.sdk.server;

/**
 * Stand-in for the sign-in service: a standalone session needs no server and no sign-in, so the
 * user running the program on this machine works as himself.
 */
public final class Logon
{
    private Logon()
    {
    }

    /**
     * Signs in the user running the program for a standalone session.
     */
    public static void initStandalone()
    {
        initStandalone(null);
    }

    /**
     * Signs in the user running the program for a standalone session of the application.
     *
     * @param applicationName the application's name, or null
     */
    public static void initStandalone(String applicationName)
    {
    }
}
