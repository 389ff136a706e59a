/*
 * Checks that AbstractLimitEditor turns text typed into its field, or values entered in its
 * dialog, into a limit on a Real variable or on one element of an array. The type helper sets the
 * field text and applies it. The dialog test clicks the field's ... button on the Swing event
 * thread and lets ExampleTestBase.answer handle the dialog that opens.
 */
package com.elranex.desktop.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.elranex.common.gui.entryfields.StringTextField;
import com.elranex.desktop.sdk.example.ExampleTestBase;
import com.elranex.desktop.sdk.example.ExampleTestBase.Answers;
import com.elranex.sdk.gui.MetaModelChooserCombo;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.VariableReference;

/**
 * The allowed-values editor: typed text and the "..." dialog set the limit of a variable or an
 * array element.
 */
public class AbstractLimitEditorTest
{
    private static final String REAL = "com.elranex.datatype.Real";

    @Test
    public void typedTextSetsARangeOrDiscreteLimit() throws Exception
    {
        DtScalarVariable x = DtModelManager.createScalarVariable("x", REAL, 1, 1, null, null);
        // A leading comparison gives a range limit, and the bound is printed in Real form, so 10
        // becomes 10.0.
        type(x.getLimit(), new VariableReference(x), "<10");
        assertEquals("com.elranex.limit.Range <10.0", describe(x.getLimit()));
        // A comma-separated list gives a discrete limit, with each value printed in Real form.
        type(x.getLimit(), new VariableReference(x), "1, 2, 5");
        assertEquals("com.elranex.limit.Discrete 1.0,2.0,5.0", describe(x.getLimit()));

        DtArrayVariable a = DtModelManager.createArrayVariable("a", REAL, 1, 1, new int[] { 3 });
        // The reference carries index 1, so only element 1 gets the range, and element 0 stays
        // undefined.
        type(a.getElement(1).getLimit(), new VariableReference(a, new int[] { 1 }), ">=0");
        assertEquals("com.elranex.limit.Range >=0.0", describe(a.getElement(1).getLimit()));
        assertFalse(a.getElement(0).getLimit().isDefined());
    }

    /**
     * The timeout fails the test instead of letting it hang if the dialog is never answered.
     */
    @Test(timeout = 20000)
    public void dialogSetsALimitOfTheChosenKind() throws Exception
    {
        DtScalarVariable x = DtModelManager.createScalarVariable("x", REAL, 1, 1, null, null);
        AbstractLimitEditor editor = new AbstractLimitEditor();
        JFrame frame = new JFrame();
        StringTextField field = (StringTextField) editor.getEditorUI(x.getLimit(), new VariableReference(x));
        frame.add(field);
        AtomicReference<String> title = new AtomicReference<String>();
        // The callback records the dialog title, picks the first limit kind in the metamodel list,
        // enters an interval and presses OK. The expected Range result shows that this first kind
        // is the range limit.
        Answers answers = ExampleTestBase.answer(dialog -> {
            title.set(dialog.getTitle());
            ExampleTestBase.find(dialog, MetaModelChooserCombo.class).setSelectedItem(
                MetaModelManager.instance().getLimitList().get(0));
            enter(ExampleTestBase.find(dialog, JTextField.class), "[0, 1]");
            ExampleTestBase.button(dialog, "OK").doClick();
        });
        // Clicking through invokeLater runs the click on the event thread and leaves this thread
        // free to go on to answered.
        SwingUtilities.invokeLater(() -> ExampleTestBase.button(field, "...").doClick());
        ExampleTestBase.answered(answers);
        assertEquals("Define Allowed Values", title.get());
        assertEquals("com.elranex.limit.Range [0.0,1.0]", describe(x.getLimit()));
        // The field also shows the new limit's text, so the dialog's result reaches both the
        // variable and the editor.
        assertEquals("[0.0,1.0]", field.getText());
        frame.dispose();
    }

    /**
     * Each call uses a new editor: it sets the field text, and apply writes that text into the
     * limit.
     */
    private static void type(Limit limit, VariableReference ref, String text)
    {
        AbstractLimitEditor editor = new AbstractLimitEditor();
        ((StringTextField) editor.getEditorUI(limit, ref)).setText(text);
        editor.apply();
    }

    /** Types the text and leaves the field, as the user does before pressing OK. */
    private static void enter(JTextField editField, String text)
    {
        editField.setText(text);
        // Calls each focus listener directly, so the field receives a focus loss without any real
        // change of focus in the window.
        for (FocusListener listener : editField.getFocusListeners())
        {
            listener.focusLost(new FocusEvent(editField, FocusEvent.FOCUS_LOST));
        }
    }

    /**
     * Gives the limit kind's name plus the limit's own text, for example com.elranex.limit.Range
     * <10.0.
     */
    private static String describe(Limit limit) throws Exception
    {
        return limit.getMetaModel().getName() + " " + limit.getAsString();
    }
}
