package com.elranex.common.gui.beans;

/**
 * The settings of a {@link FileParameterWizard}: the mode it proposes for the new file parameter
 * and whether it asks for the mode at all.
 */
public class FileParameterWizardDataModel
{
    /**
     * By default the wizard proposes input (1) and asks for the mode.
     */
    private int defaultMode = 1;
    private boolean skipMode;

    public int getDefaultMode()
    {
        return defaultMode;
    }

    /**
     * @param defaultMode 1 input or 2 output
     */
    public void setDefaultMode(int defaultMode)
    {
        this.defaultMode = defaultMode;
    }

    public boolean isSkipMode()
    {
        return skipMode;
    }

    /**
     * @param skipMode whether the wizard takes the default mode without asking
     */
    public void setSkipMode(boolean skipMode)
    {
        this.skipMode = skipMode;
    }
}
