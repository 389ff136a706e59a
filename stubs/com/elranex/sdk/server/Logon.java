package com.elranex.sdk.server;

/**
 * Stand-in for the sign-in service: a standalone session signs in the user running the program on
 * this machine, with no server.
 */
public final class Logon
{
    private static String user;

    private Logon()
    {
    }

    /**
     * Signs in the user running the program for a standalone session.
     */
    public static void initStandalone()
    {
        user = System.getProperty("user.name");
    }

    /**
     * @return the signed-in user, null before sign-in
     */
    public static String getUser()
    {
        return user;
    }
}
