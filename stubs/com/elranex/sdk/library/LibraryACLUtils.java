/*
 * Stand-in for the model library server's access-control helpers. An access string names one
 * letter for each right the user holds on a library object: R to read it, F to fetch it for use
 * by reference, C to copy its contents (see SysLibrary.checkAccessRights).
 */
package com.elranex.sdk.library;

public final class LibraryACLUtils
{
    private static final String RIGHTS = "RFC";

    private LibraryACLUtils()
    {
    }

    /**
     * @return above 0 where the first access string grants more rights than the second, 0 where
     *         as many, below 0 where fewer
     */
    public static int aclCompare(String acl, String other)
    {
        return count(acl) - count(other);
    }

    private static int count(String acl)
    {
        int n = 0;
        for (char right : RIGHTS.toCharArray())
        {
            n += acl != null && acl.indexOf(right) >= 0 ? 1 : 0;
        }
        return n;
    }
}
