/*
 * Tests the file-parameter chooser beans, the file entry that builds a file parameter from a path,
 * and a parameter table with custom columns. It also tests the customization test dialog. The
 * custom-column model keeps edited cells in a map keyed by variable name plus column index, so
 * each test reads the map to see what the table wrote. Every Swing step runs inside Swing.edt, and
 * the windows are disposed after each test.
 */
package com.elranex.desktop.sdk.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import com.elranex.desktop.sdk.example.ExampleTestBase.Answers;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.vars.FileValueType;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.version.Version;

/**
 * The file parameter beans, the custom-column parameter table and the customization test dialog.
 */
public class FileAndCustomTableTest
{
    @After
    public void close()
    {
        Swing.disposeAll();
    }

    /**
     * Creates a scalar of the given datatype suffix, with both int arguments set to 1 and no
     * further settings.
     */
    private static DtScalarVariable scalar(String name, String type) throws Exception
    {
        return DtModelManager.createScalarVariable(name, "com.elranex.datatype." + type, 1, 1, null, null);
    }

    @Test
    public void fileChoosersPickAFileParameterAndBrowse() throws Exception
    {
        List<Variable> files = Arrays.asList(scalar("in", "File"), scalar("out", "File"));
        // The counter records how many times the chooser's action runs, since a lambda cannot
        // assign a local int.
        int[] browsed = new int[1];
        Swing.edt(() ->
        {
            FileVariableChooserBean chooser = new FileVariableChooserBean();
            chooser.setVariableList(files);
            assertEquals(2, chooser.getVariableList().size());
            // Setting the name "out" selects the second variable of the list.
            chooser.setVariableName("out");
            assertEquals(files.get(1), chooser.getSelectedVariable().getVariable());
            chooser.setAction(new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    browsed[0]++;
                }
            });
            // Browse runs the action set above, and the test expects exactly one run.
            Swing.button(chooser, "Browse").doClick();

            FileVariableChooserAddBean addBean = new FileVariableChooserAddBean();
            // After Browse, the add bean's name is expected to equal the default file set here.
            addBean.setDefaultFile("input.txt");
            Swing.button(addBean, "Browse ...").doClick();
            assertEquals("input.txt", addBean.getVariableName());
        });
        assertEquals(1, browsed[0]);
    }

    @Test
    public void fileEntryBuildsAFileParameterFromTheChosenFile() throws Exception
    {
        File file = Files.createTempFile("data", ".txt").toFile();
        file.deleteOnExit();
        DtComponent root = DtModelManager.createModel("com.elranex.component.Task", Version.LATEST).getRootComponent();
        Swing.edt(() ->
        {
            EsiFileEntry entry = new EsiFileEntry(1, 1, "text/plain");
            JTextField path = Swing.find(entry, JTextField.class);
            // A path that does not exist turns the field yellow, and createFileVariable then
            // returns null.
            path.setText(file.getPath() + ".missing");
            assertEquals(Color.yellow, path.getBackground());
            assertNull(entry.createFileVariable(root));
            path.setText(file.getPath());
            DtScalarVariable var = entry.createFileVariable(root);
            // The parameter name is the file name with dots replaced by underscores, for example
            // "data5.txt" becomes "data5_txt".
            assertEquals(file.getName().replace('.', '_'), var.getName());
            FileValueType value = (FileValueType) var.getValueObj();
            assertEquals(file.getName(), value.getAsString());
            assertEquals(file.getAbsolutePath(), value.getHandler().getResourceName());
            assertEquals("com.elranex.plugin.DataHandlerInline", value.getHandlerType());
            assertEquals("text/plain", value.getDataType());
        });
    }

    /** Custom columns 1 to 6 after the name; their cells keep the values set in the map. */
    private static EsiParameterTableModel customColumns(Map<String, Object> cells)
    {
        // Cells are stored under the variable name plus the column index, for example "p5". Unset
        // cells fall back to start[col].
        return new EsiParameterTableModel()
        {
            public int[] getColumnStructure()
            {
                return new int[] { EsiParameterTable.NAME_COLUMN, 1, 2, 3, 4, 5, 6 };
            }

            public String getColumnName(int col)
            {
                return "C" + col;
            }

            public int getColumnType(int col)
            {
                return 0;
            }

            public Object getValueAt(VariableReference ref, int col)
            {
                // Indexes 2 to 7 supply the start values the table is expected to show: true,
                // "text", "b", 1.5, 2 and false. Indexes 0 and 1 are never displayed in these
                // tests.
                Object[] start = { null, null, Boolean.TRUE, "text", "b", Double.valueOf(1.5), Integer.valueOf(2), Boolean.FALSE };
                return cells.getOrDefault(ref.getVariable().getName() + col, start[col]);
            }

            public void setValueAt(VariableReference ref, int col, Object value)
            {
                cells.put(ref.getVariable().getName() + col, value);
            }

            public Object[] getChoiceValues(int col)
            {
                return new Object[] { "a", "b" };
            }

            public boolean isCellEditable(VariableReference ref, int col)
            {
                return true;
            }
        };
    }

    @Test
    public void parameterTableShowsAndEditsItsCustomColumns() throws Exception
    {
        Map<String, Object> cells = new HashMap<String, Object>();
        EsiParameterTableModel model = customColumns(cells);
        Swing.edt(() ->
        {
            EsiParameterTable esi = new EsiParameterTable(model, Arrays.asList(scalar("p", "Real")));
            JFrame frame = new JFrame();
            frame.add(esi);
            frame.setSize(700, 200);
            frame.setVisible(true);
            JTable table = esi.getTable();
            List<Object> headers = new ArrayList<Object>();
            List<Object> shown = new ArrayList<Object>();
            for (int col = 0; col < table.getColumnCount(); col++)
            {
                headers.add(table.getColumnModel().getColumn(col).getHeaderValue());
                // Column 0 is not rendered and stands for the name "p". Every other column renders
                // through its cell renderer.
                Object c = col == 0 ? null : table.prepareRenderer(table.getCellRenderer(0, col), 0, col);
                // A label contributes its text and a button its selected state, so boolean columns
                // appear as true or false.
                shown.add(c instanceof JLabel ? ((JLabel) c).getText() : c == null ? "p" : ((AbstractButton) c).isSelected());
            }
            // Table columns 1 to 6 show headers C2 to C7, so table column k reads model column k +
            // 1.
            assertEquals("[Name, C2, C3, C4, C5, C6, C7]", headers.toString());
            assertEquals("[p, true, text, b, 1.5, 2, false]", shown.toString());
            // Table column 4 is model column 5, so the typed text is stored under "p5" as the
            // string "2.5".
            table.editCellAt(0, 4);
            ((JTextField) table.getEditorComponent()).setText("2.5");
            table.getCellEditor().stopCellEditing();
            // Table column 1 is model column 2. Clicking its check box flips the start value true
            // to false under "p2".
            table.editCellAt(0, 1);
            ((JCheckBox) table.getEditorComponent()).doClick();
        });
        assertEquals("2.5", cells.get("p5"));
        assertEquals(Boolean.FALSE, cells.get("p2"));
    }

    @Test
    public void stoppingAnEditOfANonApplicableCellWritesNothing() throws Exception
    {
        Map<String, Object> cells = new HashMap<String, Object>();
        DtAggregateVariable agg = DtModelManager.createAggregateVariable("agg", 1, 1);
        agg.addMember(scalar("m", "Real"));
        Swing.edt(() ->
        {
            // Under the default leafs-only choice the aggregate's own cells do not apply.
            EsiParameterTable esi = new EsiParameterTable(customColumns(cells), Arrays.asList(scalar("p", "Real"), agg));
            JTable table = esi.getTable();
            // Rows are sorted by name, so "agg" is row 0 and "p" is row 1.
            assertEquals(agg, esi.getVariableReference(0).getVariable());
            // Row 1, column 2 is p's model column 3, so "typed" lands under "p3". The aggregate's
            // cell in row 0 is then opened and closed.
            table.editCellAt(1, 2);
            ((JTextField) table.getEditorComponent()).setText("typed");
            table.getCellEditor().stopCellEditing();
            table.editCellAt(0, 2);
            table.getCellEditor().stopCellEditing();
            assertFalse(table.isEditing());
        });
        // Only p's edit reaches the map, and stopping the edit on the aggregate's row adds
        // nothing.
        assertEquals("{p3=typed}", cells.toString());
    }

    @Test
    public void parameterTableSortsItsRowsByNameAsItsHeaderShows() throws Exception
    {
        Swing.edt(() ->
        {
            EsiParameterTable esi = new EsiParameterTable(customColumns(new HashMap<String, Object>()),
                Arrays.asList(scalar("q", "Real"), scalar("p", "Real")));
            // The list gives q before p, but the table's row 0 is p.
            assertEquals("p", esi.getVariableReference(0).getVariable().getName());
        });
    }

    @Test
    public void customizeDialogEditsRootValuesAndReportsOkOrCancel() throws Exception
    {
        DtScalarVariable r = scalar("r", "Real");
        List<DtVariable> vars = Arrays.asList(r);
        // The first answer edits r's value cell to 9.0 and presses Run Test. The second dialog is
        // answered with Cancel Test.
        Answers dialogs = Swing.answer(d ->
        {
            JTable table = Swing.find(d, VariableBean.class).getTable();
            table.editCellAt(0, 1);
            ((JTextField) table.getEditorComponent()).setText("9.0");
            table.getCellEditor().stopCellEditing();
            Swing.button(d, "Run Test").doClick();
        }, Swing.press("Cancel Test"));
        Swing.edt(() ->
        {
            ConfigAndTestCustomizeDialog ok = new ConfigAndTestCustomizeDialog(new JFrame(), "Test", true, vars);
            ok.setVisible(true);
            // The dialog closed with Run Test reports OK and a loaded model. The one closed with
            // Cancel Test does not report OK.
            assertTrue(ok.okPressed());
            assertTrue(ok.loadCustomizedModel());
            ConfigAndTestCustomizeDialog cancel = new ConfigAndTestCustomizeDialog(new JFrame(), "Test", true, vars);
            cancel.setVisible(true);
            assertFalse(cancel.okPressed());
        });
        Swing.answered(dialogs);
        // The value typed into the table is expected to end up on r itself.
        assertEquals("9.0", r.getValueObj().getAsString());
    }
}
