package com.elranex.desktop.sdk.gui;

import com.elranex.common.gui.Utility;
import com.elranex.common.gui.beans.NewVariableBean;
import com.elranex.desktop.sdk.gui.helpers.Reselection;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableReference;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The dialog box for editing a variable or a list of variable references.
 *
 */
public class VariableEditDialog extends JDialog
{
    private static final transient Class<?> CLASS = VariableEditDialog.class;
    private JButton btnOK = new JButton();
    private JButton btnCancel = new JButton();
    private NewVariableBean newParameterBean1 = null;
    // editor used when a list of variable references is edited
    private VariableReferenceListEditBean  variableReferenceListEditBean = null;


    private DtVariable variable = null;
    private VariableReference[] variableReferenceList = null;
	private boolean showSaveToDB = true;
	private Reselection reselectionHandler = null;

    /**
     * Construct a dialog box with a frame owner and a variable to edit.
     *
     * @param owner    dialog box's frame owner
     * @param variable variable to edit
     */
    public VariableEditDialog(Frame owner, DtVariable variable)
    {
        // Modal: the constructor's caller blocks in setVisible until the dialog is disposed.
        super(owner, ResMgr.getMessage(CLASS,37084,"Edit Parameter"), true);
        this.variable = variable;
        try
        {
            // Failures while building the GUI are only printed, leaving a dialog that may be
            // partly built.
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Construct a dialog box with a dialog owner and a variable to edit.
     *
     * @param owner    dialog box's dialog owner
     * @param variable variable to edit
     */
    public VariableEditDialog(Dialog owner, DtVariable variable)
    {
        super(owner, ResMgr.getMessage(CLASS,37084,"Edit Parameter"), true);
        this.variable = variable;
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Construct a dialog box with a frame owner and a variable references to edit
     *
     * @param owner    dialog box's frame owner
     * @param variableReferences array of references to edit
     */
    public VariableEditDialog(Frame owner, VariableReference[] variableReferences, boolean bShowSaveToDB)
    {
        super(owner, ResMgr.getMessage(CLASS,49512,"Edit Parameters"), true);
        this.variableReferenceList = variableReferences;
		this.showSaveToDB = bShowSaveToDB;
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Construct a dialog box with a dialog owner and a variable references to edit.
     *
     * @param owner    dialog box's dialog owner
     * @param variableReferences array of references to edit
     */
    public VariableEditDialog(Dialog owner, VariableReference[] variableReferences, boolean bShowSaveToDB)
    {
        super(owner, ResMgr.getMessage(CLASS,49512,"Edit Parameters"), true);
        this.variableReferenceList = variableReferences;
		this.showSaveToDB = bShowSaveToDB;
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Initializes the GUI.
     */
    private void jbInit() throws Exception
    {
        // the editor component for the variable or the reference list
        Component c =  null;
        // A non-null variable selects the single-variable editor; otherwise the reference array is
        // edited, and that array is passed on even if null.
        if (variable != null)
        {
            newParameterBean1 = new NewVariableBean(variable);
            c = newParameterBean1;
        }
        else
        {
            variableReferenceListEditBean = new VariableReferenceListEditBean(variableReferenceList, this.showSaveToDB);
            c = variableReferenceListEditBean;
        }


        // Modify the buttons with their correspondent labels
        btnOK.setText(ResMgr.getMessage(CLASS,91878,"OK"));
        // Buttons are sized together after both labels are set, so they match the width of the
        // longer label.
        btnCancel.setText(ResMgr.getMessage(CLASS,89966,"Cancel"));
        // add the buttons to the button array so they can be resized with the longest one
        JButton[] btns = {btnOK, btnCancel};
        // resize the array so all the buttons match the longest one
        Utility.sizeButtons(btns);
        // Asign actions to the buttons
        btnOK.addActionListener(okListener);
        btnCancel.addActionListener(cancelListener);
        // Repeats the sizing after the listeners are attached.
        Utility.sizeButtons(btns);

        // Set default button to ok
        getRootPane().setDefaultButton(btnOK);

        // create a panel for the buttons OK and Cancel
        JPanel btnPanel = new JPanel(new FlowLayout());
        btnPanel.add(btnOK);
        btnPanel.add(btnCancel);

        Container cont = this.getContentPane();
        cont.setLayout(new GridBagLayout());

        // Add the editor and the buttonPanel to the dialog's content pane
        cont.add(c, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 1, 1));
        cont.add(btnPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 1, 1));

        // Pack the dialog
        this.pack();
        // set the dialog location relative to the owner
        if (this.getOwner() != null)
        {
            // Centered on the owner when there is one, otherwise on the screen.
            Utility.centerWindow(getOwner(), this);
        }
        else
        {
            Utility.centerWindow(this);
        }
        ((JPanel) c).addPropertyChangeListener("is_consistent", propChangeListener);
        // Only the single-variable editor has the array configuration panel that is given the
        // Cancel button.
        if (newParameterBean1 != null)
            newParameterBean1.getArrayConfigPanel().get5PlusDimsField().setVarEditDlgCnclBtn(btnCancel);
    }

    private ActionListener okListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            btnOK_actionPerformed();
        }
    };
    private ActionListener cancelListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            btnCancel_actionPerformed();
        }
    };

    private PropertyChangeListener propChangeListener = new PropertyChangeListener()
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Assumes the new value is a non-null Boolean; anything else throws.
            Boolean bIsConsistent = (Boolean) evt.getNewValue();
            btnOK.setEnabled(bIsConsistent.booleanValue());
        }
    };

    private void btnOK_actionPerformed()
    {
        if (newParameterBean1 != null)
            newParameterBean1.applyChanges();
        else
        {
            // prepare runs before the changes are applied and reselect after, so the handler can
            // restore the selection that the apply step changed.
            if (reselectionHandler != null) reselectionHandler.prepare();
            variableReferenceListEditBean.applyChanges();
            if (reselectionHandler != null) reselectionHandler.reselect();
        }
        // Disposing removes the listeners and disposes the editor beans; applying changes must
        // therefore happen before this call.
        dispose();
    }

    private void btnCancel_actionPerformed()
    {
        dispose();
    }

    /**
     * @return returns the edited variable
     */
    public Variable getVariable()
    {
        return variable;
    }

    /**
     * Removes the listeners registered in jbInit and disposes whichever editor bean was created,
     * before the window itself is released.
     */
    public void dispose()
    {
        btnOK.removeActionListener(okListener);
        btnCancel.removeActionListener(cancelListener);
        if (newParameterBean1 != null)
        {
            newParameterBean1.removePropertyChangeListener("is_consistent", propChangeListener);
            newParameterBean1.dispose();
        }
        else
        {
            variableReferenceListEditBean.removePropertyChangeListener("is_consistent",propChangeListener);
            variableReferenceListEditBean.dispose();
        }
        super.dispose();
    }

    /**
     * Has an effect only for the single-variable editor; it is ignored when a reference list is
     * being edited.
     */
    public void setAllowedTypes(List<String>  allowedTypes)
    {
        if (newParameterBean1 != null)
            newParameterBean1.setAllowedTypes(allowedTypes);
    }	
	
    public Reselection getReselectionHandler()
    {
        return reselectionHandler;
    }

    public void setReselectionHandler(Reselection reselection)
    {
        reselectionHandler = reselection;
    }

}
