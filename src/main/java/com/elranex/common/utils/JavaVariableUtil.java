package com.elranex.common.utils;

import javax.lang.model.SourceVersion;

/**
 * Helpers for names that must be legal Java identifiers.
 */
public final class JavaVariableUtil
{
    private JavaVariableUtil()
    {
    }

    /**
     * Turns a name into a legal Java identifier: each character that may not stand in an
     * identifier becomes an underscore, a name that starts with a digit gets a leading underscore,
     * and a keyword gets a trailing one. "1st file-name" becomes "_1st_file_name".
     *
     * @param name the name
     * @return the Java name
     */
    public static String asJavaName(String name)
    {
        StringBuilder sb = new StringBuilder(name.length() + 1);
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            sb.append(Character.isJavaIdentifierPart(c) ? c : '_');
        }
        // An empty name, or one whose first character cannot start an identifier, gets a leading
        // underscore.
        if (sb.length() == 0 || !Character.isJavaIdentifierStart(sb.charAt(0)))
        {
            sb.insert(0, '_');
        }
        // isKeyword also counts the literals true, false and null, so "null" becomes "null_".
        if (SourceVersion.isKeyword(sb))
        {
            sb.append('_');
        }
        return sb.toString();
    }
}
