/*
 * Modal dialog that hosts a NewVariableBean built from a NewVariableConfiguration and turns the
 * user's entries into a new Variable. The OK and Apply buttons follow the bean's is_consistent
 * property: they start disabled when the defaults are inconsistent, and a property listener
 * toggles them afterwards. Both buttons call apply, which asks the bean for the created variable
 * and reports failures in message boxes. Apply keeps the dialog open and reseeds the name field,
 * while OK closes it only on success. Callers set the parent variable or component after
 * construction, which also seeds the default name, and read the result through getVariable.
 */
package com.elranex.desktop.sdk.gui;

import com.elranex.common.gui.Utility;
import com.elranex.common.gui.beans.NewVariableBean;
import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.gui.events.VariableAddedListener;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.exceptions.DtDuplicateNameException;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class NewVariableDialog extends JDialog
{
   private static final transient Class<?> CLASS = NewVariableDialog.class;

   private JButton btnOK = new JButton();

   private JButton btnApply = new JButton();

   private JButton btnCancel = new JButton();

   private NewVariableBean newParameterBean1 = null;

   /**
    * Parent context for default names. getDefaultVariableName checks the aggregate variable first,
    * then the component, then the variable bean's list, and uses only the first one that is set.
    */
   private VariableBean parentVariableBean = null;
   private DtAggregateVariable parentVariable = null;
   private DtComponent parentComponent = null;

   /**
    * Result of the latest apply. It is cleared at the start of each attempt, so it stays null
    * after a failed one.
    */
   private Variable variable = null;

   // denotes if user cancelled or not
   private boolean userCanceled = true;

   /**
    * May be null; initialize then skips the title logic but still hands it to NewVariableBean.
    */
   private NewVariableConfiguration configuration = null;

   /**
    * Used in the failure message from apply; replaced for role 2 or by setVariableTypeName.
    */
   private String roleName = ResMgr.getMessage(CLASS, 83367, "Parameter");

   /**
    * Both constructors open the dialog as modal with the parameter title and share initialize.
    */
   public NewVariableDialog(Frame owner, NewVariableConfiguration config)
   {
      super(owner, ResMgr.getMessage(CLASS, 57082, "Add Parameter"), true);
      configuration = config;
      initialize();
   }

   public NewVariableDialog(Dialog owner, NewVariableConfiguration config)
   {
      super(owner, ResMgr.getMessage(CLASS, 57082, "Add Parameter"), true);
      configuration = config;
      initialize();
   }

   private void initialize()
   {
      if (configuration != null)
      {
         List allowedDatatypes = configuration.getAllowedDatatypes();

         // A failure part-way through keeps whatever title was set before it.
         try
         {
            // Title precedence: a list holding only the File datatype gives Add File, otherwise
            // role 2 gives Add Property, and a non-null variable type name checked afterwards
            // overrides either. For example, allowed types of just File plus type name Input end
            // with Add {0} formatted with Input, and roleName becomes Input.
            if (allowedDatatypes  != null &&
                allowedDatatypes.size() == 1 &&
                ((String)allowedDatatypes.get(0)).equals("com.elranex.datatype.File"))
            {
               setTitle(ResMgr.getMessage(CLASS, 24629, "Add File"));
            }
            else if (configuration.getRole() == 2)
            {
               setTitle(ResMgr.getMessage(CLASS, 24869, "Add Property"));
               roleName = ResMgr.getMessage(CLASS, 47872, "Property");
            }

            String varTypeName = configuration.getVariableTypeName();
            if (varTypeName != null )
            {
               setVariableTypeName(varTypeName);
            }
         }
         catch (Exception e)
         {
            // ignore any problem and keep the default title
         }
      }

      newParameterBean1 = new NewVariableBean(configuration);

      btnOK.setText(ResMgr.getMessage(CLASS, 91878, "OK"));
      btnApply.setText(ResMgr.getMessage(CLASS, 77291, "Apply"));
      btnCancel.setText(ResMgr.getMessage(CLASS, 89966, "Cancel"));

      btnOK.addActionListener(okListener);
      btnApply.addActionListener(applyListener);
      btnCancel.addActionListener(cancelListener);

      // size the buttons so they have the same width
      Utility.sizeButtons(new JButton[] { btnOK, btnApply, btnCancel });

      // set default button (ok)
      getRootPane().setDefaultButton(btnOK);

      // Layout all the components
      JPanel buttonPanel1 = new JPanel(new FlowLayout());

      buttonPanel1.add(btnOK);
      buttonPanel1.add(btnApply);
      buttonPanel1.add(btnCancel);

      Container contentPane = getContentPane();
      contentPane.setLayout(new GridBagLayout());

      contentPane.add(newParameterBean1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
               ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 1, 1));
      contentPane.add(buttonPanel1, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 1, 1));

      // pack gives the natural size. The dialog is then widened by 80 and heightened by 10, and
      // that size also becomes the minimum, so a 400 by 300 pack yields 480 by 310, which cannot
      // be shrunk.
      pack();

      Dimension originalSize = getSize();
      Dimension newSize = new Dimension(originalSize.width + 80, originalSize.height + 10);

      setMinimumSize(newSize);
      setPreferredSize(newSize);
      setSize(newSize);

      // center the dialog over its parent
      if (getOwner() != null)
         Utility.centerWindow(getOwner(), this);
      else
         Utility.centerWindow(this);

      // The listener reacts only to later changes, so the initial consistency is checked
      // explicitly below.
      newParameterBean1.addPropertyChangeListener("is_consistent", propChangeListener);

      // Determine if the defaults will create an appropriate variable
      if (!newParameterBean1.isConsistent())
      {
         btnOK.setEnabled(false);
         btnApply.setEnabled(false);
      }
   }

   /**
    * The parameter shadows the field: it fills the {0} of the title and becomes the role name used
    * in error messages.
    */
   public void setVariableTypeName(String roleName)
   {
      setTitle(ResMgr.getMessage(CLASS, 16190, "Add {0}", roleName));

      this.roleName = roleName;
   }

   private ActionListener okListener = new ActionListener()
   {
      public void actionPerformed(ActionEvent ae)
      {
         btnOK_actionPerformed();
      }
   };

   private ActionListener applyListener = new ActionListener()
   {
      public void actionPerformed(ActionEvent ae)
      {
         btnApply_actionPerformed();
      }
   };

   private ActionListener cancelListener = new ActionListener()
   {
      public void actionPerformed(ActionEvent ae)
      {
         btnCancel_actionPerformed();
      }
   };

   private void btnApply_actionPerformed()
   {
      // Whether or not apply succeeds, the dialog stays open and the name is reset so another
      // variable can be added in a row.
      apply();

      // update name to next available name - for chaining
      newParameterBean1.setVariableName(getDefaultVariableName());
   }

   private void btnOK_actionPerformed()
   {
      // apply sets this flag too. dispose follows only when apply succeeds, so a failed create
      // leaves the dialog open with its error shown.
      userCanceled = false;

      if (apply())
      {
         dispose();
      }
   }

   private void btnCancel_actionPerformed()
   {
      // variable is not cleared, so a variable made earlier by Apply is still returned by
      // getVariable after Cancel.
      userCanceled = true;
      dispose();
   }

   private boolean apply()
   {
      boolean success = false;

      // Cleared so createVariable asks the bean; variable is reset so a failure leaves no result
      // from an earlier attempt.
      userCanceled = false;
      variable = null;

      try
      {
         createVariable();

         success = true;
      }
      catch (DtDuplicateNameException dd)
      {
         // Duplicate names get a plain message with the exception text; any other exception goes
         // to the system error handler, naming the role.
         JOptionPane.showMessageDialog(this, dd.getMessage(),
                  ResMgr.getMessage(CLASS, 25580, "Error: Duplicate Name"), JOptionPane.ERROR_MESSAGE);
      }
      catch (Exception e)
      {
         ExceptionHandler.showSystemError(this, e,
                  new IString(CLASS, 34311, "Failed to create parameter \"{0}\"", roleName));
      }

      return success;
   }

   private String getDefaultVariableName()
   {
      String defaultName = "";

      if (configuration != null)
      {
         defaultName = configuration.getName();
      }

      try
      {
         // Blank or null names become null before DtUtils is asked for a name. With no parent set,
         // that null or the configured name is returned as is, so a configured name of spaces with
         // no parent yields null.
         if (defaultName == null || defaultName.trim().length() == 0)
         {
            defaultName = null;
         }

         if (parentVariable != null)
         {
            defaultName = DtUtils.getDefaultParameterName(parentVariable, defaultName);
         }
         else if (parentComponent != null)
         {
            defaultName = DtUtils.getDefaultParameterName(parentComponent, defaultName);
         }
         else if (parentVariableBean != null)
         {
            defaultName = DtUtils.getDefaultParameterName(parentVariableBean.getVariableList(), defaultName);
         }
      }
      catch (Exception exc)
      {
         // After the message, the name as it stood before the failed call is returned.
         JOptionPane.showMessageDialog(this, ResMgr.getMessage(CLASS, 1174, "Unable to get default name."),
                  ResMgr.getMessage(CLASS, 43018, "Unexpected error"), JOptionPane.ERROR_MESSAGE);
      }

      return defaultName;
   }

   private PropertyChangeListener propChangeListener = new PropertyChangeListener()
   {
      public void propertyChange(PropertyChangeEvent evt)
      {
         // The new value is cast to Boolean, and OK and Apply are always enabled or disabled
         // together.
         Boolean isConsistent = (Boolean)evt.getNewValue();
         btnOK.setEnabled(isConsistent.booleanValue());
         btnApply.setEnabled(isConsistent.booleanValue());
      }
   };

   private Variable createVariable() throws VariableException, MetaModelException,
            DtModelException
   {
      // apply clears userCanceled before calling, so from there the bean is always asked; the
      // catch rethrows the same exception unchanged.
      if (!userCanceled)
      {
         try
         {
            variable = newParameterBean1.getCreatedVariable();
         }
         catch (DtModelException mme)
         {
            throw mme;
         }
      }
      else
      {
         variable = null;
      }

      return variable;
   }

   public Variable getVariable()
   {
      return variable;
   }

   public void setCurrentVariable(Variable var)
   {
      newParameterBean1.setCurrentVariable(var);
   }

   public void setParentVariable(VariableReference var) throws VariableException
   {
      // structure 3 is an aggregate
      if (var.getVariable().getStructure() == 3)
      {
         parentVariable = (DtAggregateVariable)var.getVariable();
         newParameterBean1.setParentVariable(var);

         // Seeded after parentVariable is stored, so the aggregate decides the default name.
         newParameterBean1.setVariableName(getDefaultVariableName());
      }
      else
      {
         // Any other structure is rejected before any state changes, so the previous parent is
         // kept.
         throw new IllegalArgumentException("Parent variable must be an aggregate");
      }
   }

   public DtAggregateVariable getParentVariable()
   {
      return parentVariable;
   }

   public DtComponent getParentComponent()
   {
      return parentComponent;
   }

   public void setParentComponent(DtComponent comp)
   {
      parentComponent = comp;
      newParameterBean1.setParentComponent(parentComponent);

      // Reseeds the name, but a parent variable set earlier still takes precedence in
      // getDefaultVariableName.
      newParameterBean1.setVariableName(getDefaultVariableName());
   }

   public VariableBean getParentVariableBean()
   {
      return parentVariableBean;
   }

   public void setParentVariableBean(VariableBean varBean)
   {
      // No name is reseeded here. The bean's list only affects later default names, such as after
      // Apply, and only when no parent variable or component is set.
      parentVariableBean = varBean;
   }

   /**
    * Sets whether the Apply button should be visible. It is visible by default.
    *
    * @param visible
    */
   public void showApply(boolean visible)
   {
      btnApply.setVisible(visible);
   }

   public void addVariableAddedListener(VariableAddedListener listener)
   {
      // Registration is passed to the bean; the dialog keeps no listener list of its own.
      newParameterBean1.addVariableAddedListener(listener);
   }

   public void removeVariableAddedListener(VariableAddedListener listener)
   {
      newParameterBean1.removeVariableAddedListener(listener);
   }

   public void dispose()
   {
      // Reached from OK and Cancel. It detaches every listener this dialog added and disposes the
      // bean before the window itself is released.
      btnOK.removeActionListener(okListener);
      btnApply.removeActionListener(applyListener);
      btnCancel.removeActionListener(cancelListener);

      newParameterBean1.removePropertyChangeListener("is_consistent", propChangeListener);

      // dispose of the bean
      newParameterBean1.dispose();

      super.dispose();
   }
}
