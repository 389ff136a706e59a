package com.elranex.desktop.sdk.gui;

import com.elranex.common.Disposable;
import com.elranex.common.i18n.IString;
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
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * @brief   Provides a standard GUI component that allows a user to select a file
 *          variable.  The component includes an editable variable chooser
 *          that indicates the selected file and a browse button whose
 *          action can be supplied by the caller.
 */
public class FileVariableChooserBean extends JPanel implements Disposable
{
    /** @brief Class reference for i18n purposes. */
    private static final transient Class CLASS = FileVariableChooserBean.class;

    /** Main layout. */
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    
    /** Label describing the file selection area. */
    private JLabel fileLabel = new JLabel();
    
    /** Button used to invoke a browser. */
    private JButton browseButton = new JButton();
    
    /** Handles exceptions thrown by the bean. */
    private ExceptionHandler exceptionHandler = null;

    /** Variable chooser used to view popup menus, rollover buttons, etc. */
    private VariableChooserBean chooserBean = null;

    /**
     * @brief   Constructor.
     */
    public FileVariableChooserBean() throws IException
    {
        // Created outside the try block, so an IException from the nested chooser reaches the
        // caller directly.
        chooserBean = new VariableChooserBean();
        try 
        {
            // Layout failures are shown as a system error and swallowed, so the constructor can
            // still return a partly built panel.
            jbInit();
        }
        catch (Exception ex) 
        {
            ExceptionHandler.showSystemError(this, ex, 
                new IString(CLASS, K_ERR_CONSTRUCTOR, "Error creating FileVariableChooserBean"));
        }
    }
    
    /**
     * @brief   Set a browse action specification to this chooser.
     */
    public void setAction(Action browseAction)
    {
    	// setAction replaces the button's text and tooltip with the action's own values, so the
    	// localized text is applied again afterwards.
    	browseButton.setAction(browseAction);
    	// This replaces the "Browse ..." text set in jbInit; the ellipsis is dropped once a caller
    	// supplies an action.
    	browseButton.setText(ResMgr.getMessage(CLASS,63918,"Browse"));
    	browseButton.setToolTipText(ResMgr.getMessage(CLASS, 24918, 
    		"Browse to open a file"));
    }
    
    /**
     * @brief   Use to indicate the problem creating the bean.
     */
    private final static int K_ERR_CONSTRUCTOR = 74634;

    /**
     * @brief   Specify the exception handler for this bean instance.
     */
    public void setExceptionHandler(ExceptionHandler handler)
    {
        // The handler is only stored; errors are still reported through the static system error
        // dialog.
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
        this.add(fileLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        // Only the chooser has horizontal weight, so it absorbs all extra width in the single row.
        this.add(chooserBean,  new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                                 ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
        this.add(browseButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                                                  ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        
        /* text */
        fileLabel.setText(ResMgr.getMessage(CLASS, 94432, "File:"));
        // Until setAction is called the button has no listener, so clicking it does nothing.
        browseButton.setText(ResMgr.getMessage(CLASS, 70970, "Browse ..."));
    }

	/**
	 * @brief   Show the label indicating the files the user
	 *          is viewing.
	 */
	public void showLabel(boolean showLabel)
	{
	    fileLabel.setVisible(showLabel);
	}

	/**
	 * @brief   Show the button to launch the file browser.
	 */
	public void showBrowse(boolean showBrowse)
	{
	    browseButton.setVisible(showBrowse);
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
     * @brief   Set the background color of the text field.
     */
    public void setTextBackgroundColor(Color color)
    {
        // Only the text field background changes, not the whole nested chooser panel.
        chooserBean.setTextBackgroundColor(color);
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
     * @param   selectedVariable  The variable to select.
     */
    public void setSelectedVariable(VariableReference selectedVariable)
    {
        chooserBean.setSelectedVariable(selectedVariable);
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
    public void setVariableName(String variableName)
    {
        chooserBean.setVariableName(variableName);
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
     * @brief   Set the preferences key for the view options.
     */
    public void setViewOptionsPreferenceKey(String key)
    {  
        chooserBean.setViewOptionsPreferenceKey(key);
    }
    
    /**
     * @brief   Return the state of the view options enable flag.
     */
    public boolean getViewOptionsEnable()
    {
        return chooserBean.getViewOptionsEnable();
    }
    
    /**
     * @brief   Set the value of the view options enable flag. 
     */
    public void setViewOptionsEnable(boolean enable)
    {
        chooserBean.setViewOptionsEnable(enable);
    }
}
