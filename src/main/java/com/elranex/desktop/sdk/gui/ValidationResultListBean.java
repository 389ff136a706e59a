/*
 * Shows validation results in a one-column JTable where every cell is drawn, and edited, by a
 * reused ValidationResultBean. In single-component mode, selection events from a FrameworkMgr (or
 * direct setComponent calls) choose the current component. The bean then registers on that
 * component's model manager, and valEventOccurred keeps only the results whose model element
 * equals the component. In all-components mode, the model manager's full result list is shown
 * unfiltered. setAllComponents must be called before setFrameworkMgr, because setFrameworkMgr
 * reads the flag once to decide which listeners to register. The lock checkbox makes setComponent
 * keep the current component and its listeners.
 */
package com.elranex.desktop.sdk.gui;

import com.elranex.common.gui.EPanel;
import com.elranex.common.gui.event.GUIModelManagerEventListener;
import com.elranex.common.gui.helpers.ComponentIcon;
import com.elranex.common.gui.helpers.ETitleBar;
import com.elranex.common.gui.helpers.FrameworkMgr;
import com.elranex.common.gui.helpers.ProcessIcon;
import com.elranex.common.gui.interfaces.FrameworkIfc;
import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.gui.events.ModelElementSelectionEvent;
import com.elranex.desktop.sdk.gui.events.ModelElementSelectionListener;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.DtModelEvent;
import com.elranex.sdk.model.DtModelEventListener;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.IStringIfc;
import com.elranex.sdk.resmgr.IconMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.validation.Fixable;
import com.elranex.sdk.validation.ValidationEvent;
import com.elranex.sdk.validation.ValidationEventListener;
import com.elranex.sdk.validation.ValidationResult;
import com.elranex.sdk.vars.VariableException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * This is a bean for using JTable to view data. It shows the list of validation results for the component
 * currently selected in the application.
 *
 */
public class ValidationResultListBean  extends EPanel
 implements ModelElementSelectionListener, DtModelEventListener, ValidationEventListener, GUIModelManagerEventListener {

  /**
   * Passed as the owning class to every ResMgr.getMessage, IconMgr.getIcon and IString call in
   * this class.
   */
  private static final transient Class CLASS = ValidationResultListBean.class;
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JScrollPane jScrollPane1 = new JScrollPane();
  private JTable tblResults = null;
  /**
   * Holds the reference to the shown result list; both the table and getValResultList read from
   * it.
   */
  private ResultListTableModel tableModel = new ResultListTableModel();
  protected NavigateToResult navigateToResult = null;
  private ImageIcon esiLogo = IconMgr.getIcon(CLASS, "resources/esiTitleLogo_24.gif", true);
    /** top panel title bar.  */
  private ETitleBar titleBar = new ETitleBar("", getBackground(),
                                 UIManager.getColor("ESIColor.darkGray"),
                                 UIManager.getFont("ESIFont.titleFont"), Color.white,
                                 null, null);

  private Font titleFont = UIManager.getFont("ESIFont.mediumBold");
  /**
   * When selected, setComponent returns early, so the shown component and its registered listeners
   * stay as they are (except in all-components mode).
   */
  public JCheckBox  jLock;
  private JButton doneButton;
  /**
   * Pushed into the cell bean on every render and edit call, so a change takes effect the next
   * time cells are drawn.
   */
  private boolean showFixit = true;
  private JPanel                  lockJPanel;
  private JPanel                  buttonJPanel;
  private JPanel                  jPanelButtons;
  private EPanel                  jTopLabelPanel;
  /**
   * Used as the single column's header; setHeaderText fires a structure change so the JTable
   * re-reads it.
   */
  private String headerText =
    ResMgr.getMessage(CLASS, 13197, "Validation Result List");
  protected FrameworkIfc framework = null;
  /**
   * Current component whose results are listed; null when nothing is selected or after dispose.
   */
  public DtComponent component;
  private ImageIcon customIcon = null;
  private boolean changesPending = false;

  public static final String DISPOSE = "dispose";

  private ValidationResultListDialog parentDialog = null;

  private FrameworkMgr frameworkMgr = null;

  private DtComponent selectedComponentList[] = null;
  private DtComponent model = null;
  /**
   * When true, results are shown unfiltered, the lock is ignored and the lock panel is hidden.
   */
  private boolean isAllCompSel = false;
  /**
   * Assigned only in all-components mode by setFrameworkMgr; modelUnloaded detaches from it.
   */
  private DtModelManager modelMgr;



  /**
   * Leaves navigateToResult null, so the cell beans get a null command; main uses this form.
   */
  public ValidationResultListBean() {
    try {
      // A failure here is only printed, leaving the bean partly built.
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Constructor taking the parent dialog
   *
   * @param dlg <code>ValidationResultListDialog</code> the parent dialog
   * @param navigateToResult <code>NavigateToResult</code> command to open specific UI windows relating to validation
   *
   */
  public ValidationResultListBean( ValidationResultListDialog dlg, NavigateToResult navigateToResult ) {
    // Builds the UI first, then records the dialog so that Done can close it.
    this( navigateToResult );
    setParentDialog(dlg);
  }

  /**
   * Constructor taking the command used to navigate to a result.
   * @param navigateToResult <code>NavigateToResult</code> command to open specific UI windows relating to validation
   */
  public ValidationResultListBean(NavigateToResult navigateToResult) {
    this.navigateToResult = navigateToResult;
    try {
      // A failure is only printed, as in the no-argument constructor.
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  public void setValResultList( List valArr ){
    // A null list gives zero rows; the table model keeps the reference rather than copying the
    // list.
    tableModel.setValResultList( valArr );
  }

  public void setShowFixit( boolean show ){
    showFixit = show;
  }


  /**
   * Show or not show the title bar and locking checkbox.
   *
   * @param show
   */
  public void setShowTitleBar(boolean show)
  {
    // The lock checkbox is hidden together with the title, so a bean without a title bar cannot be
    // locked from the UI.
    jTopLabelPanel.setVisible(show);
    jLock.setVisible(show);
  }

  /**
   * set the header of the panel
   *
   * @param text the text to set as a header
   */
  public void setHeaderText(String text) {
    headerText = text;
    // A structure change makes the JTable rebuild its columns, which reads getColumnName and so
    // picks up the new header text.
    tableModel.fireTableStructureChanged();
  }

  public List getValResultList(){
    return tableModel.getValResultList();
  }




  private void jbInit() throws Exception {
    try {
        // Any failure loading the logo is ignored and the field keeps its initializer value.
        esiLogo = IconMgr.getIcon(CLASS, "resources/esiTitleLogo_24.gif", true);
    }
    catch(Exception e) {
        //ignore
    }

    // Add top label panel
    jTopLabelPanel = new EPanel();
    jTopLabelPanel.setLayout(new BorderLayout());
    jTopLabelPanel.add(titleBar, BorderLayout.CENTER);

    setLayout( new BorderLayout( 0, 5) );
    add(jTopLabelPanel, BorderLayout.NORTH );
    EPanel tablePanel = new EPanel();

   // Tooltips come from the cell bean at the pointer, not from the table's own tooltip text.
   tblResults = new JTable() {
      // Implement table cell tool tips.

          public String getToolTipText(MouseEvent e) {
            return ValidationResultListBean.this.getToolTip( e );
          }
      };


    tablePanel.setLayout( gridBagLayout1 );
    tablePanel.add( jScrollPane1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    jScrollPane1.getViewport().add( tblResults, null );
    jScrollPane1.getViewport().setBackground( Color.white );
    tblResults.setModel( tableModel );
    tableModel.addTableModelListener( tblResults );
    // The renderer and the editor each get their own ResultCell and so their own
    // ValidationResultBean. The bean installed by a click is therefore a separate live component
    // from the one only painted.
    tblResults.setDefaultRenderer( ValidationResult.class, new  ResultCell(this.navigateToResult) );
    tblResults.setDefaultEditor( ValidationResult.class, new ResultCell(this.navigateToResult) );
    // getToolTip divides by this height, so rows must stay uniform.
    tblResults.setRowHeight( tblResults.getRowHeight() + 2 );
    add(tablePanel, BorderLayout.CENTER);

    // Create Bottom Panel
    lockJPanel = new JPanel();
    jLock = new JCheckBox(ResMgr.getMessage(CLASS,24733, "Lock") );
    jLock.setToolTipText(ResMgr.getMessage(CLASS,21423, "This dialog will show the settings for the currently\n"+
                             "selected component. If you want this dialog to\n"+
                             "stay locked to the component that is currently\n"+
                             "being displayed, select this checkbox."));
    lockJPanel.add(jLock);

    doneButton = new JButton();
    doneButton.setMaximumSize(new Dimension(20, 25));
    doneButton.setText((ResMgr.getMessage(CLASS,25968, "Done")));
    doneButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            btnDone_actionPerformed(e);
        }
    });

    // One row, three columns with 15-pixel gaps; only the Done button is added.
    buttonJPanel = new JPanel( new GridLayout(1, 3, 15, 15) );
    buttonJPanel.add(doneButton);

    JPanel gridPanel = new JPanel();

    jPanelButtons = new JPanel();
    gridPanel.add(buttonJPanel);
    jPanelButtons.setLayout(new BorderLayout());
    jPanelButtons.add(lockJPanel, BorderLayout.WEST);
    jPanelButtons.add(gridPanel, BorderLayout.CENTER);
    add(jPanelButtons, BorderLayout.SOUTH);

    setPreferredSize(new Dimension(500, 335));

  }

  /**
   * Unlock if locked, then dispose
   *
   * @param e
   */
  private void btnDone_actionPerformed(ActionEvent e) {
    // doClick toggles the box off and fires its listeners, so anything watching the lock sees the
    // unlock before disposal.
    if( jLock.isSelected() ) {
      jLock.doClick();
    }
    dispose();
  }


  /**
   * Get the tool tip text for the mouse event given.
   */
  private String getToolTip( MouseEvent event ) {
    // Finds the row as y divided by the row height; for example, height 18 and y 40 give row 2.
    String toolTip = null;
    Point p = event.getPoint();
    int rowHeight = tblResults.getRowHeight();
    int row = p.y / rowHeight;
    // The cast holds because every column reports ValidationResult.class, whose default renderer
    // is a ResultCell.
    ResultCell cell = (ResultCell) tblResults.getCellRenderer(row, 0);
    if (cell != null)
    {
      // Rows past the end give null, and the renderer then keeps the bean's previous result.
      Object vr = tableModel.getValueAt(row,0);
      // Rendering the row's value loads that result into the shared renderer bean, which is then
      // asked for its tooltip.
      ValidationResultBean bean = (ValidationResultBean) cell.getTableCellRendererComponent(tblResults, vr, false, false, row, 0);
      if (bean != null) {
        // The point's y coordinate is reduced by the header height before being passed to the
        // bean.
        p.y -= tblResults.getTableHeader().getHeight();
        toolTip = bean.getToolTipText(p);
      }
    }
    return toolTip;
  }





  /**
   * Single-column model over a raw List of ValidationResult. Rows are read straight from the list
   * on each call, so the list is not copied.
   */
  private class ResultListTableModel extends DefaultTableModel {

    List valResultList = null;

    private void setValResultList(List list){
      valResultList = list;
      fireTableStructureChanged();
    }

    private List getValResultList(){
      return valResultList;
    }



    /**
     * Every cell reports ValidationResult, so the table uses the ResultCell renderer and editor
     * for all of them.
     */
    public Class getColumnClass( int col ) {
      return ValidationResult.class;
    }

    public int getColumnCount( ) {
      return 1;
    }

    public String getColumnName( int col ) {
      return headerText;
    }

    /**
     * A null list means an empty table.
     */
    public int getRowCount( ) {
      if( valResultList == null )
        return 0;

      return valResultList.size();
    }


    public Object getValueAt( int row, int col ) {
      ValidationResult value = null;

      // Rows at or past the list size yield null instead of throwing.
      if( valResultList != null &&  valResultList.size() > row )
        value = (ValidationResult) valResultList.get( row );

      return value;
    }


    /**
     * Every cell is editable, so a click installs the editor's bean, which then receives mouse
     * input.
     */
    public boolean isCellEditable( int row, int col )
    { return true; }

    /**
     * Edits are discarded; the editor's value is always null and the list is never changed from
     * the table.
     */
    public void setValueAt( Object vaule, int row, int col ){

    }

  }

  /**
   * Acts as both renderer and editor around one bean reused for every row. Each call reloads the
   * bean with that row's result and the current showFixit flag.
   */
  private class ResultCell implements TableCellRenderer, TableCellEditor {

    ValidationResultBean bean = null;

    private ResultCell(NavigateToResult navigateToResult) {
      // The bean takes the enclosing bean's navigateToResult field, which is the value jbInit
      // passes in.
      bean = new ValidationResultBean(ValidationResultListBean.this.navigateToResult);
    }


    /**
     * Returns the component used for drawing the cell
     */
    public Component getTableCellRendererComponent( JTable table,
                                                    Object value,
                                                    boolean isSelected,
                                                    boolean hasFocus,
                                                    int row,
                                                    int column ) {

      // Anything that is not a ValidationResult, such as null, leaves the bean showing its
      // previous result.
      if( value instanceof ValidationResult ){
        bean.setValidationResult( (ValidationResult) value );
      }
      bean.setShowFixit(showFixit);
      return bean;
    }


    // cell editor stuff
    public void addCellEditorListener(javax.swing.event.CellEditorListener   l) {}

    /**
     * No listeners are stored and no editing events are fired; the table ends editing by calling
     * stopCellEditing itself.
     */
    public void cancelCellEditing() {}

    /**
     * Returns null, which setValueAt ignores.
     */
    public Object getCellEditorValue() { return null; }

    public boolean isCellEditable(EventObject  anEvent) { return true; }

    public void removeCellEditorListener(javax.swing.event.CellEditorListener   l) {}

    public boolean  shouldSelectCell(EventObject  anEvent) { return true; }

    /**
     * Always allows the table to leave edit mode.
     */
    public boolean  stopCellEditing() { return true; }

    public Component getTableCellEditorComponent(JTable table,
                                                   Object  value, boolean  isSelected, int  row, int  column) {
        // Same loading rule as the renderer, applied to the editing bean.
        if( value instanceof ValidationResult ){
          bean.setValidationResult( (ValidationResult) value );
        }
        bean.setShowFixit(showFixit);
	return bean;
    }
 }





  /**
   * Standalone demo that builds three ValidationResult objects on scratch scalar variables. Each
   * has a Fixable whose fixit prints to standard output, and they are shown in a 500x500 frame.
   */
  public static void main( String[] args ) {
    ValidationResultListBean listBean = new ValidationResultListBean();
    JFrame frame = new JFrame();
    frame.getContentPane().add( listBean );
    DtComponent model = null;
    EventObject action = null;
    Object source = null;
    try {
      DtScalarVariable var = DtModelManager.createScalarVariable("fred1", "com.elranex.datatype.String",
                                                 1, 4, null, null );
      IString s = new IString( CLASS, 0, "Set variable mode to input 1." );
      Fixable fix1 = new Fixable(var, s) {
        public void fixit() {
          System.out.println("fixin it 1");
        }
      };
      ValidationResult vr1 =
        new ValidationResult(  2, var,
                               new IString( CLASS, 0, "Variable mode should be input." ), fix1 );
      DtScalarVariable var2 = DtModelManager.createScalarVariable("fred2", "com.elranex.datatype.String",
                                                 1, 4, null, null );
      IString s2 = new IString( CLASS, 0, "Set variable mode to input 2." );
      Fixable fix2 = new Fixable(var2, s2) {
        public void fixit() {
          System.out.println("fixin it 2");
        }
      };
      ValidationResult vr2 =
        new ValidationResult(  2, var2,
                               new IString( CLASS, 0, "Variable mode should be input." ), fix2 );

      DtScalarVariable var3 = DtModelManager.createScalarVariable("fred3", "com.elranex.datatype.String", 1, 4, null, null );
      IString s3 = new IString( CLASS, 0, "Set variable mode to input 3." );
      Fixable fix3 = new Fixable(var3, s3) {
        public void fixit() {
          System.out.println("fixin it 3");
        }
      };


      ValidationResult vr3 =
        new ValidationResult(  1, var3,
                               new IString( CLASS, 0,
                                            "Variable mode should be input." ), fix3 );


      List vals = new Vector();
      vals.add( vr1 );
      vals.add( vr2 );
      vals.add( vr3 );
      listBean.setValResultList( vals );
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    frame.setSize( 500, 500 );
    frame.show();
  }





 /**
   * Updates the components View.
   *
   */
  public void componentRenamed( DtComponent component ) {
    // If reading the name throws DtModelException, the previous title stays.
    if( component != null ) {
      try {
        titleBar.setTitle( component.getName() );
      }
      catch( DtModelException e ) {
        // ignore
      }
    } else {
      titleBar.setTitle( ResMgr.getMessage(CLASS,25135, "No Component Selected" ) );
    }
  }


  /**
   * Method to let the view know that the underlying data for the
   * view has changed.  This would most commonly occur when the
   * type of the component changed.
   *
   * @param component  updated component
   */
  public void componentViewDataChanged( DtComponent component ) {
    // The argument is only null-checked; the icon itself comes from the component field through
    // getComponentIcon.
    if( component != null ) {
      ImageIcon ii = getComponentIcon();
      titleBar.setLeftIcon(ii);

    } else {
      titleBar.setLeftIcon(null);
    }
  }


  /**
   * Set the component for this window and force an update.
   * @throws DtModelException
   */
  public void setComponent( DtComponent component ) throws DtModelException {
    // Detach from the old component's manager before anything else. This is skipped when the lock
    // keeps the current component, so a locked bean keeps getting model and validation events.
    if (this.component != null && (isAllCompSel || !jLock.isSelected())) {
      this.component.getModelManager().removeModelEventListener(this);
      this.component.getModelManager().removeValListener(this);
    }



    // If the user decided to lock this component, then don't change it
    if( !isAllCompSel ){
      // Reached only outside all-components mode. In that mode the call does nothing beyond the
      // detach above, and the field is unchanged.
      if( jLock.isSelected() ) {
          return;
      }

      this.component = component;
      if (this.component != null) {
        // Registering here routes the new component's validation events to valEventOccurred and
        // its model events to modelChanged.
        this.component.getModelManager().addModelEventListener(this);
        this.component.getModelManager().addValListener(this);

        // show the latest validation results for the new component
        valEventOccurred( this.component.getModelManager().getMostRecentModelValidationEvent() );
      }

      // Only the title bar is reset; the table keeps the list it last showed.
      if (this.component == null) {
          clearAndDisableUI();
      }
      else {
        try {
          // Checked exceptions from the refresh are printed and the UI keeps its previous state.
          updateGUI();
        }
        catch( MetaModelException e ) {
          e.printStackTrace();
        }
        catch( DtModelException e ) {
          e.printStackTrace();
        }
        catch( StreamCorruptedException e ) {
          e.printStackTrace();
        }
        catch( OptionalDataException e ) {
          e.printStackTrace();
        }
        catch( IOException e ) {
          e.printStackTrace();
        }
        catch( ClassNotFoundException e ) {
          e.printStackTrace();
        }
      }
    }


  }



  /**
   * Update the title bar and show the lock panel.
   * @throws MetaModelException
   * @throws DtModelException
   */
  private void updateGUI()
  throws DtModelException, MetaModelException,
         IOException, StreamCorruptedException, ClassNotFoundException, OptionalDataException {

    // Title bar especially component name and icon
    componentRenamed(component);
    // Title and icon are refreshed from the component field, which setComponent has just assigned.
    componentViewDataChanged(component);

    // setAllComponents hides this panel; this makes it visible again whenever a component is
    // shown.
    lockJPanel.setVisible(true);
  }



  /**
   * Resets only the title text and icon; the table contents and listeners are left alone.
   */
  private void clearAndDisableUI() {
    // title bar
    titleBar.setTitle( ResMgr.getMessage(CLASS,25135, "No Component Selected" ) );
    titleBar.setLeftIcon(null);


  }

  /**
   * Tries ComponentIcon's medium icon and falls back to the metamodel's 24-pixel icon on any
   * exception. Process components are then wrapped in a ProcessIcon. Returns null when there is no
   * component or metamodel, or after a reported DtModelException.
   */
  private ImageIcon getComponentIcon() {
    ImageIcon ii = null;

    if( component != null ){
      try{
        MetaModel mm = component.getMetaModel();

        if( mm != null ){
          try{
            ii = com.elranex.common.gui.helpers.ComponentIcon.getIcon(
               component, ComponentIcon.MEDIUM);
          }
          catch( Exception e ){
            ii = mm.getIcon( 24 );
          }

          // modify to add system logo
          if (mm.isOfType("com.elranex.system.component.Process")) {
            ProcessIcon procIcon = new ProcessIcon(ii,
                                                   ComponentIcon.MEDIUM);
            ii = procIcon;
          }
        }
      }
      catch( DtModelException e ){
        // The error is shown to the user and the method returns the null icon.
        this.handleException( e, new IString( CLASS, 584, "Unable to get the icon for component" ) );
      }

    }
    return ii;
  }

  /**
   * Clears the component, closes the parent dialog if any, and removes the selection listener from
   * the framework manager.
   */
  private void dispose() {
    this.component = null;

    if( parentDialog != null ){
      parentDialog.dispose();
    }

    if( frameworkMgr != null ){
      frameworkMgr.removeComponentSelectionEventListener(this);
    }

  }


  public void handleException ( Throwable cause, IStringIfc msg )  {
    // Shows the system error dialog with this panel as its parent.
    ExceptionHandler.showSystemError( this, cause, msg );
  }

  public FrameworkIfc getFramework() {
    return this.framework;
  }

  public void setParentDialog( ValidationResultListDialog dlg ){
    parentDialog = dlg;
  }


  /**
   * Gets called when model elements selected
   *
   * @param event  event
   */
  public void modelElementsSelected( ModelElementSelectionEvent event ) {
    // One selected element shows the last component on its path, none clears the view, and several
    // leave the current component shown.
    try{
      List elementPathList = event.getSelectedElementPathList();

      if (elementPathList != null)
      {
        if (elementPathList.size() == 1)   {
          setComponent( ( (DtElementPath) elementPathList.get( 0 ) ).getComponentPath().getLastPathComponent());
        }
        else if (elementPathList.size() == 0)   {
          setComponent( null );
        }
        else if( elementPathList.size() > 1 ) {
          // Leave as is
        }
      }
    }
    catch( DtModelException e ){
      e.printStackTrace();
    }
  }



  public FrameworkMgr getFrameworkMgr() {
    return frameworkMgr;
  }



  public void setFrameworkMgr( FrameworkMgr mgr ) {
    // A null manager is ignored and the current manager stays registered.
    if (mgr == null){
      return;
    }
    // Detaching from the old manager first keeps the bean from receiving events from two managers.
    if ( frameworkMgr != null ) {
      frameworkMgr.removeComponentSelectionEventListener(this);
      frameworkMgr.removeGUIModelManagerEventListener( this );
    }

    frameworkMgr = mgr;

    // The mode is read only here; changing isAllComponents later does not re-register listeners.
    if (isAllCompSel) {
      try{
        // Listens to the whole model's manager and seeds the table with its latest validation
        // event.
        modelMgr = frameworkMgr.getModel().getModelManager();
        modelMgr.addValListener( this );
        this.valEventOccurred( modelMgr.getMostRecentModelValidationEvent() );
      }
      catch(DtModelException e){
        e.printStackTrace();
      }
    }else{
      // Selection mode registers for selection events, then applies the current selection at once
      // using the same rules as modelElementsSelected.
      frameworkMgr.addModelElementSelectionListener( this );
      frameworkMgr.addGUIModelManagerEventListener( this );



      try{
        List l = frameworkMgr.getSelectedElementList();
        if (l != null)
        {
          if (l.size() == 1)     {
            setComponent( ( (DtElementPath) l.get( 0 ) ).getComponentPath().getLastPathComponent());
          }
          else if (l.size() == 0)     {
            setComponent( null );
          }
          else if (l.size() > 1)     {
            // Leave as is
          }
        }
      }
      catch( DtModelException e ){
        e.printStackTrace();
      }
    }


  }



  public void modelChanged( DtModelEvent event )
  throws DtModelException, VariableException {
    // Only events for the current component refresh the title and icon.
    if( event.getModelElement().equals( component) ) {
      try {

        updateGUI();
      }
      catch( MetaModelException e ) {
        e.printStackTrace();
      }
      catch( DtModelException e ) {
        e.printStackTrace();
      }
      catch( StreamCorruptedException e ) {
        e.printStackTrace();
      }
      catch( OptionalDataException e ) {
        e.printStackTrace();
      }
      catch( IOException e ) {
        e.printStackTrace();
      }
      catch( ClassNotFoundException e ) {
        e.printStackTrace();
      }

    }

  }

  public void modelSaved( DtComponent component ) throws DtModelException {}

  public void modelVersioned( DtComponent component ) throws DtModelException {}

  public void modelLoaded( DtComponent component ) throws DtModelException {}

  public void modelUnloaded( DtComponent component ) throws DtModelException {
    // Runs for any unloaded component, since the argument is not checked. It empties the table and
    // detaches from both managers, but keeps the component field.
    setValResultList( null );
    this.clearAndDisableUI();
    if (modelMgr != null ) {
      modelMgr.removeModelEventListener(this);
      modelMgr.removeValListener(this);
    }
    if (this.component != null) {
      this.component.getModelManager().removeModelEventListener(this);
      this.component.getModelManager().removeValListener(this);
    }
  }

  public void modelModified( DtComponent component ) throws DtModelException {}

  public boolean isAllComponents() {
    return isAllCompSel;
  }

  public void setAllComponents(boolean allC) {
    // Turning the mode off only clears the flag; the title and lock panel stay as they are until
    // the next component update.
    isAllCompSel = allC;
    if (isAllCompSel) {
      titleBar.setTitle( ResMgr.getMessage(CLASS,18656, "All Components" ) );
      titleBar.setLeftIcon(null);
      lockJPanel.setVisible(false);
    }
  }



  public void valEventOccurred( ValidationEvent event )
  {
    // A null event, such as no validation run yet, leaves the table unchanged.
    if(event != null){
      List allVals = event.getValidationResultList();

      if (isAllCompSel) {
        // The event's list is shown as is, so the table model holds the same list object.
        setValResultList( allVals );
      }
      else {
        // For example, results on elements A, B, A with component A give two rows; with no
        // component the list is empty.
        List compList = new ArrayList();
        for (int i = 0; i < allVals.size(); i++) {
          ValidationResult vr = (ValidationResult) allVals.get(i);
          if (component != null && component.equals( vr.getModelElement() )) {
            compList.add( vr );
          }
        }
        setValResultList( compList );
      }
    }
  }



}
