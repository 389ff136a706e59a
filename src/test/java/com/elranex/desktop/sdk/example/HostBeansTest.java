/*
 * Tests the example host's GUI beans against the fixture model, whose root children are reached by
 * index through child. Each test drives Swing components inside edt or onEdt, finds beans in the
 * frame or in dialogs with find and findAll, and checks both the widgets and the DtComponent model
 * behind them. A dialog that a click opens is handled by a consumer passed to answer before the
 * click, and answered is called with the returned Answers afterwards. The helpers browser,
 * selectedInBrowser and selectedInWorkflow read the current selection of the model browser tree
 * and of the workflow graph, so a test can check that the two views agree.
 */
package com.elranex.desktop.sdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elranex.common.gui.beans.VariableModeBean;
import com.elranex.common.gui.beans.VariableTypeBean;
import com.elranex.common.gui.helpers.ErrorIcon;
import com.elranex.desktop.sdk.flow.edge.DataFlowEdge;
import com.elranex.desktop.sdk.flow.graph.FlowGraph;
import com.elranex.desktop.sdk.flow.gui.dataflow.DataflowBean;
import com.elranex.desktop.sdk.flow.gui.simflow.SimflowBean;
import com.elranex.desktop.sdk.flow.node.ComponentNode;
import com.elranex.desktop.sdk.gui.ModelBrowserBean;
import com.elranex.desktop.sdk.gui.ParameterMappingBean;
import com.elranex.desktop.sdk.gui.SubflowParmHistoryPanel;
import com.elranex.desktop.sdk.gui.ValidationResultBean;
import com.elranex.desktop.sdk.gui.ValidationResultListBean;
import com.elranex.desktop.sdk.gui.VariableAddDeleteBean;
import com.elranex.desktop.sdk.gui.VariableBean;
import com.elranex.desktop.sdk.gui.helpers.ModelExplorerTreeNode;
import com.elranex.sdk.gui.ComponentParameterChooserAddBean;
import com.elranex.sdk.gui.PluginChooserList;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.validation.ValidationEvent;
import com.elranex.sdk.validation.ValidationResult;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The beans the example host joins to its views: the parameter and property tables, the parameter
 * mapping, the model browser, the validation list, the New Component wizard and the parameter
 * history of a double-clicked process component.
 */
public class HostBeansTest extends ExampleTestBase
{
    /**
     * Data type of the "scale" parameter that the mapping test adds to Prepare while the mapping
     * window is open.
     */
    private static final String REAL = "com.elranex.datatype.Real";

    /**
     * Indexes the root's component list; in these tests 0 is Prepare, 1 is Solve and 2 is Report,
     * and a component added by the wizard lands at 3.
     */
    private DtComponent child(int i) throws Exception
    {
        return root.getComponentList().get(i);
    }

    private ModelBrowserBean browser()
    {
        return find(example.getFrame(), ModelBrowserBean.class);
    }

    private DtComponent selectedInBrowser()
    {
        // The selected browser node wraps an element path, and the last element of that path is
        // the component shown; with nothing selected, getSelectionPath returns null and this
        // throws a NullPointerException.
        return ((ModelExplorerTreeNode) browser().getSelectionPath().getLastPathComponent()).getElementPath()
            .getLastPathComponent();
    }

    private DtComponent selectedInWorkflow()
    {
        // The graph's selection must be a component node: a selected edge or note would make the
        // cast below fail.
        Object cell = example.getSimflowBean().getGraph().getSelectionCell();
        return ((ComponentNode) cell).getPath().getLastPathComponent();
    }

    /**
     * Keeps list order, so the result's toString can be compared with text such as "[mesh,
     * stress]".
     */
    private static List<String> names(List<? extends DtVariable> variables) throws Exception
    {
        List<String> names = new ArrayList<String>();
        for (DtVariable v : variables)
        {
            names.add(v.getName());
        }
        return names;
    }

    @Test
    public void theSelectedComponentsParametersAreAddedAndDeletedInTheTable() throws Exception
    {
        DtComponent solve = child(1);
        // Clicking Solve in the workflow view fills the parameter table with Solve's parameters;
        // the bean is returned so that later steps can read the same table.
        VariableBean table = onEdt(() ->
        {
            click(example.getSimflowBean(), node(example.getSimflowBean(), root, solve));
            VariableBean bean = find(example.getFrame(), VariableBean.class);
            assertEquals("[mesh, stress]", names(bean.getVariableList()).toString());
            return bean;
        });
        // The first VariableAddDeleteBean in the frame belongs to the parameters tab; the
        // properties test takes the second one.
        VariableAddDeleteBean addDelete = find(example.getFrame(), VariableAddDeleteBean.class);
        // Two answers, one for each dialog: the first names the new variable "load" and presses
        // OK, the second answers the delete confirmation with OK_OPTION.
        Answers dialogs = answer(d ->
        {
            ((JTextField) named(d, "Name")).setText("load");
            button(d, "OK").doClick();
        }, option(JOptionPane.OK_OPTION));
        edt(() -> button(addDelete, "New.").doClick());
        edt(() ->
        {
            assertTrue(solve.hasParameter("load"));
            // The new parameter is appended, so it appears after mesh and stress in both the model
            // and the table.
            assertEquals("[mesh, stress, load]", names(table.getVariableList()).toString());
            // Clearing the selection first makes Delete act on "load" alone.
            table.clearSelection();
            table.setSelectedVariable(table.getReferenceForVariable(solve.getParameter("load")));
            button(addDelete, "Delete").doClick();
        });
        // After the answered call the confirmation has been handled, so the model and the table
        // are both back to the two original parameters.
        answered(dialogs);
        assertFalse(solve.hasParameter("load"));
        assertEquals("[mesh, stress]", names(table.getVariableList()).toString());
    }

    /** The path of the child of the tree's root with the label. */
    private static TreePath row(JTree tree, String label)
    {
        // Only the root's direct children are searched, so the returned path always has two
        // elements; the mapping trees list parameters at that level.
        TreeNode top = (TreeNode) tree.getModel().getRoot();
        for (int i = 0; i < top.getChildCount(); i++)
        {
            if (top.getChildAt(i).toString().equals(label))
            {
                return new TreePath(new Object[] { top, top.getChildAt(i) });
            }
        }
        // Fails the test when no child row has the label.
        throw new AssertionError("no row " + label);
    }

    /**
     * Returns the label of the data flow edge whose node A is labelled from and whose node B is
     * labelled to, or null when there is no such edge; after one mapping from Report to Prepare
     * the label reads "1".
     */
    private static String count(DataflowBean bean, String from, String to)
    {
        FlowGraph graph = bean.getGraph();
        for (Object cell : graph.getChildCells(graph.getDefaultParent(), false, true))
        {
            if (cell instanceof DataFlowEdge && graph.getLabel(((DataFlowEdge) cell).getNodeA()).equals(from)
                && graph.getLabel(((DataFlowEdge) cell).getNodeB()).equals(to))
            {
                return graph.getLabel(cell);
            }
        }
        return null;
    }

    @Test
    public void aDataFlowDrawnInTheDataflowViewOpensTheMappingOfTheTwoComponents() throws Exception
    {
        DtComponent prepare = child(0);
        DtComponent report = child(2);
        edt(() ->
        {
            DataflowBean bean = example.getDataflowBean();
            // Before the drag, no data flow edge runs from Report to Prepare.
            assertNull(count(bean, "Report", "Prepare"));
            button(bean, "Dataflow Link").doClick();
            // The drag runs from Report to Prepare, which makes Report the left side of the
            // mapping and Prepare the right side.
            drag(bean, node(bean, root, report), node(bean, root, prepare));
            ParameterMappingBean mapping = null;
            for (Window w : Window.getWindows())
            {
                // Keeps the first showing window that holds a ParameterMappingBean; once one is
                // found, mapping stays as it is for the rest of the loop.
                mapping = w.isShowing() && mapping == null ? find(w, ParameterMappingBean.class) : mapping;
            }
            assertSame(report, mapping.getLeftComponent());
            assertSame(prepare, mapping.getRightComponent());
            // a parameter added to the model while the mapping is open shows in its tree
            prepare.addParameter(DtModelManager.createScalarVariable("scale", REAL, 1, 1, null, null));
            // Tree 0 lists the left component's parameters (Report) and tree 1 the right one's
            // (Prepare), which is why "scale" is looked up in tree 1.
            List<JTree> trees = findAll(mapping, JTree.class);
            trees.get(0).setSelectionPath(row(trees.get(0), "maxStress"));
            trees.get(1).setSelectionPath(row(trees.get(1), "scale"));
            button(mapping, "Create a mapping from the selection(s) on the \nleft to the selection(s) on the right.")
                .doClick();
            DtVariable from = report.getParameter("maxStress");
            // Exactly one data flow from Report.maxStress to Prepare.scale is in the root, and the
            // edge label changes from null to "1".
            assertEquals(1, root.getDataFlowList(from, prepare.getParameter("scale")).size());
            assertEquals("1", count(bean, "Report", "Prepare"));
        });
    }

    @Test
    public void theBrowserAndTheWorkflowViewFollowEachOthersSelection() throws Exception
    {
        edt(() ->
        {
            SimflowBean bean = example.getSimflowBean();
            // Selecting in the workflow view moves the browser's selection to the same component.
            click(bean, node(bean, root, child(1)));
            assertSame(child(1), selectedInBrowser());
            // In this fixture, browser row 3 is Report (child 2); selecting it moves the workflow
            // selection and refills the parameter table with Report's stress and maxStress.
            browser().setSelectionRow(3);
            assertSame(child(2), selectedInWorkflow());
            assertEquals("[stress, maxStress]", names(find(example.getFrame(), VariableBean.class).getVariableList())
                .toString());
        });
    }

    @Test
    public void aValidationEventFillsTheListAndTheOverlaysAndGoToSelectsTheComponent() throws Exception
    {
        DtComponent solve = child(1);
        // The result points at Solve's "mesh" parameter, so its owner Solve is the component the
        // overlay and Go To should act on.
        ValidationResult result = new ValidationResult(3, solve.getParameter("mesh"), "mesh has no file");
        edt(() ->
        {
            // No error overlay before the event, so the assertion after the event checks a change.
            assertFalse(node(example.getSimflowBean(), root, solve).getComponentIcon() instanceof ErrorIcon);
            model.fireValidationEvent(new ValidationEvent(List.of(result)));
            // Firing the event on the model alone switches Solve's node icon to an ErrorIcon.
            assertTrue(node(example.getSimflowBean(), root, solve).getComponentIcon() instanceof ErrorIcon);
            ValidationResultListBean list = find(example.getFrame(), ValidationResultListBean.class);
            assertEquals(List.of(result), list.getValResultList());
            JTable table = find(list, JTable.class);
            // Editing cell 0,0 turns the row into a live ValidationResultBean editor, whose Go To
            // button can then be clicked.
            table.editCellAt(0, 0);
            button((ValidationResultBean) table.getEditorComponent(), "Go To").doClick();
            // Go To selects the result's component in both the workflow view and the browser.
            assertSame(solve, selectedInWorkflow());
            assertSame(solve, selectedInBrowser());
        });
    }

    @Test
    public void theValidationListFollowsTheModelAndFixItRemovesTheBrokenFlow() throws Exception
    {
        DtComponent solve = child(1);
        DtComponent report = child(2);
        edt(() ->
        {
            ValidationResultListBean list = find(example.getFrame(), ValidationResultListBean.class);
            // The fixture model starts with no validation results.
            assertEquals(List.of(), list.getValResultList());
            click(example.getSimflowBean(), node(example.getSimflowBean(), root, report));
            JTable parameters = find(example.getFrame(), VariableBean.class).getTable();
            // Row 0 of Report's parameter table is stress; changing its Mode value turns it into
            // an Output that still has a data flow from Solve, and the list reports this without a
            // separate validation call.
            parameters.editCellAt(0, parameters.getColumnModel().getColumnIndex("Mode"));
            ((VariableModeBean) parameters.getEditorComponent()).setSelectedValue(2);
            List<ValidationResult> results = list.getValResultList();
            assertEquals(1, results.size());
            assertSame(report.getParameter("stress"), results.get(0).getModelElement());
            assertEquals("Report.stress (Output) takes no value from Solve", results.get(0).getStringMsg());
            JTable table = find(list, JTable.class);
            table.editCellAt(0, 0);
            // Fix It on that result removes the data flow from Solve.stress to Report.stress, and
            // the list becomes empty again.
            button((ValidationResultBean) table.getEditorComponent(), "Fix It").doClick();
            assertEquals(List.of(), root.getDataFlowList(solve.getParameter("stress"), report.getParameter("stress")));
            assertEquals(List.of(), list.getValResultList());
        });
    }

    /**
     * Opens New Component, selects the plug-in and finishes with the Finish button or a double
     * click on it.
     *
     * @return the names of the plug-ins listed
     */
    private List<String> newComponent(String plugin, boolean doubleClick) throws Exception
    {
        // Filled inside the wizard's handler and returned after answered, so callers can check
        // which plug-ins were offered.
        List<String> plugins = new ArrayList<String>();
        Answers wizard = answer(d ->
        {
            PluginChooserList chooser = find(d, PluginChooserList.class);
            for (int i = 0; i < chooser.getListModel().getSize(); i++)
            {
                plugins.add(chooser.getListModel().getElementAt(i).getName());
            }
            JList<?> list = find(chooser, JList.class);
            // The plug-in is selected by its position among the names just collected.
            list.setSelectedIndex(plugins.indexOf(plugin));
            if (doubleClick)
            {
                // Double-clicks 5 pixels inside the selected cell's bounds; a click count of 2
                // finishes the wizard without Finish.
                java.awt.Rectangle cell = list.getCellBounds(list.getSelectedIndex(), list.getSelectedIndex());
                click(list, cell.x + 5, cell.y + 5, 2);
            }
            else
            {
                button(d, "Finish").doClick();
            }
        });
        edt(() -> button(example.getFrame(), "New Component...").doClick());
        answered(wizard);
        return plugins;
    }

    @Test
    public void theNewComponentWizardAddsTheChosenPluginToTheWorkflowAndTheBrowser() throws Exception
    {
        // Loop is chosen with Finish; the returned list must offer Calculator but not Reference.
        List<String> plugins = newComponent("com.elranex.component.Loop", false);
        assertTrue(plugins.toString(), plugins.contains("com.elranex.component.Calculator"));
        assertFalse(plugins.contains("com.elranex.component.Reference"));
        // The new component is appended after the three fixture components; its name is "Loop" and
        // its meta-model is the chosen plug-in.
        DtComponent added = child(3);
        assertEquals("Loop com.elranex.component.Loop", added.getName() + " " + added.getMetaModel().getName());
        edt(() ->
        {
            node(example.getSimflowBean(), root, added);
            // The browser root's first child is the study node; the new component must be among
            // that node's children.
            TreeNode study = ((TreeNode) browser().getModel().getRoot()).getChildAt(0);
            List<DtComponent> listed = new ArrayList<DtComponent>();
            for (int i = 0; i < study.getChildCount(); i++)
            {
                listed.add(((ModelExplorerTreeNode) study.getChildAt(i)).getElementPath().getLastPathComponent());
            }
            assertTrue(listed.toString(), listed.contains(added));
        });
    }

    @Test
    public void aDoubleClickOnAPluginAddsItAndClosesTheWizard() throws Exception
    {
        newComponent("com.elranex.component.Calculator", true);
        // The double click added Calculator as the fourth root component, which shows the wizard
        // finished.
        assertEquals("com.elranex.component.Calculator", child(3).getMetaModel().getName());
    }

    @Test
    public void thePropertiesTabAddsRefusesAnEmptyNameAndDeletesAProperty() throws Exception
    {
        DtComponent solve = child(1);
        edt(() -> click(example.getSimflowBean(), node(example.getSimflowBean(), root, solve)));
        // Index 1 is the add/delete bean of the properties tab; index 0 belongs to the parameters
        // tab.
        VariableAddDeleteBean addDelete = findAll(example.getFrame(), VariableAddDeleteBean.class).get(1);
        AtomicReference<String> refused = new AtomicReference<String>();
        // The handler first clears the name to record the refusal state, then enters a valid name
        // and type and presses OK.
        Answers dialogs = answer(d ->
        {
            JTextField name = named(d, "Name");
            name.setText("");
            // Records whether OK is enabled together with the text of the label that starts with
            // "No variable", so the later assertion checks both in one string.
            refused.set(button(d, "OK").isEnabled() + " " + findAll(d, JLabel.class).stream()
                .filter(l -> l.getText().startsWith("No variable")).findFirst().get().getText());
            name.setText("maxIterations");
            ((VariableTypeBean) named(d, "Type")).setSelectedItem("com.elranex.datatype.Integer");
            button(d, "OK").doClick();
        }, option(JOptionPane.OK_OPTION));
        edt(() -> button(addDelete, "New.").doClick());
        // The table inside this add/delete bean lists properties, not parameters.
        VariableBean table = find(addDelete, VariableBean.class);
        edt(() ->
        {
            assertEquals("false No variable name was entered.", refused.get());
            assertEquals("com.elranex.datatype.Integer", solve.getPropertyList().get(0).getType());
            // The new variable is a property of Solve; no parameter of that name is created.
            assertFalse(solve.hasParameter("maxIterations"));
            assertEquals("[maxIterations]", names(table.getVariableList()).toString());
            table.clearSelection();
            table.setSelectedVariable(table.getReferenceForVariable(solve.getPropertyList().get(0)));
            button(addDelete, "Delete").doClick();
        });
        answered(dialogs);
        // After the delete confirmation the property is gone from the model and the properties
        // table is empty.
        assertFalse(solve.hasProperty("maxIterations"));
        assertEquals("[]", names(table.getVariableList()).toString());
    }

    @Test
    public void aDoubleClickOnAProcessComponentOpensItsParameterHistory() throws Exception
    {
        Answers dialogs = answer(d ->
        {
            List<ComponentParameterChooserAddBean> choosers = findAll(d, ComponentParameterChooserAddBean.class);
            // Picks Solve's "stress" parameter in the first chooser; the nested answer then
            // presses OK on the dialog that the second chooser's create button opens.
            choosers.get(0).setSelectedVariable(choosers.get(0).getVariableBean().getVariableByName("stress"));
            answer(array -> button(array, "OK").doClick());
            button(choosers.get(1), "Create a new variable to add to the list").doClick();
            button(find(d, SubflowParmHistoryPanel.class), "Add a mapping to the list").doClick();
            button(d, "OK").doClick();
        });
        // A double click on the root's own node opens the parameter history dialog that the
        // handler above fills.
        edt(() -> click(example.getSimflowBean(), node(example.getSimflowBean(), root), 2));
        answered(dialogs);
        // The mapping is stored in the root property tagged "ArrayMappings": dimension 1 has one
        // row, and cell 0,1 holds "stress".
        DtArrayVariable rows = (DtArrayVariable) root.getPropertyByTag("ArrayMappings");
        assertEquals(1, rows.getDimSize1(1));
        assertEquals("stress", rows.getValueObj(new int[] { 0, 1 }).getAsString());
    }
}
