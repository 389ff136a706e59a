package com.elranex.sdk.vars;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;

import com.elranex.sdk.model.ScriptEvaluator;

/**
 * Helpers for the files and texts that parameters are substituted into.
 */
public final class FileUtil
{
    private FileUtil()
    {
    }

    /**
     * @param text a text that names parameters as {var NAME}
     * @return the names, each once, in the order they first appear
     */
    public static Collection<String> getSubstitutedParameters(String text)
    {
        Set<String> names = new LinkedHashSet<String>();
        Matcher m = ScriptEvaluator.PARAM_PATTERN.matcher(text);
        while (m.find())
        {
            names.add(m.group(1));
        }
        return names;
    }
}
