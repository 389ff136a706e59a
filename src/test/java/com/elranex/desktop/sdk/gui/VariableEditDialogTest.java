/*
 * Opens VariableEditDialog for one Real parameter and then for two at once, fills its widgets from
 * an answering thread, and checks the parameters after OK. Each answer is registered before the
 * dialog is shown, because setVisible on the event thread does not return until OK closes the
 * dialog. answered then waits for the answering thread before any assertion runs.
 */
package com.elranex.desktop.sdk.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import com.elranex.common.gui.beans.VariableModeBean;
import com.elranex.common.gui.entryfields.StringTextField;
import com.elranex.common.gui.beans.VariableTypeBean;
import com.elranex.desktop.sdk.example.ExampleTestBase.Answers;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.version.Version;

/**
 * Editing parameters with VariableEditDialog: one variable, and several at once.
 */
public class VariableEditDialogTest
{
    @After
    public void close()
    {
        Swing.disposeAll();
    }

    /**
     * Adds a Real scalar with the given name to the component and returns it, so each test edits
     * parameters of its own fresh model.
     */
    private static DtScalarVariable parameter(DtComponent component, String name) throws Exception
    {
        DtScalarVariable var = DtModelManager.createScalarVariable(name, "com.elranex.datatype.Real", 1, 1, null, null);
        component.addParameter(var);
        return var;
    }

    @Test
    public void editsModeTypeValueUnitAndAllowedValuesOfOneVariable() throws Exception
    {
        DtComponent root = DtModelManager.createModel("com.elranex.component.Task", Version.LATEST).getRootComponent();
        DtScalarVariable z = parameter(root, "z");
        // Widgets are found by component name; Unit index 1 yields Meter, and Mode value 4 is read
        // back unchanged.
        Answers dialogs = Swing.answer(d ->
        {
            ((VariableModeBean) Swing.named(d, "Mode")).setSelectedValue(4);
            ((VariableTypeBean) Swing.named(d, "Type")).setSelectedItem("com.elranex.datatype.Integer");
            ((JTextField) Swing.named(d, "Value")).setText("4");
            ((JComboBox<?>) Swing.named(d, "Unit")).setSelectedIndex(1);
            ((JTextField) Swing.named(d, "Allowed Values")).setText("[0,10]");
            Swing.button(d, "OK").doClick();
        });
        // A fresh frame is the owner, and disposeAll closes it after the test.
        Swing.edt(() -> new VariableEditDialog(new JFrame(), z).setVisible(true));
        Swing.answered(dialogs);
        assertEquals(4, z.getMode());
        assertEquals("com.elranex.datatype.Integer", z.getType());
        assertEquals("4", z.getValueObj().getAsString());
        assertEquals("com.elranex.unit.defaults.length.Meter", z.getUnitType());
        // Once the type is Integer, the limit keeps the integer text [0,10].
        assertEquals("[0,10]", z.getLimit().getAsString());
        // Same category as the Real limit checks in the bulk test.
        assertEquals(2, z.getLimit().getCategory());
    }

    /**
     * The timeout ends the test if the dialog is never answered and setVisible keeps blocking.
     */
    @Test(timeout = 20000)
    public void bulkEditsTheModeValueAllowedValuesAndSaveToDatabaseOfTwoVariables() throws Exception
    {
        DtComponent root = DtModelManager.createModel("com.elranex.component.Task", Version.LATEST).getRootComponent();
        DtScalarVariable p = parameter(root, "p");
        DtScalarVariable q = parameter(root, "q");
        // Each field in the bulk form is paired with a checkbox, and all four are ticked here:
        // mode, value, allowed values and Save to DB.
        Answers dialogs = Swing.answer(d ->
        {
            ((JCheckBox) Swing.button(d, "Mode:")).setSelected(true);
            Swing.find(d, VariableModeBean.class).setSelectedValue(2);
            // the value and allowed-values editors the Real type's metamodels give, on the shown cards
            ((JCheckBox) Swing.button(d, "Value:")).setSelected(true);
            // Hidden cards hold editors too, so only the first showing text field is sure to be
            // the editor in view.
            Swing.findAll(d, JTextField.class).stream().filter(Component::isShowing).findFirst().get().setText("2.5");
            ((JCheckBox) Swing.button(d, "Allowed Values:")).setSelected(true);
            Swing.findAll(d, StringTextField.class).stream().filter(Component::isShowing).findFirst().get().setText("[0,10]");
            ((JCheckBox) Swing.button(d, "Save to DB:")).setSelected(true);
            Swing.button(d, "OK").doClick();
        });
        VariableReference[] refs = { new VariableReference(p), new VariableReference(q) };
        // Both references go to one dialog, and each must receive the same edits.
        Swing.edt(() -> new VariableEditDialog(new JFrame(), refs, true).setVisible(true));
        Swing.answered(dialogs);
        assertEquals(2, p.getMode());
        assertEquals(2, q.getMode());
        assertTrue(p.isSaveToDB() && q.isSaveToDB());
        for (DtScalarVariable var : new DtScalarVariable[] { p, q })
        {
            assertEquals("2.5", var.getValueObj().getAsString());
            // With the Real type the bounds read 0.0 and 10.0, whereas the Integer test above
            // keeps [0,10].
            assertEquals("[0.0,10.0]", var.getLimit().getAsString());
            assertEquals(2, var.getLimit().getCategory());
        }
    }
}
