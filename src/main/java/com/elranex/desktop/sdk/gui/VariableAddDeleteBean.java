/*
 * Wraps a VariableBean list in a panel with a strip of buttons for creating variables, deleting
 * the selected ones and adding a member to a selected aggregate variable. The list sits in the
 * center of a BorderLayout, and buildButtonPanel rebuilds the strip whenever its position, style
 * or extra components change. Selection events from the list decide which buttons and menu items
 * are enabled, unless setButtonsEnabled(false) has switched them off. The shared
 * NewVariableConfiguration chooses whether a new variable comes from a FileParameterWizard or a
 * NewVariableDialog, and the result is added to the VariableBean and selected there.
 */
package com.elranex.desktop.sdk.gui;

import com.elranex.common.gui.EButton;
import com.elranex.common.gui.EPanel;
import com.elranex.common.gui.EToolBar;
import com.elranex.common.gui.Utility;
import com.elranex.common.gui.beans.FileParameterWizard;
import com.elranex.common.gui.beans.FileParameterWizardDataModel;
import com.elranex.desktop.sdk.gui.events.VariableAddedEvent;
import com.elranex.desktop.sdk.gui.events.VariableAddedListener;
import com.elranex.desktop.sdk.gui.events.VariableListListener;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.resmgr.IconMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**********************************************************************
 * VariableAddDeleteBean encapsulates three functions one add variables
 *  to a list of variables, delete variables from the list, and
 *  add a variable to an aggregate variable.
 *
 **********************************************************************/
public class VariableAddDeleteBean extends JPanel
  implements ListSelectionListener
{

  //**************************************************************
  // Constants
  //**************************************************************

  public final static int ICONS_ONLY = 0;

  /**
   * Button styles accepted by setButtonProperties; ICONS_ONLY also switches the strip to a
   * toolbar, and any value other than these three is handled like TEXT_AND_ICONS.
   */
  public final static int TEXT_ONLY = 1;

  public final static int TEXT_AND_ICONS = 2;

  //**************************************************************
  // Static Data
  //**************************************************************

  private final static transient Class<VariableAddDeleteBean> CLASS =
    VariableAddDeleteBean.class;
 
  //**************************************************************
  // Member Data
  //**************************************************************

  private VariableBean variableBean;

  /**
   * Container for the three buttons and any extra components; each rebuild replaces it with a new
   * EToolBar or EPanel, so an old reference to it no longer points at the visible strip.
   */
  private JComponent buttonPanel = null;

  private EButton btnAdd = new EButton();

  private EButton btnDelete = new EButton();

  private EButton btnAddToAggregate = new EButton();

  /**
   * Menu counterparts of the buttons; valueChanged and setButtonsEnabled keep their enabled state
   * in step with the matching buttons.
   */
  private JMenu tblAdd = new JMenu
                          ( ResMgr.getMessage
                             ( CLASS, 0xC242, "Add" ));

  private JMenu tblAddPart = new JMenu
                               ( ResMgr.getMessage
                                   ( CLASS, 0x57F1, "Add Part" ));

  private JMenuItem tblDelete = new JMenuItem
                                 ( ResMgr.getMessage
                                     ( CLASS, 0xC9E1, "Delete" ));

  /**
   * BorderLayout constraint for the strip; EAST or WEST stack the buttons in one column, while
   * NORTH or SOUTH put them in one row.
   */
  private String buttonPanelPosition = BorderLayout.EAST;      

  /**
   * Extra components shown after the three buttons in the order they were added; it stays null
   * until the first addComponentToButtonPanel call.
   */
  private Vector<JComponent> componentList = null;

  /**
   * While false, valueChanged leaves the delete and add-member controls as they are, so they stay
   * disabled.
   */
  private boolean buttonsEnabled = true;

  /**
   * Set by setButtonProperties; when true the strip is built as an EToolBar instead of an EPanel.
   */
  private boolean toolBarMode = false;
  
  /**
   * Created on first use by getNewVariableConfiguration; both add actions write the default name
   * into it before opening their dialog.
   */
  private NewVariableConfiguration newVariableConfiguration = null;

  /**
   * Handed to the file wizard's data model only when it is 1 or 2; any other value leaves the
   * model's own default in place.
   */
  private int defaultMode = 0;
  
  //**************************************************************
  // Member Functions
  //**************************************************************

  public VariableAddDeleteBean()
  {
    // Starts with a new, empty VariableBean of its own.
    this(new VariableBean());
  }
  
  public VariableAddDeleteBean(VariableBean variableBean)
  {
    super();
    this.variableBean = variableBean;
    try
    {
      // Any failure during setup goes to VariableBean.handleException instead of escaping the
      // constructor, so the panel can be left only partly built.
      jbInit();
    }
    catch (Throwable exc)
    {
      VariableBean.handleException( exc,
        ResMgr.getMessage( CLASS, 0x4310,
          "Error creating a VariableAddDeleteBean" ));
    }
  }

  /**
   * Configures the three buttons, puts the list in the center and builds the strip. The selection
   * listener is registered last, after every control it updates exists.
   */
  private void jbInit()
    throws Exception
  {
    this.setLayout( new BorderLayout() );
    
    btnAdd.setText( ResMgr.getMessage( CLASS, 0x1577A, "New." ));
    btnAdd.setToolTipText( ResMgr.getMessage( CLASS, 0x16ACE, 
      "Add a new parameter to the list" ));
    btnAdd.setIcon( IconMgr.getIcon(CLASS, "resources/parameterNew.gif"));
    btnAdd.setHorizontalAlignment( SwingConstants.LEFT );
    btnAdd.addActionListener(new java.awt.event.ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        btnAdd_actionPerformed(e);
      }
    });
    btnDelete.setText( ResMgr.getMessage( CLASS, 0xC9E1, "Delete" ));
    btnDelete.setToolTipText( ResMgr.getMessage( CLASS, 0xC1B8,
      "Delete the selected parameter(s)" ));
    btnDelete.setIcon( IconMgr.getIcon(CLASS, "resources/parameterDelete.gif"));
    // Nothing is selected yet, so delete stays off until valueChanged finds a deletable selection;
    // add-member starts off for the same reason.
    btnDelete.setEnabled(false);
    btnDelete.setHorizontalAlignment( SwingConstants.LEFT );
    btnDelete.addActionListener(new java.awt.event.ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        btnDelete_actionPerformed(e);
      }
    });
    btnAddToAggregate.setText( ResMgr.getMessage( CLASS, 0x16243,
      "Add Member..." ));
    btnAddToAggregate.setToolTipText( ResMgr.getMessage( CLASS, 0x13FE9,
      "Add a parameter as a member of the selected aggregate parameter" ));
    btnAddToAggregate.setIcon(IconMgr.getIcon(CLASS, "resources/parameterAdd.gif"));
    btnAddToAggregate.setEnabled(false);
    btnAddToAggregate.setHorizontalAlignment( SwingConstants.LEFT);
    btnAddToAggregate.addActionListener(new java.awt.event.ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        btnAddToAggregate_actionPerformed(e);
      }
    });
    this.add(variableBean, BorderLayout.CENTER);
    buildButtonPanel();
    // Registering this panel for list selection events is what keeps the delete and add-member
    // controls in step with the selection.
    variableBean.addListSelectionListener(this);
  }

  /**
   * Horizontal strips place the buttons in columns 0 to 2, a filler label with weightx 1.0 in
   * column 3 that pushes the extras to the far edge, and extra component i in column i+4. Vertical
   * strips do the same by rows, with weighty 1.0 on the filler. For example, two extras in a SOUTH
   * strip land in columns 4 and 5, and null entries are skipped.
   */
  private void buildButtonPanel()
  {

    // Removes the previous strip so it does not remain a child of this panel beside the new one;
    // the same button objects are then placed in the new container.
    if (buttonPanel != null)
    {
      this.remove(buttonPanel);
      buttonPanel = null;
    }
    
    if (toolBarMode)
    {
      buttonPanel = new EToolBar();
    }
    else
    {
      buttonPanel = new EPanel();
    }

    buttonPanel.setLayout( new GridBagLayout() );
    this.add(buttonPanel, buttonPanelPosition);
    // Only NORTH and SOUTH reach this branch, because setButtonLocation falls back to EAST for
    // anything else.
    if ( !buttonPanelPosition.equals( BorderLayout.EAST ) &&
         !buttonPanelPosition.equals( BorderLayout.WEST ) )
    {
      buttonPanel.add( btnAdd, new GridBagConstraints
       ( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
         new Insets( 2, 5, 2, 5 ), 0, 0 ));
      buttonPanel.add( btnAddToAggregate, new GridBagConstraints
       ( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
         new Insets( 2, 0, 2, 5 ), 0, 0 ));
      buttonPanel.add( btnDelete, new GridBagConstraints
       ( 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
         new Insets( 2, 5, 2, 5 ), 0, 0 ));
      if (componentList != null)
      {
        // The filler is added only when extra components exist, so a plain strip keeps its buttons
        // centered.
        buttonPanel.add( new JLabel(), new GridBagConstraints
         ( 3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
           new Insets( 2, 0, 2, 5 ), 0, 0 ));
        for (int i = 0; i < componentList.size(); i++)
        {
          JComponent c = componentList.get(i);
          if ( c != null)
          {
            buttonPanel.add( c, new GridBagConstraints
             ( i+4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
               new Insets( 2, 0, 2, 5 ), 0, 0 ));
            }
        }
      }
    }
    else
    {
      buttonPanel.add( btnAdd, new GridBagConstraints
       ( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
         new Insets( 10, 5, 5, 5 ), 0, 0 ));
      buttonPanel.add( btnAddToAggregate, new GridBagConstraints
       ( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
         new Insets( 0, 5, 5, 5 ), 0, 0 ));
      buttonPanel.add( btnDelete, new GridBagConstraints
       ( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
         new Insets( 5, 5, 5, 5 ), 0, 0 ));
      if (componentList != null)
      {
        buttonPanel.add( new JLabel(), new GridBagConstraints
         ( 0, 3, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
           new Insets( 5, 0, 0, 0 ), 0, 0  ));
        for (int i = 0; i < componentList.size(); i++)
        {
          JComponent c = componentList.get(i);
          if ( c != null)
          {
            buttonPanel.add( c, new GridBagConstraints
             ( 0, i+4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
               new Insets( 0, 5, 5, 5 ), 0, 0 ));
          }
        }
      }
    }
    // The children changed, possibly while the panel is already on screen, so layout must be
    // redone.
    revalidate();
  }
  
  /**
   * Picks a default name by role: role 1 asks for a parameter name and role 2 for a property name.
   * Each asks the current component when there is one, and otherwise the whole variable list. Any
   * other role, or a failure that is logged, leaves the name as "". The new variable then comes
   * from the file wizard or from a NewVariableDialog, depending on the configuration.
   */
  private void btnAdd_actionPerformed(ActionEvent e)
  {
    String name = "";
    
    if (getNewVariableConfiguration().getRole() == 1)
    {
      try
      {
        // Get the default name of the new parameter before showing the dialog.
        if ( variableBean.getCurrentComponent() != null )
        {
          name = DtUtils.getDefaultParameterName( variableBean.getCurrentComponent() );
        }
        else
        {
          name = DtUtils.getDefaultParameterName( variableBean.getVariableList() );
        }
      }
      catch (Exception ex)
      {
        SysLog.log(
          2, ex, ResMgr.getMessage( CLASS, 0xEFCA,
            "Unable to determine the default name of the new parameter" ) );
      }
    }
    else if (getNewVariableConfiguration().getRole() == 2)
    {
      try
      {
        // Get the default name of the new property before showing the dialog.
        if ( variableBean.getCurrentComponent() != null )
        {
          name = DtUtils.getDefaultPropertyName( variableBean.getCurrentComponent() );
        }
        else
        {
          name = DtUtils.getDefaultPropertyName( variableBean.getVariableList() );
        }
      }
      catch (Exception ex)
      {
        SysLog.log(
          2, ex, ResMgr.getMessage( CLASS, 0x7D2D,
            "Unable to determine the default name of the new property" ) );
      }
    }
    // A null default name is stored as an empty string, so the dialog never receives null.
    if (name == null)
      getNewVariableConfiguration().setName("");
    else
      getNewVariableConfiguration().setName(name);
    NewVariableDialog dlg = null;
    FileParameterWizard wizard = null;
    // The top-level window becomes the owner of the wizard or dialog; if it is neither a frame nor
    // a dialog, a null frame owner is used.
    Container con = this.getTopLevelAncestor();
    if (getNewVariableConfiguration().isFileWizardUsed())
    {
      FileParameterWizardDataModel model = new FileParameterWizardDataModel();
      // Only modes 1 and 2 are passed on; unlike the add-member path, the mode step is not skipped
      // here.
      if (getDefaultMode() == 1 ||
          getDefaultMode() == 2)
      {
        model.setDefaultMode(getDefaultMode());
      }
      if (con instanceof JFrame)
      {
        wizard = new FileParameterWizard( (JFrame)con, model);
      }
      else if (con instanceof JDialog)
      {
        wizard = new FileParameterWizard( (JDialog)con, model);
      }
      else
      {
        wizard = new FileParameterWizard( (JFrame)null, model);
      }
      wizard.setSize(500, 400);
      Utility.centerWindow(wizard);
      wizard.setComponent( variableBean.getCurrentComponent() );
      wizard.show();
      // getVariable is read as soon as show returns; a null variable or reference adds nothing,
      // and a VariableException leaves the list unchanged.
      try
      {
        DtVariable var = wizard.getVariable();
        if (var != null)
        {
          VariableReference vr = VariableReference.create( var );
          if (vr != null)
          {
            variableBean.addVariable(vr);
            variableBean.setSelectedVariable(vr);
          }
        }
      }
      catch (VariableException ex)
      {
      }
    }
    else
    {
      NewVariableConfiguration nvc = getNewVariableConfiguration();
      // Array resizing is turned off on the shared configuration and is not restored afterwards,
      // so it stays off for later uses of that configuration.
      nvc.setArrayResizeAllowed( false );
      if (con instanceof Frame)
      {
        dlg = new NewVariableDialog( (Frame)con,
                                     nvc );
      }
      else if (con instanceof Dialog)
      {
        dlg = new NewVariableDialog( (Dialog)con,
                                     nvc );
      }
      else
      {
        dlg = new NewVariableDialog( (Frame)null,
                                     nvc );
      }
      dlg.setParentComponent( variableBean.getCurrentComponent() );
      dlg.setParentVariableBean( variableBean );
      // Each variable the dialog reports is added to the list and selected; events or references
      // that are null are ignored.
      dlg.addVariableAddedListener(new VariableAddedListener()
      {
        @Override
        public void variableAdded(VariableAddedEvent evt)
        {
          if (evt != null)
          {
            VariableReference vr = evt.getVariableReference();
            if (vr != null)
            {
              variableBean.addVariable(vr);
              variableBean.setSelectedVariable(vr);
            }
          }
        }
      });
      dlg.setVisible(true);
    }
  }

  /**
   * Acts only when the selected reference holds a DtAggregateVariable. It saves the
   * configuration's mode and its mode-editable flag, forces the new member to the aggregate's mode
   * with editing locked, shows the wizard or dialog, and then restores both saved values.
   */
  private void btnAddToAggregate_actionPerformed(ActionEvent e)
  {
    String name;
    NewVariableDialog dlg = null;
    FileParameterWizard wizard = null;
    final VariableReference vr = variableBean.getSelectedVariableReference();
    if ( vr != null )
    {
      if ( vr.getVariable() instanceof DtAggregateVariable )
      {
        int oldMode = getNewVariableConfiguration().getMode();
        boolean modeEditable = getNewVariableConfiguration().isModeEditable();
        try
        {
          name = "";
          try
          {
            // If this lookup fails, the trace is printed and the member is offered the empty name.
            name = DtUtils.getDefaultParameterName
                     ((DtAggregateVariable)vr.getVariable());
          }
          catch (Exception ex)
          {
            ex.printStackTrace();
          }
          // The member takes the aggregate's mode, and setModeEditable(false) keeps the user from
          // changing it.
          getNewVariableConfiguration().setMode(vr.getVariable().getMode());
          getNewVariableConfiguration().setModeEditable(false);
          getNewVariableConfiguration().setName(name);
          Container con = this.getTopLevelAncestor();
          if (getNewVariableConfiguration().isFileWizardUsed())
          {
            FileParameterWizardDataModel model = new FileParameterWizardDataModel();
            int defaultMode = getDefaultMode(); 
            // Unlike the plain add path, the wizard also skips its mode step here, because the
            // mode was fixed above.
            if ( defaultMode == 1 ||
                 defaultMode == 2 )
            {
              model.setDefaultMode(defaultMode);
              model.setSkipMode(true);
            }
            if (con instanceof JFrame)
            {
              wizard = new FileParameterWizard( (JFrame)con, model);
            }
            else if (con instanceof JDialog)
            {
              wizard = new FileParameterWizard( (JDialog)con, model);
            }
            else
            {
              wizard = new FileParameterWizard( (JFrame)null, model);
            }
            wizard.setSize(500, 400);
            Utility.centerWindow(wizard);
            wizard.setComponent( variableBean.getCurrentComponent() );
            wizard.setParentAggregateVariable((DtAggregateVariable)vr.getVariable());
            wizard.show();
            DtVariable var = wizard.getVariable();
            if (var != null)
            {
              VariableReference vr1 = VariableReference.create( var );
              if (vr1 != null)
              {
                // The list is told about the aggregate's reference and the new DtVariable, while
                // selection moves to the member's own reference vr1.
                variableBean.variableAddedToAggregate(vr, var);
                variableBean.setSelectedVariable(vr1);
              }
            }
          }
          else
          {
            if (con instanceof Frame)
            {
              dlg = new NewVariableDialog
                        ( (Frame)con, getNewVariableConfiguration() );
            }
            else if (con instanceof Dialog)
            {
              dlg = new NewVariableDialog
                        ( (Dialog)con, getNewVariableConfiguration() );
            }
            else
            {
              dlg = new NewVariableDialog
                        ( (Frame)null, getNewVariableConfiguration() );
            }
            // The aggregate's reference is the parent, so the member the dialog reports is
            // attached to it by the listener below.
            dlg.setParentVariable( vr );
            dlg.addVariableAddedListener(new VariableAddedListener()
            {
              @Override
              public void variableAdded(VariableAddedEvent evt)
              {
                if (evt != null)
                {
                  VariableReference vr1 = evt.getVariableReference();
                  if (vr1 != null)
                  {
                    variableBean.variableAddedToAggregate
                     (vr, (DtVariable)vr1.getVariable());
                    variableBean.setSelectedVariable(vr1);
                  }
                }
              }
            });
            dlg.setVisible(true);
          }
        }
        catch (Exception ex)
        {
          // Any exception is printed and not rethrown, so the restore steps after this block still
          // run.
          ex.printStackTrace();
        }
        // Puts back the mode and mode-editable flag saved at the start, so later plain adds are
        // not locked to the aggregate's mode.
        getNewVariableConfiguration().setMode(oldMode);
        getNewVariableConfiguration().setModeEditable(modeEditable);
      }
    }
  }

  private void btnDelete_actionPerformed(ActionEvent e)
  {
    // Deletion is left to the VariableBean, which works on its own current selection.
    variableBean.deleteSelected();
  }

  /**
   * The event argument is never read; the state comes from the bean's current selection, which is
   * why setButtonsEnabled can pass null. Delete follows isSelectionDeletable, add-member follows
   * isSelectionAggregate, and each menu item copies its button.
   */
  public void valueChanged(ListSelectionEvent e)
  {
    if (buttonsEnabled)
    {
      // Determine if the delete function can be enabled.
      if (variableBean.isSelectionDeletable())
      {
        // Enable the delete function
        btnDelete.setEnabled(true);
        tblDelete.setEnabled(true);
      }
      else
      {
        // Disable the delete function
        btnDelete.setEnabled(false);
        tblDelete.setEnabled(false);
      }

      // Determine if the add to aggregate function can be enabled.
      if (variableBean.isSelectionAggregate())
      {
        // Enable the add to aggregate function
        btnAddToAggregate.setEnabled(true);
        tblAddPart.setEnabled(true);
      }
      else
      {
        // Disable the add to aggregate function
        btnAddToAggregate.setEnabled(false);
        tblAddPart.setEnabled(false);
      }
    }
  }

  /**
   *  This method is used to enable or disable the add, delete and
   *  add member buttons and their menu items.  When enabled, the delete
   *  and add member functions follow the current selection.
   *
   * @param enabled True to enable the buttons, false to disable the buttons.
   */
  public void setButtonsEnabled(boolean enabled)
  {
    buttonsEnabled = enabled;
    btnAdd.setEnabled(enabled);
    tblAdd.setEnabled(enabled);
    // Enabling recomputes the delete and add-member state from the current selection instead of
    // turning them on without checking it.
    if (enabled)
    {
      valueChanged(null);
    }
    else
    {
      btnDelete.setEnabled(false);
      tblDelete.setEnabled(false);
      btnAddToAggregate.setEnabled(false);
      tblAddPart.setEnabled(false);
    }
  }

  /**
   *  This method is used to add listeners on the variable list.
   *
   * @param vll Listener to be added.
   */
  public void addVariableListListener(VariableListListener vll)
  {
    variableBean.addVariableListListener(vll);
  }

  /**
   *  This method is used to remove listeners on the variable list.
   *
   * @param vll Listener to be removed.
   */
  public void removeVariableListListener(VariableListListener vll)
  {
    variableBean.removeVariableListListener(vll);
  }

  /**
   * Method getVariableBean.
   * @return VariableBean
   */
  public VariableBean getVariableBean()
  {
    return variableBean;
  }

  /**
   * Method addComponentToButtonPanel.
   * @param component JComponent
   */
  public void addComponentToButtonPanel(JComponent component)
  {
    // The list is created even when the argument is null; a null component is then ignored and
    // causes no rebuild.
    if (componentList == null)
    {
      componentList = new Vector<JComponent>();
    }
    if (component != null)
    {
      componentList.add(component);
      buildButtonPanel();
    }
  }

  /**
   * Method removeComponentFromButtonPanel.
   * @param component JComponent
   */
  public void removeComponentFromButtonPanel(JComponent component)
  {
    if (componentList == null)
    {
      return;
    }
    if (component != null && componentList.contains(component))
    {
      // Vector.remove removes only the first matching entry, and the strip is rebuilt only when
      // something was removed.
      componentList.remove(component);
      buildButtonPanel();
    }
  }

  /**
   * Method setButtonLocation.
   * @param position String
   */
  public void setButtonLocation(String position)
  {
    // Any value other than the four BorderLayout edge constants prints a notice and falls back to
    // EAST; the strip is rebuilt either way.
    if ( !position.equals( BorderLayout.EAST )  &&
         !position.equals( BorderLayout.WEST )  &&
         !position.equals( BorderLayout.NORTH ) &&
         !position.equals( BorderLayout.SOUTH ) )
    {
      System.out.println("The constant supplied to the " +
        "setButtonLocation method was invalid.\nThe value must " +
        "be either BorderLayout.EAST, BorderLayout.WEST, " +
        "\nBorderLayout.NORTH or BorderLayout.SOUTH. " +
        "\nThe button location is being set to BorderLayout.EAST");
      buttonPanelPosition = BorderLayout.EAST;
    }
    else
    {
      buttonPanelPosition = position;
    }
    buildButtonPanel();
  }
  
  /**
   * Method setButtonProperties.
   * @param buttonType int
   */
  public void setButtonProperties(int buttonType)
  {
    // ICONS_ONLY clears the text and keeps the icons in a toolbar, TEXT_ONLY drops the icons, and
    // every other value restores both. The rebuild that follows then creates the matching
    // container type.
    switch (buttonType)
    {
    case ICONS_ONLY:
      btnAdd.setText("");
      btnAdd.setIcon( IconMgr.getIcon(CLASS, "resources/parameterNew.gif"));
      btnDelete.setText("");
      btnDelete.setIcon( IconMgr.getIcon(CLASS, "resources/parameterDelete.gif"));
      btnAddToAggregate.setText("");
      btnAddToAggregate.setIcon(IconMgr.getIcon(CLASS, "resources/parameterAdd.gif"));
      this.toolBarMode = true;
      break;

    case TEXT_ONLY:
      btnAdd.setText(ResMgr.getMessage( CLASS, 0x5DDC, "New"));
      btnAdd.setIcon(null);
      btnDelete.setText( ResMgr.getMessage( CLASS, 0xC9E1, "Delete" ));
      btnDelete.setIcon(null);
      btnAddToAggregate.setText( ResMgr.getMessage( CLASS, 0x16243,
          "Add Member..." ));
      btnAddToAggregate.setIcon(null);
      toolBarMode = false;
      break;

    case TEXT_AND_ICONS:
    default:
      btnAdd.setText( ResMgr.getMessage( CLASS, 0x5DDC, "New"));
      btnAdd.setIcon( IconMgr.getIcon(CLASS, "resources/parameterNew.gif"));
      btnDelete.setText( ResMgr.getMessage( CLASS, 0xC9E1, "Delete" ));
      btnDelete.setIcon( IconMgr.getIcon(CLASS, "resources/parameterDelete.gif"));
      btnAddToAggregate.setText( ResMgr.getMessage( CLASS, 0x16243,
          "Add Member..." ));
      btnAddToAggregate.setIcon(IconMgr.getIcon(CLASS, "resources/parameterAdd.gif"));
      toolBarMode = false;
      break;
    }
    buildButtonPanel();
  }

  /**
   * @return the newVariableConfiguration
   */
  public NewVariableConfiguration getNewVariableConfiguration()
  {
    // Created on first request, so callers never get null, even after
    // setNewVariableConfiguration(null).
    if (newVariableConfiguration == null)
    {
      newVariableConfiguration = new NewVariableConfiguration();
    }
    return newVariableConfiguration;
  }

  /**
   * @param newVariableConfiguration the newVariableConfiguration to set
   */
  public void setNewVariableConfiguration( NewVariableConfiguration newVariableConfiguration )
  {
    this.newVariableConfiguration = newVariableConfiguration;
    // Tooltips change only when the configuration names a type. For example, a type name of
    // "Property" gives the add tooltip "Add a new property to the list". A null configuration or
    // type name leaves the earlier tooltips.
    if (newVariableConfiguration != null)
    {
      String type = newVariableConfiguration.getVariableTypeName();
      if (type != null)
      {
        btnAdd.setToolTipText(ResMgr.getMessage( CLASS, 0x13065, 
          "Add a new {0} to the list", type.toLowerCase() ));
        btnDelete.setToolTipText(ResMgr.getMessage( CLASS, 0x1093A,
          "Delete the selected {0}", type.toLowerCase() ));
        btnAddToAggregate.setToolTipText(ResMgr.getMessage( CLASS, 0x988C,
          "Add a new {0} as a member of the selected aggregate", 
          type.toLowerCase() ));
      }
    }
  }
  
  /**
   * The "Add Member..." button is normally visible. Use this method to change
   * its visibility.
   * 
   * @param b visibility state of the "Add Member..." button
   * @see #setShowDeleteBtn( boolean )
   */
  public void setShowAddMemberBtn( boolean b )
  {
    // Changes visibility only; the enabled state is still managed by valueChanged and
    // setButtonsEnabled.
    btnAddToAggregate.setVisible( b );
  }

  /**
   * The "Delete" button is normally visible. Use this method to change
   * its visibility.
   * 
   * @param b visibility state of the "Delete" button
   * @see #setShowAddMemberBtn( boolean )
   */
  public void setShowDeleteBtn( boolean b )
  {
    btnDelete.setVisible( b );
  }

  public int getDefaultMode()
  {
    return defaultMode;
  }

  public void setDefaultMode( int defaultValue )
  {
    // Read by both add actions when they build a file wizard model; only 1 and 2 have an effect
    // there.
    this.defaultMode = defaultValue;
  }

  public void setViewOptionsPreferenceKey( String preferenceKey )
  {
    // Passed straight to the wrapped list, as are the two view-option accessors below.
    variableBean.setViewOptionsPreferenceKey( preferenceKey );
  }
  
  /**
   * @return  True if the view options are enabled, false otherwise
   * @see com.elranex.desktop.sdk.gui.VariableBean#getViewOptionsEnable()
   */
  public boolean getViewOptionsEnable()
  {
    return variableBean.getViewOptionsEnable();
  }
  
  /**
   * @param  enable  True if the view options are enabled, false otherwise
   * @see com.elranex.desktop.sdk.gui.VariableBean#setViewOptionsEnable(boolean)
   */
  public void setViewOptionsEnable( boolean enable )
  {
    variableBean.setViewOptionsEnable( enable );
  }
}
