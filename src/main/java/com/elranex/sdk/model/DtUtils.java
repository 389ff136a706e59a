package com.elranex.sdk.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.model.exceptions.DtIllegalArgumentException;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;

/**
 * Helpers over the model: workflow membership, new unique names, merging parameters and changing
 * a component's type.
 */
public final class DtUtils
{
    private static final Class<?> CLASS = DtUtils.class;

    private DtUtils()
    {
    }

    /**
     * @return whether a control flow of the parent starts or ends at the component
     */
    public static boolean isInControlFlow(DtComponent parent, DtComponent component) throws DtModelException
    {
        for (DtControlFlow flow : parent.getControlFlowList())
        {
            if (flow.getFrom() == component || flow.getTo() == component)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return whether every one of the components is in the parent's control flow
     */
    public static boolean isInControlFlow(DtComponent parent, List<DtComponent> components) throws DtModelException
    {
        // An empty list gives true.
        for (DtComponent component : components)
        {
            if (!isInControlFlow(parent, component))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes a view data entry from the component, and with recursive from its descendants.
     */
    public static void removeGraphTemplates(DtComponent component, boolean recursive, String view, String key)
        throws DtModelException
    {
        // A null value removes the entry.
        component.setViewData(view, key, null);
        if (recursive)
        {
            for (DtComponent child : component.getComponentList())
            {
                removeGraphTemplates(child, true, view, key);
            }
        }
    }

    /**
     * @return the base name, or the base name with the lowest number from 1 that no child has
     */
    public static String getNewChildComponentName(DtComponent parent, String base) throws DtModelException
    {
        String name = base;
        // Numbers are appended with no separator. With children Task and Task1, the base Task
        // gives Task2.
        for (int i = 1; parent.hasComponent(name); i++)
        {
            name = base + i;
        }
        return name;
    }

    /**
     * Puts a new component of another type in the place of a component in its parent's workflow:
     * the flows to and from the component then lead to the new one.
     *
     * @param copyParameters whether the new component takes copies of the component's parameters
     * @param delete         whether the component is removed, the new one taking its name and its
     *                       children; otherwise it stays in the parent, out of the workflow, and the
     *                       new one gets a name of its own
     * @return the new component
     * @throws DtIllegalArgumentException for a model root
     */
    public static DtComponent changeTo(DtComponentPath path, MetaModel type, boolean copyParameters, boolean delete)
        throws DtModelException
    {
        DtComponent old = path.getLastPathComponent();
        DtComponent parent = old.getParentComponent();
        if (parent == null)
        {
            throw new DtIllegalArgumentException(new IString(CLASS, 3, "The type of a model root cannot be changed"));
        }
        List<DtControlFlow> flows = new ArrayList<DtControlFlow>();
        // Flows touching the old component are taken out now and rebuilt later against the new
        // one.
        for (DtControlFlow flow : parent.getControlFlowList())
        {
            if (flow.getFrom() == old || flow.getTo() == old)
            {
                flows.add(flow);
                parent.removeControlFlow(flow);
            }
        }
        DtComponent created = DtModelManager.createComponent(type,
            delete ? old.getName() : getNewChildComponentName(parent, old.getName()));
        if (copyParameters)
        {
            // Copies are made of parameters still held by the old component, so it keeps its own.
            mergeParameters(created, old.getParameterList());
        }
        if (delete)
        {
            parent.removeComponent(old);
            // Only a process takes over the children and their flows. Otherwise they stay with the
            // removed component.
            if (created.isProcessComponent())
            {
                List<DtControlFlow> inner = old.getControlFlowList();
                for (DtComponent child : old.getComponentList())
                {
                    old.removeComponent(child);
                    created.addComponent(child);
                }
                // Inner flows are copied after the children have moved, since they now join the
                // new component's children.
                for (DtControlFlow flow : inner)
                {
                    copyFlow(flow, created, flow.getFrom(), flow.getTo());
                }
            }
        }
        parent.addComponent(created);
        for (DtControlFlow flow : flows)
        {
            // A flow from the old component to itself becomes a flow from the new one to itself.
            copyFlow(flow, parent, flow.getFrom() == old ? created : flow.getFrom(),
                flow.getTo() == old ? created : flow.getTo());
        }
        return created;
    }

    private static void copyFlow(DtControlFlow flow, DtComponent parent, DtComponent from, DtComponent to)
        throws DtModelException
    {
        DtControlFlow copy = DtModelManager.createControlFlow(from, to);
        // The copy is a new flow; only the label and condition are carried over.
        copy.setLabel(flow.getLabel());
        copy.setCondition(flow.getCondition());
        parent.addControlFlow(copy);
    }

    /**
     * @return a parameter name that no parameter or property of the component has
     */
    public static String getDefaultParameterName(DtComponent component) throws DtModelException, VariableException
    {
        return getDefaultParameterName(component, null);
    }

    /**
     * @param base the name wanted, or null for the default
     * @return the base where it is free, else the base with its trailing digits replaced by the
     *         lowest number from 1 that gives a free name
     */
    public static String getDefaultParameterName(DtComponent component, String base)
        throws DtModelException, VariableException
    {
        return nameFrom(variablesOf(component), base);
    }

    private static List<Variable> variablesOf(DtComponent component) throws DtModelException
    {
        // Parameters and properties share one namespace when choosing new names.
        List<Variable> variables = new ArrayList<Variable>(component.getParameterList());
        variables.addAll(component.getPropertyList());
        return variables;
    }

    /**
     * @return a member name that no member of the aggregate has
     */
    public static String getDefaultParameterName(DtAggregateVariable aggregate) throws VariableException
    {
        return getDefaultParameterName(aggregate, null);
    }

    public static String getDefaultParameterName(DtAggregateVariable aggregate, String base) throws VariableException
    {
        return nameFrom(aggregate.getMemberList(), base);
    }

    /**
     * @return a name that no variable of the list has
     */
    public static String getDefaultParameterName(List<? extends Variable> variables)
    {
        return getDefaultParameterName(variables, null);
    }

    public static String getDefaultParameterName(List<? extends Variable> variables, String base)
    {
        return nameFrom(variables, base);
    }

    /**
     * @return a property name that no parameter or property of the component has
     */
    public static String getDefaultPropertyName(DtComponent component) throws DtModelException, VariableException
    {
        // The result always carries a number, unlike a parameter name chosen from a free base.
        return newName(variablesOf(component), defaultPropertyBase());
    }

    public static String getDefaultPropertyName(List<? extends Variable> variables)
    {
        return newName(variables, defaultPropertyBase());
    }

    private static String defaultParameterBase()
    {
        return ResMgr.getMessage(CLASS, 1, "Parameter");
    }

    private static String defaultPropertyBase()
    {
        return ResMgr.getMessage(CLASS, 2, "Property");
    }

    /**
     * @return the base where no variable has it, else as {@link #newName} gives it for the base
     *         without its trailing digits; the default parameter name for a null base
     */
    private static String nameFrom(Collection<? extends Variable> variables, String base)
    {
        if (base == null)
        {
            return newName(variables, defaultParameterBase());
        }
        if (taken(variables, base))
        {
            // A taken name loses its trailing digits and is numbered anew: with Param3 taken and
            // Param1 free, Param3 gives Param1. A free base is returned as it is, digits included.
            return newName(variables, base.replaceAll("\\d+$", ""));
        }
        return base;
    }

    /**
     * @return base followed by the lowest number from 1 that gives a name no variable has
     */
    private static String newName(Collection<? extends Variable> variables, String base)
    {
        // This ends after at most one more try than there are variables, as each taken name blocks
        // one number. With Item1 taken, the base Item gives Item2.
        for (int i = 1;; i++)
        {
            String name = base + i;
            if (!taken(variables, name))
            {
                return name;
            }
        }
    }

    /**
     * @return whether a variable has the name
     */
    private static boolean taken(Collection<? extends Variable> variables, String name)
    {
        for (Variable variable : variables)
        {
            // Null entries are skipped, and names are compared case-sensitively.
            if (variable != null && name.equals(variable.getName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @param groups variables by the name of their parameter group, "" for none
     * @return the variables as clipboard text: an XML prolog, then a
     *         {@code <fiper_GroupedVariables>} element
     */
    public static String groupMappedVariableListsToString(Map<String, List<DtVariable>> groups)
        throws VariableException, DtModelException
    {
        return VariableXml.write(groups);
    }

    /**
     * @return the groups of clipboard text, as {@link #groupMappedVariableListsToString} writes it,
     *         with new detached variables
     * @throws VariableException if the text holds no grouped variables
     */
    public static Map<String, List<DtVariable>> stringToGroupMappedVariableLists(String text)
        throws VariableException, DtModelException
    {
        return VariableXml.read(text);
    }

    /**
     * The potential parameters of a component are the parameters of its parent that it has no
     * parameter for; it may take them on.
     *
     * @return detached copies of them, in a list the caller may change
     */
    public static List<DtVariable> getPotentialParameters(DtComponent component) throws DtModelException
    {
        List<DtVariable> list = new ArrayList<DtVariable>();
        DtComponent parent = component.getParentComponent();
        if (parent != null)
        {
            for (DtVariable parameter : parent.getParameterList())
            {
                if (!component.hasParameter(parameter.getName()))
                {
                    // Copies are returned, so changing them leaves the parent's parameters as they
                    // are.
                    list.add(parameter.clone());
                }
            }
        }
        return list;
    }

    /**
     * Adds to the component each variable it has no parameter of that name for: a detached one
     * itself, one held elsewhere as a copy. Nulls are skipped.
     */
    public static void mergeParameters(DtComponent component, Collection<? extends DtVariable> variables)
        throws DtModelException
    {
        for (DtVariable variable : variables)
        {
            if (variable != null && !component.hasParameter(variable.getName()))
            {
                // A detached variable is added itself and now belongs to the component. One held
                // by another element is copied, and the original stays there.
                component.addParameter(variable.getParent() == null ? variable : variable.clone());
            }
        }
    }

    /**
     * Adds a copy of each variable the component has no parameter or property of that name for.
     * Where the user's "GUI_AutoMap" preference is on (the default), a copy of a child's parameter
     * is mapped to it: a child's input gets its value from the copy, the copy from any other.
     *
     * @param excludeProperties whether variables with the property role are left out
     */
    public static void addPotentialParameters(DtComponent component, Collection<? extends DtVariable> variables,
        boolean excludeProperties) throws DtModelException, VariableException, CloneNotSupportedException
    {
        for (DtVariable variable : variables)
        {
            // Role 2 is added as a property; every other role is added as a parameter.
            boolean property = variable.getRole() == 2;
            // A variable is skipped when it is an excluded property, or when its name is already
            // used by a parameter or a property of the component, whatever its own role.
            if (property && excludeProperties || component.hasParameter(variable.getName())
                || component.hasProperty(variable.getName()))
            {
                continue;
            }
            // A copy is added, so the source stays with its owner.
            DtVariable added = variable.clone();
            if (property)
            {
                component.addProperty(added);
            }
            else
            {
                component.addParameter(added);
            }
            DtComponent owner = variable.getParentComponent();
            // Only a variable whose owner is a direct child of the component is mapped. The
            // preference is read again for each variable.
            if (owner != null && owner.getParentComponent() == component
                && PreferencesMgr.getBoolean("fiper", "GUI_AutoMap", true))
            {
                VariableReference original = VariableReference.create(variable);
                VariableReference copy = VariableReference.create(added);
                // Mode 1 makes the copy the source and the child's variable the target; any other
                // mode makes it the reverse.
                component.addDataFlow(variable.getMode() == 1 ? DtModelManager.createDataFlow(copy, original)
                    : DtModelManager.createDataFlow(original, copy));
            }
        }
    }

    /**
     * Estimates how often components run when the component's workflow runs: its estimated
     * subflow runs times the runs of its children's workflows, added up (a child with no children
     * adds none), times the subflow runs of the components that hold it.
     *
     * @param path the path the component is reached by, or null for a model's root
     */
    public static int getEstimatedTotalRuns(DtComponent component, DtComponentPath path) throws DtModelException
    {
        int inner = 0;
        for (DtComponent child : component.getComponentList())
        {
            // A leaf child adds 0, and Math.max below lets a component with only leaf children
            // count its own runs. E.g. a component with subflow runs 2 has a leaf child A and a
            // child B with runs 3 and only leaf children. B gives 3, so the total is 2 × 3 = 6.
            inner += child.getComponentList().isEmpty() ? 0 : getEstimatedTotalRuns(child, null);
        }
        int runs = component.getEstimatedSubflowRuns() * Math.max(1, inner);
        // Every path entry but the last, the component itself, multiplies the runs. Children are
        // walked with a null path, so holders count only once. The products are int and wrap above
        // Integer.MAX_VALUE.
        for (int i = 0; path != null && i < path.getPathCount() - 1; i++)
        {
            runs *= path.getPathComponent(i).getEstimatedSubflowRuns();
        }
        return runs;
    }
}
