/*
 * Swing panel that lets the user choose how prior runs are reused, using a three-entry combo box,
 * plus a checkbox to ignore file parameters during that reuse. The combo box maps each displayed
 * message to an Integer 0, 1 or 2, and getLookupMode and setLookupMode read and write that number.
 * The combo box action listener, setLookupMode and setEnabled all end in
 * lookupModeSelectionChanged, which keeps the checkbox disabled for mode 0 and enabled otherwise.
 * disposeNow detaches the listener and drops the component references.
 */
package com.elranex.desktop.sdk.gui;

import com.elranex.common.gui.EComboBox;
import com.elranex.common.gui.ELabel;
import com.elranex.common.gui.EPanel;
import com.elranex.common.utils.IntegerFactory;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class ModelLookupModeBean extends EPanel
{
   private static final transient Class CLASS = ModelLookupModeBean.class;

   private static final String DBLUMODE_OFF        = ResMgr.getMessage(CLASS, 77423, "Do not reuse prior runs (execute all components)");
   private static final String DBLUMODE_THIS_JOB   = ResMgr.getMessage(CLASS, 57708, "Reuse prior runs only within current job");
   private static final String DBLUMODE_ALL_JOBS   = ResMgr.getMessage(CLASS, 43506, "Reuse prior runs from all compatible jobs");

   /**
    * Parallel to DBLUMODE_VALUES: the name at index i is shown for the value at index i, so mode 0
    * is the do-not-reuse entry.
    */
   private static final String[] DBLUMODE_NAMES    = { DBLUMODE_OFF, DBLUMODE_THIS_JOB, DBLUMODE_ALL_JOBS };

   private static final Integer[] DBLUMODE_VALUES = { IntegerFactory.create(0),
                                                      IntegerFactory.create(1),
                                                      IntegerFactory.create(2) };

   private ELabel lblDBLookupMode         = new ELabel();
   private EComboBox ecbDBLookupMode            = new EComboBox(DBLUMODE_NAMES, DBLUMODE_VALUES);
   private JCheckBox ecbDBLookupIgnoreFiles      = new JCheckBox(ResMgr.getMessage(CLASS, 80488, "Ignore all File Parameters when performing lookups"));

   public ModelLookupModeBean()
   {
      this.setLayout(new GridBagLayout());
      jbInit();
   }

   // Component initialization
   private void jbInit()
   {
      lblDBLookupMode.setText(ResMgr.getMessage(CLASS, 64436, "Database Lookup Mode: "));
      // Starts at mode 0. The selection is made before the listener is attached at the end of
      // jbInit, so the checkbox state is set directly below instead of through
      // lookupModeSelectionChanged.
      ecbDBLookupMode.setSelectedAppData(DBLUMODE_VALUES[0]);
      String tip = ResMgr.getMessage(CLASS, 76435, "If enabled, activity components will try to reuse\npreviously-generated runs whenever possible");
      ecbDBLookupMode.setToolTipText(tip);
      tip = ResMgr.getMessage(CLASS, 6928, "If enabled and selected, activity components will ignore file parameters when trying to reuse\npreviously-generated runs");
      ecbDBLookupIgnoreFiles.setToolTipText(tip);

      // The Ignore Files checkbox is only selectable if the Lookup Mode is
      // not "Off"
      ecbDBLookupIgnoreFiles.setSelected(false);
      ecbDBLookupIgnoreFiles.setEnabled(false);

      // Label and combo box share row 1. Only the combo box has horizontal weight, so it takes the
      // extra width, and the checkbox sits under it in column 1 of row 2.
      this.add(lblDBLookupMode, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
      this.add(ecbDBLookupMode, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
      this.add(ecbDBLookupIgnoreFiles, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));

      ecbDBLookupMode.addActionListener(lookupModeActionListener);
   }

   /**
    * Built by a field initializer, which runs before the constructor body, so it is non-null when
    * jbInit registers it.
    */
   private ActionListener lookupModeActionListener = new ActionListener()
   {
      public void actionPerformed(ActionEvent e)
      {
         // disposeNow nulls these fields, so an event arriving after disposal is dropped here.
         if (ecbDBLookupMode == null || ecbDBLookupIgnoreFiles == null)
         {
            return;
         }

         int lookupMode = ModelLookupModeBean.this.getLookupMode();
         lookupModeSelectionChanged(lookupMode);
      }
   };

   private void lookupModeSelectionChanged(int lookupMode)
   {
      // Any mode other than 0, including values outside 0 to 2, enables the checkbox. Its selected
      // state is left unchanged, so a tick survives switching to 0 and back.
      switch (lookupMode)
      {
         case 0:
            ecbDBLookupIgnoreFiles.setEnabled(false);
            break;

         default:
            ecbDBLookupIgnoreFiles.setEnabled(true);
            break;
      }
   }

   /**
    * Only the combo box takes the flag; the checkbox's enabled state is then recomputed from the
    * current mode.
    */
   public void setEnabled(boolean enabled)
   {
      ecbDBLookupMode.setEnabled(enabled);
      int lookupMode = getLookupMode();
      lookupModeSelectionChanged(lookupMode);
   }

   public void setLookupMode(int lookupMode)
   {
      ecbDBLookupMode.setSelectedAppData(IntegerFactory.create(lookupMode));
      // Recomputes the checkbox from the requested number rather than reading it back from the
      // combo box.
      lookupModeSelectionChanged(lookupMode);
   }

   public int getLookupMode()
   {
      // Casts the selected application data, which comes from the parallel Integer values array.
      return ((Integer) ecbDBLookupMode.getSelectedAppData()).intValue();
   }

   public void setLookupIgnoreFiles(int lookupIgnoreFiles)
   {
      // Only -1 ticks the checkbox; 0 or any other value clears it. This matches
      // getLookupIgnoreFiles, which returns -1 or 0.
      boolean selectCheckbox = (lookupIgnoreFiles == -1) ? true : false;

      ecbDBLookupIgnoreFiles.setSelected(selectCheckbox);
   }

   public int getLookupIgnoreFiles()
   {
      return ecbDBLookupIgnoreFiles.isSelected() ? -1 : 0;
   }

   /**
    * Dispose of the instance and free-up resources.
    */
   public void disposeNow()
   {
      lblDBLookupMode = null;

      if (ecbDBLookupMode != null)
      {
         // The listener is removed first, so no event raised while the items are cleared reaches
         // it.
         ecbDBLookupMode.removeActionListener(lookupModeActionListener);
         ecbDBLookupMode.removeAllItems();
         ecbDBLookupMode = null;
      }

      if (ecbDBLookupIgnoreFiles != null)
      {
         ecbDBLookupIgnoreFiles = null;
      }
   }
}
