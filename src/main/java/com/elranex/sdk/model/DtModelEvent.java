package com.elranex.sdk.model;

/**
 * A change of a model, sent to the model manager's listeners. Event and change types are those
 * of {@link DtElementEvent}.
 */
public class DtModelEvent extends DtElementEvent
{
    private final DtModelManager manager;

    public DtModelEvent(DtModelManager manager, DtModelElement element, int eventType, int changeType, Object details)
    {
        super(element, eventType, changeType, details);
        this.manager = manager;
    }

    /**
     * The manager of the changed model, whose listeners receive this event.
     */
    public DtModelManager getModelMgr()
    {
        return manager;
    }
}
