package com.elranex.desktop.sdk.gui;

import com.elranex.common.Disposable;
import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.gui.events.VariableListListener;
import com.elranex.desktop.sdk.gui.events.VariableSelectionListener;
import com.elranex.desktop.sdk.gui.events.VariableTextChangeListener;
import com.elranex.desktop.sdk.gui.events.VariableTextEditingFinishedListener;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.VariableReference;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

////////////////////////////////////////////////////////////////////////////////
// 
// Description: 
//   Provides a standard GUI component that allows a user to select a file
//   variable.  The component includes an editable variable chooser that
//   indicates the selected file, a browse button that fills in the default
//   file name, and options for copying the file into the model or locating
//   it in the library.
//
////////////////////////////////////////////////////////////////////////////////
public class FileVariableChooserAddBean extends JPanel implements Disposable
{
    /** @brief Class related resources. */
    private final static transient Class CLASS = FileVariableChooserAddBean.class;

    /** Main layout. */
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    
    /** Used to layout the options panel. */
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    
    /** Label describing the file selection area. */
    private JLabel fileLabel = new JLabel();
    
    /** Button that fills in the default file name. */
    private JButton browseButton = new JButton();
    
    /** Group for file model vs. library radio buttons. */
    private ButtonGroup bg = new ButtonGroup();
    
    /** Options panel for model vs. library. */
    private JPanel jPanel1 = new JPanel();
    
    /** File in model radio button. */
    private JRadioButton jRadioButton1 = new JRadioButton();
    
    /** File in library radio button. */
    private JRadioButton jRadioButton2 = new JRadioButton();
    
    /** Used to fill out the layout. */
    private JLabel filler = new JLabel();

    /** Variable chooser used to view popup menus, rollover buttons, etc. */
    private VariableChooserAddBean chooserBean = null;

    /** Handles exceptions thrown by the bean. */
    private ExceptionHandler exceptionHandler = null;
    
    /**
     * @brief   Constructor.
     */
    public FileVariableChooserAddBean() throws IException
    {
    	
        // The nested chooser is created outside the try block, so a failure here propagates as
        // IException to the caller instead of being shown as a system error.
        chooserBean = new VariableChooserAddBean();
        try 
        {
            // Any exception from layout setup is reported through the system error dialog and
            // swallowed, so the constructor can return a partly built panel.
            jbInit();
        }
        catch (Exception ex) 
        {
            ExceptionHandler.showSystemError(this, ex, 
                new IString(CLASS, K_ERR_CONSTRUCTOR, "Error creating FileVariableChooserAddBean"));
        }
    }
    
    /**
     * @brief   Called when the user clicks the Browse button.
     */
    void browseButton_actionPerformed(ActionEvent e)
    {
    	// Only fills the editable text with the current default name; it never opens a file dialog
    	// and never checks that the name matches an existing variable.
    	chooserBean.setVariableName(defaultFile);

    }
    
    /** Use to indicate the problem creating the bean. */
    final static private int K_ERR_CONSTRUCTOR = 96185;

    /**
     * @brief   Set a new default file name.
     * 
     * @param   fileName  The name of the default file.
     */
    private String defaultFile = "sample.in"; //$NON-NLS-1$
	/**
	 * Takes effect on the next Browse click only; text already shown in the chooser is left
	 * unchanged.
	 */
	public void setDefaultFile(String fileName)
	{
		// A null name is stored as given and later passed straight to the chooser on Browse.
		defaultFile = fileName;
	}

    /**
     * @brief   Specify the exception handler for this bean instance.
     */
    public void setExceptionHandler(ExceptionHandler handler)
    {
        // The handler is only stored; nothing in this class reads it, and construction errors
        // still go to the static system error dialog.
        exceptionHandler = handler;
    }

    /**
     * @brief   Dispose of the bean; nothing needs to be released.
     */
    public void disposeNow()
    {
        
    }
    
    /**
     * @brief   Placeholder; no listener objects are created.
     */
    private void createListeners()
    {
    }

    /**
     * @brief   Placeholder; no listeners are added.
     */
    private void addListeners()
    {
    }
    
    /**
     * @brief   Initialize GUI components and arrange them.
     */
    private void jbInit() throws Exception
    {
        this.setLayout(gridBagLayout1);
        // The anonymous listener forwards to a package-level method so the Browse behaviour can be
        // replaced without touching the wiring.
        browseButton.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                browseButton_actionPerformed(e);
            }
        });
        // Grouping the two radio buttons makes the model and library options mutually exclusive.
        bg.add(jRadioButton1);
        bg.add(jRadioButton2);
        // Copying into the model is the initial choice, so one option is always selected even if
        // the options panel stays hidden.
        jRadioButton1.setSelected(true);
        jRadioButton1.setText(ResMgr.getMessage(CLASS,1247,"Copy File Into Model"));
        jPanel1.setLayout(gridBagLayout2);
        jRadioButton2.setText(ResMgr.getMessage(CLASS,48076,"Locate File in Library"));
        this.add(fileLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        // The chooser is the only first-row cell with horizontal weight 1.0, so it takes all extra
        // width while the label and button keep their preferred size.
        this.add(chooserBean, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                                 ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
        this.add(browseButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                                                  ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        // The options row spans 5 columns, more than the 3 used above, so it always covers the
        // full width of the first row.
        this.add(jPanel1,  new GridBagConstraints(0, 1, 5, 1, 1.0, 0.0
                                                 ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // The radio buttons sit in columns 1 and 2 so the filler in column 0 can push them to the
        // right.
        jPanel1.add(jRadioButton1,  new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                                                 ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        jPanel1.add(jRadioButton2,  new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                                                 ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        // The filler is added last but placed in column 0; its weight of 1.0 takes up the spare
        // width to the left of the radio buttons.
        jPanel1.add(filler,  new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                                                  ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        

        // Texts are set after layout, so a later setLabel call replaces this default.
        fileLabel.setText(ResMgr.getMessage(CLASS,94432,"File:"));
        browseButton.setText(ResMgr.getMessage(CLASS,70970,"Browse ..."));
    }

	/**
	 * @brief   Show the label indicating the files the user
	 *          is viewing.
	 */
	public void showLabel(boolean visible)
	{
	    // Hiding the label takes it out of the GridBag layout, so the chooser grows into its
	    // space.
	    fileLabel.setVisible(visible);
	}

	/**
	 * @brief   Show the browse button.
	 */
	public void showBrowse(boolean visible)
	{
	    browseButton.setVisible(visible);
	}

	
	/**
	 * @brief   Show the options panel 
	 */
	public void showOptions(boolean visible)
	{
	    // Hiding the options panel takes away the whole second row; the radio button selection is
	    // kept.
	    jPanel1.setVisible(visible);
	}
	/**
	 * @brief   Set the label.
	 */
	public void setLabel(String label)
	{
	    fileLabel.setText(label);
	}

/*   ----------------   Direct pass through to variable chooser ------------------   */    

    /**
     * @brief   Register for nested variable chooser combo box selection events.
     */
    public void addVariableSelectionListener(VariableSelectionListener listener)
    {
        chooserBean.addVariableSelectionListener(listener);
    }
    
    /**
     * @brief   De-register for nested variable chooser combo box selection events.
     */
    public void removeVariableSelectionListener(VariableSelectionListener listener)
    {
        chooserBean.removeVariableSelectionListener(listener);
    }
    
    /**
     * @brief   Register listener for text change events.
     */
    public void addVariableTextChangeListener(VariableTextChangeListener listener)
    {
        chooserBean.addVariableTextChangeListener(listener);
    }
    
    /**
     * @brief   De-register listener for text change events.
     */
    public void removeVariableTextChangeListener(VariableTextChangeListener listener)
    {
        chooserBean.removeVariableTextChangeListener(listener);
    }
    
    /**
     * @brief   Register a listener for text editing finished events.
     */
    public void addVariableTextEditingFinishedListener(VariableTextEditingFinishedListener listener)
    {
        chooserBean.addVariableTextEditingFinishedListener(listener);
    }
    
    /**
     * @brief   Remove a listener for text editing finished events.
     */
    public void removeVariableTextEditingFinishedListener(VariableTextEditingFinishedListener listener)
    {
        chooserBean.removeVariableTextEditingFinishedListener(listener);
    }
    
    /**
     * @brief   Get the list of variables to show in the popup list.
     */
    public List getVariableList()
    {
       return chooserBean.getVariableList();
    }
    
    /**
     * @brief   Set the list of variables to show in the popup list.
     */
    public void setVariableList(java.util.List variableList)
    {
        chooserBean.setVariableList(variableList);
    }

    /**
     * @brief   Set the background color of the variable chooser.
     */
    public void setTextBackgroundColor(Color color)
    {
        // Unlike the other file chooser, this sets the background of the whole nested chooser
        // panel, not just its text field.
        chooserBean.setBackground(color);
    }

    /**
     * @brief   Get the selected variable.
     */
    public VariableReference getSelectedVariable()
    {
        return chooserBean.getSelectedVariable();
    }
    
    /**
     * @brief   Set the selected variable.
     * 
     * @param   variable  The variable to select.
     */
    public void setSelectedVariable(VariableReference variable)
    {
        chooserBean.setSelectedVariable(variable);
    }
    
    /**
     * @brief   Clear the selected variable and the text displayed in the 
     *          editable portion of the variable chooser.
     */
    public void clearSelection()
    {
        chooserBean.clearSelection();
    }
    
    /**
     * @brief   Set the variable name based on a string value.
     */
    public void setVariableName(String selectedVariable)
    {
        chooserBean.setVariableName(selectedVariable);
    }

    /** 
     * @brief   Get the string name of the variable. This might be different
     *          than the name of the selected variable because the user
     *          can edit the name.
     */
    public String getVariableName()
    {
        return chooserBean.getVariableName();
    }
    
    /**
     * @brief   Select all the text in the editable variable name field
     *          for editing.
     */
    public void selectText()
    {
        chooserBean.selectText();
    }
    
    /**
     * @brief   Select a portion of the text.
     *
     * @param   start  The starting index.
     * @param   end  The end index.
     */
    public void selectText(int start, int end)
    {
        chooserBean.selectText(start, end);
    }

    /**
     * @brief   Get the variable bean used by this chooser.
     */
    public VariableBean getVariableBean()
    {
        return chooserBean.getVariableBean();
    }

    /**
     * @brief   Set the Variable Chooser icon size.
     *
     * @param   iconSize  The icon size.
     */
    public void setIconSize(int iconSize)
    {
        chooserBean.setIconSize(iconSize);
    }

    /**
     * @brief   Set whether the bean will use rollover buttons.
     *
     * @param   rolloverButtons  true for rollover buttons.
     */
    public void useRolloverButtons(boolean rolloverButtons)
    {
        chooserBean.useRolloverButtons(rolloverButtons);
    }

    /**
     * @brief   Add a variable list event listener.
     */
    public void addVariableListListener(VariableListListener listener)
    {
        // Listeners are registered on the inner variable bean, so they see list events from that
        // bean and not from this panel.
        chooserBean.getVariableBean().addVariableListListener(listener);
    }

    /**
     * @brief   Remove a variable list event listener.
     */
    public void removeVariableListListener(VariableListListener listener)
    {
        chooserBean.getVariableBean().removeVariableListListener(listener);
    }

    /**
     * @brief   Return the visibility state of the New button.
     */
    public boolean isNewButtonVisible()
    {
        return chooserBean.isNewButtonVisible();
    }
    
    /**
     * @brief   Set the visibility state of the New button.
     */
    public void showNewButton(boolean show)
    {
        chooserBean.showNewButton(show);
    }
    
    /**
     * @brief   Return the visibility state of the Add button.
     */
    public boolean isAddButtonVisible()
    {
        return chooserBean.isAddButtonVisible();
    }

    /**
     * @brief   Set the visibility state of the Add button.
     */
    public void showAddButton(boolean visible)
    {
        chooserBean.showAddButton(visible);
    }
    
    /**
     * @brief   Return the visibility state of the chooser.
     */
    public boolean isChooserVisible()
    {
        return chooserBean.isChooserVisible();
    }
    
    /**
     * @brief   Set the visibility state of the chooser.
     */
    public void showChooser(boolean show)
    {
        chooserBean.showChooser(show);
    }

    /**
     * Passed straight to the nested chooser, which owns the view options preference.
     */
    public void setViewOptionsPreferenceKey(String key)
    {    
        chooserBean.setViewOptionsPreferenceKey(key);
    }
        
    public boolean getViewOptionsEnable()
    {
        return chooserBean.getViewOptionsEnable();
    }
    public void setViewOptionsEnable(boolean enable)
    {
        chooserBean.setViewOptionsEnable(enable);
    }
}
