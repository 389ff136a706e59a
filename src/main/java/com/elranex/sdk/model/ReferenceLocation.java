package com.elranex.sdk.model;

/**
 * Where the model a reference component points to is found.
 */
public class ReferenceLocation
{
    /** The referenced model is in the model library. */
    public static final int LIBRARY = 2;

    /**
     * @return the kind of location; 2 is the model library
     */
    public int getType()
    {
        return LIBRARY;
    }
}
