/*
 * Stand-in for the host's installation settings. The one setting asked for, the installation's
 * home directory, comes from the system property elranex.home, else the working directory.
 */
package com.elranex.sdk.pse;

import java.io.File;

public final class SysFiper
{
    private static final FiperConfig CONFIG = new FiperConfig();

    private SysFiper()
    {
    }

    public static FiperConfig getFiperConfig()
    {
        return CONFIG;
    }

    /**
     * The installation's settings.
     */
    public static final class FiperConfig
    {
        private FiperConfig()
        {
        }

        public File getFiperHome()
        {
            return new File(System.getProperty("elranex.home", System.getProperty("user.dir")));
        }
    }
}
