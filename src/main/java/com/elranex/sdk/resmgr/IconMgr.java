package com.elranex.sdk.resmgr;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Loads icons relative to a class. The path is tried in the class's package, then in each package
 * above it, then from the root of the class path, so that "resources/x.gif", "sdk/resources/x.gif"
 * and "com/elranex/sdk/resources/x.gif" all resolve. Where no file is found the icon is a blank
 * placeholder, never null.
 */
public final class IconMgr
{
    private static final int PLACEHOLDER_SIZE = 16;

    /**
     * Guarded by the class lock, since getIcon is synchronized; a HashMap is not safe for threads.
     */
    private static final Map<String, ImageIcon> cache = new HashMap<String, ImageIcon>();

    private IconMgr()
    {
    }

    /**
     * @param owner the class the path is relative to
     * @param path  the icon's path
     * @return the icon, or a blank placeholder where the file is missing
     */
    public static ImageIcon getIcon(Class<?> owner, String path)
    {
        return getIcon(owner, path, true);
    }

    /**
     * @param owner  the class the path is relative to
     * @param path   the icon's path
     * @param cached whether the icon may be shared with other callers
     * @return the icon, or a blank placeholder where the file is missing
     */
    public static synchronized ImageIcon getIcon(Class<?> owner, String path, boolean cached)
    {
        // The owner is part of the key because the same path resolves differently from different
        // packages.
        String key = owner.getName() + "|" + path;
        // With cached false the cache is neither read nor written, so the caller gets an icon of
        // its own.
        ImageIcon icon = cached ? cache.get(key) : null;
        if (icon == null)
        {
            URL url = findResource(owner, path);
            // A 16 by 16 transparent image stands in for a missing file, so callers never get
            // null.
            icon = url != null ? new ImageIcon(url)
                : new ImageIcon(new BufferedImage(PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, BufferedImage.TYPE_INT_ARGB));
            // Placeholders are cached as well, so a file added later is not seen under the same
            // key.
            if (cached)
            {
                cache.put(key, icon);
            }
        }
        return icon;
    }

    private static URL findResource(Class<?> owner, String path)
    {
        // Classes of the bootstrap loader report a null loader, so the system loader is used
        // instead.
        ClassLoader loader = owner.getClassLoader() != null ? owner.getClassLoader() : ClassLoader.getSystemClassLoader();
        // A class with no package searches only the root.
        String dir = owner.getPackage() != null ? owner.getPackage().getName().replace('.', '/') : "";
        // For owner com.elranex.sdk.resmgr.IconMgr and "resources/x.gif", it tries
        // com/elranex/sdk/resmgr/resources/x.gif, then com/elranex/sdk/resources/x.gif, and so on
        // up to resources/x.gif.
        while (true)
        {
            URL url = loader.getResource(dir.isEmpty() ? path : dir + "/" + path);
            // The root is tried last; after it the loop stops, returning null if nothing was
            // found.
            if (url != null || dir.isEmpty())
            {
                return url;
            }
            int slash = dir.lastIndexOf('/');
            dir = slash < 0 ? "" : dir.substring(0, slash);
        }
    }
}
