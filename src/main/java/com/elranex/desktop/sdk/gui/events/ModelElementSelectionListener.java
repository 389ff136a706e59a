package com.elranex.desktop.sdk.gui.events;

/**
 * Listeners of model element selection object should implement this interface to receive notification of the objects.
 */
public interface ModelElementSelectionListener
{
    /**
     * This method will be called whenever a new collection of elements has been selected.
     */
    public void modelElementsSelected(ModelElementSelectionEvent ev);
}
