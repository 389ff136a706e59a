/*
 * Opens the modal customization script editor with no owner or component, seeded with the Jython
 * script "x = 1\n". A scripted answer drives it: it inserts the predefined object "log" after the
 * first line's text, queues a second answer for the syntax error dialog, and then closes the
 * editor. Once both answers have run, the test reads the error message and checks that the editor
 * is hidden and that it returns the edited script.
 */
package com.elranex.desktop.sdk.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import com.elranex.desktop.sdk.example.ExampleTestBase.Answers;
import com.elranex.sdk.model.Script;

/**
 * The model customization script dialog, as the model properties open it: modal, with no
 * component.
 */
public class CustomizationScriptEditorTest
{
    @After
    public void close()
    {
        Swing.disposeAll();
    }

    @Test
    public void insertsAPredefinedObjectChecksTheSyntaxOnCloseAndGivesTheScriptBack() throws Exception
    {
        String[] error = new String[1];
        // The error dialog's answer is created inside the first answer, so an AtomicReference
        // carries it out to the test thread.
        AtomicReference<Answers> errorDialog = new AtomicReference<Answers>();
        Answers dialogs = Swing.answer(d ->
        {
            Swing.button(d, "Show Predefined Objects").doClick();
            Swing.find(d, JList.class).setSelectedValue("log", false);
            ScriptEditorPanel panel = Swing.find(d, ScriptEditorPanel.class);
            // The caret sits after "x = 1", at offset 5, so the insert yields "x = 1log\n".
            panel.getTextArea().setCaretPosition("x = 1".length());
            Swing.button(d, "Insert").doClick();
            // the syntax error shows while the editor does
            errorDialog.set(Swing.answer(e ->
            {
                error[0] = Swing.find(e, JOptionPane.class).getMessage().toString();
                Swing.press("OK").accept(e);
            }));
            // Close is queued with invokeLater, so the answer returns before the close and its
            // modal error dialog run.
            SwingUtilities.invokeLater(() -> Swing.button(d, "Close").doClick());
        });
        // setVisible blocks because the editor is modal. The editor is returned only after the
        // scripted answer has closed it.
        CustomizationScriptEditor dialog = Swing.get(() ->
        {
            CustomizationScriptEditor editor = new CustomizationScriptEditor((Dialog) null, Script.Language.JYTHON,
                "x = 1\n", null);
            editor.setVisible(true);
            return editor;
        });
        Swing.answered(dialogs);
        Swing.answered(errorDialog.get());
        Swing.edt(() ->
        {
            assertTrue(error[0], error[0].startsWith("Error: Line 1: "));
            assertFalse(dialog.isVisible());
            assertEquals("x = 1log\n", dialog.getCustomizationScript().getText());
            dialog.dispose();
        });
    }
}
