/*
 * Drops palette entries onto the workflow view through ExampleTestBase.drop, which replays drag
 * enter, drag over and drop without a real drag. Dropping a type on an edge inserts a new
 * component into that flow with no dialog. Dropping on an existing node opens a modal dialog that
 * choose answers, and the answers are queued on one helper thread started before the drops. The
 * last test drops onto a view with no model and reads what the host built.
 */
package com.elranex.desktop.sdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elranex.common.gui.EComboBox;
import com.elranex.desktop.sdk.flow.gui.simflow.SimflowBean;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtControlFlow;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import org.junit.Test;

/**
 * Dropping component types from the palette onto the workflow view.
 */
public class PaletteDropTest extends ExampleTestBase
{
    /** Picks the drop dialog's choice that starts with the text and, for a child, its place. */
    private static Consumer<JDialog> choose(String choice, int place)
    {
        // Each radio button whose text starts with the choice is clicked. Then the first combo box
        // is set to the place, and the pane is closed with OK.
        return d ->
        {
            for (JRadioButton b : findAll(d, JRadioButton.class))
            {
                if (b.getText().startsWith(choice))
                {
                    b.doClick();
                }
            }
            // The place is set whatever the choice is. Only an Add choice uses it to pick where
            // the child goes.
            find(d, EComboBox.class).setSelectedIndex(place);
            pane(d).setValue(JOptionPane.OK_OPTION);
        };
    }

    /**
     * The result lists flows as their text, such as "Solve->Task". An empty side, as in
     * "->Script", marks a flow from the start or to the end.
     */
    private static List<String> flows(DtComponent c) throws Exception
    {
        List<String> list = new ArrayList<String>();
        for (DtControlFlow f : c.getControlFlowList())
        {
            list.add(f.toString());
        }
        return list;
    }

    @Test
    public void dropsOntoAnEdgeAndOntoComponents() throws Exception
    {
        DtComponent solve = root.getComponentList().get(1);
        DtComponent report = root.getComponentList().get(2);
        edt(() ->
        {
            SimflowBean bean = example.getSimflowBean();
            // Dropping on the Solve to Report edge must complete the drop.
            assertTrue(drop(bean, paletteEntry("com.elranex.component.Task"), edge(bean, solve, report)));
            // The new component is appended as the root's fourth child and gets a node in the
            // graph.
            assertNotNull(node(bean, root, root.getComponentList().get(3)));
        });
        DtComponent task = root.getComponentList().get(3);
        assertEquals("Task", task.getName());
        // containsAll is used because other flows are left as they were. The failure message lists
        // every flow.
        assertTrue(flows(root).toString(), flows(root).containsAll(List.of("Solve->Task", "Task->Report")));

        // One answer is queued per node drop, in the order the drops follow. There are two Adds at
        // places 0 and 1, then a Change, then a Put.
        Answers dialogs = answer(choose("Add", 0), choose("Add", 1), choose("Change", 0), choose("Put", 0));
        edt(() ->
        {
            SimflowBean bean = example.getSimflowBean();
            // Two Adds into the same component, at places 0 and 1, leave Script first and Excel
            // after it, chained from start to end.
            drop(bean, paletteEntry("com.elranex.component.Script"), node(bean, root, task));
            drop(bean, paletteEntry("com.elranex.component.Excel"), node(bean, root, task));
        });
        assertEquals("[->Script, Script->Excel, Excel->]", flows(task).toString());
        edt(() ->
        {
            SimflowBean bean = example.getSimflowBean();
            // Change gives the report component Matlab's type and keeps its name and place.
            drop(bean, paletteEntry("com.elranex.component.Matlab"), node(bean, root, report));
            // Put makes the Loop take the task's place in the root, with the task inside it as the
            // first child.
            drop(bean, paletteEntry("com.elranex.component.Loop"), node(bean, root, task));
        });
        // Waits until all four dialogs have been answered before the results are read.
        answered(dialogs);
        DtComponent changed = root.getComponentList().get(2);
        assertEquals("Report com.elranex.component.Matlab", changed.getName() + " " + changed.getMetaModel().getName());
        DtComponent loop = root.getComponentList().get(3);
        assertTrue(flows(root).toString(), flows(root).containsAll(List.of("Solve->Loop", "Loop->Report")));
        assertEquals(task, loop.getComponentList().get(0));
    }

    @Test
    public void aDropOnTheEmptyViewMakesTheHostCreateAModel() throws Exception
    {
        String type = onEdt(() ->
        {
            SimflowBean bean = example.getSimflowBean();
            // With no model the view is empty, so the drop has nothing to land on.
            bean.setModel(null);
            assertTrue(drop(bean, paletteEntry("com.elranex.component.Loop"), 100, 100));
            // The dataflow bean's root name shows that the host handed the new model to that bean
            // as well.
            return bean.getModel().getRootComponent().getMetaModel().getName() + " "
                + example.getDataflowBean().getModel().getRootComponent().getName();
        });
        assertEquals("com.elranex.component.Loop Loop", type);
    }
}
