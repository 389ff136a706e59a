package com.elranex.sdk.pse;

import java.awt.Component;

import com.elranex.sdk.server.ConnectionProfile;

/**
 * Stand-in for the connection to the execution server: it keeps the profile and the notification
 * settings; no server is reached.
 */
public final class SysPSE
{
    private static SysPSE pse;

    private final ConnectionProfile profile;
    private int notificationMode;
    private Component notificationParent;

    private SysPSE(ConnectionProfile profile)
    {
        this.profile = profile;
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

    public ConnectionProfile getProfile()
    {
        return profile;
    }

    /**
     * @param mode   how the server's notifications are shown
     * @param parent the window they are shown over
     */
    public void setNotificationMode(int mode, Component parent)
    {
        notificationMode = mode;
        notificationParent = parent;
    }

    public int getNotificationMode()
    {
        return notificationMode;
    }

    public Component getNotificationParent()
    {
        return notificationParent;
    }
}
