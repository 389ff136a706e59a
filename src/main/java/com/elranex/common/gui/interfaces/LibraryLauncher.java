package com.elranex.common.gui.interfaces;

/**
 * Opens the host's model library, from which the user adds models and components to the palette.
 */
public interface LibraryLauncher
{
    /**
     * Shows the dialog; the caller gets nothing back from it.
     */
    void showLibraryDialog();
}
