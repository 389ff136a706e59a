/*
 * Runs the main methods of the variable chooser beans, the variable selector, the paste failure
 * dialog and the table model. It checks what each main shows. For each window-based main, the bean
 * is found inside the window that main opened. Where a dialog will open, its scripted answers are
 * registered with Swing.answer before the triggering action, and Swing.answered is called
 * afterwards. The table model test instead captures standard output and checks every "row count"
 * line it prints.
 */
package com.elranex.desktop.sdk.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

import com.elranex.common.gui.EMenuButton;
import com.elranex.desktop.sdk.example.ExampleTestBase.Answers;
import com.elranex.sdk.vars.VariableReference;

/**
 * The mains of the variable choosers, the variable selector and the paste failure dialog, and the
 * row count self-check of the table model.
 */
public class ChooserMainsTest
{
    /**
     * Disposing every window after each test keeps windowWith from finding a window left over by
     * an earlier main.
     */
    @After
    public void close()
    {
        Swing.disposeAll();
    }

    @Test
    public void chooserSelectsTypedQualifiedNamesAndMarksUnknownOnesYellow() throws Exception
    {
        Swing.edt(() ->
        {
            VariableChooserBean.main(new String[0]);
            VariableChooserBean chooser = Swing.find(Swing.windowWith(VariableChooserBean.class), VariableChooserBean.class);
            // The qualified name resolves to a reference whose toString drops the "AggVar2."
            // prefix. The known name turns the field BGCOLOR_EXISTING.
            chooser.getTextField().setText("AggVar2.ArrayVar3[1,2]");
            VariableReference selected = chooser.getSelectedVariable();
            assertEquals("ArrayVar3[1,2]", selected.toString());
            assertEquals(VariableChooserBean.BGCOLOR_EXISTING, chooser.getTextField().getBackground());
            // An unknown member name yields no selected variable and switches the field to
            // BGCOLOR_NEW.
            chooser.getTextField().setText("AggVar2.Nothing");
            assertEquals(null, chooser.getSelectedVariable());
            assertEquals(VariableChooserBean.BGCOLOR_NEW, chooser.getTextField().getBackground());
        });
    }

    @Test
    public void chooserAddBeanNewAddsTheTypedVariable() throws Exception
    {
        // The OK answer is registered before the click that opens the dialog it answers.
        Answers dialogs = Swing.answer(Swing.press("OK"));
        Swing.edt(() ->
        {
            VariableChooserAddBean.main(new String[0]);
            VariableChooserAddBean bean = Swing.find(Swing.windowWith(VariableChooserAddBean.class), VariableChooserAddBean.class);
            bean.setVariableName("Fred9");
            Swing.button(bean, "Create a new variable to add to the list").doClick();
            assertEquals("Fred9", bean.getSelectedVariable().getVariable().getName());
            // The test expects the list to hold eight entries once Fred9 has been added.
            assertEquals(8, bean.getVariableList().size());
        });
        Swing.answered(dialogs);
    }

    @Test
    public void chooserListBeanChosenListFollowsTheChecks() throws Exception
    {
        Swing.edt(() ->
        {
            VariableChooserListBean.main(new String[0]);
            VariableChooserListBean bean = Swing.find(Swing.windowWith(VariableChooserListBean.class), VariableChooserListBean.class);
            // Everything is expanded first so the rows for aggregate members and array elements
            // exist for the row loop to reach.
            bean.expandAll();
            JTable table = bean.getTable();
            // the main chooses Test Scalar, the member of Test Aggr and an element of Test Array1
            assertEquals(3, bean.getChosenVariables().size());
            // Clicking each matching row's check box toggles it. Test Scalar2 and Test Array1[1,1]
            // become chosen and the already chosen Test Scalar is dropped, so 3 + 2 - 1 = 4.
            for (int row = 0; row < table.getRowCount(); row++)
            {
                VariableReference ref = bean.getVariableReference(row);
                // A row without a reference gets an empty name, so it never matches.
                String name = ref == null ? "" : ref.toString();
                if (name.equals("Test Scalar2") || name.equals("Test Array1[1,1]") || name.equals("Test Scalar"))
                {
                    table.editCellAt(row, 0);
                    ((JCheckBox) table.getEditorComponent()).doClick();
                    bean.clearSelection();
                }
            }
            assertEquals(4, bean.getChosenVariables().size());
            assertTrue(bean.isVariableChosen(bean.getVariableByName("Test Array1[1,1]")));
            assertTrue(bean.isVariableChosen(bean.getVariableByName("Test Scalar2")));
        });
    }

    @Test
    public void selectorSelectsInputsOutputsLocalsAllAndClearsWithAndWithoutFiles() throws Exception
    {
        Swing.edt(() ->
        {
            VariableSelectorBean.main(new String[0]);
            VariableSelectorBean selector = Swing.find(Swing.windowWith(VariableSelectorBean.class), VariableSelectorBean.class);
            JTable table = Swing.find(Swing.windowWith(VariableSelectorBean.class), VariableBean.class).getTable();
            JCheckBox files = Swing.find(selector, JCheckBox.class);
            // 17 variables of modes 1 to 4 in turn: 3 files, 3 arrays of 4 elements, 11 scalars
            int[][] expected = { { 9, 12 }, { 13, 14 }, { 7, 7 }, { 23, 26 }, { 0, 0 } };
            String[] items = { "Inputs", "Outputs", "Locals", "All", "Clear" };
            for (int withFiles = 0; withFiles < 2; withFiles++)
            {
                // The first pass leaves the files box unchecked and the second checks it. This
                // picks column 0 or 1 of the expected table.
                files.setSelected(withFiles == 1);
                for (int i = 0; i < items.length; i++)
                {
                    // Every popup item of the selector's menu button is scanned, and the one whose
                    // text matches the current item is clicked.
                    for (Component item : Swing.find(selector, EMenuButton.class).getPopupMenu().getComponents())
                    {
                        if (items[i].equals(((AbstractButton) item).getText()))
                        {
                            ((AbstractButton) item).doClick();
                        }
                    }
                    assertEquals(items[i], expected[i][withFiles], table.getSelectedRowCount());
                }
            }
        });
    }

    @Test
    public void pasteFailureDialogMainShowsTheFailure() throws Exception
    {
        // A one-element array lets the dialog answer record the text, since a lambda cannot assign
        // a local variable.
        String[] shown = new String[1];
        Answers dialogs = Swing.answer(d ->
        {
            // The text of every text component and label in the dialog is joined, so the check
            // does not depend on which widget shows the message.
            shown[0] = "";
            for (Component c : Swing.findAll(d, Component.class))
            {
                if (c instanceof JTextComponent)
                {
                    shown[0] += ((JTextComponent) c).getText();
                }
                if (c instanceof JLabel)
                {
                    shown[0] += ((JLabel) c).getText();
                }
            }
            Swing.button(d, "OK").doClick();
        });
        // The main opens the dialog on the EDT. The registered answer reads it and then closes it
        // with OK.
        Swing.edt(() -> VariablePasteFailureDialog.main(new String[0]));
        Swing.answered(dialogs);
        assertTrue(shown[0], shown[0].contains("irish") && shown[0].contains("Best team ever"));
    }

    @Test
    public void tableModelMainCountsTheRowsOfArrays() throws Exception
    {
        // Standard output is redirected into a buffer while the main runs. The finally block
        // restores it even if the main throws.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true));
        try
        {
            VariableBeanTableModel.main(new String[0]);
        }
        finally
        {
            System.setOut(old);
        }
        // Each "row count = N expected M" line must have N equal to M, and exactly eight such
        // lines must appear.
        Matcher m = Pattern.compile("row count = (\\d+) expected (\\d+)").matcher(out.toString());
        int lines = 0;
        while (m.find())
        {
            assertEquals(m.group(0), m.group(2), m.group(1));
            lines++;
        }
        assertEquals(8, lines);
    }
}
