package com.elranex.sdk.vars;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;

import com.elranex.sdk.model.ScriptEvaluator;

/**
 * Helpers for the paths of file variables and for the texts that parameters are substituted into.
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
        // A LinkedHashSet drops repeats and keeps first-seen order: "{var A}{var B}{var A}" gives
        // [A, B].
        Set<String> names = new LinkedHashSet<String>();
        Matcher m = ScriptEvaluator.PARAM_PATTERN.matcher(text);
        while (m.find())
        {
            names.add(m.group(1));
        }
        return names;
    }

    /**
     * @param path     a file's path
     * @param relative whether a path inside the model's directory is made relative to it
     * @param portable whether the path is written with '/' separators
     * @param modelDir the model's directory, or null where the model has none
     * @return the path as the model keeps it
     */
    public static String setPathToModelDir(String path, boolean relative, boolean portable, File modelDir)
    {
        String result = path;
        if (relative && modelDir != null)
        {
            // Normalizing resolves "." and ".." so that both sides compare in the same form.
            String dir = modelDir.getAbsoluteFile().toPath().normalize().toString();
            String file = new File(path).getAbsoluteFile().toPath().normalize().toString();
            // The separator is appended so that /m does not count as containing /mx/f.
            if (file.startsWith(dir + File.separator))
            {
                // Dir /m and path /m/in/x.txt give in/x.txt. A path equal to the directory itself
                // stays absolute.
                result = file.substring(dir.length() + 1);
            }
        }
        // Where the path lies outside the directory, the original text is kept, not the normalized
        // one. On systems that already use '/', the portable form makes no change.
        return portable ? result.replace(File.separatorChar, '/') : result;
    }
}
