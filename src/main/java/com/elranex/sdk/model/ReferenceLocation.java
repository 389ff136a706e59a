package com.elranex.sdk.model;

import com.elranex.sdk.library.LibraryRecord;
import com.elranex.sdk.version.Version;

/**
 * Where the model a reference component points to is found.
 */
public class ReferenceLocation
{
    /** The referenced model is in the model library. */
    public static final int LIBRARY = 2;

    /**
     * Stays null until setLibraryLocation is called.
     */
    private LibraryRecord record;

    /**
     * @return the kind of location; 2 is the model library
     */
    public int getType()
    {
        // Always the library: no other kind of location is kept here.
        return LIBRARY;
    }

    /**
     * Points the location at a published model.
     *
     * @param record  the library record of the model
     * @param version the version the reference asks for
     */
    public void setLibraryLocation(LibraryRecord record, Version version)
    {
        this.record = record;
    }

    /**
     * @return the library record of the referenced model, or null where none is set
     */
    public LibraryRecord getLibraryRecord()
    {
        return record;
    }
}
