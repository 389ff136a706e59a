/*
 * Shows a model's properties in a tabbed Swing panel and writes the user's edits back to that
 * model. The tabs are General (name, file, version, icon, description), Publish Info (exposed
 * parameters, built only outside ISIGHTforAbaqus mode), Execution (run directory, sub-directories,
 * fixed seed, lookup mode, customization script), Post Execution (report and results directory),
 * and a Contents tab added when a manager is set. setModelMgr binds a DtModelManager and its
 * ModelProperties, fills every field through showModelProperties and registers for model events,
 * which modelChanged mirrors one field at a time. applyChanges writes the fields back through
 * apply and update, first asking whether component working-directory properties should be cleared
 * when the run directory changed. apply restores the saved old values if a write fails, and sets
 * ignoreEvents so its own writes are not echoed back into the fields.
 */
package com.elranex.desktop.sdk.gui;

import com.elranex.common.Disposable;
import com.elranex.common.IconUtils;
import com.elranex.common.Util;
import com.elranex.common.gui.EFrame;
import com.elranex.common.gui.ETextArea;
import com.elranex.common.gui.ETextField;
import com.elranex.common.gui.Utility;
import com.elranex.common.gui.entryfields.IntegerTextField;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelEvent;
import com.elranex.sdk.model.DtModelEventListener;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.ModelProperties;
import com.elranex.sdk.model.ModelScript;
import com.elranex.sdk.model.Script;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.DefaultVariableCollection;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.version.Version;
import com.elranex.sdk.version.VersionException;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumn;

/**
 * This is the bean that displays the properties of a model and allows them to
 * be edited.
 */
public class ModelPropertiesBean extends JPanel implements DtModelEventListener,
    ActionListener, Disposable
{
   /**
    * Key passed to every ResMgr.getMessage call here; each message is looked up by its number,
    * with the quoted English text as the fallback.
    */
   private final static transient Class CLASS = ModelPropertiesBean.class;

   /**
    * Resolved once when the class loads and then used as the title of the warning and error
    * dialogs below.
    */
   private static final String MSG_WARNING =
      ResMgr.getMessage(CLASS, 58248, "Warning");
   private static final String MSG_ERROR =
      ResMgr.getMessage(CLASS, 6029, "Error");

   // Base icon size for model icons. 
   private final static int BASE_ICON_SIZE = 32;
   
   /**
    * Constructor initializes layout.
    */
   public ModelPropertiesBean()
   {
      // jbInit must build every tab and component before setModelMgr runs, because
      // showModelProperties dereferences those fields; an exception is only printed, and the
      // constructor still returns.
      try
      {
         jbInit();
         // A null manager leaves all editors disabled, fills the seed and sub-directory boxes from
         // preferences and hides the customization panel.
         setModelMgr(null);
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }
   
   /**
    * Get the model properties associated with this bean.
    */
   public ModelProperties getModelProperties()
   {
      // Null before a manager is set, after setModelMgr(null) and after disposeNow.
      return modelProperties;
   }
   
   /**
    * Set the model properties component that will be associated with this bean.
    */
   private void setModelProperties(ModelProperties modelProperties)
   {
      // The listener is removed from the previous properties object before the swap, so that
      // object can no longer push change events into these fields.
      if (this.modelProperties != null)
         this.modelProperties.removeModelEventListener(this);

      this.modelProperties = modelProperties;
      // Fields are filled from the new object, or blanked when it is null, before the listener is
      // registered on it.
      showModelProperties();

      if (this.modelProperties != null)
         this.modelProperties.addModelEventListener(this);
   }
   
   
   /**
    * Once the user has filled the model run directory field with some value,
    * the Sub Directory Checkbox will be enabled. Otherwise Sub Directory Checkbox is disabled.
    */
   
   private class MRDEventHandler implements DocumentListener
   {
       /* (non-Javadoc)
        * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing
        * .event.DocumentEvent)
        */
       public void removeUpdate(DocumentEvent e)
       {
           // All three document callbacks share one check, which rereads the whole field rather
           // than looking at the event.
           update(e);
           
       }
       /*
        *  (non-Javadoc)
        * @see
        * javax.swing.event.DocumentListener#insertUpdate(javax.swing.event
        * .DocumentEvent)
        */
       public void insertUpdate(DocumentEvent e)
       {
           update(e);
       }
       /*
        * (non-Javadoc)
        * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing
        * .event.DocumentEvent)
        */
       public void changedUpdate(DocumentEvent e)
       {
           update(e);
           
       }
      
       /**
        * Enables the sub-directory box exactly when the run directory text is non-empty: typing
        * one character enables it and deleting the last one disables it. Its selection is kept
        * either way, and apply honours that selection only while the box is enabled.
        */
       private void update(DocumentEvent docEvent)
       {
           if (isValidNextableState())
               createSubDirsCheckBox.setEnabled(true);
           else
               createSubDirsCheckBox.setEnabled(false);
       }
      
       
   }
   
   
   /**
    * Initialize the component.
    * 
    * @throws Exception
    */
   private void jbInit() throws Exception
   {
      // Tabs are added in this order, so the Contents tab that createContentsTab appends from
      // setModelMgr always comes after Post Execution.
      createGeneralTab();
      // No publish dialog if in Isight for Abaqus mode
      if (!Util.isISIGHTforAbaqus())
          createPublishInfoTab();
      createExecutionTab();
      createPostExecutionTab();
      // The tabbed pane fills the whole bean.
      setLayout(new BorderLayout());
      add(eTabbedPane, BorderLayout.CENTER);
   }

   /**
    * Create the first tab of model properties.
    */
   private void createGeneralTab()
   {
      generalPanel.setLayout(new GridBagLayout());

      // Texts for the General tab labels and icon buttons, all looked up by message number with an
      // English fallback.
      this.eLabel1.setText(ResMgr.getMessage(CLASS, 93294, "Model Name"));
      this.lblModelOrigination.setText(ResMgr.getMessage(CLASS, 27306, "Model File"));
      this.eLabel2.setText(ResMgr.getMessage(CLASS, 14553, "Model Version"));
      this.eLabel3.setText(ResMgr.getMessage(CLASS, 26848, "Model Icon"));
      this.eLabel4.setText(ResMgr.getMessage(CLASS, 79912, "Model Description"));
      this.modelIconClearButton.setText(ResMgr.getMessage(CLASS, 27607, "Clear"));
      this.modelIconBrowseButton.setText(ResMgr.getMessage(CLASS, 27639, "Browse..."));
      this.modelIconRootButton.setText(ResMgr.getMessage(CLASS, 96643, "Use Root Component Icon"));
      
      // The description area wraps at word boundaries inside a scroll pane, so long text grows
      // downward instead of scrolling sideways.
      JScrollPane descScrollPane = new JScrollPane(modelDescriptionText);
      descScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      descScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      modelDescriptionText.setLineWrap(true);
      modelDescriptionText.setWrapStyleWord(true);
      descScrollPane.setWheelScrollingEnabled(true);
      
      generalPanel.setLayout(gridBagLayout1);
      // Rows are name 0, file 1, version 2, description label 5, description 6 and icon 7;
      // GridBagLayout collapses the empty rows 3 and 4, so the icon row appears below the
      // description.
      generalPanel.add(this.eLabel1,      new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
      generalPanel.add(this.modelNameText,     new GridBagConstraints(1, 0, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
      
      generalPanel.add(this.lblModelOrigination,      new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
      generalPanel.add(this.txtModelOrigination,     new GridBagConstraints(1, 1, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
      generalPanel.add(this.eLabel2,      new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
      generalPanel.add(this.modelVersionText,     new GridBagConstraints(1, 2, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
      
      JPanel modelIconPanel = new JPanel();
      modelIconPanel.setLayout(new GridBagLayout());
      modelIconPanel.add(this.modelIconLabel,      new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
      modelIconPanel.add(modelIconClearButton,      new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
      modelIconPanel.add(modelIconBrowseButton,      new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
      modelIconPanel.add(modelIconRootButton,      new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
      generalPanel.add(this.eLabel3,      new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
      generalPanel.add(modelIconPanel,  new GridBagConstraints(1, 7, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      
      generalPanel.add(this.eLabel4,     new GridBagConstraints(0, 5, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
      // Only the description pane has weight 1 in both directions, so it takes all extra space
      // when the dialog grows.
      generalPanel.add(descScrollPane,    new GridBagConstraints(0, 6, 3, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
      
      eTabbedPane.addTab(ResMgr.getMessage(CLASS, 10304, "General"), null, generalPanel, ResMgr.getMessage(CLASS, 2056, "General model properties"));

      // The three icon buttons share this bean's actionPerformed, which tells them apart by event
      // source.
      modelIconClearButton.addActionListener(this);
      modelIconBrowseButton.addActionListener(this);
      modelIconRootButton.addActionListener(this);
      
      // Eight columns gives the version field its preferred width.
      modelVersionText.setColumns(8);
   }

   /**
    * Create the publish properties tab, This is where you deselect extra parameters.
    */
   private void createPublishInfoTab()
   {
      // Built only when this tab is built; chkUseRoot and varChooser are created at field
      // declaration, so selectedUseRoot and update still use them when this tab is absent.
      publishInfoPanel = new JPanel();
      publishInfoPanel.setLayout(new GridBagLayout());
      this.chkUseRoot.setText(ResMgr.getMessage(CLASS, 60440, "Use all root component parameters"));
      
      this.refLabel.setText(ResMgr.getMessage(CLASS, 63989,
         "Select the parameters below to be exposed when this model is used by-reference in another model."));
      this.refLabel.setLabelMode();
      
      // A narrow preferred width lets the BOTH fill stretch the chooser across the panel, while
      // 100 pixels sets its starting height.
      this.varChooser.setPreferredSize(new Dimension(10, 100));
      TableColumn[] columns = this.varChooser.getColumns();
      String expose = ResMgr.getMessage(CLASS, 85789, "Expose");
      columns[0].setHeaderValue(expose);
      
      // Set column width to size of column header plus some padding
      JLabel label = new JLabel();
      FontMetrics fontMetrics = label.getFontMetrics(label.getFont());
      String[] headers = new String[1];
      headers[0] = expose;
      
      // The column is pinned to the header text width plus 28 pixels of padding; for a header 40
      // pixels wide, min and max both become 68.
      int width = Utility.getMaxStringWidth(headers, fontMetrics) + 28;      
      columns[0].setMaxWidth(width);
      columns[0].setMinWidth(width);
      
      publishInfoPanel.add(refLabel,        
         new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0) );
      publishInfoPanel.add(this.chkUseRoot,
              new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
      publishInfoPanel.add(this.varChooser, 
         new GridBagConstraints(0, 2, 1, 1, 1, 0.6, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
      // Toggling the box repopulates the chooser from either the root parameters or the saved
      // interface.
      chkUseRoot.addActionListener(new ActionListener()
              {
                 public void actionPerformed(ActionEvent evt)
                 {
                    selectedUseRoot();
                 }
              });
      varChooser.setAllowedVariableChoices(2);

      // lastSize is static and set by disposeNow, so a new bean takes the size of the last
      // disposed one.
      if (lastSize != null)
         setSize(lastSize);
      
      eTabbedPane.addTab(ResMgr.getMessage(CLASS, 52237, "Publish Info"), null, publishInfoPanel, ResMgr.getMessage(CLASS, 9867, "Parameters to expose when model is published"));
   }
   
   /**
    * Set the Root component value.
    */
   public void setChkUseRootValue()
   {
       // Selects the box when the manager uses the default interface and clears it otherwise;
       // nothing happens when no manager is set.
       if (modelMgr != null)
       {
           try
           {
               if (modelMgr.isDefaultModelInterface())
               {
                   chkUseRoot.setSelected(true);
               }
               else
               {
                   chkUseRoot.setSelected(false);
               }
               
           }
           catch (DtModelException e)
           {
               // Wraps the checked exception in an unchecked Error, which reaches the caller.
               throw new Error(e);
           }
           // Called by hand because JCheckBox.setSelected does not fire the ActionListener that
           // would otherwise repopulate the chooser.
           selectedUseRoot();
           
       }
   }
   
   /**
    * Create execution properties panel and add it to the tab folder.
    */
   private void createExecutionTab()
   {
      // Rows are estimated runs 0, run directory 1, fixed seed 2, lookup mode 3 and customization
      // 4.
      executionPanel.setLayout(new GridBagLayout());

      // Create the component panels and put them into the model prop panel.
      modelRunDirPanel = getModelRunDirPanel();
      fixedSeedPanel = getFixedSeedPropertyPanel();
      // Must exist before setModelMgr is called, because showModelProperties and the enable logic
      // dereference dbLookupModeBean.
      dbLookupModeBean = new ModelLookupModeBean();

      // Customized Script Panel to customize model modification
      this.enableCustomizeCheckBox.setText(ResMgr.getMessage(CLASS, 82521, "Customize model"));
      this.enableCustomizeCheckBox.setToolTipText(ResMgr.getMessage(CLASS, 34246, "Enable evaluation of the model customization script."));
      this.btnEditCustomizeScript.setText(ResMgr.getMessage(CLASS, 67372, "Edit Customization Script..."));
      this.btnEditCustomizeScript.setToolTipText(ResMgr.getMessage(CLASS, 51723, "Define a script to customize the model prior to starting a job."));
      
      customizePanel.setLayout(new GridBagLayout());
      customizePanel.add(enableCustomizeCheckBox, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
      customizePanel.add(this.btnEditCustomizeScript, new GridBagConstraints(1, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
      // Hidden until setModelMgr receives a non-null manager, since the script editor reads from
      // that manager.
      customizePanel.setVisible(false);

      executionPanel.add(this.txtEstRuns, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      executionPanel.add(modelRunDirPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      executionPanel.add(fixedSeedPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      executionPanel.add(dbLookupModeBean, new GridBagConstraints(0,3, 1,1, 1.0,1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0,0));
      executionPanel.add(customizePanel, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

      // The script button is also routed through this bean's actionPerformed.
      this.btnEditCustomizeScript.addActionListener(this);

      this.eTabbedPane.addTab(ResMgr.getMessage(CLASS, 62789, "Execution"), null, executionPanel, ResMgr.getMessage(CLASS, 31272, "Execution options"));
   }

   /**
    * Returns a JPanel with all the fields associated with set the Model Run Directory and Creating the subdirectories.
    * 
    * @return a JPanel.
    */
   protected JPanel getModelRunDirPanel()
   {
      // This local panel shadows the field; createExecutionTab assigns the returned panel to the
      // field.
      JPanel modelRunDirPanel = new JPanel(new GridBagLayout());

      // Instantiate elements.
      lblRunModelDir.setText(ResMgr.getMessage(CLASS, 17369, "Model runtime directory:"));
      this.lblLocalExec.setText(ResMgr.getMessage(CLASS, 16151, "(local execution only)"));

      // Set tool tips
      String toolTipText;
  
      // Set tooltip for labels
      toolTipText = ResMgr.getMessage(CLASS, 71399, "Model run directory (local execution only)");
      lblRunModelDir.setToolTipText(toolTipText);

      String runDirHelp = ResMgr.getMessage(CLASS, 38,
            "Specify runtime directory for the model execution. All the workItems (components) will run in this specified directory. If no directory is specified, user's local temp directory will be used as runtime directory");
      // Set tool tip for text fields 
      txtRunModelDir.setToolTipText(runDirHelp);

      String subDirsHelp = ResMgr.getMessage(CLASS, 33422,
            "If enabled, multiple sub-directories will be created under the specified model runtime directory. ");

      // documentListener is a field initializer, and field initializers run before the constructor
      // body, so it is non-null here.
      txtRunModelDir.getDocument().addDocumentListener(documentListener);

      // Top part of panel will explain what this panel is
      lblModelDirCaption.setText(runDirHelp);
      lblModelDirCaption.setLabelMode();

      lblCreateSubDirsCaption.setText(subDirsHelp);
      lblCreateSubDirsCaption.setLabelMode(); 

      browseRunModelDirLoc.setText(ResMgr.getMessage(CLASS, 27639, "Browse..."));
      // One shared listener serves this button and the results-directory browse button, choosing
      // the target field by event source.
      browseRunModelDirLoc.addActionListener(listener);

      createSubDirsCheckBox.setText(ResMgr.getMessage(CLASS, 61867, "Create sub-directories"));
      
      // Disable this until modelRunDir is filled in
      createSubDirsCheckBox.setEnabled(false);
      
      // Selected by default
      createSubDirsCheckBox.setSelected(true);
      // The sub-directory box starts disabled but selected, so the first run directory typed
      // enables it already checked.
      createSubDirsCheckBox.setToolTipText(subDirsHelp);
      
      // Now add all the elements to the panel.
      
      modelRunDirPanel.add(lblModelDirCaption, new GridBagConstraints(0, 0, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 10, 5), 0, 0));
      // gridy values 0, 2, 3, 5 and 6 leave gaps that GridBagLayout collapses.
      modelRunDirPanel.add(lblRunModelDir, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5,
            0, 5), 0, 0));
      modelRunDirPanel.add(txtRunModelDir, new GridBagConstraints(1, 2, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 0, 5), 0, 0));
      modelRunDirPanel.add(browseRunModelDirLoc, new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
            5, 0, 5), 0, 0));
      modelRunDirPanel.add(lblLocalExec, new GridBagConstraints(0, 3, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0,
            5), 0, 0));
      // A left inset of 25 indents the box and its caption under the run directory row.
      modelRunDirPanel.add(createSubDirsCheckBox, new GridBagConstraints(0, 5, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
            5, 25, 0, 5), 0, 0));
      modelRunDirPanel.add(lblCreateSubDirsCaption, new GridBagConstraints(0, 6, 3, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 25, 0, 5), 0, 0));

      return modelRunDirPanel;
   }

   /**
    * Returns a JPanel with all the fields associated with the Fixed Seed Properties of a Model.
    * 
    * @return JPanel.
    */
   protected JPanel getFixedSeedPropertyPanel()
   {
      // The local panel shadows the field; the caller stores the result.
      JPanel fixedSeedPanel = new JPanel(new GridBagLayout());

      // Instantiate elements.
      useFixedSeedCheckBox.setText(ResMgr.getMessage(CLASS, 88837, "Use a fixed seed:"));
      useFixedSeedCheckBox.setSelected(false);
      String seedToolTip = ResMgr.getMessage(CLASS, 87043, "If selected, the random number generator will use\nthe specified seed, otherwise it will use the clock time");
      useFixedSeedCheckBox.setToolTipText(seedToolTip);
      // The item listener makes the seed text field follow the box's selection.
      useFixedSeedCheckBox.addItemListener(fixedSeedListener);

      // Replaces the IntegerTextField made at field declaration; the listener, apply and
      // showModelProperties all use this instance.
      useFixedSeedTextField = new IntegerTextField(0);
      useFixedSeedTextField.setColumns(10);
      useFixedSeedTextField.setToolTipText(seedToolTip);
      // Disable since check box unselected.
      useFixedSeedTextField.setEnabled(false);
      // setSelected(false) on a box that is already unselected fires no item event, so the
      // matching disabled state of the seed field is set by hand here.
      useFixedSeedTextField.setEditable(false);
      useFixedSeedTextField.setHorizontalAlignment(SwingConstants.LEFT);

      // Now add all the elements to the panel.
      fixedSeedPanel.add(useFixedSeedCheckBox, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 0, 5), 0, 0));
      fixedSeedPanel.add(useFixedSeedTextField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 0, 5), 0, 0));
      
      return fixedSeedPanel;
   }

   /**
    * Create Post Execution Tab
    */
   private void createPostExecutionTab()
   {
      postExecutionPanel.setLayout(new GridBagLayout());
      
      // The report box is only a stored flag; apply writes its selection as it stands.
      generateReportCheckBox.setText(ResMgr.getMessage(CLASS, 14770, "Generate report after execution from Gateway (see Gateway Preferences)"));
      
      lblSaveResultsToDiskCaption.setText(ResMgr.getMessage(CLASS, 59173, "Specify directory under which results are to be written after model execution.  The directory may include substitutions such as '{modeldir}'.  If a directory is specified, results will be written in a unique directory created beneath it."));
      
      lblSaveResultsToDiskCaption.setLabelMode();

      saveResultsToDiskCheckBox.setText(ResMgr.getMessage(CLASS, 77636, "Results directory:"));
      // Unchecked at first; saveResultsToDiskListener keeps the directory field and browse button
      // in step with this box.
      saveResultsToDiskCheckBox.setSelected(false);
      
      browseSaveResultsToDiskDirLoc.setText(ResMgr.getMessage(CLASS, 27639, "Browse..."));
      
      JPanel saveResultsPanel = new JPanel(new GridBagLayout());
      // The caption spans two columns above the checkbox, directory field and browse button row.
      saveResultsPanel.add(lblSaveResultsToDiskCaption, new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,20,5,0), 0, 0));
      saveResultsPanel.add(saveResultsToDiskCheckBox, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));
      saveResultsPanel.add(txtSaveResultsToDiskDir, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0));
      saveResultsPanel.add(browseSaveResultsToDiskDirLoc, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));

      postExecutionPanel.add(generateReportCheckBox,  new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0));      
      postExecutionPanel.add(saveResultsPanel,  new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0));  
      postExecutionPanel.add(new JLabel(), new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0,0,0,0), 0,0));
      
      // Selecting the box pre-fills the directory field and deselecting it blanks the field,
      // through this listener.
      saveResultsToDiskCheckBox.addItemListener(saveResultsToDiskListener);
      browseSaveResultsToDiskDirLoc.addActionListener(listener);

      eTabbedPane.addTab(ResMgr.getMessage(CLASS, 51773, "Post Execution"), null, postExecutionPanel, ResMgr.getMessage(CLASS, 94707, "Actions to take after execution"));      
   }
   
   /**
    * Create the contents tab.
    */
   private void createContentsTab()
   {
      // Adds nothing without a manager; each successful call appends one tab at the end of the tab
      // pane.
      if (modelMgr != null)
      {
         try
         {
            this.eTabbedPane.addTab(ContentsSummaryPanel.TITLE, null,
                  ContentsSummaryPanel.newModelInstance(modelMgr.getModelContentsSummary()), 
                  ContentsSummaryPanel.MODEL_DESCRIPTION);
         }
         catch (IException ex)
         {
            // A failed summary is reported to the user and no tab is added.
            ExceptionHandler.showSystemError(this, ex,
                  new IString(CLASS, 29517, "Error retrieving contents summary for contents tab"));
         }

      }
   }
   
   /**
    * Handle a model change event.
    * 
    * @param event containing the type of event.
    */
   public void modelChanged(DtModelEvent event)
         throws DtModelException
   {
      // Set by apply while it writes properties, so the change events caused by its own writes do
      // not overwrite fields the user has not yet applied.
      if (ignoreEvents)
         return;
      
      // Only model properties change events are handled here
      int eventType = event.getEventType();
      // Only event type 12 is handled; every other type returns at once.
      if (eventType != 12)
         return;
      
      // Values are read from the event's manager, not from this.modelProperties.
      DtModelManager mgr = event.getModelMgr();
      ModelProperties prop = mgr.getModelProperties();
      
      int changeType = event.getChangeType();
      // Each change type refreshes one field, and unknown types fall through and change nothing;
      // type 29, for example, rewrites only the seed text from getModelSeedValue.
      switch (changeType)
      {
         case 17:
            this.modelNameText.setText(prop.getModelName());
            break;
            
         case 29:
            long seedValue = prop.getModelSeedValue();
            String txt = Long.toString(seedValue);
            this.useFixedSeedTextField.setText(txt);
            break;
            
         case 30:
            boolean useIt = prop.isUseFixedSeedEnabled();
            useFixedSeedCheckBox.setSelected(useIt);
            break;
            
         case 31:
            int lookupMode = prop.getModelDBLookupMode();
            dbLookupModeBean.setLookupMode(lookupMode);
            break;
            
         case 45:
            int ignoreFiles = prop.getModelDBLookupIgnoreFiles();
            dbLookupModeBean.setLookupIgnoreFiles(ignoreFiles);
            break;
            
         case 18:
            this.modelVersionText.setText(prop.getModelVersion().toString());
            break;
            
         case 19:
            // getModelIcon can throw DtModelException, which leaves this method, since it declares
            // the exception.
            this.modelIconLabel.setIcon(prop.getModelIcon());
            break;
            
         case 20:
            this.modelDescriptionText.setText(prop.getModelDescription());
            break;

         case 27:
            this.txtRunModelDir.setText(prop.getModelRunDir());
            break;

         case 28:
            this.createSubDirsCheckBox.setSelected(prop.isSubDirsEnabled());
            break;
            
         case 41:
            this.generateReportCheckBox.setSelected(prop.isGenerateReportEnabled());
            break;
            
         case 42:
            // An empty results directory means the feature is off: "" clears the box and disables
            // the field and browse button, while any non-empty text turns them on. setSelected can
            // fire saveResultsToDiskListener, which rewrites the field from the stored value.
            String resultsDir = prop.getSaveResultsToDisk();
            this.txtSaveResultsToDiskDir.setText(resultsDir);
            boolean resultsEnabled = (resultsDir.length() > 0);
            this.saveResultsToDiskCheckBox.setSelected(resultsEnabled);
            this.txtSaveResultsToDiskDir.setEnabled(resultsEnabled);
            this.txtSaveResultsToDiskDir.setEditable(resultsEnabled);
            this.browseSaveResultsToDiskDirLoc.setEnabled(resultsEnabled);
            break;

      }
   }

   /**
    * Action Listener to accept the clear, browse and use root button click.
    */
   public void actionPerformed(ActionEvent evt)
   {
      // Buttons are identified by object identity with the event source.
      if (evt.getSource() == modelIconClearButton)
      {
         // The label's icon is what apply encodes, so clearing it here takes effect on the next
         // apply.
         modelIconLabel.setIcon(null);
      }
      else if (evt.getSource() == modelIconBrowseButton)
      {
         ImageIcon icon = null;

         // browseDir is stored before the result is checked, so even a cancelled dialog remembers
         // the directory for the next browse.
         JFileChooser chooser = new JFileChooser();
         if (browseDir != null)
            chooser.setCurrentDirectory(browseDir);
         chooser.setFileFilter(new IconFilter(ResMgr.getMessage(CLASS, 90370, "JPG & GIF Images")));
         // The first child component, the tabbed pane, is the parent of the dialog.
         int returnVal = chooser.showOpenDialog(getComponent(0));
         browseDir = chooser.getCurrentDirectory();
         if(returnVal == JFileChooser.APPROVE_OPTION) 
         {
            File f1 = chooser.getSelectedFile();
            // Size limits are checked in bytes: over 100000 is rejected, 20001 to 100000 asks
            // first, and 20000 or less is accepted. A 50000-byte file shows the warning, and
            // choosing Cancel leaves icon null, so the error dialog below appears as well.
            if (!f1.isFile()){
               JOptionPane.showMessageDialog(this, ResMgr.getMessage(CLASS, 42934,
                     "Not a proper file!! please Reselect"), MSG_ERROR, JOptionPane.ERROR_MESSAGE);
            }else if (f1.length() > 100000){ 
               JOptionPane.showMessageDialog(this, ResMgr.getMessage(CLASS, 52180,
                     "Icon File must be less than 100Kb in size"), MSG_ERROR, JOptionPane.ERROR_MESSAGE);
            }else if (f1.length() > 20000){ 
               String title = MSG_WARNING;
               int ret = JOptionPane.showConfirmDialog(this, ResMgr.getMessage(CLASS, 62987,
                     "Size of the icon is more than the recommended size of 20K"), title, JOptionPane.OK_CANCEL_OPTION);
               if (ret == JOptionPane.OK_OPTION)
                     icon = createCustomIcon(f1);
            }else{ 
               icon = createCustomIcon(f1);
            }

            // A null icon from any of the branches above, including a rejected file, ends in the
            // "can not be created" message.
            if (icon != null)
            {
               this.modelIconLabel.setIcon(icon);
            }
            else
               JOptionPane.showMessageDialog(this, ResMgr.getMessage(CLASS, 61173,
                  "Icon can not be created."), MSG_ERROR, JOptionPane.ERROR_MESSAGE);
         }//if
      }
      // Show customization dialog
      else if (evt.getSource() == this.btnEditCustomizeScript)
      {
         // Without a manager there is no script to read, so the button does nothing.
         if (modelMgr != null)
         {
            String scriptText = "";
            Script.Language scriptLanguage;

            // Pull up customized customization script
            if (customizationScriptEdited)
            {
               // After an edit in this bean, the locally held script wins over the manager's; a
               // null result from the editor falls back to empty Jython text.
               if (customizationScript != null)
               {
                  scriptText = customizationScript.getText();
                  scriptLanguage = customizationScript.getLanguage();
               }
               else
               {
                  scriptLanguage = Script.Language.JYTHON;
               }
            }
            else
            {
               // Before any local edit, the manager's stored script is the starting text; when it
               // has none, an empty Jython script is used.
               ModelScript ms = modelMgr.getCustomizationScript();
               if (ms != null)
               {
                  scriptText = ms.getText();
                  scriptLanguage = ms.getLanguage();
               }
               else
               {
                  scriptLanguage = Script.Language.JYTHON;
               }
            }

            // Show the dialog
            CustomizationScriptEditor dlg = new CustomizationScriptEditor((Dialog)getTopLevelAncestor(),
                                                                          scriptLanguage,
                                                                          scriptText,
                                                                          null);
            // The cast above requires this bean to sit inside a Dialog; any other top-level
            // ancestor throws ClassCastException.
            dlg.setVisible(true);

            // Save changed script
            customizationScript = dlg.getCustomizationScript();
            customizationScriptEdited = true;
            dlg.dispose();
         }
         
      }
      else if(evt.getSource() == modelIconRootButton)
      {
         // use the root component icon
         try {
             // Any exception, including one from a missing manager or root, is reported in a
             // dialog instead of propagating.
             DtComponent root = modelMgr.getRootComponent();
             // The root component's icon is requested at the same 32-pixel size used for custom
             // icons.
             ImageIcon icon = root.getMetaModel().getIcon(BASE_ICON_SIZE);
             modelIconLabel.setIcon(icon);
         } catch (Exception e) {
           ExceptionHandler.showError(this, e,
                  new IString(CLASS, 87541, "Failed to get the icon from the root component."), null);
         }
      }
   }

   /**
    * Apply changes to the model properties.
    */
   private boolean apply()
   {
      // True only when every write below succeeds; canClose separately records whether the dialog
      // may close.
      boolean returnOk = false;
      
      // Save old values in case we need to reset.
      String oldModelName = modelProperties.getModelName();
      // These old values are what resetModelPropertyValues writes back if a later write fails.
      Version oldModelVer = modelProperties.getModelVersion();
      String oldIcon = modelProperties.getModelIconString();
      String oldModelDesc = modelProperties.getModelDescription();
      String oldRunDir = modelProperties.getModelRunDir();
      boolean oldCreateSubDirs = modelProperties.isSubDirsEnabled();
      boolean oldUseFixedSeed = modelProperties.isUseFixedSeedEnabled();
      boolean oldGenerateReport = modelProperties.isGenerateReportEnabled();
      String oldSaveResultsToDisk = modelProperties.getSaveResultsToDisk();
      long oldModelSeed = modelProperties.getModelSeedValue();
      int  oldDBLookupMode = modelProperties.getModelDBLookupMode();
      int  oldDBLookupIgnoreFiles= modelProperties.getModelDBLookupIgnoreFiles();
      IString errStr;
      
      // Suppresses modelChanged while this method writes, until it is cleared after both catch
      // blocks.
      ignoreEvents = true;
      try
      {   
         // canClose is reset on every apply. A blank model name clears it and is not written, but
         // the remaining properties are still written, so applyChanges returns false while the
         // model has already changed.
         canClose = true;
        
        //Check whether the main Model Name is left blank...1st tab hence GENERAL
        if( modelNameText.getText().equals("") )
        {
            String str = ResMgr.getMessage(CLASS, 91512, 
                    "Model Name can not be empty.  Please enter a valid model name.");
            JOptionPane.showMessageDialog(this, str, MSG_ERROR, JOptionPane.ERROR_MESSAGE);
            canClose = false;
        }
        else
        {
            modelProperties.setModelName(modelNameText.getText());
        }
         // A malformed version string is turned into a DtModelException, so it takes the same
         // restore path as a failed setter.
         try
         {
            Version ver = Version.create(modelVersionText.getText());
            modelProperties.setModelVersion(ver);
         }
         catch (VersionException e)
         {
            errStr = new IString(CLASS, 55187, "The string {0} is not a legal Version expression.",
                  modelVersionText.getText());
            throw new DtModelException(errStr);
         }
         
         // The icon shown is stored; a null icon, left by the Clear button, is passed to the
         // encoder as it is.
         String iconString = IconUtils.encodeIconAsString((ImageIcon) modelIconLabel.getIcon());
         // The encoded string is what the model stores, and modelChanged and showModelProperties
         // read it back through getModelIcon.
         modelProperties.setModelIconString(iconString);

         modelProperties.setModelDescription(modelDescriptionText.getText());
         modelProperties.setModelRunDir(txtRunModelDir.getText());
         
         // Only create subdirs if create subdirs is selected AND it is enabled
         if (createSubDirsCheckBox.isSelected() && createSubDirsCheckBox.isEnabled())
         {
        	 // A selected but disabled box, which means an empty run directory, is stored as
        	 // false.
        	 modelProperties.enableSubDirs(true);
         }
         else
         {
        	 modelProperties.enableSubDirs(false);
         }
         

         // Handle case where String seedString is null, though this condition should not occur.
         String seedString = useFixedSeedTextField.getText();
         // The clock value is used only when getText returns null; an empty or non-numeric text
         // such as "abc" makes Long.parseLong throw NumberFormatException, which is handled below.
         long seedValue = System.currentTimeMillis();
         if (seedString != null)
            seedValue = Long.parseLong(seedString);
         
         // The seed is written even when the fixed seed is off, so the stored value survives
         // toggling the box.
         modelProperties.setModelSeedValue(seedValue);

         boolean useFixedSeed = useFixedSeedCheckBox.isSelected();
         modelProperties.setUseFixedSeed(useFixedSeed);
         
         modelProperties.setModelDBLookupMode(dbLookupModeBean.getLookupMode());
         modelProperties.setModelDBLookupIgnoreFiles(dbLookupModeBean.getLookupIgnoreFiles());

         modelProperties.setGenerateReport(generateReportCheckBox.isSelected());
         // An unchecked box stores "", which showModelProperties and modelChanged read back as
         // disabled.
         if (saveResultsToDiskCheckBox.isSelected())
            modelProperties.setSaveResultsToDisk(txtSaveResultsToDiskDir.getText());
         else
           modelProperties.setSaveResultsToDisk("");
         
         // Customization script
         if (modelMgr != null)
         {
            // A new ModelScript is built so it carries the current enable box. With no local edit,
            // the manager's language and text are kept and only the flag changes; with no script
            // at all, null is set.
            ModelScript ms = null;
            if (customizationScriptEdited)
            {
               if (customizationScript != null)
                  ms = new ModelScript(customizationScript.getLanguage(), customizationScript.getText(), enableCustomizeCheckBox.isSelected());
            }
            else
            {
               ModelScript modelScript = modelMgr.getCustomizationScript();
               if (modelScript != null)
                  ms = new ModelScript(modelScript.getLanguage(), modelScript.getText(), enableCustomizeCheckBox.isSelected());
            }
            modelMgr.setCustomizationScript(ms);
            // Reset so that the next edit starts again from the manager's stored script.
            customizationScriptEdited = false;
         }
         
         returnOk = true;
      }
      catch (DtModelException ex)
      {
         // Values written before the failure are rolled back, and the user must correct the input
         // before closing.
         canClose = false;
         JOptionPane.showMessageDialog(this,
            ResMgr.getMessage(CLASS, 25387, "Unable to set new properties:\n\n{0}", ex.getLocalizedMessage()), MSG_ERROR, JOptionPane.ERROR_MESSAGE);
         resetModelPropertyValues(oldModelName, oldModelVer, oldIcon, oldModelDesc,
               oldRunDir, oldCreateSubDirs, oldUseFixedSeed, oldModelSeed,
               oldDBLookupMode, oldDBLookupIgnoreFiles, oldGenerateReport,
               oldSaveResultsToDisk);
      }
      catch (NumberFormatException nfe)
      {
         // A bad seed goes through the same rollback as a failed model write.
         canClose = false;
         JOptionPane.showMessageDialog(this,
            ResMgr.getMessage(CLASS, 79720, "Invalid seed value \n\n Seed value needs to be a valid long value \n Seed value cannot be null"), MSG_ERROR, JOptionPane.ERROR_MESSAGE);
         resetModelPropertyValues(oldModelName, oldModelVer, oldIcon, oldModelDesc,
               oldRunDir, oldCreateSubDirs, oldUseFixedSeed, oldModelSeed,
               oldDBLookupMode, oldDBLookupIgnoreFiles, oldGenerateReport,
               oldSaveResultsToDisk);
      }

      // Cleared after both catch blocks, so events from other sources reach modelChanged again.
      ignoreEvents = false;
      
      return returnOk;
   }

   /**
    * Writes back in the same order that apply writes. All setters share one try, so the first one
    * that throws skips the rest.
    */
   private void resetModelPropertyValues(String oldModelName, Version oldModelVer, String oldIcon, String oldModelDesc, String oldRunDir, boolean oldCreateSubDirs, boolean oldUseFixedSeed, long oldSeedValue, int oldDBLookupMode, int oldDBLookupIgnoreFiles, boolean oldGenerateReport, String oldSaveResultsToDisk)
   {
      try
      {
         modelProperties.setModelName(oldModelName);
         modelProperties.setModelVersion(oldModelVer);
         modelProperties.setModelIconString(oldIcon);
         modelProperties.setModelDescription(oldModelDesc);
         modelProperties.setModelRunDir(oldRunDir);
         modelProperties.enableSubDirs(oldCreateSubDirs);
         modelProperties.setModelSeedValue(oldSeedValue);
         modelProperties.setUseFixedSeed(oldUseFixedSeed);
         modelProperties.setModelDBLookupMode(oldDBLookupMode);
         modelProperties.setModelDBLookupIgnoreFiles(oldDBLookupIgnoreFiles);
         modelProperties.setGenerateReport(oldGenerateReport);
         modelProperties.setSaveResultsToDisk(oldSaveResultsToDisk);
      }
      catch (DtModelException ex2)
      {
         // Ignore exceptions here -- at least we tried our best to reset values.
      }
   }

   /**
    * Cancel changes to the model properties.
    */
   public void cancel()
   {
      // Nothing to do.
   }

   /**
    * Disposes resources held by this bean.
    */
   public void disposeNow()
   {
      // showModelProperties must run here, before the component fields below are nulled, because
      // it dereferences them.
      if (modelProperties != null)
      {
         modelProperties.removeModelEventListener(this);
         modelProperties = null;
         showModelProperties();
      }
      eLabel1 = null;
      modelNameText = null;
      eLabel2 = null;
      modelVersionText = null;
      eLabel3 = null;
      this.modelIconLabel = null;
      // The null checks let disposeNow run a second time without dereferencing buttons it has
      // already dropped.
      if (modelIconBrowseButton != null)
      {
         modelIconBrowseButton.removeActionListener(this);
         modelIconBrowseButton = null;
      }
      
      if(modelIconRootButton != null) 
      {
        modelIconRootButton.removeActionListener(this);
        modelIconRootButton = null;
      }
      
      eLabel4 = null;
      modelDescriptionText = null;
      lblModelOrigination = null;
      txtModelOrigination = null;
      modelIconClearButton = null;
      lblRunModelDir = null;
      txtRunModelDir = null;
      if (browseRunModelDirLoc != null)
      {
         browseRunModelDirLoc.removeActionListener(listener);
         browseRunModelDirLoc = null;
      }
      createSubDirsCheckBox = null;
      browseDir = null;
      useFixedSeedTextField = null;
      if (useFixedSeedCheckBox != null)
      {
         useFixedSeedCheckBox.removeItemListener(fixedSeedListener);
         useFixedSeedCheckBox = null;
      }
      generateReportCheckBox = null;
      if (saveResultsToDiskCheckBox != null)
      {
         saveResultsToDiskCheckBox.removeItemListener(saveResultsToDiskListener);
         this.saveResultsToDiskCheckBox = null;
      }
      this.enableCustomizeCheckBox = null;
      if (this.btnEditCustomizeScript != null)
      {
         this.btnEditCustomizeScript.removeActionListener(this);
         this.btnEditCustomizeScript = null;
      }
      this.customizePanel = null;
      this.customizationScript = null;
      this.txtSaveResultsToDiskDir = null;
      if (this.browseSaveResultsToDiskDirLoc != null)
      {
         this.browseSaveResultsToDiskDirLoc.removeActionListener(listener);
         this.browseSaveResultsToDiskDirLoc = null;
      }
      // The child bean is disposed before its reference is dropped.
      if (dbLookupModeBean != null)
      {
         dbLookupModeBean.disposeNow();
      }
      eTabbedPane = null;
      generalPanel = null;
      executionPanel = null;
      lblLocalExec = null;
      modelRunDirPanel = null;
      fixedSeedPanel = null;
      dbLookupModeBean = null;
      publishInfoPanel = null;
      varChooser = null;
      chkUseRoot = null;
      refLabel = null;
      lblCreateSubDirsCaption = null;
      lblModelDirCaption = null;
      
      // Stored in the static lastSize so the next bean's createPublishInfoTab can reuse the size.
      lastSize = this.getSize();
   }

   /**
    * Display the model properties and enable components appropriately.
    */
   private void showModelProperties()
   {
      // These defaults apply when no properties are bound: every editor is disabled and the
      // results controls are off.
      boolean enabled = false;
      int defaultLookupMode = 1;
      int defaultIgnoreFiles = 0;
      boolean defaultGenerateReport = false;
      boolean isSaveResultsToDiskEnabled = false;

      if (modelProperties != null)
      {
         // A read-only model is still shown, but all editing controls are disabled by the block at
         // the end.
         enabled = !modelProperties.isReadOnly();
         
         modelNameText.setText(modelProperties.getModelName());
         modelVersionText.setText(modelProperties.getModelVersion().toString());
         // An icon that cannot be decoded shows as no icon rather than stopping the refresh.
         try
         {
            modelIconLabel.setIcon(modelProperties.getModelIcon());
         }
         catch (DtModelException e)
         {
            modelIconLabel.setIcon(null);
         }
         modelDescriptionText.setText(modelProperties.getModelDescription());
         txtRunModelDir.setText(modelProperties.getModelRunDir());
         
         createSubDirsCheckBox.setSelected(modelProperties.isSubDirsEnabled());
         useFixedSeedCheckBox.setSelected(modelProperties.isUseFixedSeedEnabled());
         useFixedSeedTextField.setText(Long.toString(modelProperties.getModelSeedValue()));
         dbLookupModeBean.setLookupMode(modelProperties.getModelDBLookupMode());
         dbLookupModeBean.setLookupIgnoreFiles(modelProperties.getModelDBLookupIgnoreFiles());
         this.generateReportCheckBox.setSelected(modelProperties.isGenerateReportEnabled());
         String resultsDir = modelProperties.getSaveResultsToDisk();
         // A non-empty directory selects the box, and that can fire saveResultsToDiskListener
         // before the next line sets the text again.
         isSaveResultsToDiskEnabled = (resultsDir.length() > 0);
         this.saveResultsToDiskCheckBox.setSelected(isSaveResultsToDiskEnabled);
         this.txtSaveResultsToDiskDir.setText(resultsDir);
         
         try
         {
            // modelMgr must be non-null here; setModelMgr and applyChanges(mgr) both set it before
            // properties are bound.
            txtEstRuns.setText(ResMgr.getMessage(CLASS, 85077, "Total estimated runs for this model: {0,number}", 
                  new Integer (DtUtils.getEstimatedTotalRuns(modelMgr.getRootComponent(), null))));
         }
         catch (DtModelException ex)
         {
            txtEstRuns.setText(ResMgr.getMessage(CLASS, 5055, "Unable to estimate total runs for this model.  See log file for details."));
            // The failure is only logged, and the label tells the user to check the log.
            SysLog.log(3, ex);
         }

      }
      else
      {
         // File is closed.
         modelNameText.setText("");
         modelVersionText.setText("");
         modelIconLabel.setIcon(null);
         modelDescriptionText.setText("");

         txtRunModelDir.setText("");
         // Allowed to allow setter since this is before a model opens. 
         boolean defaultValue = true;
         // With no model open, the sub-directory and fixed-seed boxes take their starting state
         // from the Model_Properties preferences.
         defaultValue = PreferencesMgr.getBoolean("Model_Properties", "modelCreateSubDirs", defaultValue);
         createSubDirsCheckBox.setSelected(defaultValue);

         // Allowed to allow setter since this is before a model opens. 
         defaultValue = false;
         defaultValue = PreferencesMgr.getBoolean("Model_Properties", "modelUseFixedSeed", defaultValue);
         useFixedSeedCheckBox.setSelected(defaultValue);
         // The seed field shows the current clock value in milliseconds until a model supplies
         // one.
         useFixedSeedTextField.setText(""+System.currentTimeMillis());
         
         dbLookupModeBean.setLookupMode(0);
         generateReportCheckBox.setSelected(defaultGenerateReport);
         saveResultsToDiskCheckBox.setSelected(isSaveResultsToDiskEnabled);
         txtSaveResultsToDiskDir.setText("");
         
         txtEstRuns.setText("");
      }

      // Enable/disable components based on if model is read-only or not.
      modelNameText.setEnabled(enabled);
      // Every editor follows the read-only flag, so they are all disabled when no properties are
      // bound.
      modelVersionText.setEnabled(enabled);
      modelIconBrowseButton.setEnabled(enabled);
      modelIconRootButton.setEnabled(enabled);
      modelDescriptionText.setEnabled(enabled);

      txtRunModelDir.setEnabled(enabled);
      useFixedSeedCheckBox.setEnabled(enabled);
      dbLookupModeBean.setEnabled(enabled);
      generateReportCheckBox.setEnabled(enabled);
      saveResultsToDiskCheckBox.setEnabled(enabled);
      // The results-directory field and browse button need both an editable model and a non-empty
      // stored directory.
      txtSaveResultsToDiskDir.setEnabled( (enabled && isSaveResultsToDiskEnabled) );
      txtSaveResultsToDiskDir.setEditable( (enabled && isSaveResultsToDiskEnabled) );
      browseSaveResultsToDiskDirLoc.setEnabled( (enabled && isSaveResultsToDiskEnabled) );
   }

   /*
    * Small helper method to take a File instance of an Image File and resize
    * it into an image that will used as the model icon
    * 
    * @param imageFile the Image File
    * 
    * @return the model Icon as an ImageIcon
    */
   private ImageIcon createCustomIcon(File imageFile)
   {
      // The ImageIcon constructor waits for the file to load, so the width and height below are
      // final values; a 64x48 image fails the check and is scaled to 32x32.
      ImageIcon customIcon =
         new ImageIcon(imageFile.getAbsolutePath());

       /* check to make sure the icon is the expected size */
       if ((customIcon.getIconWidth() != BASE_ICON_SIZE) ||
           (customIcon.getIconHeight()!= BASE_ICON_SIZE))
       {
            /* If these are not equal then we will scale down by default
             * to be consistent with the size of icons here.
             */
            Image scaledIcon = customIcon.getImage().getScaledInstance(
               BASE_ICON_SIZE, BASE_ICON_SIZE, Image.SCALE_SMOOTH);

            // getScaledInstance produces its pixels lazily, so a MediaTracker, which needs some
            // component and gets a throwaway Label here, waits for the scaled image under the ID
            // 1000.
            MediaTracker tracker =
                new MediaTracker (new Label());
            tracker.addImage(scaledIcon, 1000);
            try {
              tracker.waitForID(1000);
            } catch (InterruptedException ie) {
              // After an interrupt the icon is still built from whatever the scaled image holds,
              // and the interrupt is logged.
              SysLog.log(1, ie, new IString(CLASS, 56295,
                                "MediaTracker thread interrupted while "+
                                "scaling custom icon"));
            }
            customIcon = new ImageIcon(scaledIcon);
       }
      return customIcon;
   }

   /**
    * Return the model origination file path.
    * 
    * @return path to the origination file.
    */
   public String getModelOrigination()
   {
      // Holds only what setModelOrigination stored; this class never reads the file at that path.
      return modelOrigination;
   }
   
   /**
    * Set the model origination file path.
    * @param value path to the model origination file.
    */
   public void setModelOrigination(String value)
   {
      // The path also becomes the tooltip, so a long path cut off in the label can still be read
      // in full.
      modelOrigination = value;
      txtModelOrigination.setText(value);
      txtModelOrigination.setToolTipText(value);
   }

   /**
    * @brief Handler when root parameter nodes is selected.
    */
   private void selectedUseRoot()
   {
      // A selected box marks every root parameter as chosen and locks chooser column 1; an
      // unselected box marks the saved interface variables and unlocks it. Any Throwable,
      // including one caused by a null manager, is shown in a dialog.
      try
      {
         if (chkUseRoot.isSelected())
         {
            DtComponent root = modelMgr.getRootComponent();
            populateInterfaceList(root.getParameterList());
            varChooser.setColumnEditable(varChooser.getTableColumn(1), false);
         }
         else
         {
            populateInterfaceList(modelMgr.getModelInterface().getVariableCollection().getList());
            varChooser.setColumnEditable(varChooser.getTableColumn(1), true);
         }
      }
      catch (Throwable ex)
      {
        ExceptionHandler.showError(this, ex,
           new IString(CLASS, 69638, "Failed to get model interface."), null);
      }
   }
   
   /**
    * @brief Populate list variables, i.e. the real work in this class!
    * @param varColl the collection of chosen variables.
    */
   private void populateInterfaceList(Collection<? extends Variable> varColl)
   throws DtModelException, VariableException
   {
      // Candidates are the root component's parameters whose mode is neither 4 nor 0 and whose
      // role is 1; varColl only decides which of them start out chosen.
      ArrayList workList = new ArrayList();

      Iterator iter = modelMgr.getRootComponent().getParameterIterator();
      while (iter.hasNext())
      {
         DtVariable var = (DtVariable)iter.next();
         int mode = var.getMode();
         if (mode != 4 && mode != 0 && var.getRole() == 1)
         {
            workList.add(var);
         }
      }
      
      varChooser.setVariableList(workList);
      
      ArrayList workChosen = new ArrayList();  
      
      iter = varColl.iterator();
      while (iter.hasNext())
      {
         Variable var = (Variable)iter.next();
         String name = var.getName();
         workChosen.add(name);
      }
   
      // Chosen variables are matched to candidates by name alone.
      varChooser.setChosenVariablesByName(workChosen);
      
   }
   
   /**
    * Small helper method to determine if WorkingDir Property is set in this
    * node
    * @param comp - component to look for WorkingDir Property
    * @param list - Component list to add this componant to if WorkingDir Prpty
    *             exists
    */
   private void checkWorkingDirProperty(DtComponent comp, List<DtComponent> list)
   {
      // Walks the component tree depth first, adding each component whose workingdir property has
      // a non-empty value, parents before children. Reference components are followed into their
      // reference root, and any DtModelException skips that branch.
      if (comp != null)
      {
         try {
            // check to see if we have working dir propety set or not
            Object obj = null;
            DtScalarVariable var = (DtScalarVariable)comp.getPropertyByTag("workingdir");
            try
            {
              // A missing property or one with an empty value is not added.
              if (var != null && !var.getValueObj().getAsString().equals("")){
                list.add(comp);
              }
            } 
            catch (VariableException ve)
            {
              // domain definition not present so skip over
            }
            
            // Only non-reference components are descended into through their child list.
            if (!comp.isReference()){
               List childList = comp.getComponentList();
               for (int i=0; i < childList.size(); i++){
                  DtComponent childComp = (DtComponent)childList.get(i);
                  checkWorkingDirProperty(childComp, list);
               }
            } else 
            { 
               try {
                  // A reference whose root cannot be resolved throws here; the catch skips that
                  // branch and the walk goes on.
                  checkWorkingDirProperty(comp.getReferenceRoot(), list);
               } 
               catch (DtModelException mre) 
               {
                  // reference node does not point to root so skip over
               }
            }        
         }catch (DtModelException mre) 
         {
            // if property not there just skip over
         }
      }
   }

   /**
    * Small helper method to show the Message Dialog Box 
    * 
    */
   private void showMessageDialog()
   {
      // Yes clears the collected properties and then applies; No applies and stops the question
      // for this bean's lifetime; closing the dialog applies nothing, and applyChanges returns the
      // canClose left by the last apply.
      String msg = ResMgr.getMessage(CLASS, 64712, 
         "Component(s) in the workflow might have the runtime folder property defined, \n"+
         "which allows the component to run (execute) in that specific directory.\n"+
         "Do you want to clear out this component property and use the execution directory \n"+
         "specified in the model run directory for the entire model?");
      String title = "";
      int ret = JOptionPane.showConfirmDialog(this, msg, 
                title, JOptionPane.YES_NO_OPTION);
      if (ret == JOptionPane.YES_OPTION){
         // Component properties are emptied before update writes the model properties and
         // interface.
         clearComponentRuntimeDir(componentList);
         // hide this dialog and proceed with the save
         this.update();
         componentList = null;
      } 
      if (ret == JOptionPane.NO_OPTION){
         // hide this dialog and proceed with the message saving
         this.update();
         // The collected list is dropped after each answer; applyChanges builds a new one on its
         // next call.
         componentList = null;
         /*
          * set componentRuntimeDirs clear boolean to false, so if the user goes back
          * to the model tab the message dialog will not be shown.
          */
         componentRuntimeDirsClear = false;
      } 
   }
   
   /**
    * Clears out the component runtime dir properties
    * @param list - Component list to loop throught and clear WorkingDir Property
    */
   private void clearComponentRuntimeDir(List<DtComponent> list)
   {
      // Only editable components are cleared, by writing "" into their workingdir value; the
      // others keep theirs.
      if (list != null){
         for (int i=0; i < list.size(); i++){
            DtComponent comp = list.get(i);
            try
            {
               if (comp.isEditable()){
                  DtScalarVariable var = (DtScalarVariable)comp.getPropertyByTag("workingdir");
                  try
                  {
                     if (var != null){
                        var.getValueObj().setValue("");
                     }
                  } catch (VariableException ve)
                  {
                     
                  }
               }
            } catch (DtModelException mre) 
            {
               // if property not there just skip over
            }
         }
      }
   }

   /**
    * Checks whether the model runtime directory is set.
    * @return true if the model runtime directory is set, false otherwise.
    */
   public boolean isValidNextableState(){
      
      // True exactly when the run directory field is non-empty; errBuf only records that a check
      // failed.
      boolean isValid = true;
      StringBuffer errBuf = new StringBuffer();;
      // the model run folder is the only needed option
      // to make this state valid.
      if (txtRunModelDir.getText() == null || txtRunModelDir.getText().length() == 0){
         errBuf.append(ResMgr.getMessage(CLASS, 17301, "Error \n"));
      }
      
      // see if errBuf has anything
      if (errBuf.length() != 0){
         isValid = false;
      }
      
      return isValid;
   }
   
   /**
    * Request the bean to apply whatever configuration changes that it
    * supports given the new DtModelManagerObject that it is to be
    * associated with.
    */
   public boolean applyChanges(DtModelManager mgr)
   {
      // Rebinds the manager and listener without refreshing the fields, so the text the user has
      // entered is what gets written to mgr; mgr must be non-null because it is dereferenced at
      // once.
      modelMgr = mgr;
      
      if (modelProperties != null)
         modelProperties.removeModelEventListener(this);
      this.modelProperties = modelMgr.getModelProperties();
      if (modelProperties != null)
         modelProperties.addModelEventListener(this);
      
      // Delegates so that both entry points use the same run-directory check and apply path.
      return applyChanges();
   }

   /**
    * Request the bean to apply whatever configuration changes that it
    * supports given the DtModelManager object that it is associated with.
    */
   public boolean applyChanges()
   {
     // This deals with the case where the user changes the Model Run Dir, but 
     // has already set Execution Directories on component(s).  We want to warn
     // that those run dirs will be clobbered.
     try
     {
       // Rebuilt on every call. It is filled only when the run directory text differs from the
       // stored one, so if the stored value is "" and the field holds "work", the tree is scanned.
       componentList = new ArrayList<DtComponent>();
       DtComponent root = modelMgr.getRootComponent();
       
       String origProp = modelProperties.getModelRunDir();
       
       if(!origProp.equals(txtRunModelDir.getText())){
         checkWorkingDirProperty(root, componentList);
       }
         
     } catch (DtModelException mre) {
        
     }
     // The question is asked only when some component has its own working directory and the user
     // has not answered No before.
     if (componentList.size() > 0 && componentRuntimeDirsClear)
     {
        showMessageDialog();
     }
     else
     {
        this.update();
     }
     
     // canClose is whatever the last apply left; it starts out true.
     return canClose;
   }
   
   /**
    * Helper method invoked by applyChanges(), does do the work of updating
    * the model properties and variable chooser interface list.
    */
   private void update()
   {
      // apply reports its own errors and returns normally, so the interface below is written
      // whatever apply's result.
      try
      {
         this.apply();
         if (chkUseRoot.isSelected())
         {
            // A null interface means the root component's own parameters serve as the model
            // interface.
            modelMgr.setModelInterface(null);
         }
         else
         {
            // Each chosen reference is resolved to its root variable, and the set is saved as an
            // interface with an empty name.
            DefaultVariableCollection newColl = new DefaultVariableCollection();
            Iterator iter = varChooser.getChosenVariables().iterator();
            while (iter.hasNext())
            {
               VariableReference ref = (VariableReference)iter.next();
               Variable var = ref.getRootVariable();
               newColl.add(var);
            }
            modelMgr.setModelInterface(DtModelManager.createModelInterface("", newColl));
         }         
      }
      catch (Throwable ex)
      {
         ExceptionHandler.showError(this, ex,
            new IString(CLASS, 49708, "Failed to update model interface."), null);
      }
   }
   
   /**
    * @brief Get the model manager property
    * @return DtModelManager the model manager
    */
   public DtModelManager getModelMgr()
   {
      return modelMgr;
   }
   
   /**
    * @brief Set the model manager property
    * @param theModelMgr the model manager
    */
   public void setModelMgr(DtModelManager theModelMgr)
   {
      // Switches the whole bean to a new manager: rebinds its properties and refreshes every
      // field, shows the customization panel, and appends a Contents tab.
      modelMgr = theModelMgr;
      if (modelMgr != null)
      {
         setModelProperties(modelMgr.getModelProperties());
         this.customizePanel.setVisible(true);
         ModelScript ms = modelMgr.getCustomizationScript();
         // The enable box mirrors the stored script's flag and defaults to checked when the model
         // has no script.
         if (ms != null)
            enableCustomizeCheckBox.setSelected(ms.isEnabled());
         else
            enableCustomizeCheckBox.setSelected(true);
         this.createContentsTab();
      }
      else
      {
         setModelProperties(null);
         customizePanel.setVisible(false);
      }
         
      // Clears any script edited for a previous manager, together with its edited flag.
      customizationScript = null;
      customizationScriptEdited = false;
   }
    
   /**
    * @brief Disable the use-root checkbox if no model is loaded.
    */
   public void enableButtons()
   {
      // Only disables; when a manager is present the box keeps whatever state it already has.
      if (modelMgr == null)
      {
         chkUseRoot.setEnabled(false);
      }
   }

   /**
    * Directory chooser shared by both browse buttons; a null approve text leaves the chooser's
    * default button label, and the chosen path goes to the field that matches the event source.
    */
   private ActionListener listener =
         new ActionListener()
         {
            public void actionPerformed(ActionEvent evt)
            {
               JFileChooser chooser = new JFileChooser();

               // Show only directories in Swing Folder Chooser
               chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

               // The parameter is the parent frame
               int returnVal = chooser.showDialog(new EFrame(), null);
               if (returnVal == JFileChooser.APPROVE_OPTION)
               {

                  File selectedFile = chooser.getSelectedFile();
                  if (selectedFile != null)
                  {
                     // Only a chosen directory is copied into a field; anything else is ignored.
                     if (selectedFile.isDirectory())
                     {
                        String selectedDir =
                              chooser.getSelectedFile().getAbsolutePath();
                        if (evt.getSource() == browseRunModelDirLoc)
                        {
                           txtRunModelDir.setText(selectedDir);                           
                        }
                        else if (evt.getSource() == browseSaveResultsToDiskDirLoc)
                        {
                           txtSaveResultsToDiskDir.setText(selectedDir);
                        }
                     }
                  }
               }
            }
         };

    /**
     * Accepts directories and names ending in .jpg or .gif in any case, so "LOGO.GIF" is listed
     * while .jpeg and .png files are hidden.
     */
    class IconFilter extends FileFilter {
      public static final String EXT_JPG = ".jpg";
      public static final String EXT_GIF = ".gif";

      private String m_description = null;

      public IconFilter(String description)
      {
         m_description = description;
      }

      public String getDescription()
      {
         return m_description;
      }

      //Accept all directories and all gif, jpg.
      public boolean accept(File f)
      {
         // A null file is rejected before any method is called on it.
         if(f == null)
            return false;

         if(f.isDirectory())
            return true;

         String name = f.getName().toLowerCase();
         if(name.endsWith(EXT_JPG))
            return true;

         if(name.endsWith(EXT_GIF))
            return true;

        return false;
      }
   }
   
   /**
    * Labels of the General tab; createGeneralTab sets their texts.
    */
   private JLabel lblModelOrigination = new JLabel();
   private JLabel eLabel2 = new JLabel();
   private JLabel eLabel3 = new JLabel();
   private JLabel eLabel4 = new JLabel();
   private JLabel eLabel1 = new JLabel();
   
   private JButton modelIconClearButton = new JButton();
   private JButton modelIconBrowseButton = new JButton();
   private JButton modelIconRootButton = new JButton();

   private JLabel lblLocalExec = new JLabel();

   private JLabel lblRunModelDir = new JLabel();

   private ETextField txtRunModelDir = new ETextField();
   private ETextArea modelDescriptionText = new ETextArea(6, 30);
   private ETextField modelNameText = new ETextField();
   private JLabel txtModelOrigination = new JLabel();
   private ETextField modelVersionText = new ETextField();
   private JLabel modelIconLabel = new JLabel();

   private JCheckBox createSubDirsCheckBox = new JCheckBox();
   private JButton browseRunModelDirLoc = new JButton();
   /**
    * Null whenever no model is bound; every method that writes properties assumes it is set.
    */
   protected ModelProperties modelProperties;
   /**
    * Last directory of the icon chooser, reused by the next icon browse.
    */
   private File browseDir;

   /**
    * True only while apply writes properties; modelChanged returns at once while it is set.
    */
   private boolean ignoreEvents = false;

   private String modelOrigination = null;

   private JTabbedPane eTabbedPane = new JTabbedPane();

   private JPanel generalPanel = new JPanel();
   private JPanel executionPanel = new JPanel();
   private JPanel modelRunDirPanel;
   private JPanel fixedSeedPanel;
   private ModelLookupModeBean dbLookupModeBean;
   private JPanel publishInfoPanel;
   private GridBagLayout gridBagLayout1 = new GridBagLayout();
   /**
    * Lists the candidate root parameters; the chosen ones become the model interface in update
    * unless chkUseRoot is selected.
    */
   private VariableChooserListBean varChooser = new VariableChooserListBean();
   private JCheckBox chkUseRoot = new JCheckBox();
   private ETextArea refLabel = new ETextArea();
   /**
    * Carries the components found by applyChanges to showMessageDialog and
    * clearComponentRuntimeDir.
    */
   private List<DtComponent> componentList = null;
  
   private DtModelManager modelMgr;
   
   /**
    * Static, so one saved size is shared by every instance of this bean.
    */
   static private Dimension lastSize = null;
   
   /**
    * Cleared when the user answers No, after which applyChanges applies without asking again.
    */
   private boolean componentRuntimeDirsClear = true;
   
   /**
    * Events from any source other than the seed box leave the seed field disabled, since enabled
    * starts false.
    */
   private ItemListener fixedSeedListener = new ItemListener()
   { 
      public void itemStateChanged(ItemEvent e) 
      {
         Object source = e.getItemSelectable();
         boolean enabled = false;

         if (source == useFixedSeedCheckBox) 
         {
            if (useFixedSeedCheckBox.isSelected()) 
            {
               enabled = true;
            }
            else 
            {
               enabled = false;
            } 
         }
   
         useFixedSeedTextField.setEnabled(enabled);
         useFixedSeedTextField.setEditable(enabled);
      }
   };
   
   /**
    * Keeps the sub-directory box's enabled state tied to whether the run directory field has text.
    */
   private MRDEventHandler documentListener = new MRDEventHandler();
   
   private ETextArea lblCreateSubDirsCaption = new ETextArea();
   private ETextArea lblModelDirCaption = new ETextArea();

   // customize model dialog
   private JPanel customizePanel = new JPanel();
   private JCheckBox enableCustomizeCheckBox = new JCheckBox();
   private JButton btnEditCustomizeScript = new JButton();
   /**
    * While customizationScriptEdited is true, customizationScript, even when null, replaces the
    * manager's script in actionPerformed and apply.
    */
   private Script customizationScript = null;
   private boolean customizationScriptEdited = false;

   // fixed seed
   private JCheckBox useFixedSeedCheckBox = new JCheckBox();
   /**
    * Replaced in getFixedSeedPropertyPanel, so this initial instance is never placed on the panel.
    */
   private IntegerTextField useFixedSeedTextField = new IntegerTextField();

   // post execution tab
   private JPanel postExecutionPanel = new JPanel();

   // generate report checkbox
   private JCheckBox generateReportCheckBox = new JCheckBox();

   // save results to disk
   private ETextArea lblSaveResultsToDiskCaption = new ETextArea();
   private JCheckBox saveResultsToDiskCheckBox = new JCheckBox();
   private ETextField txtSaveResultsToDiskDir = new ETextField();
   private JButton browseSaveResultsToDiskDirLoc = new JButton();
   
   /**
    * Shows the estimated run count for the bound model, or empty text when none is bound.
    */
   private JLabel txtEstRuns = new JLabel();
   
   /**
    * Returned by applyChanges; apply clears it on a blank name or a failed write so the dialog
    * stays open.
    */
   private boolean canClose = true;

   /**
    * Selecting the box pre-fills the directory from the stored value, or from the run directory
    * text when nothing is stored; if the stored value is "" and the run directory is "work", the
    * field shows "work". Deselecting blanks the field.
    */
   private ItemListener saveResultsToDiskListener = new ItemListener()
   { 
      public void itemStateChanged(ItemEvent e) 
      {
         Object source = e.getItemSelectable();
         boolean enabled = false;

         if (source == saveResultsToDiskCheckBox) 
         {
            if (saveResultsToDiskCheckBox.isSelected()) 
            {
               enabled = true;
            }
            else 
            {
               enabled = false;
            } 
         }
   
         txtSaveResultsToDiskDir.setEnabled(enabled);
         txtSaveResultsToDiskDir.setEditable(enabled);
         browseSaveResultsToDiskDirLoc.setEnabled(enabled);
         
         if (enabled && (modelProperties != null))
         {
            String dir = modelProperties.getSaveResultsToDisk();
            
            // default to execution directory, if no directory is specified
            if (dir.length() < 1)
            {
               // The run directory text is read from the field, so an unapplied edit there is used
               // too.
               dir = txtRunModelDir.getText();
            }
            txtSaveResultsToDiskDir.setText(dir);
         }
         else
         {
            // A blank field matches what apply stores while the box is unchecked.
            txtSaveResultsToDiskDir.setText("");
         }
      }
   };
}
