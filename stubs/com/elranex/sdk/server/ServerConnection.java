package com.elranex.sdk.server;

import java.awt.Component;

/**
 * Stand-in for a connection to one of the product's servers: it keeps the profile it was made by
 * and how the server's notifications are to be shown; no server is reached.
 */
public class ServerConnection
{
    private final ConnectionProfile profile;
    private int notificationMode;
    private Component notificationParent;

    protected ServerConnection(ConnectionProfile profile)
    {
        this.profile = profile;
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
}
