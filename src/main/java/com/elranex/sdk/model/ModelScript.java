package com.elranex.sdk.model;

import com.elranex.sdk.model.exceptions.DtModelException;

/**
 * The customization script of a model, run before a job starts when it is enabled.
 */
public class ModelScript extends Script
{
    /**
     * Final with no setter here, so enabling or disabling takes a new ModelScript.
     */
    private final boolean enabled;

    public ModelScript(Language language, String text, boolean enabled) throws DtModelException
    {
        super(language, text);
        this.enabled = enabled;
    }

    public boolean isEnabled()
    {
        return enabled;
    }
}
