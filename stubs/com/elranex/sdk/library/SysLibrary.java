package com.elranex.sdk.library;

import java.awt.Component;

import com.elranex.library.exception.LibraryException;
import com.elranex.sdk.server.ConnectionProfile;

/**
 * Stand-in for the connection to the model library, with the members the variable table's main
 * uses: it keeps the profile and the notification settings; no library server is reached.
 */
public final class SysLibrary
{
    private static SysLibrary library;

    private final ConnectionProfile profile;
    private int notificationMode;
    private Component notificationParent;

    private SysLibrary(ConnectionProfile profile)
    {
        this.profile = profile;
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

    public ConnectionProfile getProfile()
    {
        return profile;
    }

    /**
     * @param mode   how the library's notifications are shown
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
