/*
 * Drives SubflowParmHistoryPanel on the Swing event thread against a Loop model that holds a
 * Script child, and checks what the panel writes into the Loop's properties and parameters. The
 * first test picks the child's scalar in the first chooser and answers the modal dialog that
 * creating a new array opens. It then adds the mapping, applies, reloads the panel and removes the
 * mapping again. The second test checks how adding a mapping fills an existing array. Each test
 * rebuilds the model in buildModel and closes every window afterwards.
 */
package com.elranex.desktop.sdk.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.elranex.desktop.sdk.example.ExampleTestBase.Answers;
import com.elranex.sdk.gui.ComponentParameterChooserAddBean;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;

/**
 * The parameter history mappings of a process component: a subflow parameter's values kept in an
 * array parameter of the component, stored in its ArrayMappings property.
 */
public class SubflowParmHistoryPanelTest
{
    /**
     * The model root that owns the mappings; the panel is always initialized with it.
     */
    private DtComponent loop;
    /**
     * The Script child whose parameters are picked in the first chooser.
     */
    private DtComponent calc;

    /** A Loop with a Script child, Calc. */
    @Before
    public void buildModel() throws Exception
    {
        loop = DtModelManager.createModel("com.elranex.component.Loop", null).getRootComponent();
        calc = DtModelManager.createComponent("com.elranex.component.Script", "Calc");
        loop.addComponent(calc);
    }

    /**
     * Closes the dialog the first test shows, so later window lookups never find it.
     */
    @After
    public void close()
    {
        Swing.disposeAll();
    }

    @Test
    public void mapsASubflowParameterToANewArrayAndRemovesTheMappingAgain() throws Exception
    {
        calc.addParameter(DtModelManager.createScalarVariable("y", "com.elranex.datatype.Real", 1, 2, null, null));
        // Built and shown on the event thread; the panel is returned so later steps can search it.
        SubflowParmHistoryPanel panel = Swing.get(() ->
        {
            SubflowParmHistoryPanel p = new SubflowParmHistoryPanel();
            p.initialize(loop);
            JDialog dialog = new JDialog((JDialog) null, "History", false);
            dialog.add(p);
            dialog.pack();
            dialog.setVisible(true);
            List<ComponentParameterChooserAddBean> choosers = Swing.findAll(p, ComponentParameterChooserAddBean.class);
            choosers.get(0).setSelectedVariable(choosers.get(0).getVariableBean().getVariableByName("y"));
            return p;
        });
        // The answering thread must be waiting before the click, because the create dialog is
        // modal and blocks the event thread until OK is pressed.
        Answers dialogs = Swing.answer(Swing.press("OK"));
        // get(1) is the second chooser, the array side of the mapping; index 0 was given y above.
        Swing.edt(() -> Swing.button(Swing.findAll(panel, ComponentParameterChooserAddBean.class).get(1), "Create a new variable to add to the list").doClick());
        Swing.answered(dialogs);
        Swing.edt(() ->
        {
            Swing.button(panel, "Add a mapping to the list").doClick();
            panel.apply();
            // Only apply writes ArrayMappings. One mapping gives size 1 in dimension 1 and three
            // columns in dimension 2: the new array's name at column 0, then y and 2.
            DtArrayVariable rows = (DtArrayVariable) loop.getPropertyByTag("ArrayMappings");
            assertArrayEquals(new int[] { 1, 3 }, new int[] { rows.getDimSize1(1), rows.getDimSize1(2) });
            assertEquals("y 2", rows.getValueObj(new int[] { 0, 1 }).getAsString() + " "
                + rows.getValueObj(new int[] { 0, 2 }).getAsString());
            // the new array joined the component, and so did a copy of y, mapped from the subflow's y
            assertTrue(loop.getParameter(rows.getValueObj(new int[] { 0, 0 }).getAsString()) instanceof DtArrayVariable);
            DtDataFlow flow = loop.getDataFlowList().get(0);
            assertEquals("Calc y -> Loop y", flow.getFrom().getParentComponent().getName() + " " + flow.getFrom().getName()
                + " -> " + flow.getTo().getParentComponent().getName() + " " + flow.getTo().getName());

            ((DtScalarVariable) loop.getPropertyByTag("ArrayMappings_FeasibleOnly")).getValueObj().setValue(true);
            // Reinitializing from the Loop shows that the checkbox follows the stored flag rather
            // than earlier panel state.
            panel.initialize(loop);
            assertTrue(Swing.button(panel, "Store feasible designs only").isSelected());
            Swing.find(panel, JTable.class).setRowSelectionInterval(0, 0);
            // Row 0 is the only mapping; apply then writes into the same rows object read earlier,
            // so the assertion below sees the change.
            Swing.button(panel, "Remove a mapping from the list").doClick();
            panel.apply();
            assertEquals(1, rows.getDimSize1(2));
        });
    }

    /** A file array's values repeat across the history array and stop at its end, where they used to wrap onto the first. */
    @Test
    public void aFileArrayFillsAHistoryArrayItsLengthDoesNotDivide() throws Exception
    {
        DtArrayVariable files = DtModelManager.createArrayVariable("files", "com.elranex.datatype.File", 1, 2, new int[] { 3 });
        calc.addParameter(files);
        for (int i = 0; i < 3; i++)
        {
            files.getValueObj(new int[] { i }).setValue("f" + i);
        }
        // Eight elements in a 2 by 4 array against three file values, so 8 is not a multiple of 3.
        DtArrayVariable history = DtModelManager.createArrayVariable("history", "com.elranex.datatype.File", 1, 2, new int[] { 2, 4 });
        loop.addParameter(history);
        Swing.edt(() ->
        {
            SubflowParmHistoryPanel panel = new SubflowParmHistoryPanel();
            panel.initialize(loop);
            List<ComponentParameterChooserAddBean> choosers = Swing.findAll(panel, ComponentParameterChooserAddBean.class);
            choosers.get(0).setSelectedVariable(choosers.get(0).getVariableBean().getVariableByName("files"));
            choosers.get(1).setSelectedVariable(choosers.get(1).getVariableBean().getVariableByName("history"));
            // There is no apply here: adding the mapping alone fills the history array.
            Swing.button(panel, "Add a mapping to the list").doClick();
        });
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < 8; i++)
        {
            // i / 4 and i % 4 walk the array row by row; for example, i = 5 reads [1,1].
            values.append(history.getValueObj(new int[] { i / 4, i % 4 }).getAsString()).append(' ');
        }
        // f0 f1 f2 repeats, and the third pass is cut after f1 at the eighth element.
        assertEquals("f0 f1 f2 f0 f1 f2 f0 f1", values.toString().trim());
    }
}
