/*
 * Records one palette entry that failed to load: the library object it referred to, the palette
 * tab it sat on, and whether the user chose to remove it. The full and short names are copied from
 * the representation when it is set. They therefore keep their earlier values if a null
 * representation is set later.
 */
package com.elranex.desktop.sdk.gui.helpers;

public class CompPaletteLoadErrorObject {

    private String fullName = null;
    
    private String shortName = null;

    private String tabName = null;

    private boolean removed = false;

    private LibraryObjectRepresentation libRep = null;
    
    public CompPaletteLoadErrorObject(LibraryObjectRepresentation rep, String tabName) {
        setLibraryObjectRepresentation(rep);
        setTabName(tabName);
        setRemoved(false);
    }
    
    public void setFullName(String newName) {
        fullName = newName;
    }
    
    public void setShortName(String newName) {
        shortName = newName;
    }
    
    public void setTabName(String newName) {
        tabName = newName;
    }
    
    public void setRemoved(boolean newVal) {
        removed = newVal;
    }
    
    public String getFullName() {
        return fullName;
    }
    
    public String getShortName() {
        return shortName;
    }
    
    public String getTabName() {
        return tabName;
    }
    
    public boolean isRemoved() {
        return removed;
    }

    public String toString() {
        return shortName + " (" + fullName + ") tab = " + tabName + "  remove = " + removed;
    }
    
    public LibraryObjectRepresentation getLibraryObjectRepresentation() {
        return libRep;
    }
    
    public void setLibraryObjectRepresentation(LibraryObjectRepresentation rep) {
        libRep = rep;
        // A null representation is stored, but the names copied before are left as they were.
        if (rep == null) {
            return;
        }
        setFullName(rep.getName());
        String displayName = rep.getDisplayName();
        // Without a display name the short name falls back to the full name, so a representation
        // named alpha with no display name gives alpha for both.
        if (displayName == null) {
            displayName = fullName;
        }
        setShortName(displayName);
    }
}
