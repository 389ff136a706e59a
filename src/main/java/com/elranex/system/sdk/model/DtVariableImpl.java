/*
 * Base class for model variables: name, display name, description, mode, role, type, unit,
 * database flag and application data. Each public setter stores the new value and then reports it
 * through changed() with an undo closure. The package-private initAs and initUnit set fields
 * without any event. Names are checked against the parent: an aggregate's members, or a
 * component's properties for role 2 and its parameters otherwise. Subclasses supply retype, which
 * converts stored values for a new type. Data flows touching a variable are found by scanning its
 * component's flow list.
 */
package com.elranex.system.sdk.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtElementEvent;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableChangeEvent;
import com.elranex.sdk.vars.VariableChangeListener;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableUtil;

/**
 * The base of the model's variables: name, display name, description, mode, role, data type,
 * unit, save-to-database flag and application data. Names are unique among the parameters or
 * properties of a component and among the members of an aggregate.
 */
public abstract class DtVariableImpl extends DtModelElementImpl implements DtVariable
{
    private static final Class<?> CLASS = DtVariableImpl.class;

    private String name;
    private String displayName;
    private String description = "";
    private int mode;
    private int role;
    private String type;
    private String unit;
    private boolean saveToDB;
    private Map<String, String> appData = new LinkedHashMap<String, String>();
    private List<VariableChangeListener> variableListeners = new ArrayList<VariableChangeListener>();

    /**
     * @param mode 1 input, 2 output, 3 in/out, 4 local
     * @param role 1 parameter, 2 property, 4 control parameter
     * @param type the data type name
     */
    protected DtVariableImpl(String name, int mode, int role, String type) throws VariableException
    {
        // Null and empty names are rejected before any field is set.
        if (name == null || name.isEmpty())
        {
            throw new VariableException(new IString(CLASS, 1, "A variable needs a name"));
        }
        this.name = name;
        this.mode = mode;
        this.role = role;
        this.type = type;
    }

    /**
     * Sets the fields of a new variable without reporting a change.
     */
    void initAs(String newName, int newMode, int newRole, String newType)
    {
        name = newName;
        mode = newMode;
        role = newRole;
        type = newType;
    }

    void initUnit(String newUnit)
    {
        unit = newUnit;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public void setName(String newName) throws DtModelException
    {
        // The duplicate check is skipped when the name does not change. newName must not be null,
        // since equals is called on it.
        if (!newName.equals(name) && isNameTaken(newName))
        {
            throw DtComponentImpl.duplicate(newName);
        }
        final String old = name;
        name = newName;
        changed(DtElementEvent.ELEMENT_CHANGED, DtElementEvent.NAME, old, () -> name = old);
    }

    private boolean isNameTaken(String newName) throws DtModelException
    {
        DtModelElement parent = getParent();
        if (parent instanceof DtAggregateVariable)
        {
            return ((DtAggregateVariable) parent).hasMember(newName);
        }
        if (parent instanceof DtComponent)
        {
            DtComponent component = (DtComponent) parent;
            // Role 2 means property, so properties are checked against properties; any other role
            // is checked against parameters.
            return role == 2 ? component.hasProperty(newName) : component.hasParameter(newName);
        }
        // A variable with no parent, or with a parent of another kind, accepts any name.
        return false;
    }

    @Override
    public String getDisplayName()
    {
        // Falls back to the name while no display name is set; setting null brings the fallback
        // back.
        return displayName != null ? displayName : getName();
    }

    @Override
    public void setDisplayName(String newDisplayName)
    {
        final String old = displayName;
        displayName = newDisplayName;
        changed(DtElementEvent.ELEMENT_CHANGED, DtElementEvent.DISPLAY_NAME, old, () -> displayName = old);
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    @Override
    public void setDescription(String newDescription)
    {
        final String old = description;
        description = newDescription;
        changed(DtElementEvent.ELEMENT_CHANGED, DtElementEvent.DESCRIPTION, old, () -> description = old);
    }

    @Override
    public int getMode()
    {
        return mode;
    }

    @Override
    public void setMode(int newMode)
    {
        final int old = mode;
        mode = newMode;
        changed(DtElementEvent.ELEMENT_CHANGED, DtElementEvent.MODE, old, () -> mode = old);
    }

    @Override
    public int getRole()
    {
        return role;
    }

    void setRole(int newRole)
    {
        final int old = role;
        // Unlike the public setters, an unchanged role reports no event.
        if (old != newRole)
        {
            role = newRole;
            changed(DtElementEvent.ELEMENT_CHANGED, DtElementEvent.ROLE, old, () -> role = old);
        }
    }

    @Override
    public String getType()
    {
        return type;
    }

    @Override
    public void setType(String newType)
    {
        final String old = type;
        // The values are converted before the type field changes. The undo resets the type and
        // then runs the returned restorer, so both come back together.
        final Runnable restoreValues = retype(newType);
        type = newType;
        changed(DtElementEvent.ELEMENT_CHANGED, DtElementEvent.TYPE, old, () ->
        {
            type = old;
            restoreValues.run();
        });
    }

    /**
     * Converts the values to a new data type.
     *
     * @return restores the values as they were
     */
    protected abstract Runnable retype(String newType);

    @Override
    public String getUnitType()
    {
        return unit;
    }

    @Override
    public void setUnitType(String newUnit) throws DtModelException, VariableException
    {
        final String old = unit;
        unit = newUnit;
        // The change goes out with null details instead of the old unit.
        changed(DtElementEvent.ELEMENT_CHANGED, DtElementEvent.UNIT, null, () -> unit = old);
    }

    @Override
    public boolean isSaveToDB()
    {
        return saveToDB;
    }

    @Override
    public void setSaveToDB(boolean newSaveToDB)
    {
        final boolean old = saveToDB;
        saveToDB = newSaveToDB;
        changed(DtElementEvent.ELEMENT_CHANGED, DtElementEvent.SAVE_TO_DB, old, () -> saveToDB = old);
    }

    @Override
    public String getAppData(String application, String key)
    {
        // Application and key are joined with a newline into one map key, so ("app", "k") is
        // stored under "app\nk".
        return appData.get(application + '\n' + key);
    }

    @Override
    public void setAppData(String application, String key, String value)
    {
        final String mapKey = application + '\n' + key;
        // A null value removes the entry. Either way the previous value comes back, and the undo
        // uses it to remove the entry again or restore it.
        final String old = value == null ? appData.remove(mapKey) : appData.put(mapKey, value);
        changed(DtElementEvent.ELEMENT_CHANGED, DtElementEvent.APP_DATA, application, () ->
        {
            if (old == null)
            {
                appData.remove(mapKey);
            }
            else
            {
                appData.put(mapKey, old);
            }
        });
    }

    @Override
    public Variable getParentVariable()
    {
        return getParent() instanceof Variable ? (Variable) getParent() : null;
    }

    @Override
    public String getNameKey()
    {
        try
        {
            // The key is the variable's path in upper case. If the path cannot be built, the
            // upper-cased name alone is used.
            return VariableUtil.getVariablePathAsString(this).toUpperCase();
        }
        catch (VariableException e)
        {
            return getName().toUpperCase();
        }
    }

    /**
     * Orders variables by name, ignoring case first.
     */
    @Override
    public int compareTo(Variable other)
    {
        int result = String.CASE_INSENSITIVE_ORDER.compare(getName(), other.getName());
        // Ties are broken by case-sensitive order. "a" and "A" tie when case is ignored; then 'A'
        // (65) < 'a' (97) puts "A" first.
        return result != 0 ? result : getName().compareTo(other.getName());
    }

    @Override
    public void moveTo(DtModelElement target) throws DtModelException, VariableException
    {
        DtModelElement parent = getParent();
        // The variable is removed from its current parent first: by name from an aggregate, or
        // from the property or parameter list of a component.
        if (parent instanceof DtAggregateVariable)
        {
            ((DtAggregateVariable) parent).removeMember(name);
        }
        else if (parent instanceof DtComponent)
        {
            if (role == 2)
            {
                ((DtComponent) parent).removeProperty(this);
            }
            else
            {
                ((DtComponent) parent).removeParameter(this);
            }
        }
        // A target that is not an aggregate is cast to DtComponent. The variable is added as a
        // property or a parameter, following its role.
        if (target instanceof DtAggregateVariable)
        {
            ((DtAggregateVariable) target).addMember(this);
        }
        else if (role == 2)
        {
            ((DtComponent) target).addProperty(this);
        }
        else
        {
            ((DtComponent) target).addParameter(this);
        }
    }

    @Override
    public boolean isMapped()
    {
        DtComponent component = getParentComponent();
        if (component == null)
        {
            return false;
        }
        DtComponent parent = ((DtComponentImpl) component).getParentComponent();
        // Flows count both in the variable's own component and in that component's parent, whether
        // the variable is their source or their target.
        return !getFromDataFlowList(component).isEmpty() || !getToDataFlowList(component).isEmpty()
            || parent != null && (!getFromDataFlowList(parent).isEmpty() || !getToDataFlowList(parent).isEmpty());
    }

    @Override
    public List<DtDataFlow> getFromDataFlowList(DtComponent component)
    {
        return flows(component, true);
    }

    @Override
    public List<DtDataFlow> getToDataFlowList(DtComponent component)
    {
        return flows(component, false);
    }

    private List<DtDataFlow> flows(DtComponent component, boolean from)
    {
        List<DtDataFlow> list = new ArrayList<DtDataFlow>();
        for (DtDataFlow flow : ((DtComponentImpl) component).getDataFlowList())
        {
            DtDataFlowImpl impl = (DtDataFlowImpl) flow;
            // Compares identity with the variable each flow's reference resolves to, not equality.
            if ((from ? impl.getFrom() : impl.getTo()) == this)
            {
                list.add(flow);
            }
        }
        return list;
    }

    @Override
    public void addVariableChangeListener(VariableChangeListener listener)
    {
        if (!variableListeners.contains(listener))
        {
            variableListeners.add(listener);
        }
    }

    @Override
    public void removeVariableChangeListener(VariableChangeListener listener)
    {
        variableListeners.remove(listener);
    }

    /**
     * Reports a change of one of the variable's values.
     *
     * @param indexes the element's indexes, null for a scalar
     */
    void valueChanged(final Value value, int[] indexes, Runnable undo)
    {
        // The variable listeners run inside the same notification as the element listeners, after
        // them. A manager that holds events therefore delays both.
        changed(DtElementEvent.ELEMENT_CHANGED, DtElementEvent.VALUE, indexes, undo, () ->
        {
            VariableChangeEvent event = new VariableChangeEvent(this, value);
            for (VariableChangeListener listener : new ArrayList<VariableChangeListener>(variableListeners))
            {
                try
                {
                    listener.variableChanged(event);
                }
                catch (Exception e)
                {
                    SysLog.log(3, e, new IString(CLASS, 2, "A variable listener failed"));
                }
            }
        });
    }

    /**
     * @return a detached copy with a new id
     */
    @Override
    public DtVariableImpl clone()
    {
        DtVariableImpl copy = (DtVariableImpl) super.clone();
        // Application data is copied and the listener list starts empty, so the copy shares
        // neither with the source.
        copy.appData = new LinkedHashMap<String, String>(appData);
        copy.variableListeners = new ArrayList<VariableChangeListener>();
        return copy;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
