/*
 * Shows a dialog listing variables that could not be pasted, each with its reason. Every
 * constructor first builds the widgets in jbInit. The two parented constructors then hand the list
 * to setFailureList, which chooses between a plain message and a scrolling table by list size, and
 * finally call sizeMe to pack and clamp the window. The inner table model reads the name and
 * reason from each VariablePasteFailure entry, and msgConstraints is created in jbInit and read by
 * setFailureList, so jbInit must run first.
 */
package com.elranex.desktop.sdk.gui;

import com.elranex.common.gui.EDialog;
import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtVariable;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

public class VariablePasteFailureDialog extends EDialog {
    private static final transient Class CLASS = VariablePasteFailureDialog.class;
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JTextArea lblMessage = new JTextArea();
    private JScrollPane jScrollPane1 = new JScrollPane();
    private JTable tblFailures = new JTable();
    private JPanel jPanel1 = new JPanel();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JButton btnOK = new JButton();
    private VariablePasteFailureTableModel failuresTableModel = null;
    /**
     * This is an instance field, so it is set before any constructor body runs and jbInit can use
     * it as the initial text.
     */
    private String defaultMessage = new IString(CLASS, 82677, "The following parameters were unable to be pasted.").getMessage();
	/**
	 * This is static so the constructors can pass it to super, where instance fields cannot yet be
	 * read.
	 */
	private static final String title = new IString(CLASS, 34356, "Paste Failure").getMessage();
	private GridBagConstraints msgConstraints;

    /**
     * Builds the dialog without a failure list, so the table model keeps a null list and reports
     * zero rows, and the window keeps the 400 by 200 size from jbInit.
     */
    public VariablePasteFailureDialog() {
        setTitle(title);
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes true as the third argument to the superclass; the list is applied only after jbInit
     * has created the table model and msgConstraints.
     */
    public VariablePasteFailureDialog(Frame parent, List failureList) {
        super(parent, title, true);
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        setFailureList(failureList);
        sizeMe();
    }

    public VariablePasteFailureDialog(Dialog parent, List failureList) {
        super(parent, title, true);
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        setFailureList(failureList);
        sizeMe();
    }

    /**
     * A null or empty list shows a "No Paste Failures" note. One entry writes that entry's name
     * and reason into the text area. Two or more show the generic message above the table, and
     * that is the only case that leaves the scroll pane visible.
     */
    public void setFailureList(List failureList) {
		msgConstraints.weighty = 1.0;
        if (failureList == null) {
            IString noPasteFailureMessage = new IString(CLASS, 82654, "No Paste Failures");
            lblMessage.setText(noPasteFailureMessage.getMessage());
            jScrollPane1.setVisible(false);
        } else if (failureList.size() == 0) {
            IString noPasteFailureMessage = new IString(CLASS, 82654, "No Paste Failures");
            lblMessage.setText(noPasteFailureMessage.getMessage());
            jScrollPane1.setVisible(false);
        } else if (failureList.size() == 1) {
            String variableName = null;
            String failureReason = null;
            VariablePasteFailure failure = (VariablePasteFailure) failureList.get(0);
            if (failure != null) {
                // If getVariable returns null, getName throws, and the catch replaces both the
                // name and the reason with UNKNOWN, even when a reason was already read.
                try {
                    failureReason = failure.getReason();
                    variableName = failure.getVariable().getName();
                } catch (Exception exc) {
                    variableName = new IString(CLASS, 19841, "UNKNOWN").getMessage();
                    failureReason = variableName;
                }
            }
            // {0} takes the variable name and {1} the reason; both stay null if the list's only
            // entry is null.
            IString newMsg = new IString(CLASS, 77084, "The variable \"{0}\" failed to be pasted.\nReason: {1}", new Object[]{
                variableName,
                failureReason
            });
            lblMessage.setText(newMsg.getMessage());
            jScrollPane1.setVisible(false);
        } else {
			msgConstraints.weighty = 0.0;
            lblMessage.setText(defaultMessage);
            failuresTableModel.setFailureList(failureList);
            jScrollPane1.setVisible(true);
        }
        // This runs in every branch, so the model always holds the latest list; a null list gives
        // zero rows.
        failuresTableModel.setFailureList(failureList);
    }

    /**
     * Packs to the preferred size, then keeps the height within 125 to 300 and raises the width to
     * at least 300. For example, a packed 250 by 400 window becomes 250 by 300 and then 300 by
     * 300, since the width check reads the already adjusted height.
     */
    private void sizeMe() {
        pack();
        int w = getWidth();
        int h = getHeight();
        // keep the height between 125 and 300 and the width at least 300
        if (h > 300) {
            setSize(w, 300);
        } else if (h < 125) {
            setSize(w, 125);
        }
        if (w < 300) {
            setSize(300, getHeight());
        }
    }

    private void jbInit() throws Exception {
        lblMessage.setText(defaultMessage);
        lblMessage.setBackground(getBackground());
        lblMessage.setEditable(false);
        lblMessage.setLineWrap(true);
        lblMessage.setWrapStyleWord(true);
        getContentPane().setLayout(gridBagLayout1);
        jPanel1.setLayout(gridBagLayout2);
        btnOK.setText(new IString(CLASS, 91878, "OK").getMessage());
		// The message spans two columns in row 0, the table sits in row 1, and the button panel
		// sits in row 2 with no vertical weight, so extra height goes to the message and the
		// table.
		msgConstraints = new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 5, 10, 5), 0, 0);
        getContentPane().add(lblMessage, msgConstraints);
        getContentPane().add(jScrollPane1, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 5, 10, 5), 0, 0));
        jScrollPane1.getViewport().add(tblFailures, null);
        jScrollPane1.getViewport().setBackground(Color.white);
        getContentPane().add(jPanel1, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        // The ipadx of 10 widens the OK button beyond its preferred width.
        jPanel1.add(btnOK, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 10, 0));
        failuresTableModel = new VariablePasteFailureTableModel();
        tblFailures.setModel(failuresTableModel);
        // The button only hides the dialog; it is not disposed here, so it can be shown again.
        btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        // This is the initial size; the parented constructors replace it through the pack in
        // sizeMe.
        setSize(400, 200);
    }

    /**
     * A read-only two-column model backed by a raw list of VariablePasteFailure entries. Its
     * overrides of row count, cell values and setValueAt bypass the row storage inherited from
     * DefaultTableModel.
     */
    public class VariablePasteFailureTableModel extends DefaultTableModel {
        private String[] columns = {
            new IString(CLASS, 63270, "Variable").getMessage(),
            new IString(CLASS, 85280, "Reason for Failure").getMessage()
        };
        private List failureList = null;

        public int getRowCount() {
            if (failureList != null) {
                return failureList.size();
            } else {
                return 0;
            }
        }

        public int getColumnCount() {
            return columns.length;
        }

        public String getColumnName(int col) {
            return columns[col];
        }

        public Class getColumnClass(int columnIndex) {
            return String.class;
        }

        public boolean isCellEditable(int row, int col) {
            return false;
        }

        /**
         * Returns an empty string when the row is past the end of the list, the entry is null, the
         * variable or reason is null, or the column is not 0 or 1. A variable whose getName throws
         * is shown as UNKNOWN VARIABLE.
         */
        public Object getValueAt(int row, int column) {
            String value = "";
            if (failureList != null) {
                if (failureList.size() > row) {
                    VariablePasteFailure failure = (VariablePasteFailure) failureList.get(row);
                    if (failure != null) {
                        if (column == 0) {
                            DtVariable var = failure.getVariable();

                            if (var != null) {
                                try {
                                    value = var.getName();
                                } catch (Exception exc) {
                                    value = new IString(CLASS, 6507, "UNKNOWN VARIABLE").getMessage();
                                }
                            }
                        } else if (column == 1) {
                            String reason = failure.getReason();

                            if (reason != null) {
                                value = reason;
                            }
                        }
                    }
                }
            }
            return value;
        }

        /**
         * Left empty so no edit can change the failure list.
         */
        public void setValueAt(Object value, int row, int col) {
        }

        /**
         * This is package-private; fireTableDataChanged makes the JTable ask again for the row
         * count and cell values.
         */
        void setFailureList(List failureList) {
            this.failureList = failureList;
            fireTableDataChanged();
        }
    }

    /**
     * A demo entry point that builds one failure, so it shows the single-failure message with the
     * table hidden.
     */
    public static void main(String args[]) {
        try {
            DtScalarVariable var =
                DtModelManager.createScalarVariable("irish", "com.elranex.datatype.String", 1, 2, null, null);
            VariablePasteFailure failure =
                new VariablePasteFailure(var, "Best team ever");
            ArrayList failureList = new ArrayList();
            failureList.add(failure);
            VariablePasteFailureDialog testDialog =
                new VariablePasteFailureDialog(new JFrame(), failureList);
            testDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
