package com.elranex.sdk.vars;

import java.io.File;

/**
 * Helpers for the paths of file variables.
 */
public final class FileUtil
{
    private FileUtil()
    {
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
            String dir = modelDir.getAbsoluteFile().toPath().normalize().toString();
            String file = new File(path).getAbsoluteFile().toPath().normalize().toString();
            if (file.startsWith(dir + File.separator))
            {
                result = file.substring(dir.length() + 1);
            }
        }
        return portable ? result.replace(File.separatorChar, '/') : result;
    }
}
