/*
 * Drives the host's Model Properties dialog, which open shows non-modal so the test thread keeps
 * running while it is visible. open sets the dialog and tabs fields, and tab relies on them, so
 * each test calls open before its first tab lookup. Tests fill the General and Execution tabs,
 * press OK, and check ModelProperties, the root's name and the workflow labels. A refused input
 * leaves the dialog showing and the model unchanged, and the refusal text is captured through
 * answer(message(...)). Other tests check the Contents counts and the customization script editor,
 * including the colour its syntax errors are painted in.
 */
package com.elranex.desktop.sdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elranex.common.IconUtils;
import com.elranex.common.gui.EComboBox;
import com.elranex.common.gui.ETextArea;
import com.elranex.common.gui.ETextField;
import com.elranex.common.gui.entryfields.IntegerTextField;
import com.elranex.desktop.sdk.flow.graph.FlowGraph;
import com.elranex.desktop.sdk.flow.node.ComponentNode;
import com.elranex.desktop.sdk.gui.ContentsSummaryPanel;
import com.elranex.desktop.sdk.gui.ScriptEditorPanel;
import com.elranex.sdk.model.ModelProperties;

import java.awt.Color;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.Token;

import org.junit.Test;

/**
 * The example host's Model Properties dialog on its model.
 */
public class ModelPropertiesDialogTest extends ExampleTestBase
{
    /**
     * Set by open and shared by the steps of one test, each of which runs in its own edt call.
     */
    private JDialog dialog;
    private JTabbedPane tabs;

    /** Opens the host's dialog, but not modal, so that the test goes on while it shows. */
    private void open() throws Exception
    {
        edt(() ->
        {
            dialog = example.createModelPropertiesDialog();
            dialog.setModal(false);
            dialog.setVisible(true);
            tabs = find(dialog, JTabbedPane.class);
        });
    }

    private Container tab(String title)
    {
        // indexOfTab returns -1 for an unknown title, and getComponentAt then throws, so a
        // misspelt title fails the test.
        return (Container) tabs.getComponentAt(tabs.indexOfTab(title));
    }

    @Test
    public void appliesGeneralAndExecutionChangesAndTheViewShowsTheNewName() throws Exception
    {
        open();
        edt(() ->
        {
            // The first ETextField on General is the model name, which is also the root's name.
            findAll(tab("General"), ETextField.class).get(0).setText("Beam");
            find(tab("General"), ETextArea.class).setText("A beam study");
            find(tab("Execution"), ETextField.class).setText("/tmp/runs");
            // Turns fixed-seed use on, so the seed typed next is applied and isUseFixedSeedEnabled
            // reads true.
            button(tab("Execution"), "Use a fixed seed:").doClick();
            find(tab("Execution"), IntegerTextField.class).setText("42");
            // Index 2 of the combo box is read back as a DB lookup mode of 2 in the assertion
            // below.
            find(tab("Execution"), EComboBox.class).setSelectedIndex(2);
            button(dialog, "OK").doClick();
        });
        edt(() ->
        {
            assertFalse(dialog.isShowing());
            ModelProperties p = model.getModelProperties();
            assertEquals("Beam A beam study /tmp/runs 42 true 2", p.getModelName() + " " + p.getModelDescription() + " "
                + p.getModelRunDir() + " " + p.getModelSeedValue() + " " + p.isUseFixedSeedEnabled() + " "
                + p.getModelDBLookupMode());
            // The root node's label in the workflow view follows the new model name, so "Beam"
            // must be among the component node labels.
            FlowGraph graph = example.getSimflowBean().getGraph();
            List<String> labels = new ArrayList<String>();
            for (ComponentNode n : graph.getComponentNodes())
            {
                labels.add(graph.getLabel(n));
            }
            assertTrue(labels.toString(), labels.contains("Beam"));
        });
    }

    @Test
    public void keepsTheModelsIconWhenTheIconIsNotTouched() throws Exception
    {
        // A 4 by 4 image is encoded and set before the dialog opens, so the dialog starts from a
        // model that already has an icon.
        String icon = IconUtils.encodeIconAsString(new ImageIcon(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB)));
        edt(() -> model.getModelProperties().setModelIconString(icon));
        open();
        edt(() -> button(dialog, "OK").doClick());
        edt(() ->
        {
            assertFalse(dialog.isShowing());
            // OK with the icon untouched must leave the stored icon string exactly as it was.
            assertEquals(icon, model.getModelProperties().getModelIconString());
        });
    }

    @Test
    public void refusesASeedThatIsNoNumberAndChangesNothing() throws Exception
    {
        open();
        AtomicReference<Object> message = new AtomicReference<Object>();
        // Captures the content of the message dialog that the refused OK shows.
        Answers answers = answer(message(message));
        edt(() ->
        {
            findAll(tab("General"), ETextField.class).get(0).setText("Beam");
            button(tab("Execution"), "Use a fixed seed:").doClick();
            // "4x2" is not an integer, so OK must be refused even though the name field holds a
            // valid "Beam".
            find(tab("Execution"), IntegerTextField.class).setText("4x2");
            button(dialog, "OK").doClick();
        });
        answered(answers);
        edt(() ->
        {
            assertTrue(String.valueOf(message.get()), message.get().toString().startsWith("Invalid seed value"));
            assertTrue(dialog.isShowing());
            // The root keeps its name "Study", so the valid name change is not applied when the
            // seed is refused.
            assertEquals("Study", root.getName());
            assertFalse(model.getModelProperties().isUseFixedSeedEnabled());
        });
    }

    @Test
    public void refusesAnEmptyNameAndKeepsTheModelsName() throws Exception
    {
        open();
        AtomicReference<Object> message = new AtomicReference<Object>();
        Answers answers = answer(message(message));
        edt(() ->
        {
            // An empty model name must be refused with its own message while the dialog stays
            // open.
            findAll(tab("General"), ETextField.class).get(0).setText("");
            button(dialog, "OK").doClick();
        });
        answered(answers);
        edt(() ->
        {
            assertTrue(String.valueOf(message.get()), message.get().toString().startsWith("Model Name can not be empty"));
            assertTrue(dialog.isShowing());
            assertEquals("Study", root.getName());
        });
    }

    @Test
    public void contentsTabShowsTheModelsCounts() throws Exception
    {
        open();
        edt(() ->
        {
            List<JTextField> counts = findAll(tab(ContentsSummaryPanel.TITLE), JTextField.class);
            // components, hidden, parameters
            assertEquals("4 0 8", counts.get(0).getText() + " " + counts.get(1).getText() + " "
                + counts.get(2).getText());
        });
    }

    @Test
    public void keepsTheEditedCustomizationScript() throws Exception
    {
        open();
        Answers answers = answer(d ->
        {
            // The script editor dialog is closed with Close; the edited text must survive until
            // the Properties dialog's OK.
            find(d, ScriptEditorPanel.class).getTextArea().setText("x = 2\n");
            button(d, "Close").doClick();
        });
        edt(() -> button(tab("Execution"), "Edit Customization Script...").doClick());
        answered(answers);
        edt(() ->
        {
            button(dialog, "OK").doClick();
            assertEquals("x = 2\n", model.getCustomizationScript().getText());
            // After OK, the model holds the edited script and the script is enabled.
            assertTrue(model.getCustomizationScript().isEnabled());
        });
    }

    @Test
    public void theCustomizationScriptsErrorIsPaintedInTheErrorColourTheHostsLookAndFeelSets() throws Exception
    {
        // as in a new program, where only the host's start sets the colour
        UIManager.put("ESIColor.errorBackground", null);
        // Running the host's main sets the UI defaults again, including the error colour that the
        // put above cleared.
        SdkExample.main(new String[0]);
        open();
        List<Color> painted = new ArrayList<Color>();
        Answers answers = answer(d ->
        {
            ScriptEditorPanel editor = find(d, ScriptEditorPanel.class);
            RSyntaxTextArea text = (RSyntaxTextArea) editor.getTextArea();
            text.setText("count = = 4\n");
            button(editor, "Check Syntax").doClick();
            for (Token t = text.getTokenListForLine(0); t != null && t.isPaintable(); t = t.getNextToken())
            {
                if (t.type >= Token.ERROR_IDENTIFIER && t.type <= Token.ERROR_STRING_DOUBLE)
                {
                    painted.add(text.getSyntaxScheme().styles[t.type].background);
                }
            }
            // The text field next to the Check Syntax button shows the check's message, and its
            // background is the last colour collected.
            painted.add(find(button(editor, "Check Syntax").getParent(), JTextField.class).getBackground());
            // Hiding the dialog ends the editor so the click in edt can return.
            d.setVisible(false);
        });
        edt(() -> button(tab("Execution"), "Edit Customization Script...").doClick());
        answered(answers);
        Color error = UIManager.getColor("ESIColor.errorBackground");
        // the error tokens, then the message box
        assertTrue(error + " " + painted, error != null && painted.size() > 1 && painted.stream().allMatch(error::equals));
    }
}
