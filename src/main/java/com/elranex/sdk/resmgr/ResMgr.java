package com.elranex.sdk.resmgr;

import java.net.URL;
import java.text.MessageFormat;

/**
 * Resource manager for messages and help pages. Messages carry their default text, so they work
 * with no bundle and no setup, also from static initialisers.
 */
public final class ResMgr
{
    private ResMgr()
    {
    }

    /**
     * Gets a message.
     *
     * @param owner       the class whose resources hold the message
     * @param id          the message id
     * @param defaultText the default text, a MessageFormat pattern ({0}, {1}, ...)
     * @param args        the arguments of the pattern
     * @return the formatted message
     */
    public static String getMessage(Class<?> owner, int id, String defaultText, Object... args)
    {
        // Without a default text, a key such as "com.a.Foo#12" is returned so the message can
        // still be traced.
        if (defaultText == null)
        {
            return owner == null ? String.valueOf(id) : owner.getName() + "#" + id;
        }
        // With no arguments the text is not run through MessageFormat, so braces and quotes come
        // out as written.
        if (args == null || args.length == 0)
        {
            return defaultText;
        }
        try
        {
            // Doubling quotes keeps apostrophes, since MessageFormat reads a single quote as the
            // start of quoted text. "Can't open {0}" with "a.txt" gives "Can't open a.txt".
            return MessageFormat.format(defaultText.replace("'", "''"), args);
        }
        catch (IllegalArgumentException e)
        {
            // A malformed pattern yields the raw text rather than an exception.
            return defaultText;
        }
    }

    /**
     * Finds an HTML page relative to the given class.
     *
     * @param owner the class beside whose package the page lies
     * @param path  the page's path relative to the class
     * @return the page's URL, or null when there is no such page
     */
    public static URL getHtmlURL(Class<?> owner, String path)
    {
        // A path without a leading "/" is resolved in the owner's package.
        return owner.getResource(path);
    }
}
