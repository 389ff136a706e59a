package com.elranex.desktop.sdk;

import com.elranex.common.gui.EComboBox;
import com.elranex.common.i18n.IString;
import com.elranex.common.i18n.NumberUtils;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.ValueChangeEvent;
import com.elranex.sdk.vars.Variable;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Base class for ValueEditor implementations.  Maintains value and key change
 * listeners for editing values.
 */
public abstract class AbstractValueEditor implements ValueEditor {

   // Internationalization
   private final static transient Class CLASS =
      com.elranex.desktop.sdk.AbstractValueEditor.class;

   /**
    * Holds all of the registered change listeners
    */
   protected Vector listenerList = null;

   /**
    * Holds all of the registered key listeners
    */
   protected Vector keyListenerList = null;

   /**
    * Set if this editor is being used in read-only mode
    */
   protected boolean viewOnly = false;

   /**
    * The combo box used to show discrete values
    */
   protected EComboBox discreteCombo;

   /**
    * Indicates if the discrete combo is being repopulated.  Allows
    * listeners to the editor to ignore events that should not cause
    * value changes to be fired.
    */
   private boolean buildingCombo = false;

   /**
    * Constructor
    */
   public AbstractValueEditor() {
   }

   /**
    * Adds a value change listener to the editor UI in order to listen for
    * value changes made by the user
    *
    * @param l Value change listener
    */
   public void addValueChangeListener(EditorValueChangeListener l) {
      if (listenerList == null) {
         listenerList = new Vector();
      }

      if (!listenerList.contains(l)) {
         listenerList.add(l);
      }
   }

   /**
    * Removes a value change listener from the editor UI
    *
    * @param l The value change listener to remove
    */
   public void removeValueChangeListener(EditorValueChangeListener l) {
      if (listenerList != null) {
         listenerList.remove(l);
      }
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
    * Fire a value changed event for all listeners
    *
    * @param e The value change event to fire
    */
   protected void fireValueChanged(ValueChangeEvent e) {
      if (listenerList != null) {
         for (int i = 0; i < listenerList.size(); i++) {
            ((EditorValueChangeListener) listenerList.elementAt(i)).valueChanged(e);
         }
      }
   }

   /**
    * Fires a value editing complete event for any registered listeners.  This
    * should be called whenever a value change occurred from a user interaction
    * with the editor but the value should not actually be changed.
    */
   protected void fireValueEditingComplete() {
      if (listenerList != null) {
         for (int i = 0; i < listenerList.size(); i++) {
            ((EditorValueChangeListener) listenerList.elementAt(i)).valueEditingComplete();
         }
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
    * Sets a flag indicating if this editor should be used in view-only mode.  Implementations
    * will determine how view-only mode functions for their particular implementation.
    *
    * @param readOnly Value indicating if this value should be edited in view-only mode
    *
    */
   public void setViewOnly(boolean readOnly) {
      viewOnly = readOnly;
   }

   /**
    * Handles any cleanup for the editor component
    */
   public void dispose() {
   }

   /**
    * Applies any changes made in the editor UI to the editing object
    */
   public void apply() {
   }

   /**
    * By default, the value editor will never be put into post processing
    * mode unless a client explicitly overrides this method.
    *
    * @param post True if the editor is to be allowed to edit post processing
    * information, False if not
    */
   public void setPostProcessMode(boolean post) {
   }

   /**
    * Gets a JComboBox that calls the setValue if limit is of the discrete type.
    *
    * @param valueObject The value to set into the limit
    * @param var The variable being edited
    *
    */
   protected EComboBox getDiscreteCombo(final Value valueObject, Variable var) {

      try {

         // A null variable means there is no limit, so there is no combo.
         if (var == null) {
            return null;
         }

         // This assumes the variable is a ScalarVariable. Any other type causes a
         // ClassCastException, which is logged, and null is returned.
         return getDiscreteCombo(valueObject, ((ScalarVariable) var).getLimit());

      }
      catch (Exception e) {
         SysLog.log(4, e,
            new IString(CLASS, 11943, "Failed when creating discrete values list editor"));
         return null;
      }
   }

   /**
    * Gets a JComboBox that calls the setValue if limit is of the discrete type.
    *
    * @param valueObject The Value to edit
    * @param lim The Limit to show the value
    */
   protected EComboBox getDiscreteCombo(final Value valueObject,
         Limit lim) {

      try {

         if ((lim == null) || (lim.getMetaModel() == null)) {
            return null;
         }

         // Get the MetaModel name
         String metaModelName = lim.getMetaModel().getName();
         // Only Discrete limits produce a combo. For any other type the caller shows its own
         // editor.
         if ((metaModelName == null) || (!metaModelName.equals("com.elranex.limit.Discrete"))) {
            return null;
         }

         discreteCombo = new EComboBox();
         discreteCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {

               // Item events fired while the combo is being filled are ignored. Without this
               // guard, the initial selection would overwrite the value and fire change events.
               if (buildingCombo)
                  return;

               if (e.getStateChange() == ItemEvent.SELECTED) {
                  try {

                     // The clone of the previous value is taken before the edit so the change
                     // event can carry both the old and the new value.
                     Value oldValue = (Value) valueObject.clone();

                     Object appDataObj = discreteCombo.getSelectedAppData();
                     // A selection with no application data is treated as the empty string.
                     String appData = "";
                     if (appDataObj != null) {
                        appData = appDataObj.toString();
                     }

                     // Selecting the current value again only signals that editing finished, with
                     // no value change.
                     if (!valueObject.getAsString().equals(appData)) {

                        // Set the value from the application data associated with the selected item
                        // and raise the value change event against the previous value
                        valueObject.setValue(appData);
                        fireValueChanged(new ValueChangeEvent(valueObject, oldValue));
                     }
                     else {
                        fireValueEditingComplete();
                     }

                  }
                  catch (Exception ex) {
                     SysLog.log(4, ex, new IString(CLASS, 65651, "Value could not be set"));
                  }
               }
            }
         });

         // The display list is matched to the value list by index. It may be shorter, in which
         // case the remaining entries fall back to the raw or formatted value.
         ArrayList valueList = new ArrayList(lim.getAllowedValueList());
         ArrayList valueTransList = new ArrayList(lim.getAllowedValueDisplayList());

         buildingCombo = true;
         discreteCombo.removeAllItems();

         for (int i = 0; i < valueList.size(); i++) {

            // get the actual value from the limit's allowed value list and use this
            // value for the JCombo's application data
            Value v = (Value) valueList.get(i);
            String valueStr = v.getAsString();
            String dispStr = valueStr;

            String numType = lim.getValueType();

            // use the value supplied in the allowed value display list if it exists,
            // otherwise if the limit's value type is real, format the returned value
            // for display in the selection combo
            if (valueTransList.size() > i) {
               dispStr = (String) valueTransList.get(i);
            }
            else if (numType != null && numType.equals("com.elranex.datatype.Real")) {
               // format string appropriately.
               dispStr = NumberUtils.getFormattedDisplayString(valueStr);
            }

            discreteCombo.addItem(dispStr, valueStr);
         }

         // if the size is 0, then return null, based on the assumption that
         // the method calling this method will handle displaying the value.
         if (valueList.size() == 0) {
            // With no allowed values, null is returned while buildingCombo is still true. This
            // leaves the flag set on this editor, so any later combo ignores selections.
            return null;
         }

         // initialize the combo to the current value.
         String valueStr = valueObject.getAsString();
         discreteCombo.setSelectedAppData(valueStr);
         String newValueStr = (String) discreteCombo.getSelectedAppData();
         // A current value not in the list is replaced by whatever the combo selected, with no
         // change event fired, since buildingCombo is still true.
         if (newValueStr != null && !newValueStr.equals(valueStr)) {
            valueObject.setValue(newValueStr);
         }

         buildingCombo = false;
         return discreteCombo;

      }
      catch (Exception e) {
         SysLog.log(4, e,
            new IString(CLASS, 11943, "Failed when creating discrete values list editor"));
         // On failure buildingCombo may also remain true.
         return null;
      }
   }

}
