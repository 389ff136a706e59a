package com.elranex.common.io;

import java.io.File;
import java.io.IOException;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.preferences.PreferencesMgr;

/**
 * File helpers: the directory the user last opened, unique files and the temporary directory.
 */
public final class IOUtil
{
    private static final Class<?> CLASS = IOUtil.class;

    private static final String PREF_VIEW = "fiper";

    private static final String PREF_LAST_OPEN_DIR = "lastOpenDir";

    private IOUtil()
    {
    }

    /**
     * @return the directory last set with {@link #setLastOpenDir}, or the user's home directory
     *         where none is set or it no longer exists
     */
    public static File getLastOpenDir()
    {
        String path = PreferencesMgr.get(PREF_VIEW, PREF_LAST_OPEN_DIR);
        // A remembered directory that has since been removed falls back to the home directory.
        if (path != null && new File(path).isDirectory())
        {
            return new File(path);
        }
        return new File(System.getProperty("user.home"));
    }

    /**
     * Remembers the directory the user last opened; for a file, its directory is remembered.
     */
    public static void setLastOpenDir(File file)
    {
        if (file == null)
        {
            return;
        }
        // A path that is not an existing directory counts as a file, and its parent is stored. The
        // absolute form gives a bare file name a parent too.
        File dir = file.isDirectory() ? file : file.getAbsoluteFile().getParentFile();
        // A root path has no parent; nothing is stored then.
        if (dir != null)
        {
            PreferencesMgr.put(PREF_VIEW, PREF_LAST_OPEN_DIR, dir.getPath());
        }
    }

    /**
     * Creates a new empty file in a directory: prefix + suffix, or prefix_1 + suffix, prefix_2 +
     * suffix and so on where that name is taken.
     *
     * @param dir          the directory
     * @param prefix       the start of the name
     * @param suffix       the end of the name, e.g. ".txt", or null for none
     * @param deleteOnExit whether the file is deleted when the program ends
     * @return the file created
     * @throws IOException if the file cannot be created
     */
    public static File createUniqueFile(File dir, String prefix, String suffix, boolean deleteOnExit)
        throws IOException
    {
        String end = suffix == null ? "" : suffix;
        File file = new File(dir, prefix + end);
        // createNewFile checks and creates in one step, so two callers cannot both get the same
        // name. With prefix "run" and suffix ".txt" the tries are run.txt, run_1.txt, run_2.txt
        // and so on; a directory that cannot be written to throws IOException.
        for (int i = 1; !file.createNewFile(); i++)
        {
            file = new File(dir, prefix + "_" + i + end);
        }
        if (deleteOnExit)
        {
            // The file is deleted only when the JVM ends normally.
            file.deleteOnExit();
        }
        return file;
    }

    /**
     * @return the local directory for temporary files
     * @throws IOException if it does not exist
     */
    public static File getLocalTempDirectory() throws IOException
    {
        File dir = new File(System.getProperty("java.io.tmpdir"));
        if (!dir.isDirectory())
        {
            throw new IOException(new IString(CLASS, 30518, "The temporary directory {0} does not exist.",
                dir.getPath()).getMessage());
        }
        return dir;
    }
}
