/*
 * Models one component of a model held in memory. It owns lists of child components, parameters,
 * properties, control and data flows, parameter groups, approximations and plug-ins. Most edits
 * change the lists through the inherited attach and detach helpers, or change a field and then
 * pass changed or contentChanged a lambda that restores the old state. The parameter group list
 * always starts with a default group that cannot be removed. The active approximation and the
 * active subflow approximation share a two-slot array. A component that refers to a library model
 * reads that model's root lazily and caches it until the reference location is set again.
 */
package com.elranex.system.sdk.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.elranex.common.i18n.IString;
import com.elranex.library.exception.LibraryException;
import com.elranex.sdk.component.ComponentAPI;
import com.elranex.sdk.component.ComponentHandler;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtControlFlow;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtElementEvent;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtPlugin;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.ModelInterface;
import com.elranex.sdk.model.ParameterGroup;
import com.elranex.sdk.model.ReferenceLocation;
import com.elranex.sdk.model.exceptions.DtDuplicateNameException;
import com.elranex.sdk.model.exceptions.DtElementNotFoundException;
import com.elranex.sdk.model.exceptions.DtIllegalArgumentException;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.model.exceptions.DtModelNotFoundException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.DefaultVariableCollection;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.version.Version;

/**
 * A component of an in-memory model. Components built here stand in for no other component; one
 * may refer to a model of the library.
 */
public class DtComponentImpl extends DtModelElementImpl implements DtComponent
{
    private static final Class<?> CLASS = DtComponentImpl.class;

    /**
     * Set once in the constructor, and read by isInstanceOf, so the process check in the
     * constructor depends on it.
     */
    private final MetaModel metaModel;
    private String name;
    /**
     * Non-null only while this component is the root of a model manager. A root component cannot
     * be added as a child or made the root of a second model.
     */
    private DtModelManager rootOf;
    private Version loadVersion;
    private final List<DtComponent> components = new ArrayList<DtComponent>();
    private final List<DtVariable> parameters = new ArrayList<DtVariable>();
    private final List<DtVariable> properties = new ArrayList<DtVariable>();
    private final List<DtControlFlow> controlFlows = new ArrayList<DtControlFlow>();
    private final List<DtDataFlow> dataFlows = new ArrayList<DtDataFlow>();
    private final List<ParameterGroup> groups = new ArrayList<ParameterGroup>();
    private final List<DtApproximation> approximations = new ArrayList<DtApproximation>();
    private final List<DtApproximation> subflowApproximations = new ArrayList<DtApproximation>();
    /**
     * Slot 0 holds the active approximation and slot 1 the active subflow approximation. setActive
     * is the only method that writes them.
     */
    private final DtApproximation[] active = new DtApproximation[2];
    /**
     * Keyed by plug-in type. LinkedHashMap keeps the order in which plug-ins were added, which is
     * the order findElement searches them.
     */
    private final Map<String, DtPlugin> plugins = new LinkedHashMap<String, DtPlugin>();
    private ReferenceLocation referenceLocation;
    /**
     * Cache for getReferenceRoot. setReferenceLocation clears it.
     */
    private DtComponent referenceRoot;

    public DtComponentImpl(MetaModel metaModel, String name)
    {
        this.metaModel = metaModel;
        this.name = name;
        // The default group must be added first, because getDefaultParameterGroup reads position 0
        // and removeParameterGroup refuses to remove position 0.
        groups.add(new ParameterGroup(this, ResMgr.getMessage(CLASS, 1, "Default"), "", true));
        // This runs after metaModel is assigned, because the process check asks the metamodel
        // about the type.
        if (isProcessComponent())
        {
            addProcessProperties();
        }
    }

    /**
     * Gives a process component the properties of its type: the parameter history mappings of its
     * subflow (ArrayMappings, n x 3 strings, 1 x 1 while there are none; see
     * SubflowParmHistoryMapping) and whether they keep feasible or improved designs only.
     */
    private void addProcessProperties()
    {
        try
        {
            // addProperty sets role 2 on each variable itself, so the role passed to these
            // constructors is replaced in any case.
            addProperty(new ArrayVariableImpl("ArrayMappings", 1, 2, "com.elranex.datatype.String", new int[] { 1, 1 }));
            addProperty(new ScalarVariableImpl("ArrayMappings_FeasibleOnly", 1, 2, "com.elranex.datatype.Bool", null, null));
            addProperty(new ScalarVariableImpl("ArrayMappings_ImprovedOnly", 1, 2, "com.elranex.datatype.Bool", null, null));
        }
        catch (DtModelException | VariableException e)
        {
            // a new component has no properties yet, and the types are known
            throw new IllegalStateException(e);
        }
    }

    // ----- identity

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public void setName(String newName) throws DtModelException
    {
        DtComponent parent = getParentComponent();
        // Only siblings under the same parent are checked. Renaming to the current name passes,
        // and a component without a parent can take any name. Example: with siblings "A" and "B",
        // renaming "B" to "A" throws, while renaming "B" to "B" does not.
        if (parent != null && parent.hasComponent(newName) && !newName.equals(name))
        {
            throw duplicate(newName);
        }
        final String old = name;
        name = newName;
        // The old name goes with the event, and the lambda sets it back.
        changed(DtElementEvent.ELEMENT_CHANGED, DtElementEvent.NAME, old, () -> name = old);
    }

    @Override
    public MetaModel getMetaModel()
    {
        return metaModel;
    }

    @Override
    public boolean isInstanceOf(String typeName)
    {
        return metaModel.isOfType(typeName);
    }

    @Override
    public boolean isProcessComponent()
    {
        return isInstanceOf("com.elranex.system.component.Process");
    }

    DtModelManager getRootManager()
    {
        return rootOf;
    }

    /**
     * Model-internal: makes this component the root of a model, or (null) of none.
     */
    public void setRootOf(DtModelManager manager) throws DtModelException
    {
        // Clearing with null always succeeds. A manager is refused when the component already has
        // a parent or is already the root of a model.
        if (manager != null && (getParent() != null || rootOf != null))
        {
            throw taken(this);
        }
        rootOf = manager;
    }

    @Override
    public List<DtComponentPath> getPathList()
    {
        List<DtComponent> path = new ArrayList<DtComponent>();
        // Walks up the parents and inserts each one at the front, so the path runs from the
        // topmost component down to this one. Example: root R with child C gives [R, C] for C. The
        // list always holds exactly one path.
        for (DtComponent c = this; c != null; c = ((DtComponentImpl) c).getParentComponent())
        {
            path.add(0, c);
        }
        List<DtComponentPath> list = new ArrayList<DtComponentPath>();
        list.add(new DtComponentPath(path.toArray(new DtComponent[0])));
        return list;
    }

    // ----- children

    @Override
    public List<DtComponent> getComponentList()
    {
        return new ArrayList<DtComponent>(components);
    }

    @Override
    public Iterator<DtComponent> getComponentIterator()
    {
        return getComponentList().iterator();
    }

    @Override
    public boolean hasComponent(String childName)
    {
        return find(components, childName) != null;
    }

    @Override
    public void addComponent(DtComponent component) throws DtModelException
    {
        // The cast requires every child to be a DtComponentImpl. A component that is the root of a
        // model cannot be added as a child.
        if (((DtComponentImpl) component).rootOf != null)
        {
            throw taken(component);
        }
        attach(components, component, component.getName());
    }

    @Override
    public void removeComponent(DtComponent component) throws DtModelException
    {
        // The membership check comes first, so nothing is changed for a component that is not a
        // child.
        if (!components.contains(component))
        {
            throw notFound(component.getName());
        }
        // Loops over copies because removing a flow changes the live list, which would break
        // iteration over it. A control flow matches only when an end is the component itself.
        for (DtControlFlow flow : new ArrayList<DtControlFlow>(controlFlows))
        {
            if (flow.getFrom() == component || flow.getTo() == component)
            {
                removeControlFlow(flow);
            }
        }
        for (DtDataFlow flow : new ArrayList<DtDataFlow>(dataFlows))
        {
            // A data flow matches when either end lies anywhere inside the component, such as one
            // of its parameters or a variable nested deeper.
            if (isWithin(flow.getFrom(), component) || isWithin(flow.getTo(), component))
            {
                removeDataFlow(flow);
            }
        }
        detach(components, component);
    }

    private static boolean isWithin(DtModelElement element, DtComponent component)
    {
        // Walks up the parent chain starting with the element itself, so the component counts as
        // being inside itself.
        for (DtModelElement e = element; e != null; e = ((DtModelElementImpl) e).getParent())
        {
            if (e == component)
            {
                return true;
            }
        }
        return false;
    }

    // ----- flows

    @Override
    public List<DtControlFlow> getControlFlowList()
    {
        return new ArrayList<DtControlFlow>(controlFlows);
    }

    @Override
    public void addControlFlow(DtControlFlow flow) throws DtModelException
    {
        for (DtControlFlow other : controlFlows)
        {
            // Ends are compared by identity. A flow in the opposite direction between the same two
            // components is still accepted.
            if (other.getFrom() == flow.getFrom() && other.getTo() == flow.getTo())
            {
                throw new DtIllegalArgumentException(new IString(CLASS, 2,
                    "The workflow of {0} already has a flow between these components", name));
            }
        }
        attach(controlFlows, flow, null);
    }

    @Override
    public void removeControlFlow(DtControlFlow flow) throws DtModelException
    {
        detach(controlFlows, flow);
    }

    @Override
    public List<DtDataFlow> getDataFlowList()
    {
        return new ArrayList<DtDataFlow>(dataFlows);
    }

    @Override
    public List<DtDataFlow> getDataFlowList(DtVariable from, DtVariable to)
    {
        List<DtDataFlow> list = new ArrayList<DtDataFlow>();
        for (DtDataFlow flow : dataFlows)
        {
            // Both ends must be the very objects given, compared by identity. Passing null for one
            // end matches only flows whose end is null.
            if (((DtDataFlowImpl) flow).getFrom() == from && ((DtDataFlowImpl) flow).getTo() == to)
            {
                list.add(flow);
            }
        }
        return list;
    }

    @Override
    public void addDataFlow(DtDataFlow flow) throws DtModelException
    {
        attach(dataFlows, flow, null);
    }

    @Override
    public void removeDataFlow(DtDataFlow flow) throws DtModelException
    {
        detach(dataFlows, flow);
    }

    // ----- parameters and properties

    @Override
    public List<DtVariable> getParameterList()
    {
        return new ArrayList<DtVariable>(parameters);
    }

    @Override
    public Iterator<DtVariable> getParameterIterator()
    {
        return getParameterList().iterator();
    }

    @Override
    public DtVariable getParameter(String parameterName)
    {
        return find(parameters, parameterName);
    }

    @Override
    public boolean hasParameter(String parameterName)
    {
        return getParameter(parameterName) != null;
    }

    /**
     * Adds a parameter; a variable with the property role takes the parameter role.
     */
    @Override
    public void addParameter(DtVariable parameter) throws DtModelException
    {
        // attach runs before the role change, so if attach throws, the variable keeps its role.
        // Only role 2 is changed to 1, and other roles stay as they are.
        attach(parameters, parameter, parameter.getName());
        if (((DtVariableImpl) parameter).getRole() == 2)
        {
            ((DtVariableImpl) parameter).setRole(1);
        }
    }

    @Override
    public void removeParameter(DtVariable parameter) throws DtModelException
    {
        // The parameter is taken out of every group, the default group included, before it is
        // detached from the component.
        for (ParameterGroup group : groups)
        {
            group.removeParameter(parameter);
        }
        detach(parameters, parameter);
    }

    @Override
    public void removeParameter(String parameterName) throws DtModelException
    {
        DtVariable parameter = getParameter(parameterName);
        if (parameter == null)
        {
            throw notFound(parameterName);
        }
        removeParameter(parameter);
    }

    @Override
    public VariableCollection getParameterVarCollection()
    {
        // The collection gets the parameters in their list order.
        DefaultVariableCollection collection = new DefaultVariableCollection(parameters.size());
        for (DtVariable parameter : parameters)
        {
            collection.add(parameter);
        }
        return collection;
    }

    @Override
    public List<DtVariable> getPropertyList()
    {
        return new ArrayList<DtVariable>(properties);
    }

    @Override
    public boolean hasProperty(String propertyName)
    {
        return find(properties, propertyName) != null;
    }

    @Override
    public DtVariable getPropertyByTag(String tag)
    {
        // Looks the property up by its name; this is the same search hasProperty uses.
        return find(properties, tag);
    }

    /**
     * Adds a property; the variable takes the property role.
     */
    @Override
    public void addProperty(DtVariable property) throws DtModelException
    {
        attach(properties, property, property.getName());
        ((DtVariableImpl) property).setRole(2);
    }

    @Override
    public void removeProperty(DtVariable property) throws DtModelException
    {
        detach(properties, property);
    }

    @Override
    public void removeProperty(String propertyName) throws DtModelException
    {
        DtVariable property = find(properties, propertyName);
        if (property == null)
        {
            throw notFound(propertyName);
        }
        removeProperty(property);
    }

    // ----- parameter groups

    @Override
    public List<ParameterGroup> getParameterGroupList()
    {
        return new ArrayList<ParameterGroup>(groups);
    }

    @Override
    public ParameterGroup getDefaultParameterGroup()
    {
        return groups.get(0);
    }

    @Override
    public ParameterGroup getParameterGroup(DtVariable parameter)
    {
        // The default group is skipped here. A parameter found in no other group is reported as
        // belonging to the default group, even if the default group does not list it.
        for (ParameterGroup group : groups.subList(1, groups.size()))
        {
            if (group.getParameterList().contains(parameter))
            {
                return group;
            }
        }
        return getDefaultParameterGroup();
    }

    /**
     * Adds a new empty group.
     */
    public ParameterGroup addParameterGroup(String groupName, String description) throws DtModelException
    {
        // Group names must be unique across all groups, including the default group, and are
        // compared with equals.
        for (ParameterGroup group : groups)
        {
            if (group.getName().equals(groupName))
            {
                throw duplicate(groupName);
            }
        }
        final ParameterGroup group = new ParameterGroup(this, groupName, description, false);
        groups.add(group);
        changed(DtElementEvent.ELEMENT_CHANGED, DtElementEvent.GROUPS, group, () -> groups.remove(group));
        return group;
    }

    @Override
    public void removeParameterGroup(final ParameterGroup group) throws DtModelException
    {
        final int index = groups.indexOf(group);
        // An index of 0 means the default group and -1 means a group that is not in the list, so
        // both are refused. The lambda puts the group back at the index it had.
        if (index <= 0)
        {
            throw new DtIllegalArgumentException(new IString(CLASS, 3, "The group cannot be removed"));
        }
        groups.remove(index);
        changed(DtElementEvent.ELEMENT_CHANGED, DtElementEvent.GROUPS, group, () -> groups.add(index, group));
    }

    // ----- approximations

    @Override
    public Collection<DtApproximation> getApproximationList()
    {
        return new ArrayList<DtApproximation>(approximations);
    }

    @Override
    public boolean hasApproximation(String approximationName)
    {
        for (DtApproximation approximation : approximations)
        {
            if (((DtApproximationImpl) approximation).getName().equals(approximationName))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds an approximation; one already added stays as it is.
     */
    @Override
    public void addApproximation(DtApproximation approximation) throws DtModelException
    {
        // contains uses equals. An approximation already in the list is skipped without an error
        // and without a change event.
        if (!approximations.contains(approximation))
        {
            attach(approximations, approximation, null);
        }
    }

    @Override
    public void removeApproximation(DtApproximation approximation) throws DtModelException
    {
        // The active slot is cleared through setActive before detaching, so that clearing records
        // its own change.
        if (active[0] == approximation)
        {
            setActive(0, null);
        }
        detach(approximations, approximation);
    }

    @Override
    public DtApproximation getActiveApproximation()
    {
        return active[0];
    }

    @Override
    public void setActiveApproximation(DtApproximation approximation)
    {
        setActive(0, approximation);
    }

    @Override
    public Collection<DtApproximation> getSubflowApproximationList()
    {
        return new ArrayList<DtApproximation>(subflowApproximations);
    }

    /**
     * Adds an approximation of the subflow; one already added stays as it is.
     */
    @Override
    public void addSubflowApproximation(DtApproximation approximation) throws DtModelException
    {
        if (!subflowApproximations.contains(approximation))
        {
            attach(subflowApproximations, approximation, null);
        }
    }

    @Override
    public void removeSubflowApproximation(DtApproximation approximation) throws DtModelException
    {
        if (active[1] == approximation)
        {
            setActive(1, null);
        }
        detach(subflowApproximations, approximation);
    }

    @Override
    public DtApproximation getActiveSubflowApproximation()
    {
        return active[1];
    }

    @Override
    public void setActiveSubflowApproximation(DtApproximation approximation)
    {
        setActive(1, approximation);
    }

    private void setActive(final int kind, DtApproximation approximation)
    {
        final DtApproximation old = active[kind];
        active[kind] = approximation;
        // The new approximation goes with the event, and the lambda restores the slot's previous
        // value.
        changed(DtElementEvent.ELEMENT_CHANGED, DtElementEvent.ACTIVE_APPROXIMATION, approximation,
            () -> active[kind] = old);
    }

    // ----- plug-ins and references

    @Override
    public boolean hasPlugin(String type)
    {
        return plugins.containsKey(type);
    }

    @Override
    public DtPlugin getPlugin(String type)
    {
        return plugins.get(type);
    }

    /**
     * @return null: the in-memory model runs nothing, so it loads no handlers
     */
    @Override
    public ComponentHandler getHandler()
    {
        return null;
    }

    /**
     * @return the API registered for the component's type, or null
     */
    @Override
    public ComponentAPI getAPI() throws MetaModelException
    {
        return metaModel.getEditorClassInstance(ComponentAPI.class);
    }

    /**
     * Sets the plug-in of a type, e.g. "Exploration Strategy"; null removes it.
     */
    public void setPlugin(final String type, DtPlugin plugin) throws DtModelException
    {
        final DtPlugin old = plugins.get(type);
        // The old plug-in is removed and its parent cleared before the new one is checked. Setting
        // the same plug-in again works because its parent is null by the time of the check.
        // contentChanged receives false for the removal and true for the addition.
        if (old != null)
        {
            plugins.remove(type);
            ((DtModelElementImpl) old).setParent(null);
            contentChanged(false, old, () ->
            {
                plugins.put(type, old);
                ((DtModelElementImpl) old).setParent(this);
            });
        }
        if (plugin != null)
        {
            // A plug-in that already has a parent is refused. The previous plug-in of the type has
            // been removed by this point.
            if (plugin.getParent() != null)
            {
                throw taken(plugin);
            }
            plugins.put(type, plugin);
            ((DtModelElementImpl) plugin).setParent(this);
            contentChanged(true, plugin, () ->
            {
                plugins.remove(type);
                ((DtModelElementImpl) plugin).setParent(null);
            });
        }
    }

    @Override
    public boolean isReference()
    {
        return referenceLocation != null;
    }

    /**
     * @return the root of the referenced model, read from the library on first use
     * @throws DtModelNotFoundException where the model is no longer published
     */
    @Override
    public DtComponent getReferenceRoot() throws DtModelException
    {
        // The library is read only when nothing is cached and a location is set. For a component
        // that is not a reference, null is returned without any reading.
        if (referenceRoot == null && referenceLocation != null)
        {
            try
            {
                // Builds a whole model from the library record's stream and keeps only its root
                // component.
                referenceRoot = DtModelManager.createModel(referenceLocation.getLibraryRecord().getInputStream())
                    .getRootComponent();
            }
            catch (LibraryException e)
            {
                throw new DtModelNotFoundException(e, new IString(CLASS, 7, "The model {0} refers to cannot be read", name));
            }
        }
        return referenceRoot;
    }

    @Override
    public ReferenceLocation getReferenceLocation()
    {
        return referenceLocation;
    }

    /**
     * Also takes copies of the parameters of the model interface that the component lacks.
     */
    @Override
    public void setReferenceLocation(ReferenceLocation location, ModelInterface modelInterface)
        throws DtModelException
    {
        referenceLocation = location;
        // The cached root is dropped so that the next getReferenceRoot reads from the new
        // location.
        referenceRoot = null;
        List<DtVariable> shown = new ArrayList<DtVariable>();
        for (Variable variable : modelInterface.getVariableCollection().getList())
        {
            // Every variable of the interface is cast to DtVariable, so the collection must hold
            // only DtVariable instances.
            shown.add((DtVariable) variable);
        }
        DtUtils.mergeParameters(this, shown);
    }

    @Override
    public DtComponent getSurrogateOf()
    {
        return null;
    }

    /**
     * @return 1: a subflow runs once per run of the component
     */
    @Override
    public int getEstimatedSubflowRuns()
    {
        return 1;
    }

    @Override
    public void setLoadVersion(Version version)
    {
        loadVersion = version;
    }

    /**
     * @return the version of the model the component was loaded from, or null
     */
    public Version getLoadVersion()
    {
        return loadVersion;
    }

    // ----- helpers

    /**
     * @return the element of this component's tree with the id, or null
     */
    public DtModelElement findElement(String id)
    {
        // The component's own elements are gathered first. Parameters, properties, flows,
        // approximations and plug-ins are included here, but child components are not.
        List<DtModelElement> elements = new ArrayList<DtModelElement>();
        elements.add(this);
        elements.addAll(parameters);
        elements.addAll(properties);
        elements.addAll(controlFlows);
        elements.addAll(dataFlows);
        elements.addAll(approximations);
        elements.addAll(subflowApproximations);
        elements.addAll(plugins.values());
        // An index loop is used because the list grows while it is scanned. Members of an
        // aggregate are appended at the end, so aggregates nested inside aggregates are searched
        // too.
        for (int i = 0; i < elements.size(); i++)
        {
            DtModelElement element = elements.get(i);
            if (((DtModelElementImpl) element).getID().equals(id))
            {
                return element;
            }
            if (element instanceof AggregateVariableImpl)
            {
                for (Variable member : ((AggregateVariableImpl) element).getMemberList())
                {
                    elements.add((DtModelElement) member);
                }
            }
        }
        // Child components are searched recursively only after all of this component's own
        // elements. Each child's findElement also checks the child itself.
        for (DtComponent component : components)
        {
            DtModelElement found = ((DtComponentImpl) component).findElement(id);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the exception rather than throwing it, so callers write "throw duplicate(...)".
     * Package-private so other model classes, such as AggregateVariableImpl, can share these
     * messages.
     */
    static DtDuplicateNameException duplicate(String elementName)
    {
        return new DtDuplicateNameException(new IString(CLASS, 4, "The name \"{0}\" is already taken", elementName));
    }

    static DtElementNotFoundException notFound(String elementName)
    {
        return new DtElementNotFoundException(new IString(CLASS, 5, "\"{0}\" was not found", elementName));
    }

    static DtIllegalArgumentException taken(Object element)
    {
        return new DtIllegalArgumentException(new IString(CLASS, 6, "{0} already belongs to a model", element));
    }

    @Override
    public String toString()
    {
        return name;
    }
}
