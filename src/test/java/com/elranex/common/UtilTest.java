/*
 * Checks Util.isAllowedNameTerm on names that must pass and names that must fail.
 */
package com.elranex.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rule for legal variable names, which the variable beans apply to names the user types.
 */
public class UtilTest
{
    @Test
    public void acceptsLettersDigitsAndUnderscores()
    {
        assertTrue(Util.isAllowedNameTerm("x"));
        assertTrue(Util.isAllowedNameTerm("_tmp2"));
        // A letter outside ASCII is accepted, so the rule is not limited to ASCII letters.
        assertTrue(Util.isAllowedNameTerm("Länge_1"));
    }

    @Test
    public void rejectsEmptyLeadingDigitAndPathCharacters()
    {
        // Null gives false rather than an exception.
        assertFalse(Util.isAllowedNameTerm(null));
        assertFalse(Util.isAllowedNameTerm(""));
        assertFalse(Util.isAllowedNameTerm("2x"));
        // A dot, brackets and a space are each refused.
        assertFalse(Util.isAllowedNameTerm("a.b"));
        assertFalse(Util.isAllowedNameTerm("a[1]"));
        assertFalse(Util.isAllowedNameTerm("my var"));
    }
}
