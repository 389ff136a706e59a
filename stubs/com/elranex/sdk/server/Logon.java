package com.elranex.sdk.server;

/**
 * Stand-in for the sign-in service: a standalone session signs in the user running the program on
 * this machine, with no server.
 */
public final class Logon
{
    private static String user;
    private static String application;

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
        user = System.getProperty("user.name");
        application = applicationName;
    }

    /**
     * @return the application signed in for, or null
     */
    public static String getApplication()
    {
        return application;
    }

    /**
     * @return the signed-in user, null before sign-in
     */
    public static String getUser()
    {
        return user;
    }
}
