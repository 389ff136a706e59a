package com.elranex.sdk.server;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * Stand-in for the connection profile (.cpr) of the execution server and model library: the
 * profile's settings as key=value lines. No server is reached with it. A profile file that does
 * not exist is the standalone profile, with no settings: the program works on this machine.
 */
public class ConnectionProfile
{
    private final Properties settings = new Properties();

    /**
     * @throws IOException if the profile exists but cannot be read
     */
    public ConnectionProfile(File file) throws IOException
    {
        if (file.isFile())
        {
            try (Reader in = new FileReader(file))
            {
                settings.load(in);
            }
        }
    }

    /**
     * @return the setting, or null where the profile has none
     */
    public String getProperty(String key)
    {
        return settings.getProperty(key);
    }
}
