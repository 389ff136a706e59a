package com.elranex.desktop.sdk.gui.helpers;

import com.elranex.common.gui.ELabel;
import com.elranex.common.gui.RolloverButtonHandler;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.version.Version;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

import javax.swing.ImageIcon;

/**
 * Button class for use in the component palette on the desktop.
 */
public class PaletteButton extends ELabel {

    /** The Class of this object */
    private final static transient Class CLASS = PaletteButton.class;

    /**
     * Default constructor.
     */
    public PaletteButton() {
        // Passes null, so the button has no tooltip, icon or drag until a representation is set.
        this(null);
    }

    /**
     * Constructor: stores the library object representation and sets the
     * tooltip and the icon.
     * 
     * @param libraryObjectRep the <code>LibraryObjectRepresentation</code>
     *            associated with this button.
     */
    public PaletteButton(LibraryObjectRepresentation libraryObjectRep) {
        setLibraryObjectRepresentation(libraryObjectRep);
    }

    /**
     * Returns the <code>LibraryObjectRepresentation</code> for this button.
     * 
     * @return the <code>LibraryObjectRepresentation</code> for this button.
     */
    public LibraryObjectRepresentation getLibraryObjectRepresentation() {
        return libraryObjectRepresentation;
    }

    /**
     * Sets the <code>LibraryObjectRepresentation</code> for this button.
     * 
     * @param libraryObjectRep the library object representation to use for this
     *            palette button
     */
    public void setLibraryObjectRepresentation(LibraryObjectRepresentation libraryObjectRep) {
        this.libraryObjectRepresentation = libraryObjectRep;
        if (libraryObjectRep == null) {
            return;
        }

        // The representation's version, names, description and icon all feed the tooltip and the
        // drag cursor.
        Version ver = libraryObjectRep.getVersion();
        String verString = ver.toString();
        // Compares by identity, so only the shared LATEST constant gets the localized label; an
        // equal version built elsewhere shows its own string.
        if (ver == Version.LATEST) {
            verString = ResMgr.getMessage(CLASS, 38232, "LATEST"); //$NON-NLS-1$
        }
        StringBuffer tipBuff = new StringBuffer();
        tipBuff.append(ResMgr.getMessage(CLASS, 62869, 
            "Name: {0} \nVersion: {1} \nFull Name: {2} \nDescription: {3}", new Object[] //$NON-NLS-1$
            {libraryObjectRep.getDisplayName(),verString,libraryObjectRep.getName(),libraryObjectRep.getDescription()}));
        setToolTipText(tipBuff.toString());
        setIcon(libraryObjectRep.getIcon());

        // Each call registers another gesture recognizer on this label, so calling the setter
        // twice leaves two listeners starting drags.
        dragSource = DragSource.getDefaultDragSource();
        recognizer = dragSource.createDefaultDragGestureRecognizer(PaletteButton.this, 
                                                                   DnDConstants.ACTION_MOVE,
                                                                   new MyDragListener());
        // Must run after the field is assigned above, because init reads the icon through
        // getLibraryObjectRepresentation.
        myDragSourceListener.init();
    }

    private LibraryObjectRepresentation libraryObjectRepresentation = null;

    private RolloverButtonHandler mouseHandler = null;

    private DragSource dragSource = null;

    private DragGestureRecognizer recognizer = null;

    /**
     * Created at field initialization, before any constructor body, so it exists when the setter
     * calls init.
     */
    private MyDragSourceListener myDragSourceListener = new MyDragSourceListener();

    private class MyDragListener implements DragGestureListener {

        public void dragGestureRecognized(DragGestureEvent ev) {
            // Cursor manipulation is done in MyDragSourceListener.

            // first cursor image from the icon
            Image cursorImage = getLibraryObjectRepresentation().getIcon().getImage();
            // Now create the cursor for the specific toolkit
            Point cursorHotSpot = new Point(0, 0);
            // The cursor built here is discarded; the cursor shown during a drag comes from
            // MyDragSourceListener.
            Toolkit.getDefaultToolkit().createCustomCursor(cursorImage, cursorHotSpot, ""); //$NON-NLS-1$
            // use the icon image as the drag visual
            ev.getDragSource().startDrag(ev, 
                                         null,
                                         getLibraryObjectRepresentation().getIcon().getImage(), 
                                         new Point(0, 0), 
                                         getLibraryObjectRepresentation(), 
                                         myDragSourceListener);
        }
    }

    /**
     * Swaps in a cursor made from the button icon while the drag is over a target and puts the
     * earlier one back on exit.
     */
    private class MyDragSourceListener implements DragSourceListener {

        private Cursor cursor = null;

        private Cursor incomingCursor = null;

        private void init() {
            // first cursor image from the icon
            ImageIcon icon = getLibraryObjectRepresentation().getIcon();
            // Without an icon, cursor stays null and dragEnter sets a null cursor on the context.
            if (icon != null) {
                // create a cursor from the icon image

                Image cursorImage = icon.getImage();
                // Now create the cursor for the specific toolkit

                Point cursorHotSpot = new Point(0, 0);
                cursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImage, cursorHotSpot, ""); //$NON-NLS-1$
            }
        }

        /*
         * cache the incoming cursor, if it exists, and replace it with our custom cursor
         */
        public void dragEnter(DragSourceDragEvent dsde) {
            // Saved on every enter so dragExit can restore what the context showed before the
            // custom cursor.
            incomingCursor = dsde.getDragSourceContext().getCursor();
            // now call the setCursor on the DragSourceContext to have the
            // cursor you want displayed set correctly
            dsde.getDragSourceContext().setCursor(cursor);
        }

        public void dragOver(DragSourceDragEvent dsde) {
        }

        public void dropActionChanged(DragSourceDragEvent dsde) {
        }

        public void dragDropEnd(DragSourceDropEvent dsde) {
        }

        public void dragExit(DragSourceEvent dse) {
            // set the incoming cursor back if we cached earlier
            if (incomingCursor != null) {
                // Only restores after at least one dragEnter has cached a cursor.
                dse.getDragSourceContext().setCursor(incomingCursor);
            }
        }
    }

}
