package com.elranex.common.gui.command;

import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;

import javax.swing.JOptionPane;

/**
 * The command that takes a component out of its parent, with the parent's flows that lead to it.
 * A removal the user asks for is confirmed first; a temporary one, where the caller puts the
 * component back at once (a move), is not.
 */
public class RemoveComponent
{
    private static final Class<?> CLASS = RemoveComponent.class;

    private DtComponent component;
    private DtComponent parent;
    private boolean temporary;

    /**
     * @return a new command
     */
    public static RemoveComponent getInstance()
    {
        // The parent and the component must both be set before execute.
        return new RemoveComponent();
    }

    public void setComponent(DtComponent component)
    {
        this.component = component;
    }

    public void setParentComponent(DtComponent parent)
    {
        this.parent = parent;
    }

    public void setTemporary(boolean temporary)
    {
        this.temporary = temporary;
    }

    /**
     * Removes the component where the parent holds it; a parent without it is left as it is.
     */
    public void execute() throws DtModelException
    {
        // A component the parent does not hold is skipped before any dialog, so the user is never
        // asked about it.
        if (!parent.getComponentList().contains(component))
        {
            return;
        }
        // A temporary removal skips the dialog. Any answer other than Yes, including closing the
        // dialog, keeps the component.
        if (temporary || JOptionPane.showConfirmDialog(null,
            ResMgr.getMessage(CLASS, 1, "Remove {0} from {1}?", component.getName(), parent.getName()),
            ResMgr.getMessage(CLASS, 2, "Remove Component"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
        {
            parent.removeComponent(component);
        }
    }
}
