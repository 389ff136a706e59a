package com.elranex.sdk.version;

import com.elranex.common.i18n.IString;

/**
 * A version of a model or metamodel: dot-separated numbers such as "1.2.0", or one of the
 * markers {@link #LATEST} and {@link #UNKNOWN}.
 */
public final class Version
{
    /** The latest version available; compared by identity. */
    public static final Version LATEST = new Version("LATEST");

    /** A version that is not known. */
    public static final Version UNKNOWN = new Version("UNKNOWN");

    private final String text;

    private Version(String text)
    {
        this.text = text;
    }

    /**
     * @param text dot-separated numbers, e.g. "1.0" or "2.1.3"
     * @return the version
     * @throws VersionException if the text is not such a version
     */
    public static Version create(String text) throws VersionException
    {
        // Null reads as empty and is rejected. Surrounding spaces are trimmed, so " 1.2 " becomes
        // "1.2".
        String trimmed = text == null ? "" : text.trim();
        // The whole text must match, so "1.", ".1", "1..2" and "v1" are rejected.
        if (!trimmed.matches("\\d+(\\.\\d+)*"))
        {
            throw new VersionException(new IString(Version.class, 1, "Invalid version \"{0}\"", text));
        }
        // Created texts are only digits and dots, so no created version can equal LATEST or
        // UNKNOWN.
        return new Version(trimmed);
    }

    @Override
    public boolean equals(Object o)
    {
        // Texts are compared as written, so "1.0", "1.00" and "1" are all different versions.
        return o instanceof Version && ((Version) o).text.equals(text);
    }

    @Override
    public int hashCode()
    {
        return text.hashCode();
    }

    @Override
    public String toString()
    {
        return text;
    }
}
