package com.elranex.sdk.runtime;

/**
 * Associates String keys with objects, so that one script can hand data to scripts that run
 * after it.
 */
public interface BlackBoard
{
    /**
     * @return whether an object is associated with the key
     */
    boolean hasEntry(String key);

    /**
     * @return the object associated with the key
     * @throws RtException if no object is associated with the key
     */
    Object getEntry(String key) throws RtException;

    /**
     * Associates an object with the key.
     *
     * @throws RtException if an object is already associated with the key
     */
    void addEntry(String key, Object value) throws RtException;
}
