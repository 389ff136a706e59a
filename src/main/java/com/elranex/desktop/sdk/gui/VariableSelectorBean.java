package com.elranex.desktop.sdk.gui;

import com.elranex.common.gui.EMenuButton;
import com.elranex.common.gui.Utility;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.resmgr.IconMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.server.Logon;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.system.sdk.model.ArrayVariableImpl;
import com.elranex.system.sdk.model.ScalarVariableImpl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.WindowConstants;

/**
 * <P>
 *  <BR> This bean is a group of buttons and option actions to select and deselect
 * variables in the varaible list view bean to which it is 
 * held responsible by being given its pointer.  It appropriately signals
 * any change of selection of variables in the variable list.  To set the panels
 * up properly use the following methods to set up the panels display:
 * <BR> setSimpleMode(true/false)
 * <BR> setShowFileCheckbox(true/false)
 * <BR> setShowInput(true/false)
 * <BR> setEnableInput(true/false)
 * <BR> setShowOutput(true/false)
 * <BR> setEnableOutput(true/false)
 * <BR> setShowLocal(true/false)
 * <BR> setEnableLocal(true/false)
 * <BR> setShowModes(true/false)           ** shortcut for setting all 3 modes
 * <BR> setVariableBean(VariableBean b)
 * <BR> 
 * <BR> That is to say, each element in the panel may be set up independent of 
 * another by using the set methods to show, enable, hide, disable a button, check box,
 * option or the whole panel of options.
 */


public class VariableSelectorBean extends JPanel {
    private static final transient Class        CLASS = VariableSelectorBean.class;
    
    /** Mode icons */
    private final static Icon MODE_IN_ICON = 
        IconMgr.getIcon(CLASS,"sdk/resources/modeIn.gif");
    
    private final static Icon MODE_OUT_ICON = 
        IconMgr.getIcon(CLASS,"sdk/resources/modeOut.gif");
    
    private final static Icon MODE_LOCAL_ICON = 
        IconMgr.getIcon(CLASS,"sdk/resources/modeLocal.gif");
    
    private final static Icon CLEAR_MODE_ICON = 
        IconMgr.getIcon(CLASS,"sdk/resources/modeClear.gif");
    
    private final static Icon FILE_ICON = 
        IconMgr.getIcon(CLASS,"sdk/resources/file.gif");
    
    
    /*****************************************
     * GUI Variables
     */
    /** base options button */
    private EMenuButton                 selectionOptionBtn = new EMenuButton();
    private JMenuItem                   inputsSelction     = new JMenuItem( ResMgr.getMessage(CLASS,64642, "Inputs"), MODE_IN_ICON );
    private JMenuItem                   outputsSelction    = new JMenuItem( ResMgr.getMessage(CLASS, 17444, "Outputs"), MODE_OUT_ICON );
    private JMenuItem                   localsSelction     = new JMenuItem(ResMgr.getMessage(CLASS, 44818, "Locals"), MODE_LOCAL_ICON );
    private JMenuItem                   allSelction        = new JMenuItem( ResMgr.getMessage(CLASS,  17524, "All"), CLEAR_MODE_ICON );
    private JMenuItem                   clearSelction      = new JMenuItem( ResMgr.getMessage(CLASS,27607, "Clear"), CLEAR_MODE_ICON );
    
    private VariableBean                varBean;
    private GridBagLayout               gridbag1           = new GridBagLayout();
    private GridBagLayout               gridbag2           = new GridBagLayout();
    private JCheckBox                   checkbox           = new JCheckBox();
    private JLabel                      checkboxLabel      = new JLabel(); 
    
    private JButton                     selectAll          = new JButton();
    private JButton                     deselectAll        = new JButton();
    
    private JPanel                      selectPanel        = new JPanel();
    private JPanel                      simplePanel        = new JPanel();
    
    
    /*****************************************
     * CONSTRUCTORS
     */
    public VariableSelectorBean() {
        guiInit();
    }
    
    
    /******************************************
     * GUI METHODS
     */
    private void guiInit() {
        this.setLayout(gridbag1);
        selectPanel.setLayout(gridbag2);
        
        checkboxLabel.setIcon( FILE_ICON );
        checkboxLabel.setText(ResMgr.getMessage(CLASS, 6755, "Include Files"));
        checkboxLabel.setToolTipText(ResMgr.getMessage(CLASS, 56429, "When applying the selection action, whether or not to include File parameters."));
        checkbox.setToolTipText(ResMgr.getMessage(CLASS, 56429, "When applying the selection action, whether or not to include File parameters."));
        checkbox.setSelected(false);
        
        //forward mouse events on the label to the check box, so clicking
        //the label toggles the check box as well
        checkboxLabel.addMouseListener( new MouseListener() {
            public void mouseClicked( MouseEvent e ) { forwardEvent(e); }
            public void mouseEntered( MouseEvent e ) { forwardEvent(e); }
            public void mouseExited( MouseEvent e ) { forwardEvent(e); }
            public void mousePressed( MouseEvent e ) { forwardEvent(e); } 
            public void mouseReleased( MouseEvent e ) { forwardEvent(e); }
            
            private void forwardEvent( MouseEvent event ) {
                JComponent source = checkbox;
                Point p = new Point(1, 1);
                // The copy is retargeted at the check box at (1, 1) so the coordinates fall inside
                // it; the original event's point belongs to the label.
                MouseEvent mouseEvent =
                        new MouseEvent(source, event.getID(),
                                event.getWhen(), event.getModifiers(),
                                p.x, p.y,
                                event.getClickCount(),
                                event.isPopupTrigger());
                source.dispatchEvent(mouseEvent);
            }
        });
        
        //setup the option button
        selectionOptionBtn.setTriggerOnly(true);
        selectionOptionBtn.setText(ResMgr.getMessage(CLASS,12018, "Select"));
        JPopupMenu pop = selectionOptionBtn.getPopupMenu();
        
        pop.add(inputsSelction);
        pop.add(outputsSelction);
        pop.add(localsSelction);
        pop.add(allSelction);
        pop.add(clearSelction);
        
        //have the action listeners
        inputsSelction   .addActionListener(selectionListener);
        outputsSelction  .addActionListener(selectionListener);
        localsSelction   .addActionListener(selectionListener);
        allSelction      .addActionListener(selectionListener);
        clearSelction    .addActionListener(selectionListener);


        //set the names for the buttons
        selectAll.setText(ResMgr.getMessage(CLASS,37229, "Select All"));
        selectAll.setToolTipText(ResMgr.getMessage(CLASS,44968, "Selects all the variables in the list."));
        
        deselectAll.setText(ResMgr.getMessage(CLASS, 3451, "Deselect All"));
        deselectAll.setToolTipText(ResMgr.getMessage(CLASS, 49090, "Deselects all the variables in the list."));
        
        //added select options button
        selectPanel.add( selectionOptionBtn
                       , new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                       , GridBagConstraints.CENTER, GridBagConstraints.NONE
                       , new Insets(5, 5, 5, 5), 0, 0));
        
        //added checkbox
        selectPanel.add( checkbox
                       , new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                       , GridBagConstraints.CENTER, GridBagConstraints.NONE
                       , new Insets(5, 5, 5, 0), 0, 0));
        
        //added checkbox label
        selectPanel.add( checkboxLabel
                       , new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                       , GridBagConstraints.CENTER, GridBagConstraints.NONE
                       , new Insets(5, 0, 5, 5), 0, 0));
        
        simplePanel.add( selectAll, null );
        simplePanel.add( deselectAll, null );
        
        /**
         * Select all / deselect all buttons, shown in simple mode.
         */
        selectAll.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                try {
                    selectAllVariables();
                } catch (Throwable ex) {
                    SysLog.log(3, ex, new IString(CLASS, 43334, "Error attempting to select all variables."));
                }
            }});
        
        deselectAll.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                try {
                    varBean.clearSelection();
                } catch (Throwable ex) {
                    SysLog.log(3, ex, new IString(CLASS, 15956, "Error attempting to deselect all variables."));
                }
            } });
        
        
        Utility.sizeButtons( new JButton[] 
            { selectAll, deselectAll } );
        
        this.add( selectPanel
                , new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH
                , new Insets(0, 0, 0, 0), 0,0));
        
        //default to this
        setShowFileCheckbox( false );
        setSimpleMode(false);
    }
    
    
    /*****************************************
     * METHODS
     */
    public void dispose() {
        //remove action listeners
        if ( selectionListener != null ) {
            inputsSelction.removeActionListener(selectionListener);
            outputsSelction.removeActionListener(selectionListener);
            localsSelction.removeActionListener(selectionListener);
            allSelction.removeActionListener(selectionListener);
            clearSelction.removeActionListener(selectionListener);
        }
    }
    
    private ActionListener  selectionListener = 
        new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            doItemSelectionListener( (JMenuItem)event.getSource() );
        }
    };
    
    
    /**
     * Performs the checking on the event generated by the menu item and performs 
     * the corresponding actions.
     */
    private synchronized void doItemSelectionListener(JMenuItem source) {
        if ( (varBean == null) || (source == null) ) {
            return;
        }
        
        try {
            if ( source == inputsSelction ) {
                // Menu codes follow matchingMode: 1 input, 2 output, 4 local.
                selectVariablesWithMode( 1 );
            } else if ( source == outputsSelction ) {
                selectVariablesWithMode( 2 );
            } else if (source == localsSelction ) {
                selectVariablesWithMode( 4 );
            } else if ( source == allSelction ) {
                selectAllVariables();
            } else if ( source == clearSelction ) {
                varBean.clearSelection();
            }
        } catch (VariableException e) {
            // Failures from the menu actions are only printed; the selection is left as it was.
            e.printStackTrace();
        }
    }
    
    /** 
     * Return whether to inlcude files or not
     */
    private boolean includeFiles(){
        
        // Files are included by default; the check box only counts when the full selection panel
        // is the one shown and the box is visible and enabled.
        boolean              includeFiles = true;
        //check that we are on the right component
        if ( getComponent(0).equals(selectPanel) ) {
            if ((checkbox.isVisible()) && (checkbox.isEnabled())){
                includeFiles = checkbox.isSelected();
            }
        }
        return includeFiles;
    }
    
    // modes: 1 = input, 2 = output, 3 = input and output, 4 = local
    private boolean matchingMode(int referenceMode, int selectedMode ){
        boolean matches = false;
        if (selectedMode == 1 ){
            matches = referenceMode == 1 || referenceMode == 3; 
        } else if(selectedMode == 3 ){
            matches = referenceMode == 1 || referenceMode == 2 || referenceMode == 3; 
        }else if(selectedMode == 2 ){
            matches = referenceMode == 2|| referenceMode == 3; 
        }else if(selectedMode == 4 ){
            matches = referenceMode == selectedMode; 
        }
        return matches;
    }
    /**
     * Selects in the variable bean the candidate variables matching the
     * given mode, honouring the file check box.
     */
    private void selectVariablesWithMode( int mode ) throws VariableException {
        boolean                                        filterFiles = includeFiles();
        
        HashSet varsToSelect = new HashSet();
        // Only candidates are considered: aggregate variables and array references with any -1
        // (wildcard) index or no indexes are dropped before the mode test, so they are never
        // selected by a mode action.
        ArrayList variables = getCandidateVariableReferenceList();
        for (Iterator it = variables.iterator(); it.hasNext();) {
            VariableReference reference = (VariableReference) it.next();
            // A reference is kept when its mode matches and filterFile does not reject it; with
            // files excluded, a File variable of mode 3 is still skipped for both the Inputs and
            // Outputs actions.
            if ( matchingMode(reference.getMode(), mode) && !filterFile(reference,filterFiles)) {
                varsToSelect.add(reference);
            }
        }
        // The built set replaces the whole selection rather than adding to it; if no reference
        // matches, the selection is set to an empty set.
        varBean.setSelectedVariableSet( varsToSelect );
    }
    
    private void selectAllVariables() throws VariableException{
        boolean                                    filterFiles = includeFiles();
        //construct a set of all the candidate variables
        
        HashSet varsToSelect = new HashSet();
        ArrayList variables = getCandidateVariableReferenceList();
        for (Iterator it = variables.iterator(); it.hasNext();) {
            VariableReference reference = (VariableReference) it.next();
            if (!filterFile(reference,filterFiles)){
                varsToSelect.add(reference);
            }
        }
        varBean.setSelectedVariableSet( varsToSelect );
        
    }
    
    /**
     * Returns true when the reference should be left out: only a File-typed variable while files
     * are excluded. getVariable() on the reference may throw VariableException, which propagates
     * to the caller.
     */
    private boolean filterFile(VariableReference  varReference, boolean filterFiles) throws VariableException{
        if ( varReference.getVariable().getType().equals( "com.elranex.datatype.File" ) ) {
            if ( !filterFiles ) {
               return true;
            }
        }
        return false;
    }
    
    private ArrayList getCandidateVariableReferenceList(){
        ArrayList variableReferenceList = new ArrayList();
        // varBean must be set before this runs; the menu path checks it, but the Select All button
        // calls in without a check and relies on the catch of Throwable there.
        for (Iterator it =  varBean.getVariableReferenceList().iterator(); it.hasNext();) {
            VariableReference varRef = (VariableReference) it.next();
            Variable variable = varRef.getVariable();
           
            boolean goodToGo = false;
            if (!(variable instanceof AggregateVariable)){
                if (variable instanceof ArrayVariable) {
                    int[] indices = varRef.getIndexes();
                    // A null index array on an array variable means the whole array, which is not
                    // selectable here; every index must be concrete (not -1) for the element to
                    // qualify.
                    goodToGo = (indices != null);
                    if (goodToGo){
                        for (int i = 0; i < indices.length;i++) {
                            goodToGo = (indices[i] != -1);
                            if (!goodToGo){
                                break;
                            }
                        }
                    }
                } else {
                   goodToGo = true; 
                }
            }
            if (goodToGo){
                variableReferenceList.add(varRef);
            }
        }
        
        return variableReferenceList;
    }
    
    /**
     * Set the associated variable bean
     * which this option panel is built with respect to.
     * 
     * @param bean the bean passed.
     */
    public void setVariableBean( VariableBean bean ) {
        varBean = bean;
    }
    
    /**
     * Replaces whatever panel is showing with either the two-button panel (true) or the options
     * panel (false); includeFiles depends on which one sits at index 0.
     */
    public void setSimpleMode( boolean true_false ) {
        JPanel currPanel = null;
        if ( true_false ) {
            currPanel = simplePanel;
        } else { currPanel = selectPanel; }
        
        // removeAll before add keeps exactly one child so getComponent(0) in includeFiles is the
        // current panel.
        this.removeAll();
        this.add( currPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH
                , new Insets(0, 0, 0, 0), 0,0));
    }
    
    /**
     * By calling this method, and sending a true the file checkbox will
     * become visible.  The fie checkbox allows setting of all selected ot not
     * including the file type parameters when applied.  Default is false.
     * 
     * @param true_false true to show on false to not.
     */
    public void setShowFileCheckbox( boolean true_false ) {
        checkbox.setVisible(true_false);
        checkboxLabel.setVisible(true_false);
    }
    
    /**
     * Sets the file checkbox to enable.  True to enable, false to disable.
     * The default is true.
     * 
     * @param true_false true for enable false for disable
     */
    public void setEnableFileCheckBox(boolean true_false ) {
        checkbox.setEnabled(true_false);
        checkboxLabel.setEnabled(true_false);
    }
    
    /**
     * By calling this method, and sending a true the input
     * option will become visible.
     * 
     * @param true_false true to show on false to hide
     */
    public void setShowInput(boolean true_false) {
        inputsSelction.setVisible(true_false);
    }
    
    /**
     * Sets the enableness for the input option.
     * @param true_false true for enable false for disable
     */
    public void setEnableInput(boolean true_false) {
        inputsSelction.setEnabled(true_false);
    }
    
    /**
     * By calling this method, and sending a true the 
     * output option will become visible.
     * 
     * @param true_false true to show on false to hide
     */
    public void setShowOutput(boolean true_false) {
        outputsSelction.setVisible(true_false);
    }
    
    /**
     * Sets the enableness for the output option.
     * @param true_false true for enable false for disable
     */
    public void setEnableOutput(boolean true_false) {
        outputsSelction.setEnabled(true_false);
    }
    
    /**
     * By calling this method, and sending a true the local
     * option will become visible.
     * 
     * @param true_false true to show on false to hide
     */
    public void setShowLocal(boolean true_false) {
        localsSelction.setVisible(true_false);
    }
    
    
    /**
     * Sets the enableness for the local option.
     * @param true_false true for enable false for disable
     */
    public void setEnableLocal(boolean true_false) {
        localsSelction.setEnabled(true_false);
    }
    
    /**
     * Will set all mode options to either true or false.
     * 
     * @param true_false true to show false to hide
     */
    public void setShowModes(boolean true_false ) {
        setShowInput(true_false);
        setShowOutput( true_false );
        setShowLocal( true_false );
    }
    
    /*
     * Main method for testing
     */
    public static void main(String[] args) {
        //Method used to test this classes operation...
        JFrame                        frame = null;	
        JPanel                        panel = null;
        boolean                       isContainer = false;
        
        try {
            Logon.initStandalone();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(1);
        }
        
        //set the frame
        frame = new JFrame();
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        panel = new JPanel( new GridBagLayout());
        //create the bean
        VariableBean		varBean = new VariableBean();
        VariableSelectorBean viewBean = new VariableSelectorBean();
        viewBean.setVariableBean( varBean );
        viewBean.setShowFileCheckbox( true );
        
        //create some variables
        ArrayList trgtList = new ArrayList();
        ArrayList trgtList2 = new ArrayList();
        
        // Builds 24 sample variables cycling modes 1 to 4; indexes that are multiples of 6 become
        // Files, other multiples of 5 become 2x2 arrays, and indexes above 16 go to the second
        // list.
        for (int i = 0; i < 24; i++) {
            
            int mode = i%4 + 1;
            ArrayList list = null;
            if ( i > 16 ) {
                list = trgtList2;
            } else {
                list = trgtList;	
            }
            
            try {
                //set File
                if ( i % 6 == 0 ) {
                    list.add( new ScalarVariableImpl(
                            "File" + i, mode, 1, "com.elranex.datatype.File", null, null ) );
                } else if ( i % 5 == 0 ) {
                   //add array
                    list.add(
                            new ArrayVariableImpl(
                                "Var A" + i, mode, 1, 
                                "com.elranex.datatype.Real", 
                                new int[]{2, 2}) );    
                } else {
                    //add another standard
                    list.add(
                            new ScalarVariableImpl(
                                "Var S" + i, mode, 
                                1, "com.elranex.datatype.Real", null, null ) );    
                }
                
            } catch (VariableException ex1) {
                ex1.printStackTrace();
            }
        }
        
        //set the active list
        if ( !isContainer) {
            varBean.setVariableList( trgtList );
        } else {
            ArrayList list = new ArrayList();
            DefaultVariableContainer cont = 
                new DefaultVariableContainer("ROOT CONTAINER", trgtList);
            DefaultVariableContainer sub = 
                new DefaultVariableContainer("SUB CONTAINER", trgtList2);
            
            list.add(cont);
            list.add(sub);
            varBean.setContainerList( list );
        }
        
        //turn on the tree
        varBean.expandAll();
        
        //added variable bean and selector bean
        panel.add( varBean
                       , new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                       , GridBagConstraints.CENTER, GridBagConstraints.BOTH
                       , new Insets(5, 5, 5, 5), 0, 0));
        panel.add( viewBean, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                       , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
                       , new Insets(5,5,5,5),0,0));
        frame.getContentPane().add( panel );
        frame.setLocation(400,400);
        frame.pack();
        frame.show();
    }
}
