/*
 * Builds a small Task model in code and checks what the browser's tree shows and which selection
 * events it fires. The model holds a Script A and a Loop B, with a Calculator C under B, and
 * control flows that run B before A. The expected strings come from describe, which walks the tree
 * model recursively. Each selection check reads only the newest event collected by the listener,
 * so the order of the setRootComponent and setSelectionRow calls decides which event is compared.
 */
package com.elranex.desktop.sdk.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreeNode;

import org.junit.Test;

import com.elranex.common.gui.helpers.ProcessIcon;
import com.elranex.desktop.sdk.gui.events.ModelElementSelectionEvent;
import com.elranex.desktop.sdk.gui.helpers.ModelExplorerTreeNode;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;

/**
 * The model browser shows the component tree in workflow order and tells of selections.
 */
public class ModelBrowserBeanTest
{
    @Test
    public void showsTheModelInWorkflowOrderAndFiresSelections() throws Exception
    {
        DtComponent root = DtModelManager.createModel("com.elranex.component.Task", null).getRootComponent();
        DtComponent a = add(root, "com.elranex.component.Script", "A");
        DtComponent b = add(root, "com.elranex.component.Loop", "B");
        add(b, "com.elranex.component.Calculator", "C");
        // A was added before B, yet the expected tree lists B before A, so the shown order follows
        // these two flows, null to B and then B to A, rather than the order of adding.
        root.addControlFlow(DtModelManager.createControlFlow(null, b));
        root.addControlFlow(DtModelManager.createControlFlow(b, a));

        ModelBrowserBean browser = new ModelBrowserBean();
        List<ModelElementSelectionEvent> events = new ArrayList<ModelElementSelectionEvent>();
        browser.addComponentSelectionListener(events::add);
        browser.setRootComponent(root);
        TreeNode top = (TreeNode) browser.getModel().getRoot();
        // B shows no children, so its Calculator C does not appear in the tree.
        assertEquals("[Task[B[] A[]]]", describe(top));
        // Child 0 of the model root is the Task node, and its child 0 is B, the Loop.
        ModelExplorerTreeNode loop = (ModelExplorerTreeNode) top.getChildAt(0).getChildAt(0);
        assertTrue(loop.getIcon() instanceof ProcessIcon);
        // Setting the root already fires a selection, and it is of the root component.
        assertSame(root, selected(events));

        // Row 2 selects A, which fits Task at row 0 and B at row 1, with the model's own root
        // taking no row.
        browser.setSelectionRow(2);
        assertSame(a, selected(events));

        DtComponent other = DtModelManager.createModel("com.elranex.component.Task", null).getRootComponent();
        other.setName("Other");
        // Replacing the root rebuilds the tree and fires a new selection, this time of the new
        // root.
        browser.setRootComponent(other);
        assertEquals("[Other[]]", describe((TreeNode) browser.getModel().getRoot()));
        assertSame(other, selected(events));
    }

    /**
     * Creates a component of the given type and name and adds it under parent; the returned child
     * is later compared by identity with assertSame.
     */
    private static DtComponent add(DtComponent parent, String type, String name) throws Exception
    {
        DtComponent child = DtModelManager.createComponent(type, name);
        parent.addComponent(child);
        return child;
    }

    /** @return the children's labels with their own children, e.g. "[A[] B[]]" */
    private static String describe(TreeNode node)
    {
        // For a node with children A and B, where B has a child C, this gives "[A[] B[C[]]]"; a
        // leaf gives "[]".
        List<String> children = new ArrayList<String>();
        for (int i = 0; i < node.getChildCount(); i++)
        {
            ModelExplorerTreeNode child = (ModelExplorerTreeNode) node.getChildAt(i);
            children.add(child.getText() + describe(child));
        }
        return "[" + String.join(" ", children) + "]";
    }

    private static DtComponent selected(List<ModelElementSelectionEvent> events)
    {
        // Takes the first element path of the newest event and the last element of its component
        // path; an empty event list throws.
        return events.get(events.size() - 1).getSelectedElementPathList().get(0).getComponentPath()
            .getLastPathComponent();
    }
}
