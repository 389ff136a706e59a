package com.elranex.sdk.model;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.elranex.common.gui.command.RemoveDataflow;
import com.elranex.common.i18n.IString;
import com.elranex.common.model.DataFlowUtil;
import com.elranex.library.exception.LibraryException;
import com.elranex.library.exception.LibraryObjectNotFoundException;
import com.elranex.sdk.library.SysLibrary;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.exceptions.DtElementNotFoundException;
import com.elranex.sdk.model.exceptions.DtIllegalArgumentException;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.model.exceptions.DtModelNotFoundException;
import com.elranex.sdk.resmgr.IStringIfc;
import com.elranex.sdk.validation.Fixable;
import com.elranex.sdk.validation.ValidationEvent;
import com.elranex.sdk.validation.ValidationEventListener;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.version.Version;
import com.elranex.system.sdk.model.AggregateVariableImpl;
import com.elranex.system.sdk.model.ArrayVariableImpl;
import com.elranex.system.sdk.model.DtApproximationImpl;
import com.elranex.system.sdk.model.DtComponentImpl;
import com.elranex.system.sdk.model.DtControlFlowImpl;
import com.elranex.system.sdk.model.DtDataFlowImpl;
import com.elranex.system.sdk.model.ScalarVariableImpl;

/**
 * The manager of an in-memory model: its root component, its listeners and its transactions.
 * The static factories create detached elements; they join a model when added to one of its
 * components.
 * <p>
 * Every change of the model is sent to the model listeners as a {@link DtModelEvent}, and to
 * the changed element's listeners. Inside a transaction the events are held and sent when the
 * outermost transaction ends; ending a transaction with rollback undoes its changes instead,
 * and their events are dropped.
 * <p>
 * After each change, or after the changes of the outermost transaction, the model's data flows
 * are checked by the rules of {@link DataFlowUtil} and the results are fired as a
 * {@link ValidationEvent}, an empty list included.
 */
public class DtModelManager
{
    private static final Class<?> CLASS = DtModelManager.class;

    private DtComponent root;
    /**
     * Listeners are told in registration order, and a listener registered twice is told once.
     */
    private final Set<DtModelEventListener> modelListeners = new LinkedHashSet<DtModelEventListener>();
    private final Set<ValidationEventListener> valListeners = new LinkedHashSet<ValidationEventListener>();
    private ValidationEvent validationEvent;
    private final List<DtComponent> submodels = new ArrayList<DtComponent>();
    private ModelProperties properties;
    /** The parameters shown to models that refer to this one; null for all of the root's. */
    private ModelInterface modelInterface;
    private ModelScript customizationScript;

    /** Undo actions of the open transactions, oldest first. */
    private final List<Runnable> undoLog = new ArrayList<Runnable>();
    /** Held events of the open transactions with the element notifications, oldest first. */
    private final List<Object[]> pending = new ArrayList<Object[]>();
    /** For each open transaction, the sizes of the undo log and the held events at its start. */
    private final Deque<int[]> marks = new ArrayDeque<int[]>();
    /**
     * True only while a rollback runs its undo actions.
     */
    private boolean undoing;

    private DtModelManager(DtComponent root)
    {
        this.root = root;
    }

    // ----- factories

    /**
     * @return a new model with the component as root
     * @throws DtModelException if the component is held by a component or is a model root
     */
    public static DtModelManager createModel(DtComponent root) throws DtModelException
    {
        // The manager exists before the root is bound to it. setRootOf refuses a component that is
        // held or is already a root.
        DtModelManager manager = new DtModelManager(root);
        ((DtComponentImpl) root).setRootOf(manager);
        return manager;
    }

    /**
     * @return a new model whose root is a new component of the type; where no component type has
     *         that name, the published model of that name, read from the model library
     * @throws DtModelNotFoundException where it is neither a type nor a published model
     */
    public static DtModelManager createModel(String type, Version version) throws DtModelException
    {
        MetaModel metaModel;
        try
        {
            // A component type wins over a published model of the same name. The library is read
            // only when the type lookup fails, and its errors replace the lookup's.
            metaModel = MetaModelManager.instance().lookupMetaModel(type, version);
        }
        catch (MetaModelException e)
        {
            return readPublished(type, version).getModel();
        }
        return createModel(createComponent(metaModel, metaModel.getDisplayName()));
    }

    /**
     * @return a new model read from a model file, the form in which the model library keeps a
     *         published model (see ModelReader)
     */
    public static DtModelManager createModel(InputStream in) throws DtModelException
    {
        return new ModelReader(in).getModel();
    }

    /**
     * @param modelFile a model file's contents
     * @return the parameters the model shows to the models that refer to it: its root's
     */
    public static ModelInterface extractModelInterface(byte[] modelFile) throws DtModelException
    {
        return createModel(new ByteArrayInputStream(modelFile)).getModelInterface();
    }

    /**
     * @return the properties of the published model
     * @throws DtModelNotFoundException where the model is not published in that version
     */
    public static ModelProperties createModelProperties(String name, Version version) throws DtModelException
    {
        return readPublished(name, version).getProperties();
    }

    private static ModelReader readPublished(String name, Version version) throws DtModelException
    {
        try
        {
            // The not-found case is caught first, so a missing model is reported as not published
            // rather than unreadable.
            return new ModelReader(SysLibrary.getLibrary().fetch(name, version, true).getInputStream());
        }
        catch (LibraryObjectNotFoundException e)
        {
            throw new DtModelNotFoundException(e, new IString(CLASS, 5, "The model {0} is not published", name));
        }
        catch (LibraryException e)
        {
            throw new DtModelException(e, new IString(CLASS, 6, "The model {0} cannot be read", name));
        }
    }

    /**
     * @param name    the interface's name; an interface is known by its model, so it is not kept
     * @param members the parameters of the root the interface shows
     */
    public static ModelInterface createModelInterface(String name, VariableCollection members)
    {
        return new ModelInterface(members);
    }

    public static DtComponent createComponent(MetaModel metaModel, String name)
    {
        return new DtComponentImpl(metaModel, name);
    }

    public static DtComponent createComponent(String type, String name) throws MetaModelException
    {
        return createComponent(MetaModelManager.instance().lookupMetaModel(type), name);
    }

    /**
     * @return a component with no content beyond its name and type
     */
    public static DtComponent createBareComponent(MetaModel metaModel, String name)
    {
        return createComponent(metaModel, name);
    }

    /**
     * @param from the first component, null for the parent's start
     * @param to   the next component, null for the parent's end
     */
    public static DtControlFlow createControlFlow(DtComponent from, DtComponent to)
    {
        return new DtControlFlowImpl(from, to);
    }

    /**
     * @return a data flow that maps one variable or element onto another
     */
    public static DtDataFlow createDataFlow(VariableReference from, VariableReference to)
    {
        return new DtDataFlowImpl(from, to);
    }

    /**
     * @param unit      the unit, or null
     * @param limitType the limit kind the variable starts with (undefined), or null for none
     */
    public static DtScalarVariable createScalarVariable(String name, String type, int role, int mode, String unit,
        String limitType) throws VariableException
    {
        // The constructor takes mode before role, unlike this method.
        return new ScalarVariableImpl(name, mode, role, type, unit, limitType);
    }

    /**
     * A scalar whose tag, the name lookups by tag use, is its name.
     */
    public static DtScalarVariable createScalarVariableByTag(String tag, String type, int role, int mode, String unit,
        String limitType) throws VariableException
    {
        return createScalarVariable(tag, type, role, mode, unit, limitType);
    }

    public static DtArrayVariable createArrayVariable(String name, String type, int role, int mode, String unit,
        int[] dims) throws VariableException
    {
        return new ArrayVariableImpl(name, mode, role, type, unit, dims);
    }

    public static DtArrayVariable createArrayVariable(String name, String type, int role, int mode, int[] dims)
        throws VariableException
    {
        return createArrayVariable(name, type, role, mode, null, dims);
    }

    public static DtAggregateVariable createAggregateVariable(String name, int role, int mode) throws VariableException
    {
        return new AggregateVariableImpl(name, mode, role);
    }

    public static DtApproximation createApproximation(String name)
    {
        return new DtApproximationImpl(name);
    }

    /**
     * @param type the limit kind, e.g. com.elranex.limit.Range
     * @return a new undefined limit of that kind
     */
    public static Limit createLimit(String type) throws MetaModelException
    {
        return new Limit(MetaModelManager.instance().lookupMetaModel(type));
    }

    /**
     * Adds a new empty group to the component.
     *
     * @throws DtModelException a {@link com.elranex.sdk.model.exceptions.DtDuplicateNameException}
     *         if the component has a group of the name
     */
    public static ParameterGroup createParameterGroup(DtComponent component, String name, String description)
        throws DtModelException
    {
        return ((DtComponentImpl) component).addParameterGroup(name, description);
    }

    // ----- the model

    public DtComponent getRootComponent() throws DtModelException
    {
        return root;
    }

    /**
     * @return this manager; models are not nested
     */
    public DtModelManager getRootModelManager()
    {
        return this;
    }

    public boolean isEditable()
    {
        return true;
    }

    /**
     * @return null: an in-memory model has no directory
     */
    public File getModelDirectory()
    {
        return null;
    }

    /**
     * @return the model's own properties; its name is the root's
     */
    public ModelProperties getModelProperties()
    {
        // Built on first use, then kept for the manager's life.
        if (properties == null)
        {
            properties = new ModelProperties(this, root);
        }
        return properties;
    }

    /**
     * @return the parameters the model shows to the models that refer to it: those chosen, else
     *         all of the root's
     */
    public ModelInterface getModelInterface() throws DtModelException
    {
        // The default interface is built anew on each call, so it follows the root's current
        // parameters.
        return modelInterface != null ? modelInterface : new ModelInterface(root.getParameterVarCollection());
    }

    /**
     * @param shown the parameters to show, or null for all of the root's
     */
    public void setModelInterface(ModelInterface shown)
    {
        modelInterface = shown;
    }

    /**
     * @return whether the model shows all of its root's parameters
     */
    public boolean isDefaultModelInterface() throws DtModelException
    {
        return modelInterface == null;
    }

    /**
     * @return the script that customizes the model before a job starts, or null
     */
    public ModelScript getCustomizationScript()
    {
        return customizationScript;
    }

    public void setCustomizationScript(ModelScript script)
    {
        customizationScript = script;
    }

    /**
     * @return the counts of the model's components, parameters and files, taken now
     */
    public ContentsSummary getModelContentsSummary() throws DtModelException
    {
        return new ContentsSummary(root);
    }

    /**
     * @return the element with the id
     * @throws DtElementNotFoundException if the model holds none
     */
    public DtModelElement getModelElement(String id) throws DtElementNotFoundException
    {
        // After removeRootForPaste the root is null, and every id is reported not found.
        DtModelElement element = root == null ? null : ((DtComponentImpl) root).findElement(id);
        if (element == null)
        {
            throw new DtElementNotFoundException(new IString(CLASS, 1, "No model element has the id {0}", id));
        }
        return element;
    }

    public List<DtComponent> getSubmodelList()
    {
        // A copy: changing it leaves the registered submodels as they are.
        return new ArrayList<DtComponent>(submodels);
    }

    /**
     * Registers the roots of models this model uses.
     */
    public void addAllComponentsAsSubmodels(Collection<DtComponent> components)
    {
        // Kept in a list, so a component registered twice appears twice.
        submodels.addAll(components);
    }

    /**
     * Takes the root out of this model, to be pasted into another model.
     *
     * @return the detached root
     */
    public DtComponent removeRootForPaste(DtModelManager target) throws DtModelException
    {
        // The root is unbound before the field is cleared. Afterwards getRootComponent returns
        // null.
        DtComponent detached = root;
        ((DtComponentImpl) root).setRootOf(null);
        root = null;
        return detached;
    }

    /**
     * Wraps components of one parent into a new process: the process takes their place in the
     * parent's workflow, and the flows among them move into it.
     */
    public void encapsulate(DtComponent process, List<DtComponent> components) throws DtModelException
    {
        // All components must share the first one's parent. An empty list throws
        // IndexOutOfBoundsException.
        DtComponent parent = components.get(0).getParentComponent();
        if (parent == null)
        {
            throw new DtIllegalArgumentException(new IString(CLASS, 2, "A model root cannot be wrapped"));
        }
        Set<DtComponent> inside = new HashSet<DtComponent>(components);
        // The process joins the parent first, so that flows to and from it can be added there.
        parent.addComponent(process);
        List<DtControlFlow> inner = new ArrayList<DtControlFlow>();
        // A copy is walked because the loop removes flows from the parent.
        for (DtControlFlow flow : new ArrayList<DtControlFlow>(parent.getControlFlowList()))
        {
            boolean fromInside = inside.contains(flow.getFrom());
            boolean toInside = inside.contains(flow.getTo());
            if (fromInside || toInside)
            {
                parent.removeControlFlow(flow);
                // Each flow touching a wrapped component is split. Inside the process, the outside
                // end becomes null, the process's start or end. In the parent, the inside end
                // becomes the process. E.g. A→B, B→C, C→D with B and C wrapped give A→P, P→D in
                // the parent and start→B, B→C, C→end in P.
                inner.add(createControlFlow(fromInside ? flow.getFrom() : null, toInside ? flow.getTo() : null));
                // A flow between two wrapped components gives P→P here, which addNew drops.
                addNew(parent, createControlFlow(fromInside ? process : flow.getFrom(), toInside ? process : flow.getTo()));
            }
        }
        for (DtComponent component : components)
        {
            parent.removeComponent(component);
            process.addComponent(component);
        }
        // Inner flows are added only after the components have moved, since they join the
        // process's children.
        for (DtControlFlow flow : inner)
        {
            addNew(process, flow);
        }
    }

    private static void addNew(DtComponent parent, DtControlFlow flow) throws DtModelException
    {
        // Drops a flow from a component to itself. A flow with both ends null is still added.
        if (flow.getFrom() != flow.getTo() || flow.getFrom() == null)
        {
            // Several outer flows can become one: A→B and A→C both give A→P. The second add
            // throws, and the throw is ignored.
            try
            {
                parent.addControlFlow(flow);
            }
            catch (DtIllegalArgumentException e)
            {
                // the flow exists already
            }
        }
    }

    // ----- listeners

    public void addModelEventListener(DtModelEventListener listener)
    {
        modelListeners.add(listener);
    }

    public void removeModelEventListener(DtModelEventListener listener)
    {
        modelListeners.remove(listener);
    }

    public void addValListener(ValidationEventListener listener)
    {
        valListeners.add(listener);
    }

    public void removeValListener(ValidationEventListener listener)
    {
        valListeners.remove(listener);
    }

    /**
     * @return the latest validation event, or null before the first
     */
    public ValidationEvent getMostRecentModelValidationEvent()
    {
        return validationEvent;
    }

    /**
     * Keeps the event as the latest and hands it to the validation listeners.
     */
    public void fireValidationEvent(ValidationEvent event)
    {
        // Stored before the listeners run, so a listener asking for the latest event gets this
        // one.
        validationEvent = event;
        // A copy is walked so listeners may register or unregister during the call.
        for (ValidationEventListener listener : new ArrayList<ValidationEventListener>(valListeners))
        {
            listener.valEventOccurred(event);
        }
    }

    // ----- transactions

    public void startTransaction()
    {
        // Each nested transaction pushes a mark. The two sizes let a rollback undo and drop only
        // what came after this start.
        marks.push(new int[] { undoLog.size(), pending.size() });
    }

    /**
     * Ends a transaction, keeping its changes.
     */
    public void endTransaction() throws DtModelException
    {
        endTransaction(false);
    }

    /**
     * Ends the innermost transaction. When the outermost one ends, the held events are sent.
     *
     * @param rollback whether the changes made since the transaction started are undone
     * @throws DtModelException if no transaction is open
     */
    public void endTransaction(boolean rollback) throws DtModelException
    {
        if (marks.isEmpty())
        {
            throw new DtModelException(new IString(CLASS, 3, "No transaction is open"));
        }
        int[] mark = marks.pop();
        if (rollback)
        {
            // While set, record ignores the changes the undo actions make, so they are neither
            // logged nor sent. The finally clears the flag even when an undo action throws.
            undoing = true;
            try
            {
                // Undo actions run newest first, so each one finds the model as its own change
                // left it.
                while (undoLog.size() > mark[0])
                {
                    undoLog.remove(undoLog.size() - 1).run();
                }
            }
            finally
            {
                undoing = false;
            }
            // The events of the rolled-back changes are dropped; those of enclosing transactions
            // stay held, so rolling back an inner transaction keeps the outer one's changes.
            pending.subList(mark[1], pending.size()).clear();
        }
        // Only the outermost end commits. After it nothing can be rolled back, so the undo log is
        // cleared.
        if (marks.isEmpty())
        {
            undoLog.clear();
            // The held events are copied and cleared before sending. A listener that changes the
            // model during the send then gets its change sent at once, and the list being walked
            // is not changed.
            List<Object[]> events = new ArrayList<Object[]>(pending);
            pending.clear();
            for (Object[] event : events)
            {
                send((DtModelEvent) event[0], (Runnable) event[1]);
            }
            // One validation covers the whole transaction. There is none when nothing is left to
            // send, as after a full rollback.
            if (!events.isEmpty())
            {
                validate();
            }
        }
    }

    /**
     * Model-internal: records a change of this model's elements. Outside a transaction the
     * element listeners are told at once (notify) and then the model listeners; inside one both
     * are held, and undo is kept to roll the change back.
     *
     * @param notify tells the element's own listeners, or null
     */
    public void record(DtModelEvent event, Runnable notify, Runnable undo)
    {
        // This ignores a change made by an undo action during a rollback.
        if (undoing)
        {
            return;
        }
        if (marks.isEmpty())
        {
            // Outside a transaction, every single change is sent and validated at once.
            send(event, notify);
            validate();
        }
        else
        {
            // The undo action is kept until the outermost transaction ends, so an outer rollback
            // can still undo a change made in an inner transaction that ended without rollback.
            undoLog.add(undo);
            pending.add(new Object[] { event, notify });
        }
    }

    private void send(DtModelEvent event, Runnable notify)
    {
        if (notify != null)
        {
            // The element's own listeners hear of the change before the model listeners. An
            // exception from notify is not caught here.
            notify.run();
        }
        // A copy is walked so listeners may register or unregister while being told. A failing
        // listener is logged, and the rest are still told.
        for (DtModelEventListener listener : new ArrayList<DtModelEventListener>(modelListeners))
        {
            try
            {
                listener.modelChanged(event);
            }
            catch (Exception e)
            {
                SysLog.log(3, e, new IString(CLASS, 4, "A model listener failed"));
            }
        }
    }

    /**
     * Fires the results of the model's validation: an error on the target of each data flow that
     * breaks a rule, with the removal of the flow as its fix.
     */
    private void validate()
    {
        List<ValidationResult> results = new ArrayList<ValidationResult>();
        try
        {
            // The walk is depth first: a component's own data flows come before those of its
            // children, at every depth.
            validate(root, results);
        }
        catch (DtModelException e)
        {
            // A failure stops the walk, but the results found so far are still fired.
            SysLog.log(3, e, new IString(CLASS, 7, "The model could not be validated"));
        }
        fireValidationEvent(new ValidationEvent(results));
    }

    private static void validate(DtComponent component, List<ValidationResult> results) throws DtModelException
    {
        for (final DtDataFlow flow : component.getDataFlowList())
        {
            IStringIfc reason = DataFlowUtil.getBrokenRule(flow);
            if (reason != null)
            {
                // The error points at the flow's target. Its fix captures this flow and removes it
                // through the RemoveDataflow command.
                results.add(new ValidationResult(3, flow.getTo(), reason,
                    new Fixable(flow.getTo(), new IString(CLASS, 8, "Remove the data flow"))
                    {
                        @Override
                        public void fixit()
                        {
                            RemoveDataflow remove = RemoveDataflow.getInstance();
                            remove.setDataflow(flow);
                            try
                            {
                                remove.execute();
                            }
                            catch (DtModelException e)
                            {
                                SysLog.log(3, e, new IString(CLASS, 9, "The data flow could not be removed"));
                            }
                        }
                    }));
            }
        }
        for (DtComponent child : component.getComponentList())
        {
            validate(child, results);
        }
    }
}
