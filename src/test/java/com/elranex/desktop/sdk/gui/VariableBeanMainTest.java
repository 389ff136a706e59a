/*
 * Opens the window that VariableBean.main builds, fully expanded, and drives its tree table on the
 * event thread. The tests cover cell editing, sorting, the name and dialog filters, Select all,
 * and hiding columns from the corner button with the choice kept in preferences. Rows are found by
 * variable name through the bean's references, except where a sort or filter fixes the order.
 * Every window is disposed after each test, because windowWith returns the first showing window
 * that holds a VariableBean.
 */
package com.elranex.desktop.sdk.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.elranex.common.gui.ETreeTable;
import com.elranex.desktop.sdk.example.ExampleTestBase.Answers;
import com.elranex.sdk.gui.VariableFilterPanel;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.VariableReference;

/**
 * The variable table of VariableBean.main: its rows, editing, sorting, filtering and Select all.
 */
public class VariableBeanMainTest
{
    private VariableBean bean;
    private JTable table;

    @Before
    public void startMain() throws Exception
    {
        Swing.edt(() ->
        {
            VariableBean.main(new String[0]);
            bean = Swing.find(Swing.windowWith(VariableBean.class), VariableBean.class);
            table = bean.getTable();
            // Expands every container and array so that child rows exist and the row counts and
            // offsets below hold.
            bean.expandAll();
        });
    }

    @After
    public void close()
    {
        Swing.disposeAll();
    }

    /**
     * Matches only a variable's own row: element rows carry indexes and rows without a reference
     * are skipped. Fails with the name if nothing matches.
     */
    private int row(String name)
    {
        for (int r = 0; r < table.getRowCount(); r++)
        {
            VariableReference ref = bean.getVariableReference(r);
            if (ref != null && ref.getIndexes() == null && ref.getVariable().getName().equals(name))
            {
                return r;
            }
        }
        throw new AssertionError(name);
    }

    private int column(String header)
    {
        // Looks up by column identifier; getColumnIndex throws IllegalArgumentException when none
        // matches.
        return table.getColumnModel().getColumnIndex(header);
    }

    private DtVariable variable(String name)
    {
        return (DtVariable) bean.getVariableReference(row(name)).getVariable();
    }

    @Test
    public void showsArraysAndAggregatesAsChildRowsAndEditsValueModeAndUnit() throws Exception
    {
        Swing.edt(() ->
        {
            // 2 containers, 12 scalars, the aggregate with 2 members, the 2x3x4 array in 1 + 2 + 6 + 24 rows
            assertEquals(2 + 12 + 3 + 33, table.getRowCount());
            // Depth first, epsilon[1] is 17 rows below epsilon and [1,2] is 28 rows below. Its
            // fourth element, the last of the 33 rows, is 32 rows below.
            assertEquals("epsilon[1,2,3]", bean.getVariableReference(row("epsilon") + 32).toString());

            table.editCellAt(row("alpha"), column("Value"));
            ((JTextField) table.getEditorComponent()).setText("3.5");
            assertTrue(table.getCellEditor().stopCellEditing());
            table.editCellAt(row("beta"), column("Value"));
            ((JTextField) table.getEditorComponent()).setText("three");
            // A non-numeric value is refused, so stopCellEditing reports false and the editor
            // stays open.
            assertFalse(table.getCellEditor().stopCellEditing());
            // Drops the refused edit so beta keeps its value, which is checked as 0 below.
            table.removeEditor();
            // Combo index 0 gives beta mode 1, and index 1 of alpha's unit list is Meter, as
            // asserted after the block.
            table.editCellAt(row("beta"), column("Mode"));
            ((JComboBox<?>) table.getEditorComponent()).setSelectedIndex(0);
            table.editCellAt(row("alpha"), column("Unit"));
            ((JComboBox<?>) table.getEditorComponent()).setSelectedIndex(1);
        });
        // Runs after the event-thread block has returned, using the same name lookup.
        assertEquals("3.5", ((ScalarVariable) variable("alpha")).getValueObj().getAsString());
        assertEquals("0", ((ScalarVariable) variable("beta")).getValueObj().getAsString());
        assertEquals(1, variable("beta").getMode());
        assertEquals("com.elranex.unit.defaults.length.Meter", variable("alpha").getUnitType());
    }

    @Test
    public void sortsFiltersAndSelectsAll() throws Exception
    {
        Swing.edt(() ->
        {
            ((ETreeTable) table).sortByColumn(0, -1);
            // The sort on column 0 puts Container2 first; expanding again makes row 1 its first
            // child, gamma3.
            bean.expandAll();
            assertEquals("Container2", bean.getTranslator().getNodeForRow(0).toString());
            assertEquals("gamma3", bean.getVariableReference(1).getVariable().getName());

            VariableFilterPanel quick = Swing.find(Swing.windowWith(VariableBean.class), VariableFilterPanel.class);
            quick.setNameText("alp", true);
            // The name filter leaves both containers and three variables.
            assertEquals(2 + 3, table.getRowCount());
            // Clearing the filter lets the dialog filter below start from all rows.
            quick.clearWidgets(true);
        });
        // Registered before the filter dialog opens, since the dialog blocks the event thread; the
        // fourth combo box is set to Output.
        Answers dialogs = Swing.answer(d ->
        {
            JComboBox<?> mode = (JComboBox<?>) Swing.findAll(d, JComboBox.class).get(3);
            mode.setSelectedItem("Output");
            Swing.button(d, "OK").doClick();
        });
        Swing.edt(() ->
        {
            ((ETreeTable) table).showFilterDialog();
            // alpha, beta, alpha2, beta2, alpha3 and beta3 are outputs
            assertEquals(2 + 6, table.getRowCount());
            Swing.button(Swing.windowWith(VariableBean.class), "Select all").doClick();
            // Six rather than eight, because the two container rows are not selected.
            assertEquals(6, table.getSelectedRowCount());
        });
        // Waits for the answering thread, so a dialog that never came fails here.
        Swing.answered(dialogs);
    }

    @Test
    public void hidesColumnsFromTheCornerButtonAndKeepsTheChoiceInPreferences() throws Exception
    {
        Swing.edt(() ->
        {
            ETreeTable tree = (ETreeTable) table;
            // Names the preference entry that records hidden columns, which is read back below.
            bean.setColumnFilterPreferenceKey("VariableBeanMainTest");
            ((JButton) tree.getColumnViewerButton(false)).doClick();
            for (Window w : Window.getWindows())
            {
                for (JCheckBoxMenuItem item : Swing.findAll(w, JCheckBoxMenuItem.class))
                {
                    // Every item except Name is enabled, so Name cannot be hidden from the popup.
                    assertEquals(!item.getText().equals("Name"), item.isEnabled());
                    // isShowing limits the click to the popup just opened and skips matching items
                    // in other windows.
                    if (item.getText().equals("Unit") && item.isShowing())
                    {
                        item.doClick();
                    }
                }
            }
            assertEquals("[Name, Value, Mode, Type]", headers());
            // The stored value lists the hidden columns, here only Unit.
            assertEquals("Unit", PreferencesMgr.get("fiper", "VariableBeanMainTest"));
            // Type becomes hidden and Unit comes back, while Name stays even though it is listed.
            tree.setColumnFilterInfo("Name,Type");
            assertEquals("[Name, Value, Unit, Mode]", headers());
            // Clears the entry so the hidden-column choice does not carry into later runs.
            PreferencesMgr.put("fiper", "VariableBeanMainTest", null);
        });
    }

    /**
     * Collects header values in view order; List.toString formats them as [a, b].
     */
    private String headers()
    {
        List<Object> headers = new ArrayList<Object>();
        for (int col = 0; col < table.getColumnCount(); col++)
        {
            headers.add(table.getColumnModel().getColumn(col).getHeaderValue());
        }
        return headers.toString();
    }
}
