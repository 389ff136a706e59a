/*
 * Dialog that hosts one ValidationResultListBean. Every constructor ends in jbInit, which creates
 * the bean with this dialog as its parent, so the bean's Done button closes the dialog. The bean
 * also receives the navigation command, which must therefore be assigned before jbInit runs. A
 * null title is replaced by the localized default.
 */
package com.elranex.desktop.sdk.gui;

import com.elranex.common.gui.EDialog;
import com.elranex.common.gui.helpers.FrameworkMgr;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Dialog showing a list of validation results.
 *
 */
public class ValidationResultListDialog extends EDialog {

  private static final transient Class CLASS = ValidationResultListDialog.class;
  private JPanel jPanel1 = new JPanel();
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private ValidationResultListBean validationResultListBean1 = null;
  private JButton btnDone = new JButton();
  private NavigateToResult navigateToResult = null;


  /**
   * Without a navigation command, the bean's cells receive null.
   */
  public ValidationResultListDialog() {
    setTitle(ResMgr.getMessage(CLASS, 25769, "Validation Errors"));
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public ValidationResultListDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    // Only a null title is replaced; an empty string is kept.
    if (title == null) {
      setTitle(ResMgr.getMessage(CLASS, 25769, "Validation Errors"));
    }
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public ValidationResultListDialog(Dialog dialog, String title, boolean modal) {
    super(dialog, title, modal);
    if (title == null) {
      setTitle(ResMgr.getMessage(CLASS, 25769, "Validation Errors"));
    }
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   *
   * @param navigateToResult <code>NavigateToResult</code> command to open specific UI windows relating to validation
   *
   */
  public ValidationResultListDialog(NavigateToResult navigateToResult) {
    // Assigned before jbInit because jbInit hands this field to the new bean.
    this.navigateToResult = navigateToResult;
    setTitle(ResMgr.getMessage(CLASS, 25769, "Validation Errors"));
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public ValidationResultListDialog(Frame frame, String title, boolean modal, NavigateToResult navigateToResult)
  {
    super(frame, title, modal);
    // Set before jbInit for the same reason as in the single-argument constructor.
    this.navigateToResult = navigateToResult;
    if (title == null) {
      setTitle(ResMgr.getMessage(CLASS, 25769, "Validation Errors"));
    }
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }


  public ValidationResultListDialog(Dialog dialog, String title, boolean modal, NavigateToResult navigateToResult) {
    super(dialog, title, modal);
    this.navigateToResult = navigateToResult;
    if (title == null) {
      setTitle(ResMgr.getMessage(CLASS, 25769, "Validation Errors"));
    }
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    // pass navigateToResult on to the bean; it may be null.
    validationResultListBean1 = new ValidationResultListBean(this, this.navigateToResult);
    jPanel1.setLayout(gridBagLayout1);
    this.getContentPane().add(jPanel1, BorderLayout.CENTER);
    // The bean fills the panel with a 5-pixel margin on every side.
    jPanel1.add(validationResultListBean1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    // A fixed size whose height is below the bean's preferred 335, so the table area shrinks to
    // fit.
    this.setSize(500,300);
  }


  public ValidationResultListBean getValidationResultListBean() {
    return validationResultListBean1;
  }


public void setFrameworkMgr(FrameworkMgr mgr) {
  // For all-components mode, call setAllComponents on the bean before this, since the bean picks
  // its listeners here.
  validationResultListBean1.setFrameworkMgr(mgr);
}

}
