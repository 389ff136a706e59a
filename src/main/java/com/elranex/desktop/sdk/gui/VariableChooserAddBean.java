package com.elranex.desktop.sdk.gui;

import com.elranex.common.Util;
import com.elranex.common.gui.ETextField;
import com.elranex.common.gui.ui.ElranexLookAndFeel;
import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.gui.events.VariableAddedEvent;
import com.elranex.desktop.sdk.gui.events.VariableAddedListener;
import com.elranex.desktop.sdk.gui.events.VariableListEvent;
import com.elranex.desktop.sdk.gui.events.VariableListListener;
import com.elranex.desktop.sdk.gui.events.VariableSelectionEvent;
import com.elranex.desktop.sdk.gui.events.VariableSelectionListener;
import com.elranex.desktop.sdk.gui.events.VariableTextChangeEvent;
import com.elranex.desktop.sdk.gui.events.VariableTextChangeListener;
import com.elranex.desktop.sdk.gui.events.VariableTextEditingFinishedEvent;
import com.elranex.desktop.sdk.gui.events.VariableTextEditingFinishedListener;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.IconMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * This bean combines a variable chooser text field with a new button, an
 * add button (adds to the selected aggregate) and an edit button.
 */
public class VariableChooserAddBean extends JPanel {

    /**
     * Class token shared by the resource lookups (IString, ResMgr, IconMgr) so message keys and
     * icon paths resolve against this class.
     */
    private static final transient Class<VariableChooserAddBean> CLASS = VariableChooserAddBean.class;
    
    private JButton btnNew = new JButton();
    private JButton btnAdd = new JButton();
    private JButton btnEdit = new JButton();
    /**
     * Created in the constructor before jbInit, which reads it; all listener, list and selection
     * calls are forwarded to it.
     */
    private VariableChooserBean variableChooserBean = null;
    /**
     * Border the look and feel gave btnNew, captured in jbInit and restored while the mouse is
     * over a rollover button.
     */
    private Border btnBorder = null;
    /**
     * Empty border with the same insets as btnBorder, so switching borders never changes a
     * button's size.
     */
    private Border btnEmptyBorder = null;
    private boolean useRolloverButtons = false;

    private NewVariableConfiguration newVariableConfiguration = null;

    /**
     * When set, passed to every NewVariableDialog opened by the New button.
     */
    private DtComponent parentComponent = null;

    /**
     * When true, finishing edits in the text field with event type 0 opens the New dialog as if
     * the button had been pressed.
     */
    private boolean promptOnEnter = false;

    /**
     * Constructs a new <code>VariableChooserAddBean</code> with an empty
     * variable reference list.
     */
    public VariableChooserAddBean() {
        super();

        variableChooserBean = new VariableChooserBean();

        try {
            // A failure here is reported but the bean is still constructed, so some buttons may
            // end up without icons, listeners or borders.
            jbInit();
        }
        catch (Exception e) {
            ExceptionHandler.showSystemError(this, e,
                    new IString(CLASS, 26149, "Error creating VariableChooserAddBean"));
        }
    }

    /**
     * Adds a <code>VariableSelectionListener</code> to this
     * <code>VariableChooserAddBean</code>.
     * 
     * @param l
     *            the <code>VariableSelectionListener</code> to add.
     */
    public void addVariableSelectionListener(VariableSelectionListener l) {
        variableChooserBean.addVariableSelectionListener(l);
    }

    /**
     * Removes a <code>VariableSelectionListener</code> from this
     * <code>VariableChooserAddBean</code>.
     * 
     * @param l
     *            the <code>VariableSelectionListener</code> to remove.
     */
    public void removeVariableSelectionListener(VariableSelectionListener l) {
        variableChooserBean.removeVariableSelectionListener(l);
    }

    /**
     * Adds a <code>VariableTextChangeListener</code> to this
     * <code>VariableChooserAddBean</code>.
     * 
     * @param l
     *            the <code>VariableTextChangeListener</code> to add.
     */
    public void addVariableTextChangeListener(VariableTextChangeListener l) {
        variableChooserBean.addVariableTextChangeListener(l);
    }

    /**
     * Removes a <code>VariableTextChangeListener</code> from this
     * <code>VariableChooserAddBean</code>.
     * 
     * @param l
     *            The <code>VariableTextChangeListener</code> to remove.
     */
    public void removeVariableTextChangeListener(VariableTextChangeListener l) {
        variableChooserBean.removeVariableTextChangeListener(l);
    }

    /**
     * Adds a <code>VariableTextEditingFinishedListener</code> to this
     * <code>VariableChooserAddBean</code>.
     * 
     * @param l
     *            The <code>VariableTextEditingFinishedListener</code> to add.
     */
    public void addVariableTextEditingFinishedListener(VariableTextEditingFinishedListener l) {
        variableChooserBean.addVariableTextEditingFinishedListener(l);
    }

    /**
     * Removes a <code>VariableTextEditingFinishedListener</code> from this
     * <code>VariableChooserAddBean</code>.
     * 
     * @param l
     *            The <code>VariableTextEditingFinishedListener</code> to
     *            remove.
     */
    public void removeVariableTextEditingFinishedListener(VariableTextEditingFinishedListener l) {
        variableChooserBean.removeVariableTextEditingFinishedListener(l);
    }

    /**
     * Returns the list of <code>DtVariable</code>
     * objects held by the variable view portion of this
     * <code>VariableChooserAddBean</code>.
     * 
     * @return a <code>List</code> containing <code>DtVariable</code> objects.
     */
    public List<DtVariable> getVariableList() {
        return variableChooserBean.getVariableList();
    }

    /**
     * Sets the list of <code>DtVariable</code> objects to be held by the
     * variable view portion of this <code>VariableChooserAddBean</code>.
     * 
     * @param omvList
     *            a list of <code>DtVariable</code> objects.
     */
    public void setVariableList(List<? extends Variable> omvList) {
        variableChooserBean.setVariableList(omvList);
    }

    /**
     * Set the background color used in the text field portion of the bean.
     * @param textBackground  The color to set.
     */
    public void setTextBackgroundColor(Color textBackground) {
        variableChooserBean.setTextBackgroundColor(textBackground);
    }
    
    /**
     * Set the minimum width of the table contained in this view.
     * 
     * @param minWidth
     *                The minimum width in pixels
     */
    public void setMinWidth(int minWidth) {
        variableChooserBean.setMinWidth(minWidth);
    }

    /**
     * Returns the variable that was selected in this
     * <code>VariableChooserAddBean</code>.
     * 
     * @return a <code>VariableReference</code> object.
     */
    public VariableReference getSelectedVariable() {
        return variableChooserBean.getSelectedVariable();
    }

    /**
     * Sets the variable selected in this <code>VariableChooserAddBean</code>.
     * The variable is <code>VariableReference</code> held by the variable
     * view portion of this <code>VariableChooserAddBean</code>.
     * 
     * @param variable
     *            a <code>VariableReference</code> object.
     */
    public void setSelectedVariable(VariableReference variable) {
        variableChooserBean.setSelectedVariable(variable);
    }

    /**
     * Clears the currently selected variable.
     */
    public void clearSelection() {
        variableChooserBean.clearSelection();
    }

    /**
     * Sets the variable name field in this <code>VariableChooserAddBean</code>
     * to the variable name provided.
     * 
     * @param varName
     *            a <code>String</code> object.
     * @see VariableChooserBean#setVariableName(String)
     */
    public void setVariableName(String varName) {
        variableChooserBean.setVariableName(varName);
    }

    /**
     * Returns the variable name field in this
     * <code>VariableChooserAddBean</code>.
     * 
     * @return a <code>String</code> object.
     * @see VariableChooserBean#getVariableName()
     */
    public String getVariableName() {
        return (variableChooserBean.getVariableName());
    }

    /**
     * Selects all the text in the variable name field.
     */
    public void selectText() {
        variableChooserBean.selectText();
    }

    /**
     * Selects the text found between the <code>begin</code> and
     * <code>end</code>
     * indices in the variable name field.
     * 
     * @param begin
     *            the beginning index (inclusive).
     * @param end
     *            the ending index (exclusive).
     */
    public void selectText(int begin, int end) {
        variableChooserBean.selectText(begin, end);
    }

    /**
     * Returns the underlying VariableBean used in the
     * VariableChooserAddBean.
     * 
     * @return a <code>VariableBean</code>
     */
    public VariableBean getVariableBean() {
        return variableChooserBean.getVariableBean();
    }
    
    /**
     * Returns the underlying Text field used in the
     * VariableChooserAddBean.
     * 
     * @return a <code>ETextField</code>
     */
    public ETextField getTextField(){
    	return variableChooserBean.getTextField();
    }
    
    /**
     * Set the size of the icons in the buttons.
     *
     * @param size  The preferred number of pixels for the icon.
     */
    public void setIconSize(int size) {
        // Each call scales the icon currently on the button, so repeated calls rescale an already
        // scaled image rather than the original file.
        ImageIcon icon = (ImageIcon) btnNew.getIcon();
        if (icon != null) {

            // Scale the icon to the requested size
            Image img = icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH);
            
            ImageIcon newIcon = new ImageIcon(img);
            btnNew.setIcon(newIcon);
        }

        icon = (ImageIcon) btnAdd.getIcon();
        if (icon != null) {
            // Scale the icon to the requested size
            Image img = icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH);
            
            ImageIcon newIcon = new ImageIcon(img);
            btnAdd.setIcon(newIcon);
        }
                
        icon = (ImageIcon) btnEdit.getIcon();
        if (icon != null) {
            // Scale the icon to the requested size
            Image img = icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH);
            
            ImageIcon newIcon = new ImageIcon(img);
            btnEdit.setIcon(newIcon);
        }
    }

    /**
     * Pass in true if you would like to have the new, add and edit buttons have
     * special rollover behaviour. The buttons should still be visible, but only
     * have a visible border when the mouse is inside of the button's bounds
     *
     * @param useRollover  A flag indicating whether to use special 
     *                     rollover behavior.
     */
    public void useRolloverButtons(boolean useRollover){

        // Read by ButtonMouseListener on every enter and exit, so the change applies to later
        // mouse movement without new listeners.
        useRolloverButtons = useRollover;

        if (useRollover){
            btnNew.setBorder(btnEmptyBorder);
            btnAdd.setBorder(btnEmptyBorder);
            btnEdit.setBorder(btnEmptyBorder);
        }
        else{
            btnNew.setBorder(btnBorder);
            btnAdd.setBorder(btnBorder);
            btnEdit.setBorder(btnBorder);
        }        
    }

    // ----------------------------------------------------------------
    // Private Methods
    // ----------------------------------------------------------------

	/**
     * Create the GUI components.
     * 
     * @throws Exception
     *             if GUI initialization errors occur.
     */
    private void jbInit() throws Exception {

        // The edit icon path differs in form from the other two; IconMgr resolves each relative to
        // CLASS.
        btnNew.setIcon(IconMgr.getIcon(CLASS, "resources/parameterNew.gif"));
        btnAdd.setIcon(IconMgr.getIcon(CLASS, "resources/parameterAdd.gif"));
        btnEdit.setIcon(IconMgr.getIcon(CLASS, "com/elranex/sdk/resources/parameterEdit.gif"));

        // The same Insets instance is shared by all three buttons.
        Insets buttonMargin = new Insets(2, 2, 2, 2);
        btnNew.setMargin(buttonMargin);
        btnNew.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnNew_actionPerformed(e);
            }
        });

        btnAdd.setMargin(buttonMargin);
        btnAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnAdd_actionPerformed(e);
            }
        });

        btnEdit.setMargin(buttonMargin);
        btnEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnEdit_actionPerformed(e);
            }
        });

        VariableBean variableBean = variableChooserBean.getVariableBean();
        // Names can't be edited in the table; new names come from the text field and the New
        // dialog.
        variableBean.setColumnEditable(variableBean.getNameColumn(), false);

        setLayout(new GridBagLayout());
        // Only the chooser has weightx 1.0, so it takes all extra width and the buttons keep their
        // preferred size.
        add(variableChooserBean, new GridBagConstraints(0, 0, 1, 1, 1.0,
                1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        add(btnNew, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 2, 0, 0), 0, 0));
        add(btnAdd, new GridBagConstraints(2, 0, 1, 1, 0.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
        add(btnEdit, new GridBagConstraints(3, 0, 1, 1, 0.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));

        // Note the current border so we can set it for the button
        // if necessary.
        btnBorder = btnNew.getBorder();

        Insets insets = btnBorder.getBorderInsets(btnNew);
       
        // Keeping the insets means the button's layout size is the same whether the real or empty
        // border is showing.
        this.btnEmptyBorder = new EmptyBorder(insets);

        btnNew.addMouseListener(new ButtonMouseListener(btnNew));
        btnAdd.addMouseListener(new ButtonMouseListener(btnAdd));
        btnEdit.addMouseListener(new ButtonMouseListener(btnEdit));

        // Edit is enabled only while the chooser reports a selected variable.
        variableChooserBean.addVariableSelectionListener(new VariableSelectionListener() {
            public void variableSelectionChanged(VariableSelectionEvent e) {
                // If no variable is selected in the chooser, then we disable
                // the
                // edit button.
                btnEdit.setEnabled(e.getVariable() != null);
            }
        });

        // Every text change re-checks whether the typed name names an aggregate, which drives
        // btnAdd's enabled state.
        this.addVariableTextChangeListener(new VariableTextChangeListener() {

            public void variableTextChanged(VariableTextChangeEvent event) {
                varChooser_variableTextChanged(event);
            }
        });

        this.addVariableTextEditingFinishedListener(new VariableTextEditingFinishedListener() {
            public void editingFinished(VariableTextEditingFinishedEvent event) {

                // Only event type 0 triggers the prompt, and only when setPromptOnEnter(true) was
                // called; the event passed on is null, which btnNew_actionPerformed never reads.
                if (event.getEventType() == 0
                        && promptOnEnter) {

                    // We want this to have the same behavior as when you hit
                    // the new button
                    btnNew_actionPerformed(null);
                }
            }
        });
        
        // Default to not allowing to add to aggs since no agg will be selected yet
        btnAdd.setEnabled(false);
        
        // Keep the edit button hidden as the default
        btnEdit.setVisible(false);
        
        // Add the tool tip text
        btnNew.setToolTipText(ResMgr.getMessage(CLASS, 87990, "Create a new variable to add to the list"));
        // btnAdd only becomes enabled through varChooser_variableTextChanged or setEnabled.
        btnAdd.setToolTipText(ResMgr.getMessage(CLASS, 96506, "Create a new variable to add to the currently selected aggregate"));
        btnEdit.setToolTipText(ResMgr.getMessage(CLASS, 79107, "Edit the selected variable's properties"));
    }

    /**
     * Shows the button's border only while the mouse is over it when
     * rollover buttons are used.
     */
    class ButtonMouseListener extends MouseAdapter {

        /**
         * Each listener is bound to one button and swaps only that button's border.
         */
        JButton button;

        public ButtonMouseListener(JButton button) {
            this.button = button;
        }

        /**
         * With rollover off, the border set by useRolloverButtons is left alone.
         */
        public void mouseEntered(MouseEvent e){
            if (useRolloverButtons){
                button.setBorder(btnBorder);
            }
        }

         public void mouseExited(MouseEvent e){
             if (useRolloverButtons){
                 button.setBorder(btnEmptyBorder);
             }
         }
    }

	/**
	 * Opens the edit dialog for the selected variable; nothing happens when there is no selection.
	 */
	private void btnEdit_actionPerformed(ActionEvent e) {
        VariableReference selVar = variableChooserBean.getSelectedVariable();
        if (selVar == null) {
            return;
        }
        DtVariable rootVar = (DtVariable) selVar.getVariable();

        VariableEditDialog omVarDlg = null;

        // The dialog is only shown when the top-level ancestor is a Frame or Dialog; otherwise the
        // click does nothing, unlike the New and Add buttons.
        Container topAnc = getTopLevelAncestor();

        if (topAnc instanceof Frame) {
            omVarDlg = new VariableEditDialog((Frame) topAnc, rootVar);
        } else if (topAnc instanceof Dialog) {
            omVarDlg = new VariableEditDialog((Dialog) topAnc, rootVar);
        }

        if (omVarDlg != null) {

            // The dialog reuses the bean's reselection handler so the table selection can be
            // restored after edits.
            omVarDlg.setReselectionHandler(variableChooserBean.getVariableBean()
                    .getReselectionHandler());

            omVarDlg.setVisible(true);
        }
    }

	/**
	 * Opens NewVariableDialog with a name chosen from the text field, then the configuration's
	 * name, then "parameter", made unique among the listed variables.
	 */
	private void btnNew_actionPerformed(ActionEvent e) {

        // If the variable name field has text then we use it as the name
        // for our new variable, otherwise we will use "parameter"
        String newVarName = variableChooserBean.getVariableName().trim();

        NewVariableConfiguration newVarConfig = getNewVariableConfiguration();

        // If the name field is empty, fall back to the name already set
        // in the configuration.
        if ((newVarName == null || newVarName.length() == 0) &&
             newVarConfig.getName() != null && newVarConfig.getName().length() > 0) {
            newVarName = newVarConfig.getName();

        }

        // If the name is not a valid variable name then we will not use it
        if (newVarName != null
                && !Util.isAllowedNameTerm(newVarName)) {
            newVarName = null;
        }

        if (newVarName != null) {

            // Only a valid name is stored now; the final, possibly suffixed, name overwrites it at
            // the end.
            newVarConfig.setName(newVarName);
            
        } else {
            newVarName = "parameter";
        }
        
        VariableReference newVarRef = null;

        Container topAnc = getTopLevelAncestor();

        NewVariableDialog newVarDlg = null;
        
        // New variables made from this bean always have array resizing turned off in the shared
        // configuration.
        newVarConfig.setArrayResizeAllowed(false);

        List<DtVariable> omvList = this.variableChooserBean.getVariableList();
        
        // We will only allow new names that are unique in the variable
        // chooser
        try {
            // Only names from the chooser's own list are checked; on a lookup error the unsuffixed
            // name is kept.
            Collection<String> existingVarNames = VariableUtil.getVariableNameList(omvList,
                    null, false, false);

            String defaultVarName = newVarName;
            int uniqueCount = 1;

            // Suffixes count up from 1: if "x" and "x1" exist, the result is "x2". When
            // uniqueCount reaches 100, the name reverts to plain "parameter" even if that name is
            // taken.
            while (existingVarNames.contains(newVarName)) {
                newVarName = defaultVarName + uniqueCount;

                if (uniqueCount == 100){
                    // Going above 100 would seem strange so lets turn back
                    newVarName = "parameter";
                    break;
                }

                uniqueCount++;
            }
        } catch (DtModelException e1) {
            // Keep the current name
            
        } catch (VariableException e1) {
            // Keep the current name
        }

        // The configuration object is shared, so this name stays in it for the next dialog until
        // changed.
        newVarConfig.setName(newVarName);

        if (topAnc instanceof Frame) {
            newVarDlg = new NewVariableDialog((Frame) topAnc, newVarConfig);
        }
        else if (topAnc instanceof Dialog) {
            newVarDlg = new NewVariableDialog((Dialog) topAnc, newVarConfig);
        }
        else {
            // With no Frame or Dialog ancestor the dialog is created without an owner.
            newVarDlg = new NewVariableDialog((Frame) null, newVarConfig);
        }
        
        if (parentComponent != null){
            newVarDlg.setParentComponent(parentComponent);
        }

        newVarDlg.addVariableAddedListener(new VariableAddedListener() {

            // Only a variable whose name is new is added to the list; a returned variable already
            // in the list is just selected, and a different variable with an existing name is
            // refused with a message.
            public void variableAdded(VariableAddedEvent event) {
                if (event == null) {
                    return;
                }

                VariableReference newVar = event.getVariableReference();

                if (newVar != null) {

                    VariableReference existingVar = null;
                    try {
                        // getVariableByName throwing is treated as "no such variable", so the new
                        // one is added.
                        existingVar = variableChooserBean.getVariableBean()
                                .getVariableByName(newVar.getName());
                    }
                    catch (VariableException e) {
                        // This is OK because the existing var will be null
                        existingVar = null;
                    }

                    if (existingVar == null) {
                        // New variable.
                        variableChooserBean.getVariableBean().addVariable(newVar);
						variableChooserBean.setSelectedVariable(newVar);
                    }
                    else if (existingVar.getVariable() == newVar.getVariable()) {
                        variableChooserBean.setSelectedVariable(newVar);
                    } else {
                        // Yikes they want to create a new variable, but it has
                        // the same name
                        // as an existing variable. We will not allow adding
                        // this variable
                        // with the same name.
                        JOptionPane.showMessageDialog(VariableChooserAddBean.this,
                                ResMgr
                                        .getMessage(CLASS,
                                                42884,
                                                "Variable was not added.  A variable with this name already exists.  Choose another name and try again."),
                                ResMgr.getMessage(CLASS, 83684, "Variable Creation Error"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        
        // Gives the dialog the list bean so it can see the variables already present.
        newVarDlg.setParentVariableBean(getVariableBean());

        newVarDlg.setVisible(true);
    }

	/**
	 * Opens NewVariableDialog to add a member to the selected aggregate, forcing the new member's
	 * mode to the aggregate's mode.
	 */
	private void btnAdd_actionPerformed(ActionEvent e) {
        VariableReference varRef = variableChooserBean.getSelectedVariable();

        // The button is enabled only when the typed name resolves to an aggregate, but the
        // selection is checked again here.
        if (varRef != null && varRef.getVariable() instanceof DtAggregateVariable) {
            
            // The shared configuration's mode settings are saved so they can be restored once this
            // dialog is done.
            int mode = getNewVariableConfiguration().getMode();
            boolean modeEditable = getNewVariableConfiguration().isModeEditable();
                        
            try {

                // The member takes the aggregate's mode and the user can't change it in the
                // dialog.
                getNewVariableConfiguration().setMode(varRef.getVariable().getMode());
                getNewVariableConfiguration().setModeEditable(false);

                NewVariableDialog newVarDlg = null;

                Container topAnc = getTopLevelAncestor();

                if (topAnc instanceof Frame) {
                    newVarDlg = new NewVariableDialog((Frame) topAnc, getNewVariableConfiguration());
                }
                else if (topAnc instanceof Dialog) {
                    newVarDlg = new NewVariableDialog((Dialog) topAnc, getNewVariableConfiguration());
                } else {
                    newVarDlg = new NewVariableDialog((Frame)null, getNewVariableConfiguration());
                }
                

                // Makes the dialog create the variable as a member of varRef rather than a
                // top-level entry.
                newVarDlg.setParentVariable(varRef);

                newVarDlg.addVariableAddedListener(new VariableAddedListener() {

                    public void variableAdded(VariableAddedEvent event) {
                        if (event == null) {
                            return;
                        }

                        VariableReference newVarRef = event.getVariableReference();
 
                        if (newVarRef != null) {
                            // New variable.
                            variableChooserBean.getVariableBean().variableAddedToAggregate(varRef,
                                    (DtVariable)newVarRef.getVariable());
                            variableChooserBean.getVariableBean().setSelectedVariable(newVarRef);
                        }
                    }
                });
                
                newVarDlg.setVisible(true);
            }
            catch (Exception e1) {
                JOptionPane.showMessageDialog(this, ResMgr.getMessage(CLASS, 72757,
                        "An error occurred setting the parent for the variable."),
                        ResMgr.getMessage(CLASS, 83684, "Variable Creation Error"),
                        JOptionPane.ERROR_MESSAGE);
            }
            
            // Runs after the try whether or not it failed, so the Add button never leaves the
            // forced mode in the shared configuration.
            getNewVariableConfiguration().setMode(mode);
            getNewVariableConfiguration().setModeEditable(modeEditable);
            
        } else {
            // Selected variable is not an aggregate
            JOptionPane.showMessageDialog(this, ResMgr.getMessage(CLASS, 7214,
                    "The selected variable must be an Aggregate in order to add a variable to it."),
                    ResMgr.getMessage(CLASS, 45004, "Variable Add Error"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Adds a <code>VariableListListener</code> to this
     * <code>VariableChooserAddBean</code>.
     * 
     * @param l
     *            the <code>VariableListListener</code> to add.
     */
    public void addVariableListListener(VariableListListener l) {
        variableChooserBean.getVariableBean().addVariableListListener(l);
    }

    /**
     * Removes a <code>VariableListListener</code> from this
     * <code>VariableChooserAddBean</code>.
     * 
     * @param l
     *            the <code>VariableListListener</code> to remove.
     */
    public void removeVariableListListener(VariableListListener l) {
        variableChooserBean.getVariableBean().removeVariableListListener(l);
    }

    /* Used for testing of visual bean */
    public static void main(String[] args) {
    	try {
            ElranexLookAndFeel.initLookAndFeel();
    		
    		Logon.initStandalone();
    		
    		final VariableChooserAddBean testingBean = new VariableChooserAddBean();
    		
    		JFrame testFrame = new JFrame();
    		testFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    		testFrame.getContentPane().add(testingBean);

    		testingBean.addVariableListListener(new VariableListListener() {
    			public void variableListChanged(VariableListEvent event) {
    			    System.out.println("Variable Event: type = " + event.getEventType()
                            + "  variable = " + event.getVariable());
    			}
    		});

    		testingBean.addVariableSelectionListener(new VariableSelectionListener() {
    			public void variableSelectionChanged(VariableSelectionEvent event) {
    			    System.out.println("Variable Selected: " + event.getVariable());
    			}
    		});

    		testingBean.addVariableTextChangeListener(new VariableTextChangeListener() {
    			public void variableTextChanged(VariableTextChangeEvent event) {
    			    System.out.println("Variable Text Event: " + event.getVariableName());
    			}
    		});

    		testingBean.addVariableTextEditingFinishedListener(new VariableTextEditingFinishedListener() {

                public void editingFinished(VariableTextEditingFinishedEvent event) {
                    System.out.println("VariableTextEditingFinishedEvent: type = "
                            + event.getEventType() + "  variableName = "
                            + event.getVariableName());
    			}
    		});

    		testingBean.setPromptOnEnter(true);
    		testingBean.useRolloverButtons(true);
    		testingBean.showEditButton(true);
    		testingBean.setIconSize(16);

			// The list holds scalars, an array, and nested aggregates (AggVar2 contains AggVar3)
			// to exercise the Add button.
			testingBean.setVariableList(createTestingVariablelist());

    		testingBean.getVariableBean().showTableLines(false);


    		testFrame.pack();
    		testFrame.setVisible(true);
    	} catch (Throwable e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Builds the harness variable list; any creation error is printed and null is returned.
     */
    private static List<DtVariable> createTestingVariablelist() {
    	try {
    		DtScalarVariable fred1 = DtModelManager.createScalarVariable("Fred1",
                    "com.elranex.datatype.Integer",
    				1,
    			1,
                    null, null);
                DtScalarVariable fred2 = DtModelManager.createScalarVariable("Fred2",
                    "com.elranex.datatype.Integer",
    				1,
    			1,
                    null, null);
    		DtScalarVariable fred3 = DtModelManager.createScalarVariable("Fred3",
                    "com.elranex.datatype.Integer",
    				1,
    			1,
                    null, null);
    		DtScalarVariable fred4 = DtModelManager.createScalarVariable("Fred4",
                    "com.elranex.datatype.Integer",
    				1,
    			1,
                    null, null);
    		DtArrayVariable arrayVar1 = DtModelManager.createArrayVariable("ArrayVar1",
                    "com.elranex.datatype.Integer",
    				1,
    			1,
                    "com.elranex.unit.defaults.unitless.Unitless",
    				new int[]{3,4,5});


    		DtAggregateVariable aggVar1 = DtModelManager.createAggregateVariable("AggVar1",
    				1,
    			1);
    		DtScalarVariable fred5 = DtModelManager.createScalarVariable("Fred5",
                    "com.elranex.datatype.Integer",
    				1,
    			1,
                    null, null);
    		// Reuses the name "ArrayVar1" inside AggVar1, so the top-level and member arrays share
    		// a name at different levels.
    		DtArrayVariable arrayVar1Sub = DtModelManager.createArrayVariable("ArrayVar1",
                    "com.elranex.datatype.Integer",
    				1,
    			1,
                    "com.elranex.unit.defaults.unitless.Unitless",
    				new int[]{4,5});
    		aggVar1.addMember(fred5);
    		aggVar1.addMember(arrayVar1Sub);

    		DtAggregateVariable aggVar2 = DtModelManager.createAggregateVariable("AggVar2",
    				1,
    				1);

    		DtScalarVariable fred6 = DtModelManager.createScalarVariable("Fred6",
                    "com.elranex.datatype.Integer",
    				1,
    				1,
                    null, null);

    		DtArrayVariable arrayVar3 = DtModelManager.createArrayVariable("ArrayVar3",
                    "com.elranex.datatype.Integer",
    				1,
    				1,
                    "com.elranex.unit.defaults.unitless.Unitless",
    				new int[]{2,3});

    		DtAggregateVariable aggVar3 = DtModelManager.createAggregateVariable("AggVar3",
    				1,
    				1);
    		DtScalarVariable fred7 = DtModelManager.createScalarVariable("Fred7",
                    "com.elranex.datatype.Integer",
    				1,
    				1,
                    null, null);
    		aggVar3.addMember(fred7);

    		aggVar2.addMember(fred6);
    		aggVar2.addMember(arrayVar3);
    		aggVar2.addMember(aggVar3);

    		Vector<DtVariable> results = new Vector<DtVariable>();

    		results.add(fred1);
    		results.add(fred2);
    		results.add(fred3);
            results.add(fred4);
    		results.add(arrayVar1);
    		results.add(aggVar1);
    		results.add(aggVar2);

    		return results;
    	} catch (Exception e) {
    	    e.printStackTrace();
    	}

    	// Reached only when a creation call threw.
    	return null;
    }
    
    /**
     * Check whether the new push button is visible. The default is true.
     * @return true if the new push button is visible.
     */
    public boolean isNewButtonVisible() {
        return btnNew.isVisible();
    }
    
    /**
     * Show/hide the new push button. The default is true.
     * @param value true if the new push button is visible.
     */
    public void showNewButton(boolean value) {
        btnNew.setVisible(value);
    }
    
    /**
     * Check whether the add push button is visible. The default is true.
     * @return true if the add push button is visible.
     */
    public boolean isAddButtonVisible() {
        return btnAdd.isVisible();
    }
    
    /**
     * Show/hide the add push button. The default is true.
     * @param value true if the add push button is visible.
     */
    public void showAddButton(boolean value) {
        btnAdd.setVisible(value);
    }
    
    /**
     * Check whether the edit push button is visible. The default is false.
     * @return true if the edit push button is visible.
     */
    public boolean isEditButtonVisible() {
        return btnEdit.isVisible();
    }
    
    /**
     * Show/hide the edit push button. The default is false.
     * @param value true if the edit push button is visible.
     */
    public void showEditButton(boolean value) {
        btnEdit.setVisible(value);
    }
    
    /**
     * Check whether the chooser is visible. The default is true.
     * @return true if the chooser is visible.
     */
    public boolean isChooserVisible() {
        return variableChooserBean.isVisible();
    }
    
    /**
     * Show/hide the chooser. The default is true.
     * @param value true if the chooser is visible.
     */
    public void showChooser(boolean value) {
        variableChooserBean.setVisible(value);
    }

    /**
     * Pass in true if you would like to have the normal enter key in the text
     * control tied to prompt the new dialog. Default value is false.
     * 
     * @param promptOnEnter
     *            The promptOnEnter to set.
     */
    public void setPromptOnEnter(boolean promptOnEnter) {
        this.promptOnEnter = promptOnEnter;
    }
    
    
    /**
     * Enables Add only when the typed text exactly names a variable that is an aggregate; any
     * other text, including no match, disables it.
     */
    private void varChooser_variableTextChanged(VariableTextChangeEvent event) {

        String varName = event.getVariableName();

        VariableReference typedVar = this.variableChooserBean.getVariableBean().getVariableByName(
                varName);

        if (typedVar != null && typedVar.getVariable() instanceof DtAggregateVariable) {
            btnAdd.setEnabled(true);
        }
        else {
            btnAdd.setEnabled(false);
        }
    }

    /**
     * Return the configuration used to display new variables.
     * 
     * @return Configuration containing new variable properties.
     */
    public NewVariableConfiguration getNewVariableConfiguration() {
        // Created lazily so every button and setter shares one configuration; replacing it with
        // setNewVariableConfiguration makes later dialogs use the new object.
        if (newVariableConfiguration == null) {
            newVariableConfiguration = new NewVariableConfiguration();
        }
        return newVariableConfiguration;
    }

    /**
     * Set the configuration used to display new variables.
     * 
     * @param newVariableConfiguration
     *            The newVariableConfiguration to set.
     */
    public void setNewVariableConfiguration(
            NewVariableConfiguration newVariableConfiguration) {
        // A null value is allowed; the next getNewVariableConfiguration call creates a fresh
        // default.
        this.newVariableConfiguration = newVariableConfiguration;
    }
    
    /**
     * Set the DtComponent that contains this variablechooser. If this is
     * the case then the variablechooser could be filtered just to show
     * all the child variables.
     * 
     * @param parentComp The parentComponent to set.
     */
    public void setParentComponent(DtComponent parentComp) {
        // Stored even when the name lookup below fails, so the New dialog still receives the
        // component.
        this.parentComponent = parentComp;
        
        if (parentComponent != null){
            // Any error, including an Error, is swallowed and the active parameter component is
            // simply left unset.
            try {
                String name = parentComponent.getName();
                variableChooserBean.getVariableBean().setActiveParameterComponent(
                        name);
            }
            catch (Throwable e) {
                // No need to handle this just do not set the parameter component
            }
        }        
    }
    
    /**
     * Hides File variables in the variable bean and removes the File datatype
     * from the datatypes allowed for new variables. The flag is not used.
     *           
     * @param allowFiles not used
     */
    public void setAllowFiles(boolean allowFiles) {        
        
        // Hides variables whose element type is the File datatype, compared ignoring case; the
        // flag argument plays no part.
        VariableReferenceFilter filter = new VariableReferenceFilter() {
            
            public boolean isDisplayable(VariableReference var, VariableContainer parent,
                    DtComponentPath path) {
                try {
                    if (var.getElementVariable().getType().equalsIgnoreCase(
                            "com.elranex.datatype.File")) {
                        return false;
                    } else {
                        return true;
                    }

                } catch (Exception e) {
                    ExceptionHandler.showSystemError(VariableChooserAddBean.this, e,
                            new IString(CLASS, 5227, "Error filtering files"));        
                }
                return true;
            }

            // Containers are never hidden, so aggregates remain visible even if all their members
            // are File variables.
            public boolean isDisplayable(VariableContainer parent) {
                return true;
            }
        };
        
        // Replaces any filter previously set on the variable bean.
        getVariableBean().setVariableFilter(filter);  
        
        List<String> allowedDatatypes = getNewVariableConfiguration().getAllowedDatatypes();        
        // Null or empty means no restriction, so an explicit list of every datatype except File is
        // built from the metamodel.
        if (allowedDatatypes == null || 
                allowedDatatypes.size() == 0) {            
            
            try {
                ArrayList<String> allowedDtypes = new ArrayList<String>();
                List<MetaModel> metaModels = MetaModelManager.instance().getDatatypeList();
                for (MetaModel model : metaModels) {
                    String dtype = model.getName();
                    if (!model.getName().equals("com.elranex.datatype.File")) {
                        allowedDtypes.add(dtype);
                    }                
                }              
                getNewVariableConfiguration().setAllowedDatatypes(allowedDtypes);
            } catch (Exception e) {
                ExceptionHandler.showSystemError(this, e,
                        new IString(CLASS, 51767, "Error adding files filter"));
            }
        } else {
            // Removes File from the configuration's own list in place before setting it back.
            allowedDatatypes.remove("com.elranex.datatype.File");
            getNewVariableConfiguration().setAllowedDatatypes(allowedDatatypes);
        }
    }
    
    
    /**
     * Set the key in the preference file that is used to store the views
     * options for showing/hiding input/output/design variables.  
     * This is an advanced feature for general users to share the 
     * preference across multiple VariableChooserGUI's.
     * By default this is null which means this bean will use a key that is 
     * unique to this one bean.  If this is set to non-null then this bean will
     * use the key as the preference key and all other beans that are using this
     * same key will be changed when the input/output/design variable visibility
     * preferences are adjusted.  
     * This setting should be called before the preference use for this class. 
     * 
     * @param viewOptionsKey The viewPreferenceKey to set.
     */
    public void setViewOptionsPreferenceKey(String viewOptionsKey) {
        variableChooserBean.setViewOptionsPreferenceKey(viewOptionsKey);
    }
    
    /**
     * Returns whether the context menu for display inputs/outputs is enabled.
     * By default this is true.
     * @return true if the context menu is enabled.
     */
    public boolean getViewOptionsEnable() {
        return variableChooserBean.getViewOptionsEnable();
    }
    
    /**
     * Set the flag to enable or disable the context menu used to hide 
     * display inputs/outputs. Default is true.
     * 
     * @param viewOptionsEnable The viewOptionsEnable to set.
     */
    public void setViewOptionsEnable(boolean viewOptionsEnable) {
        variableChooserBean.setViewOptionsEnable(viewOptionsEnable);
    }
    
    /**
     * Turn on or off this bean, including all buttons and the variable
     * chooser.
     */
    @Override
    public void setEnabled(boolean state) {
        // Re-enabling turns on Add and Edit without checking the current text or selection; the
        // listeners only correct them on the next text or selection change.
        btnNew.setEnabled(state);
        btnAdd.setEnabled(state);
        btnEdit.setEnabled(state);
        variableChooserBean.setEnabled(state);
        // Called last so the panel's own state follows its children.
        super.setEnabled(state);
    }
}
