package com.elranex.sdk.model;

import java.util.ArrayList;
import java.util.List;

import com.elranex.sdk.model.exceptions.DtModelException;

/**
 * A named group of a component's parameters. Each parameter is in one group; those in no other
 * group are in the component's default group.
 */
public class ParameterGroup
{
    private final DtComponent component;
    /**
     * The default group keeps no members; it holds every parameter no other group has.
     */
    private final boolean isDefault;
    private String name;
    private final String description;
    private final List<DtVariable> members = new ArrayList<DtVariable>();

    /**
     * Use {@link DtModelManager#createParameterGroup} to add a group to a component.
     *
     * @param isDefault whether this is the component's default group
     */
    public ParameterGroup(DtComponent component, String name, String description, boolean isDefault)
    {
        this.component = component;
        this.name = name;
        this.description = description;
        this.isDefault = isDefault;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name) throws DtModelException
    {
        final String old = this.name;
        this.name = name;
        changed(() -> this.name = old);
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * @return the parameters of the group, in the component's order
     */
    public List<DtVariable> getParameterList()
    {
        List<DtVariable> list = new ArrayList<DtVariable>();
        try
        {
            List<ParameterGroup> groups = component.getParameterGroupList();
            for (DtVariable parameter : component.getParameterList())
            {
                // Parameters come in the component's order, not the order they joined the group.
                if (isDefault ? !grouped(groups, parameter) : members.contains(parameter))
                {
                    list.add(parameter);
                }
            }
        }
        catch (DtModelException e)
        {
            // a component that cannot list its parameters has none in the group
        }
        return list;
    }

    /**
     * @return whether one of the groups holds the parameter; the default group holds none itself
     */
    private static boolean grouped(List<ParameterGroup> groups, DtVariable parameter)
    {
        for (ParameterGroup group : groups)
        {
            if (group.members.contains(parameter))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves a parameter of the component into this group.
     */
    public void addParameter(DtVariable parameter) throws DtModelException
    {
        final List<ParameterGroup> groups = component.getParameterGroupList();
        for (ParameterGroup group : groups)
        {
            // Removing from every group first keeps each parameter in one group; each removal
            // records its own undo.
            group.removeParameter(parameter);
        }
        // Adding to the default group only takes the parameter out of the others.
        if (!isDefault)
        {
            members.add(parameter);
            changed(() -> members.remove(parameter));
        }
    }

    /**
     * Takes a parameter out of the group, back into the default group.
     */
    public void removeParameter(DtVariable parameter) throws DtModelException
    {
        // The index is kept so the undo puts the parameter back where it was.
        final int index = members.indexOf(parameter);
        if (index >= 0)
        {
            members.remove(index);
            changed(() -> members.add(index, parameter));
        }
    }

    private void changed(Runnable undo) throws DtModelException
    {
        DtModelManager manager = component.getModelManager();
        // Outside a model manager the change applies but is neither announced nor undoable.
        if (manager != null)
        {
            // Passes no notify action, unlike ModelProperties.
            manager.record(new DtModelEvent(manager, component, DtElementEvent.ELEMENT_CHANGED, DtElementEvent.GROUPS,
                this), null, undo);
        }
    }
}
