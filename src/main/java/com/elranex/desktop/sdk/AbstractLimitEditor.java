package com.elranex.desktop.sdk;

import com.elranex.common.gui.ETextArea;
import com.elranex.common.gui.Utility;
import com.elranex.common.gui.entryfields.StringTextField;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.gui.MetaModelChooserCombo;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class provides an abstract implementation for the LimitEditor interface.
 * It will create a default editor for a limit as a TextField with a DotDot
 * button that will spawn a detailed editor if necessary in a pop-up dialog.
 */
public class AbstractLimitEditor
   implements LimitEditor {

   // Internationalization
   private final static transient Class CLASS =
      com.elranex.desktop.sdk.AbstractLimitEditor.class;

   /**
    * The dialog used to edit limits
    */
   private JDialog editDialog = null;

   /**
    * The panel in which to show the detailed editor
    */
   private JPanel editPanel;

   /**
    * The combo to choose a limit type
    */
   private MetaModelChooserCombo chooserCombo;

   /**
    * A simple field to edit some types
    */
   JTextField editField;

   /**
    * Keeps track of whether meta models have been loaded yet
    */
   private static boolean loadedMMs = false;

   /**
    * The text field used as the UI for the limit editor
    */
   protected StringTextField textField = new StringTextField() {
         // A failure while opening the dialog is only printed to the console. It never reaches the
         // text field or its caller.
         protected void showDialog() {
            try {
               showLimitsDialog();
            }
            catch (Exception e) {
               e.printStackTrace();
            }
         }
      };

   /**
    * Holds all the registered key listeners
    */
   protected Vector keyListenerList = null;

   /**
    * Set if this editor is being used in read-only mode
    */
   protected boolean viewOnly = false;

   /**
    * Holds the limit to be modified by the editor
    */
   protected Limit limitObject;

   /**
    * Holds the limit object currently being worked on within the limit dialog
    */
   protected Limit editingLimit;

   /**
    * Maintains a map of all of the limits being edited in the editor dialog.
    * Since each limit category has its own MetaModel, this enables the
    * dialog to maintain the value entered in each limit type separately as
    * the user toggles back and forth between limit types.
    */
   private HashMap editedLimits = new HashMap();

   /**
    * Holds a variable reference corresponding to the variable (or part of a
    * variable) the limit is being edited for
    */
   protected VariableReference editingVariable;

   /**
    * Holds the limit the detailed editor's text field writes into
    */
   private Limit detailedLimit;

   /**
    * Holds the detailed editor currently shown in the limit dialog
    */
   private AbstractLimitEditor detailedEditor = null;

   /**
    * Constructor
    */
   public AbstractLimitEditor() {

      // The button stays visible so the detailed dialog can be reached even when the field is not
      // focused.
      textField.setButtonVisibleAlways(true);

      // The following call is a workaround for the fact that the MetaModelManager
      // does not guarantee that MetaModels are loaded for simple MetaModels.  This call will cause
      // the MetaModelManager to lookup the Range and Discrete MetaModels so users can create them.
      if (!loadedMMs) {
         // Lookup failures are swallowed, and the flag is set anyway. The preload is therefore
         // attempted once per JVM, shared by all instances through the static flag.
         try {
            MetaModelManager.instance().lookupMetaModel("com.elranex.limit.Range");
            MetaModelManager.instance().lookupMetaModel("com.elranex.limit.Discrete");
         }
         catch (Exception e) {
         }
         loadedMMs = true;
      }
   }

   /**
    * Gets the UI for the limit editor
    *
    * @param l The Limit being edited
    * @param varRef The variable reference the limit is edited for
    *
    * @return The JComponent that has the UI for the Limit editor
    */
   public JComponent getEditorUI(Limit l,
      VariableReference varRef) {

      // A null limit shows as an empty field. If getAsString fails, the empty text is shown as
      // well, after the error dialog.
      String s = "";
      editingVariable = varRef;
      if (l != null) {
         try {
            s = l.getAsString();
         }
         catch (VariableException e) {
            ExceptionHandler.showSystemError(textField, e,
               new IString(CLASS, 15219, "Error getting editor for limit"));
         }
      }

      // The limit is stored even when reading its text failed, so later apply calls still compare
      // against it.
      limitObject = l;
      textField.setText(s);
      textField.setViewOnly(viewOnly);

      // Selecting all text lets the first keystroke replace the current value.
      if (!viewOnly) {
         textField.selectAll();
      }

      return textField;
   }

   /**
    * Returns the limit object that this editor is editing
    *
    * @return The limit that is edited
    */
   public Limit getLimit() {
      return limitObject;
   }

   /**
    * Adds a key listener to the editor UI in order to listen to key events
    *
    * @param l The key listener
    */
   public void addKeyListener(KeyListener l) {
      if (keyListenerList == null) {
         keyListenerList = new Vector();
      }

      // Adding the same listener twice is ignored, so each listener gets an event only once.
      if (!keyListenerList.contains(l)) {
         keyListenerList.add(l);
      }

   }

   /**
    * Removes a key listener from the editor UI
    *
    * @param l The key listener to remove
    */
   public void removeKeyListener(KeyListener l) {
      if (keyListenerList != null) {
         keyListenerList.remove(l);
      }

   }

   /**
    * Fire a key pressed event for those interested
    *
    * @param e The KeyEvent triggering this event
    */
   protected void fireKeyPressedEvent(KeyEvent e) {
      if (keyListenerList != null) {
         for (int i = 0; i < keyListenerList.size(); i++) {
            ((KeyListener) keyListenerList.elementAt(i)).keyPressed(e);
         }
      }

   }

   /**
    * Fire a key typed event for those interested
    *
    * @param e The KeyEvent triggering this event
    */
   protected void fireKeyTypedEvent(KeyEvent e) {
      if (keyListenerList != null) {
         for (int i = 0; i < keyListenerList.size(); i++) {
            ((KeyListener) keyListenerList.elementAt(i)).keyTyped(e);
         }
      }

   }

   /**
    * Fire a key released event for those interested
    *
    * @param e The KeyEvent triggering this event
    */
   protected void fireKeyReleasedEvent(KeyEvent e) {
      if (keyListenerList != null) {
         for (int i = 0; i < keyListenerList.size(); i++) {
            ((KeyListener) keyListenerList.elementAt(i)).keyReleased(e);
         }
      }

   }

   /**
    * Handles any cleanup for the editor component
    */
   public void dispose() {
      textField.dispose();
      if (keyListenerList != null) {
         keyListenerList.clear();
      }
   }

   /**
    * Applies any changes made in the editor UI to the editing object
    */
   public void apply() {
      setValue(textField.getText());
   }

   /**
    * Attempts to set a new value into the edit object and, if the resulting
    * limit differs from the one already configured, into the variable being edited.
    *
    * @param value The value to set into the edit object
    */
   private void setValue(String value) {
      try {
         // If the value hasn't changed, return
         if ((limitObject != null) && (value.equals(limitObject.getAsString()))) {
            return;
         }

         // Set the new value; this may replace the limit with one of another
         // type (e.g. a Range limit) if the value requires it
         limitObject = setLimitValue(limitObject, value);

         // If the editing variable is a slice, we can't apply the change
         // because the meta model will not allow setting a limit whose
         // complex variable number is different from the complex variable
         // number of the actual underlying variable.  Correcting that
         // situation would cause a mess of the limits for arrays because
         // applying the limit to a slice would actually apply to the entire
         // array
         if (editingVariable.isSlice()) {
            // A slice never receives a limit. Its text is cleared, and the computed limitObject is
            // kept only in this editor.
            textField.setText("");
            return;
         }

         // Get the variable of the Variable Reference which we are editing to
         // see if we can set the limit
         ScalarVariable varToEdit = (ScalarVariable) editingVariable.getElementVariable();
         // The identity check below relies on setLimitValue returning the same object when it only
         // mutated it. A replaced limit, such as a new Range, is a different object and gets
         // written to the variable.
         Limit originalLimit = varToEdit.getLimit();

         // Same limit object means the limit didn't actually change and we
         // don't need to update it anywhere
         if (originalLimit != limitObject) {
            // A Limitless limit indicates that the variable did not have a limit, so set
            // in the proper value type on this limit before attempting to set it
            if (originalLimit == VariableUtil.LIMITLESS) {
               // The value type is copied from the variable so the new limit matches it when it is
               // first set.
               limitObject.setValueType(varToEdit.getType());
            }

            // Attempt to set the new limit
            setLimitForVariable(limitObject);
         }

         // If the new limit is not defined, set null here to remove it
         if (!limitObject.isDefined()) {
            // An undefined limit is removed from the variable by setting null. This runs even when
            // the limit object was unchanged.
            setLimitForVariable(null);
         }
      }
      catch (Exception e) {
         // Any failure is only logged at level 4. The variable keeps its previous limit, while
         // limitObject may already hold the new one.
         SysLog.log(4, e, new IString(CLASS, 4172, "Editor failed to update on focus loss."));
      }

   }

   /**
    * Attempts to set the passed limit into the variable being edited.  If the
    * value is not valid, it will result in an exception, which will leave the
    * limit unchanged in the variable.
    *
    * @param newLimit The limit to set into the variable
    *
    * @throws DtModelException Thrown by the design tree model on error
    */
   private void setLimitForVariable(Limit newLimit)
      throws DtModelException, VariableException {

      // Null indexes mean a whole variable. Non-null indexes address an array element, or a slice,
      // which is rejected below.
      int indexes[] = editingVariable.getIndexes();

      // Get the variable we're editing
      //
      DtVariable editVar = (DtVariable) editingVariable.getVariable(); // can only edit DtVariable limits

      // Set the limit!
      // if indexes is null then we can treat editingVariable as a regular variable
      if (indexes == null) {
         // The variable decides whether the limit is valid. A thrown exception leaves its existing
         // limit in place.
         editVar.setLimit(newLimit);
      }
      else {
         if (editingVariable.isSlice()) {
            // if editingVariable is a Slice then we should not allow for a limit to be set.
            textField.setText("");
            return;
         }
         else {
            // Since the 'editingVariable' row indexes point to an array element, just cast the 'editVar'
            // variable to an Array type before setting the array limit.
            ((DtArrayVariable) editVar).setLimit(indexes, newLimit);
         }
      }
   }

   /**
    * Sets a new value into the passed limit object.  The valid value types depend on the
    * category of the limit passed into this method.
    *
    * @param limitObject The limit into which to set the new value
    * @param newValue  The value to set into the limit
    *
    * @return The Limit that was actually configured.  This may not be the same as
    *         the limit passed in, since a full replacement of the limit may be
    *         necessary in some cases.
    */
   private Limit setLimitValue(Limit limitObject,
      String newValue)
      throws Exception {

      try {

         // NOTES:  Here we do a check to see if the limit value has changed so we don't
         // have to call setValue on the limit (which could be expensive)

         // If the value hasn't changed, return
         if ((this.limitObject != null) && (newValue.equals(this.limitObject.getAsString()))) {
            return limitObject;
         }

         // See if a value range is indicated by the new value, if so, and the current
         // limit is not itself a RangeLimit, create one here and set it
         boolean setNewLimit = false;
         // Category 2 is skipped so a limit already of that category keeps its own parsing.
         // Otherwise any <, >, ≤ or ≥ in the text first tries a new Range limit, and a rejected
         // range is silently ignored.
         if ((limitObject.getCategory() != 2) && ((newValue.indexOf("<") >= 0) ||
            (newValue.indexOf(">") >= 0) || (newValue.indexOf("\u2264") >= 0) || (newValue.indexOf("\u2265")
            >= 0))) {
            try {
               Limit rangeLimit = DtModelManager.createLimit("com.elranex.limit.Range");
               rangeLimit.setValue(newValue);
               limitObject = rangeLimit;
               setNewLimit = true;
            }
            catch (Exception e) {
            }
         }

         // If a value range wasn't entered, set the value directly into the limit
         // configured above
         if (!setNewLimit) {
            // A VariableException here triggers the fallback over the other limit types below.
            limitObject.setValue(newValue);
         }

         return limitObject;
      }
      catch (VariableException e) {

         // Get the name of the MetaModel of the limit to set
         String currentMMName = limitObject.getMetaModel().getName();

         // Create a new limit of each type and try to set the new value into it
         List mmList = MetaModelManager.instance().getLimitList();
         // getLimitList is assumed to return a mutable list, because addAll changes it. Subtype
         // metamodels are appended after the limit types, so those are tried later.
         mmList.addAll(MetaModelManager.instance().browseBySubtype("limit"));   // Could be a SimpleValue

         // The first type that accepts the value wins, so list order decides which category is
         // chosen when several accept it.
         for (Iterator it = mmList.iterator(); it.hasNext();) {
            MetaModel mm = (MetaModel) it.next();
            String mmName = mm.getName();

            // Don't try to create and set the same type of limit for which we just got an error
            if (mmName.equals(currentMMName)) {
               continue;
            }

            // Create a limit of this category and set the value approriately
            try {
               Limit newLimit = DtModelManager.createLimit(mmName);
               // The new limit takes the failing limit's value type, so the value is parsed as the
               // same data type.
               newLimit.setValueType(limitObject.getValueType());
               newLimit.setValue(newValue);

               // If we got here, the value was accepted and is entirely appropriate for a
               // limit of this type.  Set this limit as the new configured limit and exit
               // out here
               limitObject = newLimit;
               return limitObject;
            }
            catch (Exception ex) {
               // Do nothing on the exception here; a limit of this type does not
               // accept the value, so try the next one
            }
         }

         // If we got to this place, the value isn't valid for any limit category.
         // Leave the original limit as is
         return limitObject;
      }
   }

   /**
    * Shows the dialog that prompts for a new limit and configures the editor
    * appropriately with the correct limit type and a MetaModel-generated
    * property editor for the limit.
    */
   private void showLimitsDialog() {

      // The dialog is rebuilt on every open. Resetting it to null makes the creation branch below
      // always run, and stale edits from an earlier open are cleared.
      editDialog = null;
      editedLimits.clear();

      // Create a dialog
      //
      if (editDialog == null) {

         try {

            ETextArea instructText = new ETextArea();
            instructText.setLabelMode();
            instructText.setText(ResMgr.getMessage(CLASS, 11738,
                  "Define the values that this parameter is allowed to have when the model executes"));

            JLabel typeLabel = new JLabel(ResMgr.getMessage(CLASS, 39063, "Type:"));

            chooserCombo = new MetaModelChooserCombo();
            chooserCombo.setType("Variable Limit");
            chooserCombo.addItemListener(new ItemListener() {
                  public void itemStateChanged(ItemEvent e) {
                     try {
                        MetaModel mm = chooserCombo.getSelectedMetaModel();
                        // Selecting the same category again does nothing. This also keeps the
                        // selection made during setup from rebuilding the editor.
                        if (!editingLimit.getMetaModel().equals(mm)) {

                           // If this new meta model has been created previously, show the
                           // value that had been entered as it was previously.  Otherwise,
                           // create a new limit of that category and show it blank
                           if (editedLimits.containsKey(mm)) {
                              editingLimit = (Limit) editedLimits.get(mm);
                           }
                           else {
                              Limit newLimit = DtModelManager.createLimit(mm.getName());
                              newLimit.setValueType(editingLimit.getValueType());
                              editingLimit = newLimit;
                              editedLimits.put(mm, newLimit);
                           }
                           showDetailedEditor();
                        }
                     }
                     catch (Exception err) {
                        ExceptionHandler.showSystemError(textField, err,
                           new IString(CLASS, 11194, "Error changing limit type"));
                     }
                  }
               });

            JPanel flushLeftPanel = new JPanel(new GridBagLayout());
            flushLeftPanel.add(typeLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
               GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            flushLeftPanel.add(chooserCombo, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
               GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

            JPanel buttonsPanel = new JPanel(new GridBagLayout());

            JButton okButton = new JButton(ResMgr.getMessage(CLASS, 71835, "OK"));
            JButton cancelButton = new JButton(ResMgr.getMessage(CLASS, 99385, "Cancel"));

            okButton.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent e) {

                     try {

                        // A subclass can veto the OK action, and the dialog then stays open with
                        // nothing written.
                        if (!detailedEditor.applyDetailedEditor()) {
                           return;
                        }

                        // An undefined limit removes the variable's limit and empties the field. A
                        // defined one is written, and its text is shown.
                        if (editingLimit.isDefined()) {
                           setLimitForVariable(editingLimit);
                           textField.setText(editingLimit.getAsString());
                        }
                        else {
                           setLimitForVariable(null);
                           textField.setText("");
                        }
                     }
                     catch (Exception x) {
                        ExceptionHandler.showSystemError(textField, x,
                           new IString(CLASS, 34321, "Error applying changes"));
                        // On error the dialog stays open so the user can correct the value.
                        return;
                     }

                     editDialog.hide();
                  }
               });

            cancelButton.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                     editDialog.hide();
                  }
               });

            // Use the same button width
            Utility.sizeButtons(new JButton[] {okButton, cancelButton});

            buttonsPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
               GridBagConstraints.NONE, new Insets(0, 10, 10, 10), 0, 0));
            buttonsPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
               GridBagConstraints.NONE, new Insets(0, 10, 10, 10), 0, 0));

            JPanel childPanel = new JPanel(new GridBagLayout());
            editPanel = new JPanel(new GridBagLayout());
            childPanel.add(instructText, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTH,
               GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
            childPanel.add(flushLeftPanel, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.NORTH,
               GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
            childPanel.add(editPanel, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.NORTH,
               GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));
            childPanel.add(buttonsPanel, new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.SOUTH,
               GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));

            // The dialog is parented to the field's window. If the field has no Frame or Dialog
            // ancestor, editDialog stays null, and the calls below fail into the error handler.
            Container topLevel = textField.getTopLevelAncestor();
            if (topLevel instanceof Frame) {
               editDialog = new JDialog((Frame) topLevel);
            }
            else if (topLevel instanceof Dialog) {
               editDialog = new JDialog((Dialog) topLevel);
            }

            editDialog.setTitle(ResMgr.getMessage(CLASS, 12437, "Define Allowed Values"));
            editDialog.getContentPane().add(childPanel);
            editDialog.setSize(400, 280);
            // Because the dialog is modal, show blocks until OK or Cancel hides it.
            editDialog.setModal(true);

         }
         catch (Exception x) {
            ExceptionHandler.showSystemError(textField, x,
               new IString(CLASS, 15219, "Error getting editor for limit"));
         }
      }

      try {

         // Create a clone of the limit to edit to ensure that any changes made
         // are not done on the edited limit itself
         editingLimit = limitObject.clone();

         // Set the value entered in the text field into the new limit
         editingLimit = setLimitValue(editingLimit, textField.getText());

         // Set the meta model into the combo in order to show the detailed editor
         chooserCombo.setSelectedMetaModel(editingLimit.getMetaModel());

         // Store the newly created limit in the edit map, just in
         // case the meta model of the edit limit displayed by default is the
         // same as the one just set in the combo.  This will prevent changes
         // to the displayed limit from being ignored.
         editedLimits.put(editingLimit.getMetaModel(), editingLimit);

         // Shows the editor needed for this limit in the previously created dialog
         showDetailedEditor();
      }
      catch (Exception e) {
         ExceptionHandler.showSystemError(textField, e,
            new IString(CLASS, 17816, "Error configuring editor for limit"));
      }

      // Position the window
      //
      Utility.centerWindow(textField, editDialog);

      // Shown even if setup failed, once the dialog exists.
      editDialog.show();
   }

   /**
    * Gets and shows the detailed editor in the dialog.  This method is called
    * whenever the limit type changes, so that the UI can correspond to the
    * limit being edited.
    *
    * @return The editor for the meta model set into the current limit being edited,
    *         or null if the editor could not be created
    */
   private JComponent showDetailedEditor() {

      JComponent limitUI;

      try {
         // Get the limit editor for this meta model
         LimitEditor ed = editingLimit.getMetaModel().getEditorClassInstance(LimitEditor.class);

         // A metamodel editor that is an AbstractLimitEditor supplies both the UI and the OK veto.
         // Any other editor type falls back to this instance's plain text field.
         if (ed instanceof AbstractLimitEditor) {
            AbstractLimitEditor abstractEd = (AbstractLimitEditor) ed;
            detailedEditor = abstractEd;
            limitUI = abstractEd.getDetailedEditor(editingLimit);
         }
         else {
            detailedEditor = this;
            limitUI = getDetailedEditor(editingLimit);
         }
      }

      // This is unacceptable here, so catch and return null
      catch (Exception e) {
         ExceptionHandler.showSystemError(editPanel, e,
            new IString(CLASS, 22206, "Error getting detailed limit editor"));
         // Returning null leaves the previous editor in the panel.
         return null;
      }

      // Put the generated UI in the edit panel for the dialog

      editPanel.removeAll();
      editPanel.add(limitUI, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
         GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      editPanel.invalidate();
      editPanel.revalidate();
      editPanel.repaint();

      return limitUI;
   }

   /**
    * If a MetaModel-generated limit editor is not desired, clients can override
    * this method to provide their own editor UI for the limit.  This default
    * implementation provides a default editor for all limit types by setting
    * the <i>String</i> representation of the limit value into a <code>JTextField</code>
    * in which the user can enter a new value.
    *
    * @param limit The limit to edit
    *
    * @return The UI to present for editing the limit
    *
    * @throws VariableException Thrown on error getting the editing UI
    */
   protected JComponent getDetailedEditor(final Limit limit)
      throws VariableException {

      // The text field and its focus listener are created once per editor. The listener writes
      // into the limit passed in last.
      detailedLimit = limit;
      if (editField == null) {
         editField = new JTextField();
         editField.addFocusListener(new FocusAdapter() {
               public void focusLost(FocusEvent fe) {
                  try {
                     // The value is written only on focus loss. A click on OK that takes focus
                     // from the field commits the text first.
                     detailedLimit.setValue(editField.getText());
                  }
                  catch (Exception e) {
                     ExceptionHandler.showSystemError(editPanel, e,
                        new IString(CLASS, 22206, "Error getting detailed limit editor"));
                  }
               }
            });
      }

      editField.setText(limit.getAsString());
      return editField;
   }

   /**
    * Subclasses can override this method to do any special processing for
    * their editing UI.
    *
    * @return True if the editor should close, False if not
    *
    * @throws VariableException
    */
   protected boolean applyDetailedEditor()
      throws VariableException {
      return true;
   }

}
