/*
 * Builds a modal dialog that shows one message naming an approximation, with Finish and Cancel
 * buttons below it. The caller passes in the approximation through setDtApproximation, which fills
 * in the message and packs the dialog, then shows the dialog and reads isCancelled once it has
 * closed.
 */
package com.elranex.common.gui.approximations.wizardPages;

import com.elranex.common.gui.ELabel;
import com.elranex.sdk.model.DtApproximation;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The modal wizard that sets up a new approximation of a component. It is cancelled unless the
 * user finishes it.
 */
public class ApproxWizard extends JDialog
{
    private static final long serialVersionUID = 1L;

    private static final Class<?> CLASS = ApproxWizard.class;

    private final ELabel message = new ELabel();

    /**
     * Starts true, so closing the window any way other than Finish, including from the title bar,
     * still reads as cancelled.
     */
    private boolean cancelled = true;

    public ApproxWizard(JFrame owner)
    {
        super(owner, true);
        init(owner);
    }

    public ApproxWizard(JDialog owner)
    {
        super(owner, true);
        init(owner);
    }

    private void init(Window owner)
    {
        setTitle(ResMgr.getMessage(CLASS, 1, "Approximation Wizard"));
        JButton finish = new JButton(ResMgr.getMessage(CLASS, 2, "Finish"));
        JButton cancel = new JButton(ResMgr.getMessage(CLASS, 3, "Cancel"));
        finish.addActionListener(e ->
        {
            // Set before dispose, so the caller's modal show returns with the finished state
            // already in place.
            cancelled = false;
            dispose();
        });
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(finish);
        buttons.add(cancel);
        message.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        getContentPane().add(message, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Pressing Enter in the dialog triggers Finish rather than Cancel.
        getRootPane().setDefaultButton(finish);
    }

    /**
     * @param approximation the approximation the wizard sets up
     */
    public void setDtApproximation(DtApproximation approximation) throws DtModelException
    {
        message.setText(ResMgr.getMessage(CLASS, 4, "Finish to add the approximation \"{0}\" and make it active.",
            approximation.getName()));
        // Packing after the text is set sizes the dialog to fit the message, whose length depends
        // on the name, so call this before showing the dialog.
        pack();
    }

    /**
     * @return whether the wizard was closed without finishing
     */
    public boolean isCancelled()
    {
        return cancelled;
    }
}
