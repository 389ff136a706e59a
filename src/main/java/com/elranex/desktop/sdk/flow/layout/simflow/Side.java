package com.elranex.desktop.sdk.flow.layout.simflow;

import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.exceptions.DtModelException;

/**
 * Enumeration identifying Left and Right hangers.
 */
public enum Side
{
    Left, Right;

    public String getPath(DtComponentPath path) throws DtModelException
    {
        // For example, path "a.b" gives "a.b.Left".
        return path.getPathAsString() + "." + toString();
    }

    private boolean ends(String str)
    {
        // The leading dot stops a name that merely ends in "Left" or "Right" from matching.
        return str.endsWith("." + toString());
    }

    /**
     * Determines if the given path ends in .Left or .Right.
     * Does not do any search to check whether any element in the middle of the
     * path is one of the enum elements!
     * @param path path to be checked.
     * @return true if path ends with .Left or .Right, false otherwise.
     */
    public static boolean isHangerPath(String path)
    {
        // Only the suffix is checked; ".Left" or ".Right" earlier in the path is not detected.
        return Left.ends(path) || Right.ends(path);
    }
}
