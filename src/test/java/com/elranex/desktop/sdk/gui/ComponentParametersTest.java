/*
 * Shows the parameters of component A in a VariableBean wrapped by a VariableAddDeleteBean in a
 * visible frame. A model listener stands in for the host, rebuilding the bean's container list
 * from A after structural changes. Before each test, the fixture builds a Task model: A holds x, y
 * and agg, B holds its own x, and a data flow runs from A's x to B's. Each test drives the table's
 * context menu or the add/delete buttons on the EDT. It scripts the confirmation dialogs with
 * Swing.answer and then checks the model and the bean's list.
 */
package com.elranex.desktop.sdk.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.elranex.desktop.sdk.example.ExampleTestBase.Answers;
import com.elranex.desktop.sdk.gui.helpers.Reselection;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtElementEvent;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.version.Version;

/**
 * The parameters of a component in a VariableBean with a VariableAddDeleteBean under it, as a host
 * shows them: the host rebuilds the table when parameters are added or removed.
 */
public class ComponentParametersTest
{
    private static final String REAL = "com.elranex.datatype.Real";

    private DtModelManager mgr;
    private DtComponent root;
    private DtComponent a;
    private DtComponent b;
    private DtScalarVariable x;
    private DtScalarVariable y;
    private DtAggregateVariable agg;
    private VariableBean bean;
    private VariableAddDeleteBean addDelete;
    private JFrame frame;

    /**
     * The model is built on the test thread. Only the beans, listener and frame are created inside
     * Swing.edt.
     */
    @Before
    public void showComponent() throws Exception
    {
        mgr = DtModelManager.createModel("com.elranex.component.Task", Version.LATEST);
        root = mgr.getRootComponent();
        a = DtModelManager.createComponent("com.elranex.component.Script", "A");
        b = DtModelManager.createComponent("com.elranex.component.Script", "B");
        root.addComponent(a);
        root.addComponent(b);
        x = DtModelManager.createScalarVariable("x", REAL, 1, 2, null, null);
        y = DtModelManager.createScalarVariable("y", REAL, 1, 2, null, null);
        agg = DtModelManager.createAggregateVariable("agg", 1, 2);
        DtScalarVariable bx = DtModelManager.createScalarVariable("x", REAL, 1, 1, null, null);
        a.addParameter(x);
        a.addParameter(y);
        a.addParameter(agg);
        b.addParameter(bx);
        // This data flow ties A's x to B's x. The delete test expects both it and B's x to go when
        // A's x is deleted.
        root.addDataFlow(DtModelManager.createDataFlow(new VariableReference(x), new VariableReference(bx)));
        Swing.edt(() ->
        {
            bean = new VariableBean();
            addDelete = new VariableAddDeleteBean(bean);
            bean.setCurrentComponent(a);
            bean.setContainerList(VariableBean.buildContainerList(a));
            bean.enableContextMenu(true);
            // The reselection handler does nothing, so it never changes the selection the tests
            // set up.
            bean.setReselectionHandler(new Reselection()
            {
                public void select(List<DtElementPath> elementPaths)
                {
                }

                public void prepare()
                {
                }

                public void reselect()
                {
                }
            });
            mgr.addModelEventListener(e ->
            {
                // The container list is rebuilt on every event except ELEMENT_CHANGED, or on an
                // ELEMENT_CHANGED whose change type is GROUPS. Plain value edits therefore leave
                // the table as it is.
                if (e.getEventType() != DtElementEvent.ELEMENT_CHANGED || e.getChangeType() == DtElementEvent.GROUPS)
                {
                    bean.setContainerList(VariableBean.buildContainerList(a));
                }
            });
            frame = new JFrame();
            frame.add(addDelete);
            frame.setSize(600, 400);
            frame.setVisible(true);
        });
    }

    @After
    public void close()
    {
        Swing.disposeAll();
    }

    /**
     * Clearing first makes the new reference replace any earlier selection rather than add to it.
     */
    private void select(DtVariable var)
    {
        bean.clearSelection();
        bean.setSelectedVariable(bean.getReferenceForVariable(var));
    }

    /**
     * Opens the table's context menu and clicks an item, or an item of one of its submenus.
     */
    private void menu(String item, String subItem) throws Exception
    {
        // Synthesises a mouse press at (5, 5) on the table, with one click and the popup-trigger
        // flag set.
        bean.showContextMenu(new MouseEvent(bean.getTable(), MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true));
        JPopupMenu popup = null;
        // The first JPopupMenu found across all open windows is kept.
        for (Window w : Window.getWindows())
        {
            popup = popup != null ? popup : Swing.find(w, JPopupMenu.class);
        }
        for (Component c : popup.getComponents())
        {
            if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText()))
            {
                JMenuItem menuItem = (JMenuItem) c;
                // The popup is hidden before the chosen item is clicked.
                popup.setVisible(false);
                if (subItem == null)
                {
                    menuItem.doClick();
                    return;
                }
                // When a sub-item is asked for, the matched item is treated as a JMenu and its
                // entries are searched by text.
                for (Component sub : ((JMenu) menuItem).getMenuComponents())
                {
                    if (subItem.equals(((JMenuItem) sub).getText()))
                    {
                        ((JMenuItem) sub).doClick();
                        return;
                    }
                }
            }
        }
        // Reached when neither the item nor the requested sub-item matched.
        throw new AssertionError("no menu item " + item);
    }

    @Test
    public void copyPastesARenamedCopyAndCutRemovesIt() throws Exception
    {
        Swing.edt(() ->
        {
            // Copy then Paste adds a copy of y named "Copy of y", which is then selected for the
            // cut.
            select(y);
            menu("Copy Selected", null);
            menu("Paste", null);
            assertTrue(a.hasParameter("Copy of y"));
            select(a.getParameter("Copy of y"));
        });
        // Cut opens a confirmation, so its OK answer is registered before the menu action.
        Answers dialogs = Swing.answer(Swing.press("OK"));
        Swing.edt(() -> menu("Cut Selected", null));
        Swing.answered(dialogs);
        assertFalse(a.hasParameter("Copy of y"));
        // Three entries remain, x, y and agg. The later Paste re-creates "Copy of y" from what Cut
        // left to paste.
        assertEquals(3, bean.getVariableList().size());
        Swing.edt(() -> menu("Paste", null));
        assertTrue(a.hasParameter("Copy of y"));
    }

    @Test
    public void deleteRemovesTheMappedCopiesAndTheirFlows() throws Exception
    {
        // The answers are given in order: OK to the first dialog, then Yes to the second.
        Answers dialogs = Swing.answer(Swing.press("OK"), Swing.press("Yes"));
        Swing.edt(() ->
        {
            select(x);
            menu("Delete Selected", null);
        });
        Swing.answered(dialogs);
        // Deleting A's x also removes B's mapped x and the data flow between them, leaving y and
        // agg in the list.
        assertFalse(a.hasParameter("x"));
        assertFalse(b.hasParameter("x"));
        assertTrue(root.getDataFlowList().isEmpty());
        assertEquals(2, bean.getVariableList().size());
    }

    @Test
    public void removingAParameterFromItsGroupDropsItFromTheLookups() throws Exception
    {
        Swing.edt(() ->
        {
            // The first container is cast to a VariableContainer. y is removed from its contained
            // list first, and the bean is then told of the removal.
            VariableContainer group = (VariableContainer) bean.getContainerList().get(0);
            group.getContainedList().remove(y);
            bean.removeVariableFromContainer(y, group);
            assertNull(bean.getVariableByName("y"));
            // x and agg are left
            assertEquals(2, bean.getVariableReferenceList().size());
        });
    }

    @Test
    public void moveToPutsTheParameterIntoTheAggregate() throws Exception
    {
        Swing.edt(() ->
        {
            select(y);
            // The "Move To" submenu lists the aggregates, and choosing agg moves y from A's
            // parameters into agg's members.
            menu("Move To", "agg");
        });
        assertTrue(agg.hasMember("y"));
        assertFalse(a.hasParameter("y"));
    }

    @Test
    public void editOpensTheEditDialogOfTheSelectedParameter() throws Exception
    {
        Answers dialogs = Swing.answer(d ->
        {
            ((JTextField) Swing.named(d, "Value")).setText("7.5");
            Swing.button(d, "OK").doClick();
        });
        Swing.edt(() ->
        {
            select(y);
            menu("Edit Selected", null);
        });
        Swing.answered(dialogs);
        assertEquals("7.5", y.getValueObj().getAsString());
    }

    @Test
    public void addsParametersOfEachStructureAndAPropertyAndDeletesTheSelectedOne() throws Exception
    {
        // One dialog is driven through several states. An empty name disables OK and shows a
        // message, and "1s" is reported as illegal. "s" is applied with the first structure, then
        // "arr" with the second structure and sizes 2,3. Selecting the third structure resets the
        // name to "Parameter1" before OK.
        Answers dialogs = Swing.answer(d ->
        {
            ((JTextField) Swing.named(d, "Name")).setText("");
            assertFalse(Swing.button(d, "OK").isEnabled());
            assertTrue(Swing.findAll(d, JLabel.class).stream().anyMatch(l -> "No variable name was entered.".equals(l.getText())));
            ((JTextField) Swing.named(d, "Name")).setText("1s");
            assertTrue(Swing.findAll(d, JLabel.class).stream().anyMatch(l -> "\"1s\" is not a legal variable name.".equals(l.getText())));
            ((JTextField) Swing.named(d, "Name")).setText("s");
            Swing.button(d, "Apply").doClick();
            ((JComboBox<?>) Swing.named(d, "Structure")).setSelectedIndex(1);
            ((JTextField) Swing.named(d, "Name")).setText("arr");
            Swing.find((Container) Swing.named(d, "Sizes"), JTextField.class).setText("2,3");
            Swing.button(d, "Apply").doClick();
            ((JComboBox<?>) Swing.named(d, "Structure")).setSelectedIndex(2);
            assertEquals("Parameter1", ((JTextField) Swing.named(d, "Name")).getText());
            Swing.button(d, "OK").doClick();
        });
        Swing.edt(() -> Swing.button(addDelete, "New.").doClick());
        Swing.answered(dialogs);
        // The sizes "2,3" give an array of 2 × 3 = 6 elements.
        assertEquals(1, a.getParameter("s").getStructure());
        assertEquals(6, ((com.elranex.sdk.vars.ArrayVariable) a.getParameter("arr")).getSize());
        assertEquals(3, a.getParameter("Parameter1").getStructure());

        // Role 2 makes the next New create a property, which the test expects to be named
        // Property1, rather than a parameter.
        NewVariableConfiguration property = new NewVariableConfiguration();
        property.setRole(2);
        // Two OK answers cover, in order, the dialog opened by New and the confirmation opened by
        // Delete.
        dialogs = Swing.answer(Swing.press("OK"), Swing.press("OK"));
        Swing.edt(() ->
        {
            addDelete.setNewVariableConfiguration(property);
            Swing.button(addDelete, "New.").doClick();
            select(a.getParameter("s"));
            Swing.button(addDelete, "Delete").doClick();
        });
        Swing.answered(dialogs);
        assertTrue(a.hasProperty("Property1"));
        assertNull(a.getParameter("s"));
        // Only the selected parameter s is deleted, and arr stays.
        assertNotNull(a.getParameter("arr"));
    }
}
