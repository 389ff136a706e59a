package com.elranex.common.gui.interfaces;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.gui.ExceptionHandler;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

/**
 * A drop target listener that accepts drags offering one of the data flavors its subclass supports
 * and hands each such drop to {@link #handleDrop}, which completes it.
 */
public abstract class DnDHandler implements DropTargetListener
{
    private static final Class<?> CLASS = DnDHandler.class;

    /** The owner of the error dialog of a failed drop; may be null. */
    private final Component component;

    protected DnDHandler(Component component)
    {
        this.component = component;
    }

    /**
     * Carries out an accepted drop and calls the event's dropComplete.
     */
    public abstract void handleDrop(Transferable transferable, DropTargetDropEvent event) throws Exception;

    /**
     * @return the data flavors a drop may offer, the preferred first
     */
    protected abstract DataFlavor[] getSupportedDataFlavors();

    public void dragEnter(DropTargetDragEvent e)
    {
        acceptOrReject(e);
    }

    public void dragOver(DropTargetDragEvent e)
    {
        acceptOrReject(e);
    }

    public void dropActionChanged(DropTargetDragEvent e)
    {
        acceptOrReject(e);
    }

    /**
     * Nothing to undo; the drag checks keep no state.
     */
    public void dragExit(DropTargetEvent e)
    {
    }

    public void drop(DropTargetDropEvent e)
    {
        // Checked again on drop; an unsupported drop is rejected without calling handleDrop.
        if (!isSupported(e.getCurrentDataFlavors()))
        {
            e.rejectDrop();
            return;
        }
        // Accepted with the user's action before handleDrop runs. On success handleDrop must call
        // dropComplete itself.
        e.acceptDrop(e.getDropAction());
        try
        {
            handleDrop(e.getTransferable(), e);
        }
        catch (Exception ex)
        {
            // A failed drop is completed as unsuccessful before the error is shown, with component
            // as the dialog owner.
            e.dropComplete(false);
            ExceptionHandler.showSystemError(component, ex, new IString(CLASS, 1, "The drop failed."));
        }
    }

    private void acceptOrReject(DropTargetDragEvent e)
    {
        if (isSupported(e.getCurrentDataFlavors()))
        {
            e.acceptDrag(e.getDropAction());
        }
        else
        {
            e.rejectDrag();
        }
    }

    private boolean isSupported(DataFlavor[] offered)
    {
        // Any one supported flavor among those offered is enough; order plays no part in this
        // yes-or-no answer.
        for (DataFlavor supported : getSupportedDataFlavors())
        {
            for (DataFlavor flavor : offered)
            {
                if (supported.equals(flavor))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
