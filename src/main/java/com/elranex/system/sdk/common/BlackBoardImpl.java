/*
 * Stores values under string keys in a hash map, where each key can be added only once and then
 * read. getEntry throws for a key that was never added, and addEntry throws rather than overwrite.
 * Both check with containsKey, so a key added with a null value still counts as present.
 */
package com.elranex.system.sdk.common;

import java.util.HashMap;
import java.util.Map;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.runtime.BlackBoard;
import com.elranex.sdk.runtime.RtException;

/**
 * A {@link BlackBoard} kept in a map.
 */
public class BlackBoardImpl implements BlackBoard
{
    private static final Class<?> CLASS = BlackBoardImpl.class;

    private final Map<String, Object> entries = new HashMap<String, Object>();

    @Override
    public boolean hasEntry(String key)
    {
        return entries.containsKey(key);
    }

    @Override
    public Object getEntry(String key) throws RtException
    {
        // The key is checked with containsKey rather than by testing get for null, so a null value
        // stored under the key is returned, not reported as missing.
        if (!entries.containsKey(key))
        {
            throw new RtException(new IString(CLASS, 1, "The blackboard has no entry \"{0}\"", key));
        }
        return entries.get(key);
    }

    @Override
    public void addEntry(String key, Object value) throws RtException
    {
        if (entries.containsKey(key))
        {
            throw new RtException(new IString(CLASS, 2, "The blackboard already has an entry \"{0}\"", key));
        }
        entries.put(key, value);
    }
}
