package com.elranex.desktop.sdk.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.fife.ui.autocomplete.AutoCompletion;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.Token;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.elranex.desktop.sdk.example.ExampleTestBase.Answers;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.Script;
import com.elranex.sdk.model.Script.Language;
import com.elranex.sdk.model.ScriptEvaluator;

/**
 * The script editor as its main shows it: a Task with seven parameters and six globals.
 */
public class ScriptEditorPanelTest
{
    private static final String APP = "ScriptEditor";
    /**
     * These are the seven parameter names the editor's main sets up, several with spaces or
     * symbols in them.
     */
    private static final List<String> PARAMETERS = Arrays.asList("first", "second", "third base", "speed (m/s)", "array",
        "array 2D", "my agg");

    private ScriptEditorPanel editor;
    private RSyntaxTextArea text;

    @Before
    public void start() throws Exception
    {
        Swing.edt(() ->
        {
            // main opens a window, and the panel is then found inside it.
            ScriptEditorPanel.main(new String[0]);
            editor = Swing.find(Swing.windowWith(ScriptEditorPanel.class), ScriptEditorPanel.class);
            text = (RSyntaxTextArea) editor.getTextArea();
        });
    }

    @After
    public void close()
    {
        Swing.disposeAll();
    }

    /**
     * Types the keys as the text area's key bindings take them; '\b' is backspace.
     */
    private void type(String keys)
    {
        for (char c : keys.toCharArray())
        {
            // Every character except '\b' is sent as a KEY_TYPED event for that character; '\b'
            // becomes a KEY_PRESSED of the backspace key.
            boolean typed = c != '\b';
            KeyStroke stroke = typed ? KeyStroke.getKeyStroke(c) : KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0);
            press(stroke, new KeyEvent(text, typed ? KeyEvent.KEY_TYPED : KeyEvent.KEY_PRESSED, 0, 0,
                typed ? KeyEvent.VK_UNDEFINED : KeyEvent.VK_BACK_SPACE, typed ? c : KeyEvent.CHAR_UNDEFINED));
        }
    }

    private void press(KeyStroke stroke, KeyEvent event)
    {
        // The action bound to the stroke is looked up through the text area's input and action
        // maps and run directly, bypassing focus and the event queue.
        SwingUtilities.notifyAction(text.getActionMap().get(text.getInputMap().get(stroke)), stroke, event, text,
            event.getModifiersEx());
    }

    private void complete()
    {
        // The stroke that opens the completion popup is taken from the completion library's
        // default instead of being fixed here.
        KeyStroke trigger = AutoCompletion.getDefaultTriggerKey();
        press(trigger, new KeyEvent(text, KeyEvent.KEY_PRESSED, 0, trigger.getModifiers(), trigger.getKeyCode(),
            KeyEvent.CHAR_UNDEFINED));
    }

    /**
     * @return the token of the line whose text starts with the lexeme
     */
    private Token token(int line, String lexeme)
    {
        // Walks the line's tokens up to the first one that is not paintable and returns the first
        // whose lexeme starts with the given text.
        for (Token t = text.getTokenListForLine(line); t != null && t.isPaintable(); t = t.getNextToken())
        {
            if (t.getLexeme().startsWith(lexeme))
            {
                return t;
            }
        }
        throw new AssertionError("no token " + lexeme);
    }

    private String stored()
    {
        // This is the stored script text, in which parameters appear as {var name} references.
        return editor.getScript().getText();
    }

    private static List<String> names(VariableBean bean)
    {
        List<String> names = new ArrayList<String>();
        for (DtVariable var : bean.getVariableList())
        {
            names.add(var.getName());
        }
        return names;
    }

    private JTextField messageBox()
    {
        // The message box is the text field beside the check button, which reads "Test Script"
        // when testing is allowed and "Check Syntax" otherwise.
        return Swing.find(Swing.button(editor, editor.isAllowTest() ? "Test Script" : "Check Syntax").getParent(),
            JTextField.class);
    }

    @Test
    public void jythonIsColouredAndTypedParametersBecomeAtomicTokens() throws Exception
    {
        // the completion popup closes when the text loses the focus, so the text has it first
        Swing.edt(() -> text.requestFocusInWindow());
        // Waits up to 100 rounds of 50 ms for the text area to receive the focus.
        for (int wait = 0; wait < 100 && !Swing.get(() -> text.isFocusOwner()); wait++)
        {
            Thread.sleep(50);
        }
        Swing.edt(() ->
        {
            editor.setScript(new Script(Language.JYTHON, "if {var second}:\n    s = 'text'\n"));
            assertEquals(Token.RESERVED_WORD, token(0, "if").type);
            assertEquals(Token.VARIABLE, token(0, "\u200bsecond").type);
            assertEquals(Token.LITERAL_STRING_DOUBLE_QUOTE, token(1, "'text'").type);

            text.setCaretPosition(text.getDocument().getLength());
            // Typing "s" after "t = " and then asking for completion lists the parameters that
            // begin with s.
            type("t = s");
            complete();
        });
        // the completion popup shows a moment later
        List<String> choices = new ArrayList<String>();
        // Polls every 50 ms, up to 100 times, for showing windows that hold a JList, and collects
        // the items of each.
        for (int wait = 0; wait < 100 && choices.isEmpty(); wait++)
        {
            Thread.sleep(50);
            choices = Swing.get(() ->
            {
                List<String> shown = new ArrayList<String>();
                for (Window w : Window.getWindows())
                {
                    JList<?> list = w.isShowing() ? Swing.find(w, JList.class) : null;
                    for (int i = 0; list != null && i < list.getModel().getSize(); i++)
                    {
                        shown.add(list.getModel().getElementAt(i).toString());
                    }
                }
                return shown;
            });
        }
        assertEquals(Arrays.asList("second", "speed (m/s)"), choices);
        Swing.edt(() ->
        {
            // Enter accepts the first choice, second, which becomes a {var second} reference.
            press(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                new KeyEvent(text, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            // Typing the name third base followed by a space also turns it into a reference.
            type(" + third base ");
            assertEquals("if {var second}:\n    s = 'text'\nt = {var second} + {var third base} \n", stored());
            Token chosen = token(2, "\u200bsecond");
            assertEquals(Token.VARIABLE, chosen.type);
            // A caret placed two characters into the token moves to the token's end, so it does
            // not rest inside a parameter.
            text.setCaretPosition(chosen.offset + 2);
            assertEquals(chosen.offset + chosen.textCount, text.getCaretPosition());
            // A backspace at a parameter's end deletes the whole reference and leaves the two
            // spaces around it.
            type("\b");
            assertEquals("if {var second}:\n    s = 'text'\nt =  + {var third base} \n", stored());
        });
    }

    @Test
    public void backspaceBeforeAParameterKeepsTheParameter() throws Exception
    {
        Swing.edt(() ->
        {
            editor.setScript(new Script(Language.JYTHON, "x ={var first}\n"));
            text.setCaretPosition(token(0, "\u200bfirst").offset);
            // Backspace with the caret at the parameter's start removes the '=' before it and
            // keeps the parameter.
            type("\b");
            assertEquals("x {var first}\n", stored());
        });
    }

    @Test
    public void dynamicJavaIsColouredAndTypedParametersBecomeTokens() throws Exception
    {
        Swing.edt(() ->
        {
            // A reference to an aggregate member, such as my agg.mem1, is also a single token.
            editor.setScript(new Script(Language.DYNAMICJAVA, "if ({var my agg.mem1} > 0) s = \"text\";\n"));
            assertEquals(Language.DYNAMICJAVA, editor.getLanguage());
            assertEquals(Token.RESERVED_WORD, token(0, "if").type);
            assertEquals(Token.VARIABLE, token(0, "\u200bmy agg.mem1").type);
            assertEquals(Token.LITERAL_STRING_DOUBLE_QUOTE, token(0, "\"text\"").type);
            text.setCaretPosition(text.getDocument().getLength());
            // In DynamicJava, typing "second" followed by '-' turns the name into a reference.
            type("int t = second-1;");
            assertEquals("if ({var my agg.mem1} > 0) s = \"text\";\nint t = {var second}-1;\n", stored());
        });
    }

    @Test
    public void chooserAndTableListTheParametersAndNewAddsOne() throws Exception
    {
        // A one-element array lets the lambda hand the table on to the later edt blocks.
        VariableAddDeleteBean[] table = new VariableAddDeleteBean[1];
        Swing.edt(() ->
        {
            VariableChooserAddBean chooser = Swing.find(editor, VariableChooserAddBean.class);
            assertTrue(names(chooser.getVariableBean()).containsAll(PARAMETERS));
            // Choosing a name and clicking the add button inserts its reference into the empty
            // script.
            chooser.setVariableName("speed (m/s)");
            Swing.button(editor, "Add the Parameter or Global Variable to the Script").doClick();
            assertEquals("{var speed (m/s)}\n", stored());

            // The table appears only once the editor is expanded.
            editor.setExpanded(true);
            table[0] = Swing.find(editor, VariableAddDeleteBean.class);
            assertTrue(names(table[0].getVariableBean()).containsAll(PARAMETERS));
        });
        Answers dialogs = Swing.answer(Swing.press("OK"));
        // The add button opens a dialog, which the answer set up just before closes with OK.
        Swing.edt(() -> Swing.button(table[0], "Add a new parameter to the list").doClick());
        Swing.answered(dialogs);
        Swing.edt(() ->
        {
            List<DtVariable> params = editor.getParameters();
            // Exactly one parameter was added, and it is last in the list; typing its name
            // followed by '=' makes a reference to it.
            assertEquals(PARAMETERS.size() + 1, params.size());
            String added = params.get(params.size() - 1).getName();
            text.setText("");
            type(added + "=");
            assertEquals("{var " + added + "}=\n", stored());
        });
    }

    @Test
    public void scriptTypeColumnKeepsPrimitiveValueOrVariableAsAppData() throws Exception
    {
        Swing.edt(() ->
        {
            editor.setExpanded(true);
            VariableBean bean = Swing.find(editor, VariableAddDeleteBean.class).getVariableBean();
            JTable table = bean.getTable();
            // Column 1 of second's row shows its script type, which is int.
            int row = bean.getRowForVariableRef(bean.getVariableByName("second"));
            assertEquals("int", ((JTextField) table.prepareRenderer(table.getCellRenderer(row, 1), row, 1)).getText());
            DtComponent component = editor.component;
            DtVariable second = component.getParameter("second");
            editor.setScript(new Script(Language.JYTHON, "{var second} = 1\n"));
            // Each table choice must end editing at once and, after applyParameterChanges, be
            // stored as app data under the ScriptEditor key: Value as value, ScalarVariable as
            // variable and int as primitive.
            for (String[] choice : new String[][] {{"Value", "value"}, {"ScalarVariable", "variable"}, {"int", "primitive"}})
            {
                table.editCellAt(row, 1);
                ((JComboBox<?>) table.getEditorComponent()).setSelectedItem(choice[0]);
                assertFalse(table.isEditing());
                editor.applyParameterChanges(component);
                assertEquals(choice[1], second.getAppData(APP, ScriptEvaluator.SCRIPT_TYPE_KEY));
            }
        });
    }

    @Test
    public void checkSyntaxSaysAGoodScriptIsGoodAndMarksTheErrorOfABadOne() throws Exception
    {
        Swing.edt(() ->
        {
            // With testing off, the check button reads Check Syntax.
            editor.setAllowTest(false);
            editor.setScript(new Script(Language.JYTHON, "x = {var first}\n"));
            Swing.button(editor, "Check Syntax").doClick();
            assertEquals("No errors found.", messageBox().getText());

            editor.setScript(new Script(Language.JYTHON, "x = {var first} +* 2\n"));
            Swing.button(editor, "Check Syntax").doClick();
            assertTrue(messageBox().getText(), messageBox().getText().startsWith("Error: Line 1: "));
            assertEquals(Token.ERROR_NUMBER_FORMAT, token(0, "*").type);
            assertEquals(Token.IDENTIFIER, token(0, "x").type);
        });
    }

    @Test
    public void testRunLogsTheAssignmentToTheCopiesAndLeavesTheParametersAlone() throws Exception
    {
        Swing.edt(() ->
        {
            // a is 2 and b is 3, both made with mode 1, while c is 0 and made with mode 2.
            DtComponent task = DtModelManager.createComponent("com.elranex.component.Task", "Run");
            for (String name : new String[] {"a", "b", "c"})
            {
                DtScalarVariable var = DtModelManager.createScalarVariable(name, "com.elranex.datatype.Integer", 1,
                    name.equals("c") ? 2 : 1, null, null);
                var.getValueObj().setValue(name.equals("a") ? "2" : name.equals("b") ? "3" : "0");
                task.addParameter(var);
            }
            editor.setParameters(task, APP);
            type("c = a + b");
            Swing.button(editor, "Test Script").doClick();
            // The "..." button opens the Script Messages dialog, whose text area holds the run's
            // log.
            Swing.button(editor, "...").doClick();
            String messages = null;
            for (Window w : Window.getWindows())
            {
                if (w.isShowing() && w instanceof JDialog && "Script Messages".equals(((JDialog) w).getTitle()))
                {
                    messages = Swing.find(w, JTextArea.class).getText();
                }
            }
            assertEquals("c = 5\nScript completed normally.\n", messages);
            // The run logs c = 5, yet the parameter c keeps its value 0.
            assertEquals("0", ((DtScalarVariable) task.getParameter("c")).getValueObj().getAsString());
        });
    }

    @Test
    public void configStringRestoresTheLayout() throws Exception
    {
        Swing.edt(() ->
        {
            editor.setExpanded(true);
            String config = editor.getConfigString();
            // Once expanded, the layout string starts with "1;true;".
            assertTrue(config, config.startsWith("1;true;"));
            ScriptEditorPanel restored = new ScriptEditorPanel();
            JFrame frame = new JFrame();
            frame.add(restored);
            frame.pack();
            frame.setVisible(true);
            // A new panel in its own shown frame takes the string and gives back the same one, and
            // its table is showing.
            restored.setConfigString(config);
            assertEquals(config, restored.getConfigString());
            assertTrue(Swing.find(restored, VariableAddDeleteBean.class).isShowing());
        });
    }

    @Test
    public void displayedParametersGoBackToTheStoredFormUnchanged()
    {
        String stored = "x = {var a$1} + {var my agg.3/4} * {var p\\q}\n# {var a$1}\n";
        String shown = ScriptEditorPanel.toDisplayString(stored);
        assertEquals("x = \u200ba$1\u200b + \u200bmy agg.3/4\u200b * \u200bp\\q\u200b\n# \u200ba$1\u200b\n", shown);
        assertEquals(stored, ScriptEditorPanel.toStoreString(shown));
    }

    @Test
    public void tokenMakersTypeUnknownParametersGlobalsAndKeepTheLexersState() throws Exception
    {
        Swing.edt(() ->
        {
            editor.setScript(new Script(Language.JYTHON, "x = {var my agg.nope} + {var nope} + log + {var my agg.3/4}\n"));
            // An unknown member of a known aggregate and an unknown name both become
            // ERROR_IDENTIFIER, log is a PREPROCESSOR token, and a known member is a VARIABLE.
            assertEquals(Token.ERROR_IDENTIFIER, token(0, "\u200bmy agg.nope").type);
            assertEquals(Token.ERROR_IDENTIFIER, token(0, "\u200bnope").type);
            assertEquals(Token.PREPROCESSOR, token(0, "log").type);
            assertEquals(Token.VARIABLE, token(0, "\u200bmy agg.3/4").type);

            // A multi-line comment that holds a reference still ends on the next line, and the
            // code after it is lexed normally.
            editor.setScript(new Script(Language.DYNAMICJAVA, "/* {var first}\n */ x = {var first};\n"));
            assertEquals(Token.COMMENT_MULTILINE, token(0, "/*").type);
            assertEquals(Token.COMMENT_MULTILINE, token(1, " */").type);
            assertEquals(Token.VARIABLE, token(1, "\u200bfirst").type);
            assertEquals(Token.IDENTIFIER, token(1, "x").type);
        });
    }
}
