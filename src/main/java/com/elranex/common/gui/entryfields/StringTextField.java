package com.elranex.common.gui.entryfields;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.elranex.sdk.resmgr.ResMgr;

/**
 * A text field with a "..." button beside it that opens a dialog for the value, by calling
 * {@link #showDialog()}. Unless the button is set visible always, it shows only while the text
 * field has the focus.
 */
public class StringTextField extends JPanel
{
    private static final long serialVersionUID = 1L;

    private static final Class<?> CLASS = StringTextField.class;

    private final JTextField textField = new JTextField();

    private final JButton button = new JButton("...");

    /**
     * The listener is kept in a field so that dispose can remove this same instance.
     */
    private final ActionListener buttonListener = e -> showDialog();

    private final FocusListener focusListener = new FocusAdapter()
    {
        @Override
        public void focusGained(FocusEvent e)
        {
            button.setVisible(true);
        }

        @Override
        public void focusLost(FocusEvent e)
        {
            // When the focus moves to the button, the button stays shown so the press that took
            // the focus can still reach it.
            button.setVisible(buttonVisibleAlways || e.getOppositeComponent() == button);
        }
    };

    private boolean buttonVisibleAlways;

    public StringTextField()
    {
        super(new BorderLayout());
        // The narrow side margins keep the button small beside the field.
        button.setMargin(new Insets(0, 2, 0, 2));
        button.setToolTipText(ResMgr.getMessage(CLASS, 28310, "Edit the value in a dialog"));
        // The button stays hidden until the text field gains the focus or
        // setButtonVisibleAlways(true) is called.
        button.setVisible(false);
        button.addActionListener(buttonListener);
        textField.addFocusListener(focusListener);
        add(textField, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }

    /**
     * Opens the dialog for the value; run by the "..." button. This implementation does nothing.
     */
    protected void showDialog()
    {
    }

    /**
     * @param always true if the "..." button shows also while the text field has no focus
     */
    public void setButtonVisibleAlways(boolean always)
    {
        buttonVisibleAlways = always;
        // The rule applies at once, not only at the next change of focus.
        button.setVisible(always || textField.hasFocus());
    }

    /**
     * @param viewOnly true if the value can be neither typed nor changed through the dialog
     */
    public void setViewOnly(boolean viewOnly)
    {
        textField.setEditable(!viewOnly);
        // The button is disabled rather than hidden, so the dialog cannot change a view-only
        // value.
        button.setEnabled(!viewOnly);
    }

    public String getText()
    {
        return textField.getText();
    }

    public void setText(String text)
    {
        textField.setText(text);
    }

    public void selectAll()
    {
        textField.selectAll();
    }

    /**
     * Removes the listeners the field installed, once it is no longer used.
     */
    public void dispose()
    {
        // After this, the button does nothing and focus changes no longer show or hide it.
        button.removeActionListener(buttonListener);
        textField.removeFocusListener(focusListener);
    }
}
