/*
 * Shows, in a dialog that the owner constructors make modal, the palette entries that failed to
 * load, and lets the user tick which ones to drop from the palette definition. A caller passes the
 * failures to setErrorList and shows the dialog. After OK disposes it, the caller reads the ticked
 * entries back through getRemoveList. The inner table model merges entries that share a full name
 * into one row and expands a ticked row back into every entry it merged. The Select All box sets
 * the same per-row flags that the table cells edit.
 */
package com.elranex.desktop.sdk.gui.helpers;

import com.elranex.common.gui.EDialog;
import com.elranex.common.gui.ETextArea;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class ComponentPaletteLoadErrorDialog extends EDialog {
	/** Class for Resources */
	private static final transient Class CLASS = ComponentPaletteLoadErrorDialog.class;

	private JPanel basePanel = new JPanel();

	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	
	private ETextArea lblMessage = new ETextArea();

	private JScrollPane jScrollPane1 = new JScrollPane();

	private JButton btnOK = new JButton();

	private JTable tblList = new JTable();
	
	private ListTableModel tableModel = new ListTableModel();
	
	private JCheckBox chkAll = new JCheckBox();
	
	/**
	 * Passes no owner, title or modality to the superclass, unlike the two owner constructors; a
	 * layout failure is printed rather than thrown.
	 */
	public ComponentPaletteLoadErrorDialog() {
		this.setSize(400, 300);
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Constructor taking a frame as its arg.
	 */
	public ComponentPaletteLoadErrorDialog(Frame frame) {
		// The final true makes the dialog modal, so show() blocks the caller until OK disposes it.
		super(frame, ResMgr.getMessage(CLASS, 34861, "Palette Load Error(s)"), true);
		this.setSize(400, 300);
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Constructor taking a dialog as its arg.
	 */
	public ComponentPaletteLoadErrorDialog(Dialog dialog) {
		super(dialog, ResMgr.getMessage(CLASS, 34861, "Palette Load Error(s)"), true);
		this.setSize(400, 300);
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lays out a single-column grid: the message on row 0, the scrolling table on row 1 taking all
	 * spare space, the Select All box on row 2 and OK on row 3.
	 */
	private void jbInit() throws Exception {
		basePanel.setLayout(gridBagLayout1);
		lblMessage.setLabelMode();
		String message = ResMgr.getMessage(CLASS, 32520, "The following components could not be found in the Library and therefore were not loaded onto your component palette. If you would like them removed from your palette definition, select them in the list below.");
		
		
		lblMessage.setText(message);
		btnOK.setText(ResMgr.getMessage(CLASS, 58706, "OK"));
		btnOK.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				btnOK_actionPerformed(e);
			}

		});
		chkAll.setText(ResMgr.getMessage(CLASS, 28438, "Select All"));
		chkAll.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				chkAll_actionPerformed(e);
			}

		});
		
		this.getContentPane().add(basePanel, BorderLayout.CENTER);
		
		// Add items to the base panel.
		basePanel.add(btnOK, new GridBagConstraints(0, 3, 1, 1, 0,
				0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		basePanel.add(lblMessage, new GridBagConstraints(0, 0, 1, 1, 1.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 5, 10), 0, 0));
		basePanel.add(jScrollPane1, new GridBagConstraints(0, 1, 1, 1, 1.0,
				1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
						5, 5, 0, 5), 0, 0));
		basePanel.add(chkAll, new GridBagConstraints(0, 2, 1, 1, 0,
				0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 0), 0, 0));
				
		jScrollPane1.getViewport().add(tblList, null);
		jScrollPane1.getViewport().setBackground(Color.white);
		
		
		tblList.setModel(tableModel);
		// Equal minimum and maximum widths pin the Remove? column at 75 pixels, leaving the rest
		// of the width to the name column.
		tblList.getColumnModel().getColumn(0).setMinWidth(75);
		tblList.getColumnModel().getColumn(0).setMaxWidth(75);
		
		// Pressing Enter anywhere in the dialog triggers OK.
		this.getRootPane().setDefaultButton(btnOK);
	}
	
	private void btnOK_actionPerformed(ActionEvent e) {
		this.dispose();
	}
	
	/**
	 * Expects a non-null list whose elements are all CompPaletteLoadErrorObject; each call
	 * replaces the previous rows.
	 */
	public void setErrorList(List errorList) {
		tableModel.setErrorList(errorList);
	}
	
	/**
	 * Returns a new Vector on each call, or null if setErrorList was never called.
	 */
	public List getRemoveList() {
		return tableModel.getRemoveList();
	}
	
	
	private class ListTableModel extends AbstractTableModel {
		
		/**
		 * Holds one representative per distinct full name, in first-seen order; these are the
		 * table rows.
		 */
		private List errorList = null;

		/**
		 * Maps each full name to every error object given with it, the row representative
		 * included.
		 */
		private HashMap fullErrorHash = null;
		
		private List removeList = null;
				
		private static final int COLUMN_REMOVE = 0;

		private static final int COLUMN_STRING = 1;

		private static final int COLUMN_COUNT = 2;

		ListTableModel() {

		}

		/**
		 * Returns the number of rows in the model.
		 * 
		 * @return an int containing the number of rows in the model
		 */
		public int getRowCount() {
			if (errorList == null) {
				return 0;
			} else {
				return errorList.size();
			}
		}

		/**
		 * Returns the number of columns in the model.
		 * 
		 * @return an int containing the number of columns in the model
		 */
		public int getColumnCount() {
			return COLUMN_COUNT;
		}

		/**
		 * Returns the value at the specified cell.
		 * 
		 * @param row
		 *            an int specifying the row in the model
		 * @param col
		 *            an int specifying the column in the model
		 * @return the value Object at the specified cell
		 */
		public Object getValueAt(int row, int col) {
			if (errorList == null) {
				return null;
			}
			
			// Row indexes map straight into errorList. The removal flag is boxed so that the
			// Boolean column class makes the table draw a check box.
			CompPaletteLoadErrorObject obj = (CompPaletteLoadErrorObject)errorList.get(row);
			if (obj != null) {
				switch (col) {
				case COLUMN_REMOVE:
					return new Boolean(obj.isRemoved());
				case COLUMN_STRING:
					return obj.getShortName();
				}
			}
			return null;
		}

		public void setValueAt(Object value, int rowIndex, int colIndex) {
			// Only Boolean values in the Remove? column are applied. The flag is written onto the
			// row's object, and no change event is fired here.
			if  ((value instanceof Boolean) && (colIndex == 0)){
				if (errorList != null) {
					CompPaletteLoadErrorObject obj = (CompPaletteLoadErrorObject)errorList.get(rowIndex);
					if (obj != null) {
						if (value.equals(Boolean.TRUE)) {
							obj.setRemoved(true);
						} else {
							obj.setRemoved(false);
						}
					}
				}
			}
			
		}
		
		public Class getColumnClass(int colIndex) {
			switch (colIndex) {
			case COLUMN_REMOVE:
				return Boolean.class;
			case COLUMN_STRING:
				return String.class;
			}
			return String.class;
		}

		/**
		 * Returns the name of the specified column.
		 * 
		 * @param columnIndex
		 *            an int specifying the column within the model
		 * @return a String containing the assigned name of the column
		 */
		public String getColumnName(int columnIndex) {
			switch (columnIndex) {
			case COLUMN_REMOVE:
				return ResMgr.getMessage(CLASS, 29165, "Remove?");
			case COLUMN_STRING:
				return ResMgr.getMessage(CLASS, 39199, "Component Name");
			}
			return ResMgr.getMessage(CLASS, 91346, "?");
		}

		/**
		 * This overriding allows cells in the "Remove?" column to be
		 * edited.
		 * 
		 * @param row
		 *            number of row to check
		 * @param col
		 *            number of column to check
		 * @return true for the remove column
		 */
		public boolean isCellEditable(int row, int col) {
			switch (col) {
			case COLUMN_REMOVE:
				return true;
			case COLUMN_STRING:
				return false;
			}
			return false;
		}
		
		
		/**
		 * Groups the incoming objects by full name: the first object seen with a name becomes a
		 * row, and later ones with that name are only added to its group. For example, failures
		 * for alpha, beta and alpha yield two rows, and alpha's group holds both alpha objects.
		 * Objects whose full name is null share one group, since HashMap accepts a null key.
		 */
		private void setErrorList(List newList) {
			fullErrorHash = new HashMap();
			Iterator iter = newList.iterator();
			CompPaletteLoadErrorObject obj = null;
			errorList = new ArrayList();
			while (iter.hasNext()) {
				obj = (CompPaletteLoadErrorObject)iter.next();
				String fullName = obj.getFullName();
				if (fullErrorHash.containsKey(fullName)) {
					ArrayList errorObjList = (ArrayList)fullErrorHash.get(fullName);
					errorObjList.add(obj);
				} else {
					ArrayList errorObjList = new ArrayList(1);
					errorObjList.add(obj);
					fullErrorHash.put(fullName, errorObjList);
					errorList.add(obj);
				}
			}
			fireTableDataChanged();
		}
			
		/**
		 * Walks the rows and, for each ticked one, adds its whole group. Duplicates of a ticked
		 * entry are therefore returned even though their own removal flags were never set. In the
		 * alpha, beta, alpha example, ticking alpha returns both alpha objects.
		 */
		private List getRemoveList() {
			removeList = null;
			if (errorList != null) {
				removeList = new Vector();
				Iterator iter = errorList.iterator();
				CompPaletteLoadErrorObject obj = null;
				while (iter.hasNext()) {
					obj = (CompPaletteLoadErrorObject)iter.next();
					if (obj.isRemoved()) {
						String fullName = obj.getFullName();
						ArrayList errList = (ArrayList)fullErrorHash.get(fullName);
						removeList.addAll(errList);
					}
				}
			}
			return removeList;
		}
		
		
	}
	
	/**
	 * Opens a frame whose button feeds four sample failures into the dialog. It blocks in show()
	 * while the dialog is open, then prints the entries chosen for removal.
	 */
	public static void main(String[] args) {
		JFrame f = new JFrame("Test");
		final ComponentPaletteLoadErrorDialog dialog = new ComponentPaletteLoadErrorDialog(f);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setSize(200, 200);
		JButton btn = new JButton("Show Error List");
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				Vector list = new Vector();
				for (String name : new String[] {"alpha", "beta", "gamma", "delta"}) {
					// These representations have no display name, so each row shows its full name.
					list.add(new CompPaletteLoadErrorObject(new LibraryObjectRepresentation(name, null, LibraryObjectRepresentation.METAMODEL), "Test"));
				}
				dialog.setErrorList(list);
				dialog.show();
				List retVal = dialog.getRemoveList();
				if (retVal != null) {
					Iterator iter = retVal.iterator();
					while (iter.hasNext()) {
						System.out.println(iter.next());
					}
				}
			}
		});
		f.getContentPane().add(btn);
		f.show();
	}
	
	
	
	/**
	 * Copies the check box state into every row's flag, then fires one data-changed event, because
	 * setValueAt fires none and the table would otherwise keep showing the old boxes.
	 */
	private void chkAll_actionPerformed(ActionEvent e) {
		boolean sel = chkAll.isSelected();
		Boolean state = new Boolean(sel);
		int rows = tableModel.getRowCount();
		if (rows > 0) {
			for (int i = 0; i < rows; i++) {
				tableModel.setValueAt(state, i, 0);
			}
			tableModel.fireTableDataChanged();
		}
	}
	
}
