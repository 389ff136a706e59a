package com.elranex.desktop.sdk.example;

import com.elranex.common.gui.helpers.FrameworkMgr;
import com.elranex.common.gui.ui.ElranexLookAndFeel;
import com.elranex.desktop.sdk.ChainMetaModelWizardEditor;
import com.elranex.desktop.sdk.ComponentWizardEditor;
import com.elranex.desktop.sdk.WizardEditorMgr;
import com.elranex.desktop.sdk.flow.gui.FlowBeanAdapter;
import com.elranex.desktop.sdk.flow.gui.dataflow.DataflowBean;
import com.elranex.desktop.sdk.flow.gui.simflow.SimflowBean;
import com.elranex.desktop.sdk.flow.node.ComponentNode;
import com.elranex.desktop.sdk.gui.ModelBrowserBean;
import com.elranex.desktop.sdk.gui.ModelCreator;
import com.elranex.desktop.sdk.gui.ModelPropertiesBean;
import com.elranex.desktop.sdk.gui.ParameterMappingBean;
import com.elranex.desktop.sdk.gui.SubflowParmHistoryPanel;
import com.elranex.desktop.sdk.gui.ValidationResultListBean;
import com.elranex.desktop.sdk.gui.VariableAddDeleteBean;
import com.elranex.desktop.sdk.gui.VariableBean;
import com.elranex.desktop.sdk.gui.events.DataflowRequestEvent;
import com.elranex.desktop.sdk.gui.events.ModelElementSelectionEvent;
import com.elranex.desktop.sdk.gui.events.WorkflowDoubleClickEvent;
import com.elranex.desktop.sdk.gui.helpers.ModelExplorerTreeNode;
import com.elranex.desktop.sdk.gui.helpers.Reselection;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtControlFlow;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtElementEvent;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.DtModelEvent;
import com.elranex.sdk.model.DtModelEventListener;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.version.Version;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The host application's part, in short: it builds a model in memory and shows the SDK's beans on
 * it in one frame, and it is the beans' {@link ModelCreator}, showing each new model in place of the
 * old one. The model browser on the left and the workflow view follow each other's selection; the
 * parameters and properties of the selected component and the model's validation results are shown
 * below the views; a data flow drawn in the dataflow view's Edge mode opens the parameter mapping of
 * the two components; a double click in the workflow view edits a note, or the parameter history of
 * a process component; New Component adds a component of the plug-in chosen in a wizard; Model
 * Properties edits the model's properties.
 * <p>
 * Start: {@code xvfb-run -a mvn -q compile exec:java -Dexec.mainClass=com.elranex.desktop.sdk.example.SdkExample}
 * (without xvfb-run on a desktop).
 */
public class SdkExample implements ModelCreator
{
    private static final String PROCESS = "com.elranex.system.component.Process";
    /**
     * The example passes itself as the bean's ModelCreator, so new, copied or dropped models come
     * back to the createModel methods below.
     */
    private final SimflowBean simflowBean = new SimflowBean(this, false);
    private final DataflowBean dataflowBean = new DataflowBean(this, false);
    private final ModelBrowserBean browser = new ModelBrowserBean();
    private final VariableBean parameters = new VariableBean();
    private final VariableBean properties = new VariableBean();
    private final FrameworkMgr framework = new FrameworkMgr();
    /**
     * Go To in a validation result calls goTo, which selects the result's component in the
     * workflow view.
     */
    private final ValidationResultListBean validationList = new ValidationResultListBean(this::goTo);
    private final JTabbedPane views = new JTabbedPane();
    private final JFrame frame = new JFrame("Elranex Desktop SDK Example");
    /**
     * Kept in a field so that show can remove this same instance from the previous model before
     * adding it to the next.
     */
    private final DtModelEventListener modelListener = this::modelChanged;
    private DtModelManager model;
    /** The component whose parameters and properties are shown. */
    private DtComponent component;
    /** Set while a selection is passed on to the other views, whose own events are then ignored. */
    private boolean selecting;

    /**
     * Builds the beans and the frame; call on the event dispatch thread.
     */
    public SdkExample()
    {
        simflowBean.getPalette().buildPalette(null, null);
        views.addTab("Workflow", simflowBean);
        views.addTab("Dataflow", dataflowBean);
        // The framework manager tracks the selection; modelChanged reads it back to restore the
        // browser's selection after a rebuild.
        browser.addComponentSelectionListener(framework);
        browser.addComponentSelectionListener(e -> select(e, browser));
        simflowBean.addFlowBeanListener(new FlowBeanAdapter()
        {
            @Override
            public void modelElementsSelected(ModelElementSelectionEvent e)
            {
                // Also passed to the framework manager, as for the browser, so it knows the
                // workflow view's selection too.
                framework.modelElementsSelected(e);
                select(e, simflowBean);
            }

            @Override
            public void doubleClickOccurred(WorkflowDoubleClickEvent e)
            {
                edit(e);
            }
        });
        dataflowBean.addDataflowRequestListener(this::openMapping);
        parameters.enableContextMenu(true);
        // Selecting through the parameter table does nothing here; the handler only exists so the
        // table has one.
        parameters.setReselectionHandler(reselection(paths -> { }));
        // The table's default role and the role of new variables from its button are both 2;
        // change them together.
        properties.setDefaultRole(2);
        VariableAddDeleteBean propertyButtons = new VariableAddDeleteBean(properties);
        propertyButtons.getNewVariableConfiguration().setRole(2);
        validationList.setAllComponents(true);
        JTabbedPane details = new JTabbedPane();
        details.addTab("Parameters", new VariableAddDeleteBean(parameters));
        details.addTab("Properties", propertyButtons);
        details.addTab("Validation", validationList);
        JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, views, details);
        right.setDividerLocation(680);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(browser), right);
        split.setDividerLocation(200);
        JToolBar tools = new JToolBar();
        JButton newComponent = new JButton("New Component...");
        newComponent.addActionListener(e -> newComponent());
        tools.add(newComponent);
        // From here on in the constructor, properties names this button and no longer the
        // VariableBean field.
        JButton properties = new JButton("Model Properties...");
        properties.addActionListener(e -> createModelPropertiesDialog().setVisible(true));
        tools.add(properties);
        frame.add(tools, BorderLayout.NORTH);
        frame.add(split);
        // Closing the frame only disposes it; dialogs opened on it have it as owner.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setSize(1240, 980);
    }

    /**
     * @return a study: a Task whose workflow runs Prepare, Solve and Report, with parameters and
     *         data flows between them, one of them a file
     */
    public static DtModelManager buildModel() throws DtModelException, VariableException
    {
        DtComponent root = DtModelManager.createComponent("com.elranex.component.Task", "Study");
        DtModelManager model = DtModelManager.createModel(root);
        DtComponent prepare = child(root, "com.elranex.component.Script", "Prepare");
        DtComponent solve = child(root, "com.elranex.component.Simcode", "Solve");
        DtComponent report = child(root, "com.elranex.component.Excel", "Report");
        // A null at each end stands for the workflow's start and end, as in
        // NewComponentWizard.finish. The 5 entries give 4 flows: start to Prepare, Prepare to
        // Solve, Solve to Report, Report to end.
        DtComponent[] order = { null, prepare, solve, report, null };
        for (int i = 0; i < order.length - 1; i++)
        {
            root.addControlFlow(DtModelManager.createControlFlow(order[i], order[i + 1]));
        }
        // A back edge from Solve to Prepare, taken under its condition, besides the forward chain.
        DtControlFlow retry = DtModelManager.createControlFlow(solve, prepare);
        retry.setLabel("refine");
        retry.setCondition("error > 0.01");
        root.addControlFlow(retry);
        String real = "com.elranex.datatype.Real";
        String file = "com.elranex.datatype.File";
        // Every data flow is owned by the root, including those between the root's own parameters
        // and a child's (length in, maxStress out).
        flow(root, parameter(root, "length", real, 1), parameter(prepare, "length", real, 1));
        flow(root, parameter(prepare, "mesh", file, 2), parameter(solve, "mesh", file, 1));
        flow(root, parameter(solve, "stress", real, 2), parameter(report, "stress", real, 1));
        flow(root, parameter(report, "maxStress", real, 2), parameter(root, "maxStress", real, 2));
        ((DtScalarVariable) root.getParameter("length")).getValueObj().setValue("2.5");
        return model;
    }

    private static DtComponent child(DtComponent parent, String type, String name) throws DtModelException
    {
        DtComponent child = DtModelManager.createComponent(type, name);
        parent.addComponent(child);
        return child;
    }

    private static DtScalarVariable parameter(DtComponent owner, String name, String type, int mode)
        throws DtModelException, VariableException
    {
        DtScalarVariable parameter = DtModelManager.createScalarVariable(name, type, 1, mode, null, null);
        owner.addParameter(parameter);
        return parameter;
    }

    private static void flow(DtComponent owner, DtScalarVariable from, DtScalarVariable to) throws DtModelException
    {
        owner.addDataFlow(DtModelManager.createDataFlow(VariableReference.create(from), VariableReference.create(to)));
    }

    /**
     * Shows the model in every bean.
     */
    public void show(DtModelManager model) throws DtModelException
    {
        // Without this the old model would keep rebuilding the tables and the browser after it is
        // replaced.
        if (this.model != null)
        {
            this.model.removeModelEventListener(modelListener);
        }
        this.model = model;
        model.addModelEventListener(modelListener);
        DtComponent root = model.getRootComponent();
        // The framework manager gets the new root before the validation list is given the manager.
        framework.setModel(root);
        validationList.setFrameworkMgr(framework);
        simflowBean.setModel(new DtComponentPath(root));
        dataflowBean.setModel(new DtComponentPath(root));
        browser.setRootComponent(root);
    }

    /**
     * Shows a selection made in the browser or the workflow view (or by Go To, source null) in the
     * others, and the parameters and properties of its first component.
     */
    private void select(ModelElementSelectionEvent e, Object source)
    {
        // Setting the selection in the workflow view or the browser fires their selection events,
        // which come back here. The flag stops that loop, and the finally clears it even when a
        // step throws.
        if (selecting)
        {
            return;
        }
        selecting = true;
        try
        {
            List<DtElementPath> paths = e.getSelectedElementPathList();
            if (source != simflowBean)
            {
                List<DtElementPath> shown = new ArrayList<DtElementPath>(paths);
                // The browser can hold paths that have no node in the workflow graph; only paths
                // with a node are passed to the workflow view.
                shown.removeIf(p -> simflowBean.getGraph().getComponentNode(p) == null);
                simflowBean.setSelectedComponents(shown);
            }
            if (source != browser)
            {
                selectInBrowser(paths);
            }
            DtElementPath first = e.getFirstSelectedComponent();
            // With no component in the selection both tables are emptied by passing null.
            component = first == null ? null : first.getLastPathComponent();
            parameters.setCurrentComponent(component);
            properties.setCurrentComponent(component);
            showVariables();
        }
        finally
        {
            selecting = false;
        }
    }

    /**
     * Shows the parameter groups and the properties of the component.
     */
    private void showVariables()
    {
        parameters.setContainerList(VariableBean.buildContainerList(component));
        try
        {
            // A null component gives a null variable list.
            properties.setVariableList(component == null ? null : component.getPropertyList());
        }
        catch (DtModelException e)
        {
            ExceptionHandler.showSystemError(frame, e, "The properties could not be read.");
        }
    }

    /**
     * Selects the browser's nodes of the paths; the browser has no setter for a selection.
     */
    private void selectInBrowser(List<DtElementPath> paths)
    {
        List<TreePath> nodes = new ArrayList<TreePath>();
        DefaultMutableTreeNode top = (DefaultMutableTreeNode) browser.getModel().getRoot();
        // Walks the whole tree, so the cost grows with the number of nodes. Nodes that are not
        // ModelExplorerTreeNodes are skipped, and an empty path list clears the selection.
        for (Object node : Collections.list(top.breadthFirstEnumeration()))
        {
            if (node instanceof ModelExplorerTreeNode && paths.contains(((ModelExplorerTreeNode) node).getElementPath()))
            {
                nodes.add(new TreePath(((ModelExplorerTreeNode) node).getPath()));
            }
        }
        browser.setSelectionPaths(nodes.toArray(new TreePath[0]));
    }

    /**
     * The host's part of the beans that show the model: the parameter and property tables are
     * rebuilt when variables come or go or move between groups, the browser when components,
     * workflows or names change.
     */
    private void modelChanged(DtModelEvent e)
    {
        int type = e.getEventType();
        // Tables are rebuilt on every add or remove, but for changes only when groups change, and
        // only while a component is shown.
        if (component != null && (type != DtElementEvent.ELEMENT_CHANGED || e.getChangeType() == DtElementEvent.GROUPS))
        {
            showVariables();
        }
        // For a change event the element is the event's model element; for an add or remove it is
        // in the change details.
        Object element = type == DtElementEvent.ELEMENT_CHANGED ? e.getModelElement() : e.getChangeDetails();
        // The browser is rebuilt only when a component or control flow comes or goes, or when one
        // is renamed.
        if ((element instanceof DtComponent || element instanceof DtControlFlow)
            && (type != DtElementEvent.ELEMENT_CHANGED || e.getChangeType() == DtElementEvent.NAME))
        {
            // The selection is read before the rebuild replaces the tree. The flag keeps the
            // rebuild's own selection events from reaching select.
            List<DtElementPath> selection = framework.getSelectedElementList();
            selecting = true;
            try
            {
                browser.setRootComponent(framework.getModel());
                selectInBrowser(selection);
            }
            finally
            {
                selecting = false;
            }
        }
    }

    /**
     * Go To of a validation result: selects its component in the workflow view.
     */
    private void goTo(ValidationResult result)
    {
        try
        {
            DtModelElement element = result.getModelElement();
            // A result on another element, such as a variable, goes to the component that holds
            // it.
            DtComponent owner = element instanceof DtComponent ? (DtComponent) element : element.getParentComponent();
            List<ComponentNode> nodes = simflowBean.getGraph().getComponentNodes(owner);
            // A component with no node in the shown workflow selects nothing; of several nodes the
            // first is used.
            if (!nodes.isEmpty())
            {
                views.setSelectedComponent(simflowBean);
                // Source null, so both the workflow view and the browser take the selection.
                select(new ModelElementSelectionEvent(nodes.get(0).getPath()), null);
            }
        }
        catch (DtModelException e)
        {
            ExceptionHandler.showSystemError(frame, e, "The element of the result could not be found.");
        }
    }

    /**
     * Opens the parameter mapping of the two components a data flow was drawn between, and passes
     * the model's changes on to it while it is open.
     */
    private void openMapping(DataflowRequestEvent request)
    {
        ParameterMappingBean bean = new ParameterMappingBean();
        // The model is captured here so the listener is removed from the model it was added to,
        // even if show swaps models while the dialog is open.
        DtModelManager mgr = model;
        // The dialog is not modal, so the model can change while it is open; connect passes those
        // changes on.
        JDialog dialog = new JDialog(frame, "Parameter Mapping");
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.add(bean);
        dialog.setSize(900, 600);
        try
        {
            bean.setLeftComponent(new DtElementPath(request.getSourceComponentPath()));
            bean.setRightComponent(new DtElementPath(request.getTargetComponentPath()), true);
        }
        catch (DtModelException | VariableException e)
        {
            ExceptionHandler.showSystemError(frame, e, "The parameter mapping could not be opened.");
            // Returns before the listener is added, so on failure there is nothing to remove.
            return;
        }
        DtModelEventListener forward = connect(bean, mgr);
        dialog.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosed(WindowEvent e)
            {
                mgr.removeModelEventListener(forward);
            }
        });
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
    }

    /**
     * Joins a parameter mapping to the model, as the host does: the right component chosen in its
     * combo comes back through its reselection handler, and the model's changes of data flows and
     * parameters are passed on to it.
     *
     * @return the listener added to the model; remove it when the mapping closes
     */
    public static DtModelEventListener connect(ParameterMappingBean bean, DtModelManager model)
    {
        bean.setReselectionHandler(reselection(paths ->
        {
            try
            {
                // The second path, if any, becomes the right component; with fewer than two paths
                // it is cleared with null.
                bean.setRightComponent(paths.size() > 1 ? paths.get(1) : null, true);
            }
            catch (DtModelException | VariableException e)
            {
                ExceptionHandler.showSystemError(bean, e, "The component could not be shown.");
            }
        }));
        DtModelEventListener forward = e ->
        {
            int type = e.getEventType();
            Object element = type == DtElementEvent.ELEMENT_CHANGED ? e.getModelElement() : e.getChangeDetails();
            if (element instanceof DtDataFlow)
            {
                // Any event on a data flow, whether added, removed or changed, refreshes the
                // mappings.
                bean.mappingsAddedRemoved();
            }
            else if (element instanceof DtVariable && type == DtElementEvent.ELEMENT_ADDED)
            {
                bean.parameterAdded((DtVariable) element);
            }
            else if (element instanceof DtVariable && type == DtElementEvent.ELEMENT_REMOVED)
            {
                bean.parameterRemoved((DtVariable) element);
            }
            else if (element instanceof DtVariable)
            {
                // Any other event on a variable is a change, passed on with its change type.
                bean.parameterChanged((DtVariable) element, e.getChangeType());
            }
        };
        model.addModelEventListener(forward);
        return forward;
    }

    /**
     * @return a reselection handler that selects with the action and prepares nothing
     */
    private static Reselection reselection(Consumer<List<DtElementPath>> select)
    {
        return new Reselection()
        {
            public void select(List<DtElementPath> paths)
            {
                select.accept(paths);
            }

            public void prepare()
            {
            }

            public void reselect()
            {
            }
        };
    }

    /**
     * A double click in the workflow view: a note opens the note editor, a process component the
     * page of its editor that maps the parameter history of its subflow.
     */
    private void edit(WorkflowDoubleClickEvent e)
    {
        // A note needs no component path, so it is handled before the path is read.
        if (e.getEventType() == WorkflowDoubleClickEvent.Type.Annotation)
        {
            simflowBean.showNoteEditor(e.getAnnotation());
            return;
        }
        try
        {
            DtComponent clicked = e.getComponentPath() == null ? null : e.getComponentPath().getLastPathComponent();
            // A missing path or a component that is not a process opens nothing.
            if (clicked != null && clicked.isProcessComponent())
            {
                SubflowParmHistoryPanel panel = new SubflowParmHistoryPanel();
                panel.initialize(clicked);
                // OK closes the dialog only when apply succeeds; after an error it stays open with
                // its input.
                dialog("Parameter History: " + clicked.getName(), panel, () ->
                {
                    try
                    {
                        panel.apply();
                        return true;
                    }
                    catch (DtModelException | VariableException x)
                    {
                        ExceptionHandler.showSystemError(panel, x, "The mappings could not be applied.");
                        return false;
                    }
                }).setVisible(true);
            }
        }
        catch (DtModelException | VariableException x)
        {
            ExceptionHandler.showSystemError(frame, x, "The parameter history could not be opened.");
        }
    }

    /**
     * New Component: the wizard adds a component of the chosen plug-in to the selected process, or
     * else to the model's root.
     */
    private void newComponent()
    {
        try
        {
            // The shown component is the parent only when its meta model is of the process type;
            // otherwise, including when nothing is selected, the root is used.
            DtComponent parent = component != null && component.getMetaModel().isOfType(PROCESS)
                ? component : framework.getModel();
            new NewComponentWizard(parent).setVisible(true);
        }
        catch (IException e)
        {
            ExceptionHandler.showSystemError(frame, e, "The New Component wizard could not be opened.");
        }
    }

    /**
     * @return the Model Properties dialog on the model: the bean with OK, which closes it only when
     *         the changes could be applied, and Cancel
     */
    public JDialog createModelPropertiesDialog()
    {
        ModelPropertiesBean bean = new ModelPropertiesBean();
        bean.setModelMgr(model);
        bean.setChkUseRootValue();
        JDialog dialog = dialog("Model Properties", bean, bean::applyChanges);
        // windowClosed fires after every dispose, whether from OK, Cancel or the close box, so the
        // bean is always disposed once the dialog closes.
        dialog.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosed(WindowEvent e)
            {
                bean.disposeNow();
            }
        });
        return dialog;
    }

    /**
     * @return a modal dialog on the content with OK, which closes it when the action succeeds, and
     *         Cancel
     */
    private JDialog dialog(String title, JComponent content, BooleanSupplier ok)
    {
        // Modal: setVisible(true) on the result blocks until the dialog is disposed.
        JDialog dialog = new JDialog(frame, title, true);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        JButton okButton = new JButton("OK");
        okButton.addActionListener(e ->
        {
            // A false result keeps the dialog open, so the action is expected to report its own
            // error.
            if (ok.getAsBoolean())
            {
                dialog.dispose();
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> dialog.dispose());
        JPanel buttons = new JPanel();
        buttons.add(okButton);
        buttons.add(cancel);
        dialog.add(content);
        dialog.add(buttons, BorderLayout.SOUTH);
        dialog.setSize(560, 560);
        dialog.setLocationRelativeTo(frame);
        return dialog;
    }

    public JFrame getFrame()
    {
        return frame;
    }

    public SimflowBean getSimflowBean()
    {
        return simflowBean;
    }

    public DataflowBean getDataflowBean()
    {
        return dataflowBean;
    }

    @Override
    public void createModel(String type, Version version)
    {
        try
        {
            show(DtModelManager.createModel(type, version));
        }
        catch (DtModelException e)
        {
            ExceptionHandler.showSystemError(frame, e, "The new model could not be created.");
        }
    }

    @Override
    public void createModel(DtComponent sourceModel, String fileName)
    {
        try
        {
            show(sourceModel.getModelManager());
        }
        catch (DtModelException e)
        {
            ExceptionHandler.showSystemError(frame, e, "The new model could not be shown.");
        }
    }

    /**
     * Opens the first of the dropped model files.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void createModel(Transferable t, DropTargetDropEvent dtde, Component target)
    {
        boolean done = false;
        // Only the first dropped file is read and the others are ignored. An empty list or a wrong
        // data flavour throws, is caught below and leaves done false.
        try (InputStream in = new FileInputStream(
            ((List<File>) t.getTransferData(DataFlavor.javaFileListFlavor)).get(0)))
        {
            show(DtModelManager.createModel(in));
            done = true;
        }
        catch (Exception e)
        {
            ExceptionHandler.showSystemError(frame, e, "The dropped file could not be opened as a model.");
        }
        // Reached on both paths, so the drop is always completed, with false after a failure.
        dtde.dropComplete(done);
    }

    public static void main(String[] args)
    {
        SwingUtilities.invokeLater(() ->
        {
            try
            {
                // A failed look and feel is only printed; the example still starts with the
                // default one.
                ElranexLookAndFeel.initLookAndFeel();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            SdkExample example = new SdkExample();
            try
            {
                example.show(buildModel());
            }
            catch (DtModelException | VariableException e)
            {
                ExceptionHandler.showSystemError(null, e, "The example model could not be built.");
            }
            // The frame is shown even when the model could not be built, with its beans empty.
            example.getFrame().setVisible(true);
        });
    }

    /**
     * The host's component wizard, in short: one page, the plug-ins of the component types; no
     * plug-in brings pages of its own (WizardEditorMgr), so a page's successor is always the end,
     * and Finish adds a component of the chosen plug-in to the parent's workflow, between its start
     * and its end, as a palette drop does.
     */
    private class NewComponentWizard extends JDialog implements ComponentWizardEditor
    {
        /**
         * Page successors and predecessors by page key, filled only through setNext, setPrevious
         * and addChain.
         */
        private final Map<String, String> next = new HashMap<String, String>();
        private final Map<String, String> previous = new HashMap<String, String>();
        private final Map<String, Object> values = new HashMap<String, Object>();
        private final JButton finishButton = new JButton("Finish");
        private final ChainMetaModelWizardEditor page;
        private final DtComponent parent;
        private DtComponent created;

        NewComponentWizard(DtComponent parent) throws IException
        {
            super(frame, "New Component", true);
            this.parent = parent;
            page = new ChainMetaModelWizardEditor(this, null);
            page.setPluginType(new String[] { PROCESS, "com.elranex.system.component.Activity" });
            setTitle(getTitle() + ": " + page.getPageTitle());
            add(new JLabel(page.getPageDescription()), BorderLayout.NORTH);
            // The single page fills the dialog's centre; addPage puts any component there.
            addPage(page.getPageName(), page);
            JButton cancel = new JButton("Cancel");
            cancel.addActionListener(e -> dispose());
            finishButton.addActionListener(e -> finish());
            JPanel buttons = new JPanel();
            buttons.add(finishButton);
            buttons.add(cancel);
            add(buttons, BorderLayout.SOUTH);
            page.initialize();
            setSize(500, 450);
            setLocationRelativeTo(frame);
        }

        public DtComponent getComponent()
        {
            return created;
        }

        public MetaModel getMetaModel()
        {
            return null;
        }

        public Object getApplicationData()
        {
            // The wizard's application data is the parent component the new component is added to.
            return parent;
        }

        public ExceptionHandler getExceptionHandler()
        {
            return new ExceptionHandler();
        }

        public void addPage(String pageTitleKey, JComponent comp)
        {
            add(comp, BorderLayout.CENTER);
        }

        public void next()
        {
            // getNext defaults to LAST_PAGE, so a page whose successor was never set also
            // finishes.
            if (LAST_PAGE.equals(getNext(page.getPageName())))
            {
                finish();
            }
        }

        public void prev()
        {
        }

        public void finish()
        {
            MetaModel plugin = page.getSelectedPlugin();
            try
            {
                DtModelManager mgr = parent.getModelManager();
                // All additions run in one transaction, ended in the finally even when an addition
                // throws.
                mgr.startTransaction();
                try
                {
                    created = DtModelManager.createComponent(plugin,
                        DtUtils.getNewChildComponentName(parent, plugin.getDisplayName()));
                    parent.addComponent(created);
                    // Flows from the start and to the end put the new component between them, as a
                    // palette drop does.
                    parent.addControlFlow(DtModelManager.createControlFlow(null, created));
                    parent.addControlFlow(DtModelManager.createControlFlow(created, null));
                }
                finally
                {
                    mgr.endTransaction(false);
                }
                // Reached only when the additions succeeded; after an error the wizard stays open.
                page.finish();
                dispose();
            }
            catch (DtModelException e)
            {
                ExceptionHandler.showSystemError(this, e, "The component could not be added.");
            }
        }

        /**
         * A plug-in with no pages of its own ends the wizard after the page.
         */
        public void addChain(String nextPageKey, WizardEditorMgr mgr)
        {
            // Only a plug-in without its own pages sets the successor; a non-null manager is
            // ignored.
            if (mgr == null)
            {
                setNext(nextPageKey, LAST_PAGE);
            }
        }

        public void removeChain(String previousPageKey, WizardEditorMgr mgr)
        {
        }

        public void setNext(String currentKey, String nextKey)
        {
            next.put(currentKey, nextKey);
        }

        public String getNext(String currentKey)
        {
            // Unknown keys lead to the end of the wizard.
            return next.getOrDefault(currentKey, LAST_PAGE);
        }

        public void setPrevious(String currentKey, String previousKey)
        {
            previous.put(currentKey, previousKey);
        }

        public String getPrevious(String currentKey)
        {
            // Unknown keys have no predecessor page.
            return previous.getOrDefault(currentKey, UNDEFINED_PAGE);
        }

        public void setCurrent(String pageName)
        {
        }

        public void setFirst(String nextKey)
        {
        }

        public void setFirst()
        {
        }

        public void setCanMoveForward(boolean state)
        {
            // Forward and finish drive the same button, so whichever of the two is called last
            // decides its state.
            finishButton.setEnabled(state);
        }

        public void setCanMoveBackward(boolean state)
        {
        }

        public void setCanFinish(boolean state)
        {
            finishButton.setEnabled(state);
        }

        public void setCanFinish(WizardEditorMgr mgr, boolean state)
        {
            setCanFinish(state);
        }

        public void setValue(String name, Object value)
        {
            values.put(name, value);
        }

        public Object getValue(String name)
        {
            return values.get(name);
        }

        public void removeValue(String name)
        {
            values.remove(name);
        }

        public void update()
        {
        }
    }
}
