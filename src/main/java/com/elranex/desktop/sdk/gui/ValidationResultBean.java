/*
 * Swing panel that shows one ValidationResult in a single row: a StatusIndicator with the severity
 * and message, a Go To button and a Fix It button. setValidationResult refreshes the status text,
 * the Fix It tooltip and the enabled state of both buttons, and caches the result's Fixable.
 * setNavigateToResult stores the callback that Go To and a successful fix use for navigation, and
 * it controls whether Go To is visible. Every other constructor calls the no-argument one first,
 * so the layout and listeners exist before these setters touch the buttons.
 */
package com.elranex.desktop.sdk.gui;

import com.elranex.common.Util;
import com.elranex.common.gui.EPanel;
import com.elranex.common.gui.RolloverButtonHandler;
import com.elranex.common.gui.StatusIndicator;
import com.elranex.common.gui.Utility;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.validation.Fixable;
import com.elranex.sdk.validation.ValidationResult;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * <p>
 * A simple component to show the status of a ValidationResult. Consists of a status indicator,
 * a go-to button and an auto-fix button.
 * </p>
 */
public class ValidationResultBean extends EPanel {
    /**
     * Key passed with a numeric id to ResMgr.getMessage and IString to look up localized text.
     */
    private static final transient Class CLASS = ValidationResultBean.class;

    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    protected StatusIndicator status = new StatusIndicator();
    // Buttons show their tooltips above themselves
    private JButton btnFixIt = new JButton() {
        public Point getToolTipLocation(MouseEvent event) {
            return Utility.getToolTipLocationAbove(this, event);
        }
    };
    private JButton btnGoTo = new JButton() {
        public Point getToolTipLocation(MouseEvent event) {
            return Utility.getToolTipLocationAbove(this, event);
        }
    };

    protected ValidationResult validationResult = null;
    /**
     * Taken from validationResult on each setValidationResult; when it is null, Fix It is disabled
     * and clicking does nothing.
     */
    protected Fixable fixit = null;
    /**
     * Optional callback; when it is null, neither Go To nor a completed fix navigates anywhere.
     */
    protected NavigateToResult navigateToResult = null;

    // Support tooltips over the buttons
    protected RolloverButtonHandler btnFixitRolloverHandler;
    protected RolloverButtonHandler btnGoToRolloverHandler;


    // -----------------------------------------------------
    public ValidationResultBean() {
        // The handlers must exist before jbInit, because jbInit registers them as mouse listeners
        // on the buttons.
        btnFixitRolloverHandler = new RolloverButtonHandler(btnFixIt);
        btnGoToRolloverHandler = new RolloverButtonHandler(btnGoTo);
        try {
            jbInit();
        } catch (Exception e) {
            // A layout failure is only printed, so the panel is still built, possibly only partly
            // laid out.
            e.printStackTrace();
        }
    }


    // -----------------------------------------------------
    public ValidationResultBean(ValidationResult vr) {
        this();
        setValidationResult(vr);
    }


    // -----------------------------------------------------
    public ValidationResultBean(NavigateToResult n) {
        this();
        setNavigateToResult(n);
    }


    // -----------------------------------------------------
    public ValidationResultBean(ValidationResult vr, NavigateToResult n) {
        this();
        setValidationResult(vr);
        setNavigateToResult(n);
    }


    /**
     * Set the validation result to be used by this component.
     * 
     * @see ValidationResult
     */
    public void setValidationResult(ValidationResult vr) {

        validationResult = vr;

        // With a null result the level stays 0, so the indicator shows the default "No Errors"
        // text with code 0.
        int level = 0;
        if (validationResult != null) {
            level = validationResult.getSeverity();
            btnFixIt.setEnabled(true);
        } else {
            btnFixIt.setEnabled(false);
        }

        int statusCode = 0;
        String displayText = ResMgr.getMessage(CLASS, 85024, "No Errors");
        // Map the severity to a status indicator code
        switch (level) {
            case 0:
                statusCode = 0;
                break;
            case 1:
                statusCode = 1;
                break;
            case 2:
                statusCode = 2;
                break;
            case 3:
                statusCode = 3;
                break;
            case 4:
                statusCode = 3;
                break;
        }
        // A result of severity 0 still shows the default "No Errors" text, not its own message.
        if (level != 0) {
            if (null != validationResult) {
                displayText = validationResult.getStringMsg();
            }
        }
        status.setMessage(displayText, statusCode);

        fixit = null;

        if (validationResult != null) {
            fixit = validationResult.getFixit();
        }

        // This decides the final enabled state of Fix It, overriding the earlier setEnabled, so a
        // result without a Fixable leaves the button disabled.
        if (fixit != null) {
            btnFixIt.setEnabled(true);
            btnFixIt.setToolTipText(fixit.description.getMessage());
        } else {
            btnFixIt.setEnabled(false);
            btnFixIt.setToolTipText(ResMgr.getMessage(CLASS, 27320, "No auto-fix provided."));
        }

        // Go To is enabled for any non-null result; whether it is visible is decided separately in
        // setNavigateToResult.
        if (validationResult != null) {
            btnGoTo.setEnabled(true);
        } else {
            btnGoTo.setEnabled(false);
        }
    }


    // -----------------------------------------------------
    public void setShowFixit(boolean set) {
        // Hides or shows Fix It without changing its enabled state.
        btnFixIt.setVisible(set);
    }


    public ValidationResult getValidationResult() {
        return validationResult;
    }


    private void jbInit() throws Exception {
        this.setLayout(gridBagLayout1);
        btnFixIt.setText(ResMgr.getMessage(CLASS, 61062, "Fix It"));
        btnFixIt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnFixIt_actionPerformed(e);
            }
        });
        btnGoTo.setText(ResMgr.getMessage(CLASS, 3526, "Go To"));
        btnGoTo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnGoTo_actionPerformed(e);
            }
        });
        // The status sits in column 0 and takes all spare width (weight 1.0). Both buttons have
        // weight 0, keep their preferred width and stretch only vertically.
        this.add(status, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.add(btnGoTo, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(btnFixIt, new GridBagConstraints(2, 0, 1, 1, 0.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0,
                0));

        // In this mode Go To is hidden from the start; setNavigateToResult applies the same check
        // again.
        if (Util.isISIGHTforAbaqus()) {
            btnGoTo.setVisible(false);
        }

        status.setLayoutMode(10);
        btnFixIt.setMargin(new Insets(1, 4, 1, 4));
        btnGoTo.setMargin(new Insets(1, 4, 1, 4));
        btnGoTo.setToolTipText(ResMgr.getMessage(CLASS, 41788,
                "Click here to go to the object in error."));

        btnGoTo.addMouseListener(btnGoToRolloverHandler);
        btnFixIt.addMouseListener(btnFixitRolloverHandler);
    }


    private void btnFixIt_actionPerformed(ActionEvent e) {
        if (fixit != null) {

            try {
                //
                // Store the target, other wise it will be dirty after the fixit.
                //
                Object target = fixit.fixTarget;

                // The fix runs first; navigation happens only if the saved target is a
                // DtModelElement and a navigator is set.
                fixit.fixit();
                // Go to the fixed target when it is a model element.
                if (target != null && target instanceof DtModelElement) {
                    // This is a throwaway result for the fixed element, with severity -1 and no
                    // message, so that gotoResult can locate it.
                    ValidationResult tempVR = new ValidationResult(
                            -1, (DtModelElement) target, (String) null);
                    if (navigateToResult != null) {
                        navigateToResult.gotoResult(tempVR);
                    }
                }

            } catch (Throwable w) {

                // Any Throwable, including Errors, is logged at level 3 and shown in a modal
                // dialog. The displayed result is not refreshed after a failed fix.
                SysLog.log(3, w, ResMgr.getMessage(CLASS, 18907,
                        "Fix-it failed due to unexpected error"));

                JOptionPane.showMessageDialog(this, ResMgr.getMessage(CLASS, 18907,
                        "Fix-it failed due to unexpected error"), ResMgr.getMessage(CLASS, 84986,
                        "Fix-it Error"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }


    private void btnGoTo_actionPerformed(ActionEvent e) {
        // Needs both a result to navigate to and a callback to do it; otherwise the click is
        // ignored.
        if (validationResult != null && navigateToResult != null) {
            navigateToResult.gotoResult(validationResult);
        }
    }


    /**
     * Demo that builds a scalar variable and a Fixable that only prints a line. It wraps them in a
     * severity-2 result and shows the panel in a 200x70 frame.
     */
    public static void main(String[] args) {
        ValidationResultBean vrb = new ValidationResultBean();

        JFrame tf = new JFrame();
        tf.getContentPane().add(vrb);

        Object o = null;
        try {
            o = DtModelManager.createScalarVariable("fred", "com.elranex.datatype.String",
                    1, 4, null, null);
            IString desc = new IString(CLASS, 0, "Set variable mode to input.");
            Fixable fix = new Fixable((DtScalarVariable) o, desc) {
                public void fixit() {
                    System.out.println("fixin it");
                }
            };
            ValidationResult vr = new ValidationResult(2,
                    (DtScalarVariable) o, new IString(CLASS, 0, "Variable mode should be input."),
                    fix);
            vrb.setValidationResult(vr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tf.setSize(200, 70);
        tf.setVisible(true);
    }


    // -----------------------------------------------------
    public String getToolTipText(Point where) {
        // Only where.x is tested against the child bounds; y is fixed at 1 because all three
        // children share one row with zero insets. Fix It is checked first, then Go To, then the
        // status. Example: an x inside the Fix It bounds returns Fix It's tooltip whatever the
        // real y is, and an x outside all three returns null.
        String toolTip = null;

        Rectangle fixitRect = btnFixIt.getBounds();
        Rectangle goToRect = btnGoTo.getBounds();
        Rectangle statusRect = status.getBounds();

        int y = 1; // any small value that is inside the bounds;

        if (fixitRect.contains(where.x, y)) {
            toolTip = btnFixIt.getToolTipText();
        } else if (goToRect.contains(where.x, y)) {
            toolTip = btnGoTo.getToolTipText();
        } else if (statusRect.contains(where.x, y)) {
            toolTip = status.getToolTipText();
        }

        return toolTip;
    }


    /**
     * Called when the validation engine has been stopped or turned off. Set information in the
     * status to let the user know.
     */
    public void validationTurnedOff() {
        // Changes only the status text; the buttons keep the state set by the last
        // setValidationResult.
        status.setMessage(ResMgr.getMessage(CLASS, 12339, "Validation is turned off."));
    }


    public NavigateToResult getNavigateToResult() {
        return navigateToResult;
    }


    public void setNavigateToResult(NavigateToResult navigateToResult) {
        // Go To is visible only when a callback is given and the Abaqus check is false; passing
        // null hides it again.
        this.navigateToResult = navigateToResult;

        // No Go To button for ISIGHT for Abaqus
        if (navigateToResult != null && !Util.isISIGHTforAbaqus()) {
            btnGoTo.setVisible(true);
        } else {
            btnGoTo.setVisible(false);
        }
    }


    public StatusIndicator getStatusIndicator() {
        return status;
    }


    // Show tooltips above the component
    public Point getToolTipLocation(MouseEvent evt) {
        // The panel itself also places its tooltips above itself, matching its two buttons.
        return Utility.getToolTipLocationAbove(this, evt);
    }

}
