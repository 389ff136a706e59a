package com.elranex.common.utils;

/**
 * Supplies Integer objects, shared for small values.
 */
public final class IntegerFactory
{
    private IntegerFactory()
    {
    }

    public static Integer create(int value)
    {
        // Integer.valueOf caches at least -128 to 127, so those values are shared.
        return Integer.valueOf(value);
    }
}
