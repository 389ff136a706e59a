package com.elranex.common;

/**
 * General utilities of the product.
 */
public final class Util
{
    /**
     * The name of the user running the program.
     */
    public static String userId = System.getProperty("user.name");

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private Util()
    {
    }

    /**
     * Tells whether a name may be used as one term of a variable path: it starts with a letter or
     * an underscore, and holds only letters, digits and underscores.
     *
     * @param name the proposed name
     * @return true if the name is legal
     */
    public static boolean isAllowedNameTerm(String name)
    {
        // The empty check must come before charAt(0), which would throw on "". A leading digit is
        // the only position rule; everything else is checked in the loop.
        if (name == null || name.isEmpty() || Character.isDigit(name.charAt(0)))
        {
            return false;
        }
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            // Any char for which Character.isLetterOrDigit is true passes, not only ASCII, so
            // "größe_2" is legal and "a-b" is not.
            if (c != '_' && !Character.isLetterOrDigit(c))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * @return whether this is the special edition that hides publishing and navigation; this
     *         edition is not one of them
     */
    public static boolean isISIGHTforAbaqus()
    {
        // Always false, so any code that branches on it keeps publishing and navigation.
        return false;
    }
}
