package com.elranex.desktop.sdk.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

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
        Swing.answer(d ->
        {
            Swing.button(d, "Show Predefined Objects").doClick();
            Swing.find(d, JList.class).setSelectedValue("log", false);
            ScriptEditorPanel panel = Swing.find(d, ScriptEditorPanel.class);
            panel.getTextArea().setCaretPosition("x = 1".length());
            Swing.button(d, "Insert").doClick();
            SwingUtilities.invokeLater(() -> Swing.button(d, "Close").doClick());
        }, d ->
        {
            error[0] = Swing.find(d, JOptionPane.class).getMessage().toString();
            Swing.press("OK").accept(d);
        });
        CustomizationScriptEditor dialog = Swing.get(() ->
        {
            CustomizationScriptEditor editor = new CustomizationScriptEditor((Dialog) null, Script.Language.JYTHON,
                "x = 1\n", null);
            editor.setVisible(true);
            return editor;
        });
        Swing.edt(() ->
        {
            assertTrue(error[0], error[0].startsWith("Error: Line 1: "));
            assertFalse(dialog.isVisible());
            assertEquals("x = 1log\n", dialog.getCustomizationScript().getText());
            dialog.dispose();
        });
    }
}
