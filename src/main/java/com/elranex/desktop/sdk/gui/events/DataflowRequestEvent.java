/*
 * Carries a request to create dataflows: the paths of the open, source and target components, plus
 * a type code. The constructor sends each value through a private setter, so no public method can
 * change the fields afterwards. The type setter turns any code it does not recognise into
 * TYPE_CREATE_DATAFLOWS.
 */
package com.elranex.desktop.sdk.gui.events;

import com.elranex.sdk.model.DtComponentPath;

/**
 * A placeholder for collecting information about a data flow request.
 */
public class DataflowRequestEvent
{
    /**
     * A constant field indicating the type of event that create dataflows between components.
     */
    public static final int TYPE_CREATE_DATAFLOWS   = 0;

    private DtComponentPath openComponentPath        = null;
    private DtComponentPath sourceComponentPath      = null;
    private DtComponentPath targetComponentPath      = null;
    /**
     * Holds TYPE_CREATE_DATAFLOWS in every instance, because setType maps every other code to it.
     */
    private int type = TYPE_CREATE_DATAFLOWS;


    /**
     * Paths are stored as given, with no null checks.
     */
    public DataflowRequestEvent(DtComponentPath openComponentPath, DtComponentPath sourceComponentPath,
                                DtComponentPath targetComponentPath, int type)
    {
        setOpenComponentPath(openComponentPath);
        setSourceComponentPath(sourceComponentPath);
        setTargetComponentPath(targetComponentPath);

        setType(type);
    }

    public DtComponentPath getOpenComponentPath()
    {
        return openComponentPath;
    }

    private void setOpenComponentPath(DtComponentPath componentPath)
    {
        openComponentPath = componentPath;
    }

    public DtComponentPath getSourceComponentPath()
    {
        return sourceComponentPath;
    }

    private void setSourceComponentPath(DtComponentPath componentPath)
    {
        sourceComponentPath = componentPath;
    }

    public DtComponentPath getTargetComponentPath()
    {
        return targetComponentPath;
    }

    private void setTargetComponentPath(DtComponentPath componentPath)
    {
        targetComponentPath = componentPath;
    }

    public int getType()
    {
        return type;
    }

    private void setType(int type)
    {
        // With only one type defined, a code such as 3 is stored as 0.
        if ((type == TYPE_CREATE_DATAFLOWS))
        {
            this.type = type;
        }
        else
        {
            this.type = TYPE_CREATE_DATAFLOWS;
        }
    }

}
