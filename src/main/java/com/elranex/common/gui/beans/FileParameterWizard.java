/*
 * Builds a modal two-page wizard on a CardLayout: a mode page with a mode choice and a binary
 * check box, and a file page that holds a file entry. Each move to the file page rebuilds the
 * entry from the current mode and binary choice, so going back and changing them takes effect.
 * Finish asks the entry to create the variable for the component set through setComponent, then
 * places it using the aggregate from setParentAggregateVariable, so both setters belong before the
 * dialog is shown. Afterwards getVariable returns the created variable.
 */
package com.elranex.common.gui.beans;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.gui.EsiFileEntry;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.VariableException;

/**
 * A modal wizard that creates a file parameter: first its mode (unless the data model skips it),
 * then the file. Finish adds the parameter to the parent aggregate, or else to the component.
 */
public class FileParameterWizard extends JDialog
{
    private static final long serialVersionUID = 1L;
    private static final Class<?> CLASS = FileParameterWizard.class;

    private final FileParameterWizardDataModel model;
    private final CardLayout cards = new CardLayout();
    private final JPanel pages = new JPanel(cards);
    private final VariableModeBean modeBean = new VariableModeBean();
    private final JCheckBox binary = new JCheckBox(ResMgr.getMessage(CLASS, 1, "Binary file"));
    private final JPanel filePage = new JPanel(new BorderLayout());
    private final JButton back = new JButton(ResMgr.getMessage(CLASS, 2, "< Back"));
    private final JButton next = new JButton(ResMgr.getMessage(CLASS, 3, "Next >"));
    private final JButton finish = new JButton(ResMgr.getMessage(CLASS, 4, "Finish"));
    /**
     * Null until the file page is first built; Finish is enabled only on that page.
     */
    private EsiFileEntry entry;
    private DtComponent component;
    private DtAggregateVariable parentAggregate;
    /**
     * Stays null unless finish completes without error.
     */
    private DtVariable variable;

    public FileParameterWizard(JFrame owner, FileParameterWizardDataModel model)
    {
        super((Frame) owner, ResMgr.getMessage(CLASS, 5, "New File Parameter"), true);
        this.model = model;
        init();
    }

    public FileParameterWizard(JDialog owner, FileParameterWizardDataModel model)
    {
        super((Dialog) owner, ResMgr.getMessage(CLASS, 5, "New File Parameter"), true);
        this.model = model;
        init();
    }

    private void init()
    {
        // Only modes 1 and 2 are offered, the two values the data model's default mode takes.
        modeBean.setAllowedModes(new int[] { 1, 2 });
        modeBean.setSelectedValue(model.getDefaultMode());
        JPanel modePage = new JPanel(new GridLayout(3, 1));
        modePage.add(new JLabel(ResMgr.getMessage(CLASS, 6, "Is the file read (input) or written (output) by the component?")));
        modePage.add(modeBean);
        modePage.add(binary);
        pages.add(north(modePage), "mode");
        filePage.add(new JLabel(ResMgr.getMessage(CLASS, 7, "Choose the file:")), BorderLayout.NORTH);
        pages.add(north(filePage), "file");
        JButton cancel = new JButton(ResMgr.getMessage(CLASS, 8, "Cancel"));
        back.addActionListener(ae -> showPage(false));
        next.addActionListener(ae -> showPage(true));
        finish.addActionListener(ae -> finish());
        cancel.addActionListener(ae -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (JButton button : new JButton[] { back, next, finish, cancel })
        {
            buttons.add(button);
        }
        getContentPane().add(pages, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // With skipMode the wizard opens straight on the file page, built from the default mode,
        // and never shows the mode page.
        showPage(model.isSkipMode());
        pack();
    }

    /**
     * Puts the page at the top of a BorderLayout card, so it keeps its preferred height instead of
     * stretching to the card's full height.
     */
    private static JPanel north(JPanel page)
    {
        JPanel card = new JPanel(new BorderLayout());
        card.add(page, BorderLayout.NORTH);
        return card;
    }

    /**
     * @param filePage whether the file page is shown, built for the chosen mode
     */
    private void showPage(boolean filePage)
    {
        if (filePage)
        {
            try
            {
                // The old entry is removed so the page holds only one, and a fresh entry is built
                // on each Next to reflect the mode and binary choice made since.
                if (entry != null)
                {
                    this.filePage.remove(entry);
                }
                // The content type follows the check box: octet-stream when binary is ticked,
                // plain text otherwise.
                entry = new EsiFileEntry(modeBean.getSelectedValue(), 1,
                    binary.isSelected() ? "application/octet-stream" : "text/plain");
                this.filePage.add(entry, BorderLayout.CENTER);
            }
            catch (Exception e)
            {
                // The error is reported and the page switch below still happens.
                ExceptionHandler.showSystemError(this, e, new IString(CLASS, 9, "The file page could not be built"));
            }
        }
        cards.show(pages, filePage ? "file" : "mode");
        // Back works only on the file page, and only when a mode page was offered; Next and Finish
        // are never enabled on the same page.
        back.setEnabled(filePage && !model.isSkipMode());
        next.setEnabled(!filePage);
        finish.setEnabled(filePage);
        // Lays out the entry just added to the file page.
        validate();
    }

    private void finish()
    {
        try
        {
            DtVariable created = entry.createFileVariable(component);
            // A null result means no existing file was chosen: the user is warned and the dialog
            // stays open for another try.
            if (created == null)
            {
                JOptionPane.showMessageDialog(this, ResMgr.getMessage(CLASS, 10, "Choose an existing file."),
                    getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
            NewVariableBean.addToParent(created, parentAggregate, component);
            // Recorded only after the variable has been added to its parent, so an exception
            // leaves getVariable returning null and the dialog open.
            variable = created;
            dispose();
        }
        catch (Exception e)
        {
            // The dialog stays open after the error, so the user can correct the choice or cancel.
            ExceptionHandler.showSystemError(this, e, new IString(CLASS, 11, "The file parameter could not be created"));
        }
    }

    public void setComponent(DtComponent component)
    {
        this.component = component;
    }

    public void setParentAggregateVariable(DtAggregateVariable aggregate)
    {
        parentAggregate = aggregate;
    }

    /**
     * @return the parameter created, null where the wizard was cancelled
     */
    public DtVariable getVariable() throws VariableException
    {
        // Returns null until Finish succeeds, so it is also null after Cancel or after closing the
        // window.
        return variable;
    }
}
