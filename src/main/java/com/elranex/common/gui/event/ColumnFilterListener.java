package com.elranex.common.gui.event;

/**
 * Told when the columns a table displays change.
 */
public interface ColumnFilterListener
{
    /**
     * The event carries the hidden columns in the table's own text form.
     */
    void columnListChanged(ColumnFilterEvent event);
}
