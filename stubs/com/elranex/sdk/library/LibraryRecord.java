/*
 * Stand-in for a record of the model library server: one published version of a model, whose
 * contents are the model file SysLibrary keeps for it.
 */
package com.elranex.sdk.library;

import com.elranex.common.i18n.IString;
import com.elranex.library.exception.LibraryException;
import com.elranex.sdk.version.Version;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class LibraryRecord
{
    private final String name;
    private final Version version;
    private final File file;
    private byte[] contents;

    LibraryRecord(String name, Version version, File file)
    {
        this.name = name;
        this.version = version;
        this.file = file;
    }

    /**
     * @return the object's name with its folder path, e.g. "Studies/Beam"
     */
    public String getFolderPathAndObjectName()
    {
        return name;
    }

    public Version getVersion()
    {
        return version;
    }

    /**
     * @return the model file
     */
    File getFile()
    {
        return file;
    }

    /**
     * @return the model file's contents, read once
     */
    public synchronized byte[] getBytes() throws LibraryException
    {
        if (contents == null)
        {
            try
            {
                contents = Files.readAllBytes(file.toPath());
            }
            catch (IOException e)
            {
                throw new LibraryException(e, new IString(LibraryRecord.class, 1, "{0} version {1} could not be read",
                    name, version));
            }
        }
        return contents;
    }

    public InputStream getInputStream() throws LibraryException
    {
        return new ByteArrayInputStream(getBytes());
    }
}
