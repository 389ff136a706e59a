/*
 * Opens a ParameterMappingBean in a visible frame on two sibling components of one Task model,
 * with A on the left and B on the right, and drives it with the Swing calls and mouse and key
 * events a user would cause. The @Before method first builds the model with plain data, then
 * creates and connects the bean on the event dispatch thread through Swing.edt. The @After
 * disposes every window, so each test starts fresh. Helpers find tree rows by their labels, click
 * the curves drawn in the mapping panel, drag between the trees and pick popup menu items. Each
 * test then checks the model's data flows or the trees' contents.
 */
package com.elranex.desktop.sdk.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.elranex.common.gui.EComboBox;
import com.elranex.common.gui.StatusIndicator;
import com.elranex.desktop.sdk.example.ExampleTestBase.Answers;
import com.elranex.desktop.sdk.example.SdkExample;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.version.Version;

/**
 * The parameter mapping view opened, as the example host opens it on a data flow request, on a
 * component A and its sibling B; the host passes the model's changes on to the view.
 */
public class ParameterMappingBeanTest
{
    private static final String REAL = "com.elranex.datatype.Real";
    private static final String INTEGER = "com.elranex.datatype.Integer";

    private DtComponent root;
    private DtComponent a;
    private DtComponent b;
    private ParameterMappingBean bean;
    private JTree left;
    private JTree right;

    @Before
    public void open() throws Exception
    {
        // Both preferences are turned off before the bean is made, so the left tree starts in
        // parameter order and implicit mappings stay hidden until a test toggles them.
        PreferencesMgr.putBoolean("FIPER_DEFAULT", "SORT_MAPPING_TAB_ALPHABETICALLY", false);
        PreferencesMgr.putBoolean("FIPER_DEFAULT", "SHOW_IMPLICIT_MAPPINGS", false);
        DtModelManager mgr = DtModelManager.createModel("com.elranex.component.Task", Version.LATEST);
        root = mgr.getRootComponent();
        a = DtModelManager.createComponent("com.elranex.component.Task", "A");
        b = DtModelManager.createComponent("com.elranex.component.Script", "B");
        root.addComponent(a);
        root.addComponent(b);
        // C and A1 are never mapped; they give the component combo box more entries, with A1
        // nested under A.
        root.addComponent(DtModelManager.createComponent("com.elranex.component.Script", "C"));
        a.addComponent(DtModelManager.createComponent("com.elranex.component.Script", "A1"));
        // A's parameters are made with mode 2 and B's with mode 1; only B gets the extra Integer
        // i, which serves the refused-mapping test.
        parameters(a, 2);
        parameters(b, 1);
        b.addParameter(DtModelManager.createScalarVariable("i", INTEGER, 1, 1, null, null));
        // A single mapping, A.n to B.n, exists before each test, so root's data flow list starts
        // with one entry.
        map(a.getParameter("n"), b.getParameter("n"));
        Swing.edt(() ->
        {
            bean = new ParameterMappingBean();
            SdkExample.connect(bean, mgr);
            DtComponentPath rootPath = new DtComponentPath(root);
            // Both element paths are built from the same root path, so the two sides are children
            // of one path.
            bean.setLeftComponent(new DtElementPath(rootPath.getChildPath(a)));
            bean.setRightComponent(new DtElementPath(rootPath.getChildPath(b)), true);
            JFrame frame = new JFrame();
            frame.add(bean);
            // The frame is shown so the trees have real row bounds, which centre and the mouse
            // events need.
            frame.setSize(900, 600);
            frame.setVisible(true);
            // The first JTree found is taken as the left tree and the second as the right.
            List<JTree> trees = Swing.findAll(bean, JTree.class);
            left = trees.get(0);
            right = trees.get(1);
        });
    }

    @After
    public void close()
    {
        Swing.disposeAll();
    }

    private static void parameters(DtComponent c, int mode) throws Exception
    {
        c.addParameter(DtModelManager.createScalarVariable("x", REAL, 1, mode, null, null));
        c.addParameter(DtModelManager.createScalarVariable("y", REAL, 1, mode, null, null));
        // The array has one dimension of three elements; the left tree shows it with child rows,
        // one of them labelled "1".
        c.addParameter(DtModelManager.createArrayVariable("arr", REAL, 1, mode, new int[] { 3 }));
        DtAggregateVariable agg = DtModelManager.createAggregateVariable("agg", 1, mode);
        agg.addMember(DtModelManager.createScalarVariable("s", REAL, 1, mode, null, null));
        agg.addMember(DtModelManager.createScalarVariable("t", INTEGER, 1, mode, null, null));
        c.addParameter(agg);
        c.addParameter(DtModelManager.createScalarVariable("n", INTEGER, 1, mode, null, null));
    }

    private void map(DtVariable from, DtVariable to) throws Exception
    {
        // The flow is added to the root, which is where the tests count data flows with
        // getDataFlowList.
        root.addDataFlow(DtModelManager.createDataFlow(new VariableReference(from), new VariableReference(to)));
    }

    /**
     * @return the path of the node under the tree's root with the labels
     */
    private static TreePath path(JTree tree, String... labels)
    {
        // Walks down one level per label by comparing each child's toString. The first match wins
        // when labels repeat, and a missing label makes getChildAt throw once i passes the last
        // child.
        TreePath path = new TreePath(tree.getModel().getRoot());
        for (String label : labels)
        {
            TreeNode node = (TreeNode) path.getLastPathComponent();
            int i = 0;
            while (!node.getChildAt(i).toString().equals(label))
            {
                i++;
            }
            path = path.pathByAddingChild(node.getChildAt(i));
        }
        return path;
    }

    private static List<String> children(JTree tree)
    {
        List<String> labels = new ArrayList<String>();
        // Only the root's direct children are listed, in the tree's order.
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        for (int i = 0; i < root.getChildCount(); i++)
        {
            labels.add(root.getChildAt(i).toString());
        }
        return labels;
    }

    /**
     * @return the centre of the path's row, in the tree's coordinates
     */
    private static Point centre(JTree tree, TreePath path)
    {
        // makeVisible expands the parents first, since getPathBounds returns null for a row under
        // a collapsed parent.
        tree.makeVisible(path);
        Rectangle r = tree.getPathBounds(path);
        // The x sits 4 pixels into the row, near its left edge, and y is the row's middle; a row
        // at y 40 with height 20 gives the point (r.x + 4, 50).
        return new Point(r.x + 4, r.y + r.height / 2);
    }

    /**
     * Paints the view, as the screen does, and clicks the mapping panel where the curves leave the
     * left row of the path.
     *
     * @return the right tree's selection after the click
     */
    private TreePath clickCurve(String... leftLabels)
    {
        // Clearing the selection first makes a null result mean that the click selected nothing.
        right.clearSelection();
        TreePath path = path(left, leftLabels);
        // The y comes from the left tree, one pixel below the row's centre, and is passed to the
        // mapping panel unchanged; x is 12 in the panel.
        int y = centre(left, path).y + 1;
        // The view is painted into an image of its own size before the click, as the screen would
        // have painted it.
        bean.paint(new BufferedImage(bean.getWidth(), bean.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
        bean.mappingPanel.dispatchEvent(new MouseEvent(bean.mappingPanel, MouseEvent.MOUSE_PRESSED, 0, 0, 12, y, 1,
            false, MouseEvent.BUTTON1));
        return right.getSelectionPath();
    }

    private void select(String leftLabel, String rightLabel)
    {
        left.setSelectionPath(path(left, leftLabel));
        right.setSelectionPath(path(right, rightLabel));
    }

    /**
     * Drags from a row of the left tree onto a row of the right tree, without releasing.
     */
    private Point drag(String leftLabel, String rightLabel)
    {
        left.setSelectionPath(path(left, leftLabel));
        // The target is the centre of the right tree's row, converted into the left tree's
        // coordinates, because the drag events go to the left tree.
        Point target = SwingUtilities.convertPoint(right, centre(right, path(right, rightLabel)), left);
        // The right tree first gets a MOUSE_ENTERED, as a pointer moving into it would send.
        right.dispatchEvent(new MouseEvent(right, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
        // The drag carries the button-1 down mask and sits at the target point in the left tree's
        // coordinates.
        left.dispatchEvent(new MouseEvent(left, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, target.x,
            target.y, 0, false));
        return target;
    }

    private void release(Point target)
    {
        // Releasing is kept apart from drag so a test can check the view while the drag is still
        // over the target.
        left.dispatchEvent(new MouseEvent(left, MouseEvent.MOUSE_RELEASED, 0, 0, target.x, target.y, 1, false,
            MouseEvent.BUTTON1));
    }

    /**
     * Right-clicks a row of a tree and clicks an item of the menu that opens.
     */
    private void popup(JTree tree, TreePath row, String item)
    {
        Point p = centre(tree, row);
        // The press is marked as a popup trigger and uses button 3.
        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, p.x, p.y, 1, true,
            MouseEvent.BUTTON3));
        for (Window w : Window.getWindows())
        {
            for (JPopupMenu menu : Swing.findAll(w, JPopupMenu.class))
            {
                for (Component c : menu.getComponents())
                {
                    // Only visible menus count, so an item on an older, hidden popup is never
                    // clicked.
                    if (menu.isVisible() && c instanceof JMenuItem && item.equals(((JMenuItem) c).getText()))
                    {
                        // The menu is hidden before the item is clicked, as choosing an item would
                        // close it.
                        menu.setVisible(false);
                        ((JMenuItem) c).doClick();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    @Test
    public void showsBothComponentsTheirCurvesAndTheComponentsAround() throws Exception
    {
        Swing.edt(() ->
        {
            // Both trees list parameters in the order they were added, because sorting is off.
            assertEquals(List.of("x", "y", "arr", "agg", "n"), children(left));
            assertEquals(List.of("x", "y", "arr", "agg", "n", "i"), children(right));
            // Clicking the curve at the left n row selects the right n row, the mapping made in
            // open.
            assertEquals(path(right, "n"), clickCurve("n"));
            EComboBox combo = Swing.find(bean, EComboBox.class);
            List<String> items = new ArrayList<String>();
            for (int i = 0; i < combo.getItemCount(); i++)
            {
                items.add(combo.getItemAt(i).toString());
            }
            // The combo lists All, then the root Task, with its children indented two spaces per
            // level. The left component A is absent, while its child A1 appears with a four-space
            // indent.
            assertEquals(List.of("All", "Task", "  B", "  C", "    A1"), items);
            // Index 3 is "  C", so the right tree's root becomes C.
            combo.setSelectedIndex(3);
            assertEquals("C", ((TreeNode) right.getModel().getRoot()).toString());
            // With All chosen, the right tree shows the components A, B and C, and n's curve now
            // leads to n under B.
            combo.setSelectedIndex(0);
            assertEquals(List.of("A", "B", "C"), children(right));
            assertEquals(path(right, "B", "n"), clickCurve("n"));
        });
    }

    @Test
    public void mapsAnOutputToAnInputWithTheButtonAndByDragAndDrop() throws Exception
    {
        Swing.edt(() ->
        {
            // With x chosen on both sides, only the left-to-right button is enabled.
            select("x", "x");
            assertTrue(bean.btnLeftToRight.isEnabled());
            assertFalse(bean.btnRightToLeft.isEnabled());
            bean.btnLeftToRight.doClick();
            assertEquals(1, root.getDataFlowList(a.getParameter("x"), b.getParameter("x")).size());
            assertEquals(path(right, "x"), clickCurve("x"));

            // Dragging and then releasing maps y in the same way the button mapped x.
            release(drag("y", "y"));
            assertEquals(1, root.getDataFlowList(a.getParameter("y"), b.getParameter("y")).size());
            assertEquals(path(right, "y"), clickCurve("y"));
        });
    }

    @Test
    public void mapsAWholeArrayAnAggregateAndOneElementToAScalar() throws Exception
    {
        Swing.edt(() ->
        {
            select("arr", "arr");
            bean.btnLeftToRight.doClick();
            select("agg", "agg");
            bean.btnLeftToRight.doClick();
            // Choosing the array row "1" on the left and the scalar x on the right maps a single
            // element; the flow's from reference keeps index 1.
            left.setSelectionPath(path(left, "arr", "1"));
            right.setSelectionPath(path(right, "x"));
            bean.btnLeftToRight.doClick();
            // Each of the three mappings adds exactly one flow between its pair.
            assertEquals(1, root.getDataFlowList(a.getParameter("arr"), b.getParameter("arr")).size());
            assertEquals(1, root.getDataFlowList(a.getParameter("agg"), b.getParameter("agg")).size());
            DtDataFlow element = root.getDataFlowList(a.getParameter("arr"), b.getParameter("x")).get(0);
            assertArrayEquals(new int[] { 1 }, element.getFromReference().getIndexes());
            assertEquals(path(right, "x"), clickCurve("arr", "1"));
        });
    }

    @Test
    public void aRefusedMappingShowsTheReasonAndChangesNothing() throws Exception
    {
        Swing.edt(() ->
        {
            // x is Real and i is Integer, so neither button is enabled.
            select("x", "i");
            assertFalse(bean.btnLeftToRight.isEnabled() || bean.btnRightToLeft.isEnabled());
            Point target = drag("x", "i");
            // While the drag hovers over i, the status indicator's tooltip gives the reason.
            assertEquals("A.x is Real and B.i is Integer: the data types must agree",
                Swing.find(bean, StatusIndicator.class).getToolTipText());
            release(target);
            // Only the A.n to B.n flow from open remains.
            assertEquals(1, root.getDataFlowList().size());
        });
    }

    @Test
    public void theDeleteKeyRemovesTheSelectedCurvesDataFlow() throws Exception
    {
        // The OK answer is set up before the Delete key opens a dialog, and it is waited on with
        // answered between the two Swing.edt blocks.
        Answers dialogs = Swing.answer(Swing.press("OK"));
        Swing.edt(() ->
        {
            // Clicking the n curve selects the right n row, which the Delete binding sent to the
            // right tree then acts on.
            clickCurve("n");
            SwingUtilities.processKeyBindings(new KeyEvent(right, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE,
                KeyEvent.CHAR_UNDEFINED));
        });
        Swing.answered(dialogs);
        Swing.edt(() ->
        {
            // Deleting removes the only flow, so a later curve click selects nothing.
            assertTrue(root.getDataFlowList().isEmpty());
            assertNull(clickCurve("n"));
        });
    }

    @Test
    public void implicitMappingsShowOnAndOff() throws Exception
    {
        // With agg mapped as a whole, the curve at its member s shows only while implicit mappings
        // are on; each pick of the popup item toggles that.
        map(a.getParameter("agg"), b.getParameter("agg"));
        Swing.edt(() ->
        {
            assertNull(clickCurve("agg", "s"));
            popup(left, path(left, "x"), "Show Implicit Mappings");
            assertEquals(path(right, "agg", "s"), clickCurve("agg", "s"));
            popup(left, path(left, "x"), "Show Implicit Mappings");
            assertNull(clickCurve("agg", "s"));
        });
    }

    @Test
    public void sortsAlphabeticallyOnAndOff() throws Exception
    {
        Swing.edt(() ->
        {
            // The first pick sorts the left tree by name, and the second restores parameter order.
            popup(left, path(left, "x"), "Sort Alphabetically");
            assertEquals(List.of("agg", "arr", "n", "x", "y"), children(left));
            popup(left, path(left, "x"), "Sort Alphabetically");
            assertEquals(List.of("x", "y", "arr", "agg", "n"), children(left));
        });
    }

    @Test
    public void addsAParameterFromTheTreesMenu() throws Exception
    {
        Answers dialogs = Swing.answer(Swing.press("OK"));
        // The popup opens on the left tree's root row. OK accepts the name "parameter", and the
        // new parameter goes to A, last in its list.
        Swing.edt(() -> popup(left, new TreePath(left.getModel().getRoot()), "Add Parameter"));
        Swing.answered(dialogs);
        Swing.edt(() ->
        {
            assertTrue(a.hasParameter("parameter"));
            assertEquals(List.of("x", "y", "arr", "agg", "n", "parameter"), children(left));
        });
    }
}
