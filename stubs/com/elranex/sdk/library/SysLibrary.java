/*
 * Stand-in for the model library server. Published models are kept as files in a folder:
 * the one the system property elranex.library.dir names, else .elranex/library in the user's home.
 * Version 1.2 of the model "Studies/Beam" is the file Studies/Beam/1.2.xml there, in the model
 * file format DtModelManager.createModel(InputStream) reads. The user may copy a model he may
 * write to, and only reference one he may only read.
 */
package com.elranex.sdk.library;

import com.elranex.common.i18n.IString;
import com.elranex.library.exception.LibraryException;
import com.elranex.library.exception.LibraryObjectNotFoundException;
import com.elranex.sdk.server.ConnectionProfile;
import com.elranex.sdk.server.ServerConnection;
import com.elranex.sdk.version.Version;
import com.elranex.sdk.version.VersionException;

import java.io.File;

public class SysLibrary extends ServerConnection
{
    private static final Class<?> CLASS = SysLibrary.class;

    /** The system property that names the library folder. */
    public static final String FOLDER_PROPERTY = "elranex.library.dir";

    private static final String SUFFIX = ".xml";

    private static SysLibrary library = new SysLibrary(null);

    private SysLibrary(ConnectionProfile profile)
    {
        super(profile);
    }

    /**
     * Connects by the profile.
     */
    public static void setLibrary(ConnectionProfile profile) throws LibraryException
    {
        library = new SysLibrary(profile);
    }

    public static SysLibrary getLibrary()
    {
        return library;
    }

    /**
     * @return the folder the published models are kept in
     */
    public File getFolder()
    {
        String folder = System.getProperty(FOLDER_PROPERTY);
        return folder != null ? new File(folder) : new File(System.getProperty("user.home"), ".elranex/library");
    }

    /**
     * @param name     the model's folder path and name
     * @param version  the version, or Version.LATEST for the highest one published
     * @param contents whether the model file is read now; otherwise it is read on first use
     * @return the record of the published model
     * @throws LibraryObjectNotFoundException where the model is not published in that version
     */
    public LibraryRecord fetch(String name, Version version, boolean contents) throws LibraryException
    {
        File dir = new File(getFolder(), name);
        Version found = version == Version.LATEST ? latest(dir) : version;
        File file = found == null ? null : new File(dir, found + SUFFIX);
        if (file == null || !file.isFile())
        {
            throw new LibraryObjectNotFoundException(new IString(CLASS, 1, "{0} version {1} is not published",
                name, version));
        }
        LibraryRecord record = new LibraryRecord(name, found, file);
        if (contents)
        {
            record.getBytes();
        }
        return record;
    }

    /**
     * @return the user's rights on the published model (see LibraryACLUtils): "RFC" where he may
     *         write its file, "RF" where he may only read it
     */
    public String checkAccessRights(String name, Version version) throws LibraryException
    {
        return fetch(name, version, false).getFile().canWrite() ? "RFC" : "RF";
    }

    private static Version latest(File dir)
    {
        Version best = null;
        String[] files = dir.list();
        for (int i = 0; files != null && i < files.length; i++)
        {
            try
            {
                if (files[i].endsWith(SUFFIX))
                {
                    Version v = Version.create(files[i].substring(0, files[i].length() - SUFFIX.length()));
                    best = best == null || compare(v, best) > 0 ? v : best;
                }
            }
            catch (VersionException e)
            {
                // not a published version
            }
        }
        return best;
    }

    private static int compare(Version a, Version b)
    {
        String[] x = a.toString().split("\\.");
        String[] y = b.toString().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++)
        {
            long d = (i < x.length ? Long.parseLong(x[i]) : 0) - (i < y.length ? Long.parseLong(y[i]) : 0);
            if (d != 0)
            {
                return d > 0 ? 1 : -1;
            }
        }
        return 0;
    }
}
