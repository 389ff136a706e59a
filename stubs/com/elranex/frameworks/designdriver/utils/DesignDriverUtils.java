package com.elranex.frameworks.designdriver.utils;

import com.elranex.sdk.vars.Variable;

/**
 * Stand-in for the design driver framework, which is not part of this program: no design driver
 * runs here, so no variable holds a driver's results.
 */
public final class DesignDriverUtils
{
    private DesignDriverUtils()
    {
    }

    /**
     * @return whether the variable holds the results of a design driver: never without the framework
     */
    public static boolean isDriverResultParameter(Variable variable)
    {
        return false;
    }
}
