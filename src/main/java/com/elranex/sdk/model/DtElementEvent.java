package com.elranex.sdk.model;

/**
 * A change of one model element. The event type tells whether something was added to the
 * element, removed from it or changed in it; for a change, the change type tells what changed.
 */
public class DtElementEvent
{
    /** Event type: an element was added to this one; the details are the added element. */
    public static final int ELEMENT_ADDED = 1;
    /** Event type: an element was removed from this one; the details are the removed element. */
    public static final int ELEMENT_REMOVED = 2;
    /** Event type: the element changed; the change type tells what. */
    public static final int ELEMENT_CHANGED = 3;

    /**
     * Change types run from 2 to 20, skipping 16, and share values with the event types; read
     * getChangeType() only for ELEMENT_CHANGED.
     */
    public static final int NAME = 2;
    /** The value; for an array the details are the element's indexes. */
    public static final int VALUE = 3;
    public static final int MODE = 4;
    public static final int ROLE = 5;
    public static final int TYPE = 6;
    public static final int DESCRIPTION = 7;
    public static final int UNIT = 8;
    public static final int ARRAY_RESIZED = 9;
    public static final int LIMIT = 10;
    public static final int DISPLAY_NAME = 11;
    public static final int SAVE_TO_DB = 12;
    public static final int APP_DATA = 13;
    /** The details are the view name. */
    public static final int VIEW_DATA = 14;
    public static final int LABEL = 15;
    public static final int CONDITION = 17;
    public static final int ACTIVE_APPROXIMATION = 18;
    public static final int SUPPRESSED = 19;
    public static final int GROUPS = 20;

    private final DtModelElement element;
    private final int eventType;
    /**
     * Has a meaning only when eventType is ELEMENT_CHANGED.
     */
    private final int changeType;
    /**
     * What it holds depends on the event: the added or removed element, an array element's
     * indexes, or a view name.
     */
    private final Object details;

    /**
     * The codes are not checked against the constants above.
     */
    public DtElementEvent(DtModelElement element, int eventType, int changeType, Object details)
    {
        this.element = element;
        this.eventType = eventType;
        this.changeType = changeType;
        this.details = details;
    }

    public DtModelElement getModelElement()
    {
        return element;
    }

    public int getEventType()
    {
        return eventType;
    }

    public int getChangeType()
    {
        return changeType;
    }

    public Object getChangeDetails()
    {
        return details;
    }
}
