package com.elranex.sdk.preferences;

import java.util.prefs.Preferences;

/**
 * User preferences: values per view and key, kept with java.util.prefs under the user's node
 * node {@code com/elranex/preferences}.
 */
public final class PreferencesMgr
{
    private PreferencesMgr()
    {
    }

    private static Preferences node(String view)
    {
        // Null and empty views both go to "default", because node(null) throws and node("") is the
        // parent node itself. The path is relative, so it nests under the user root.
        return Preferences.userRoot().node("com/elranex/preferences").node(view == null || view.isEmpty() ? "default" : view);
    }

    /**
     * @return the value, or null where none is set
     */
    public static String get(String view, String key)
    {
        // Returns null rather than throwing when the key is missing.
        return node(view).get(key, null);
    }

    /**
     * Sets a value; a null value removes the key.
     */
    public static void put(String view, String key, String value)
    {
        // A null value would throw in Preferences.put, so it is turned into a removal instead.
        if (value == null)
        {
            node(view).remove(key);
        }
        else
        {
            node(view).put(key, value);
        }
    }

    public static boolean getBoolean(String view, String key, boolean defaultValue)
    {
        // The default also comes back where the stored text is not "true" or "false".
        return node(view).getBoolean(key, defaultValue);
    }

    public static void putBoolean(String view, String key, boolean value)
    {
        node(view).putBoolean(key, value);
    }

    public static int getInt(String view, String key, int defaultValue)
    {
        // The default also comes back where the stored text does not parse as an int.
        return node(view).getInt(key, defaultValue);
    }

    public static void putInt(String view, String key, int value)
    {
        node(view).putInt(key, value);
    }
}
