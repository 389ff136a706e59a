package com.elranex.desktop.sdk.gui.helpers;

/**
 * Operations a palette owner performs when buttons are added, removed or moved between panels; the
 * boolean results report whether each change was made.
 */
public interface PaletteChangeRequestHandler {
    /**
     * Add a button to a PalettePanel.
     * @param panel
     * @param button
     * @param index
     */
    boolean addButton(PalettePanel panel, PaletteButton button, int index);

    /**
     * Remove a button from a palette panel.
     * @param panel
     * @param button
     */
    boolean removeButton(PalettePanel panel, PaletteButton button);

    /**
     * Move a button from one panel to another.
     * @param oldPanel
     * @param newPanel
     * @param button
     * @param index
     */
    boolean moveButton(PalettePanel oldPanel, PalettePanel newPanel, PaletteButton button, int index);

    /**
     * This method creates a PaletteButton from the given library object
     * representation.
     * 
     * @param rep the library object representation
     * @return the palette button created from the given library object
     *         representation
     */
    PaletteButton createPaletteButton(LibraryObjectRepresentation rep);

    /**
     * Returns the palette button associated with the given library object
     * representation.
     * 
     * @param rep the library object representation
     * @return the palette button associated with the given library object
     *         representation.
     */
    PaletteButton getPaletteButton(LibraryObjectRepresentation rep);

    /**
     * Returns the palette panel containing the given palette button.
     * 
     * @param button the given palette button
     * @return the palette panel containing the given palette button.
     */
    PalettePanel getPanelContainingButton(PaletteButton button);
}
