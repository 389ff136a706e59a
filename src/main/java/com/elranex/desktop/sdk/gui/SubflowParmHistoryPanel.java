package com.elranex.desktop.sdk.gui;

import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.gui.events.VariableSelectionEvent;
import com.elranex.desktop.sdk.gui.events.VariableSelectionListener;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.gui.ComponentParameterChooserAddBean;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.elranex.sdk.resmgr.IconMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.system.sdk.runtime.SubflowParmHistoryMapping;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Provides UI form.
 */
public class SubflowParmHistoryPanel extends JPanel {
	private static final transient Class<?> CLASS = SubflowParmHistoryPanel.class;
	protected DtComponent comp = null;

	/**
	 * Used to limit display of variables to those we care about
	 */
	protected VariableSelector variableSelector = new VariableSelector();

	/**
	 * The run number is a parameter we want to exclude from the variable selectors
	 */
	public static final String PARAM_RUN_NUM = "Run #";

	/**
	 * The run number is a parameter we want to exclude from the selectors
	 */
	protected static final String[] EXCLUDED_VARIABLE_NAMES = { PARAM_RUN_NUM };

	/**
	 * Icons used in the table of mappings
	 */
	private static ImageIcon mappingIconFromSubflow = IconMgr.getIcon(CLASS, "sdk/resources/rightToLeftMapping.gif");
	static {
		// The description gives the arrow icon in the table a readable text.
		mappingIconFromSubflow.setDescription(ResMgr.getMessage(CLASS, 45958, "From subflow"));
	}

	/**
	 * Manages the table listing the array mappings
	 */
	private MappingsTableModel mappingTableModel = new MappingsTableModel();

	/**
	 * The drop-down that lets the user choose what array to use for storage
	 */
	private ComponentParameterChooserAddBean arrayChooser;

	/**
	 * The drop-down that lets the user choose which subflow parm to place in the
	 * array
	 */
	private ComponentParameterChooserAddBean subflowChooser;

	/** The button that adds a mapping to the list */
	private JButton buttonAdd;

	/** The button that removes a mapping from the list */
	private JButton buttonRemove;

	/**
	 * The list of mappings that will become permanent when the changes are applied
	 */
	private JTable mappingTable;

	/** checkbox that says whether or not to filter on feasible */
	private JCheckBox chkFeasibleOnly;

	/** checkbox that says whether or not to filter on improved */
	private JCheckBox chkImprovedOnly;

	/** The property storing the array mappings */
	private DtArrayVariable mappingProperty;

	/**
	 * The parameters in this component that could be considered
	 */
	private List<DtVariable> myflowParms;

	/**
	 * The parameters from the components in the subflow
	 */
	private List<DtVariable> subflowParms;

	/**
	 * Stores the array source variables we've already mapped, so we can easily
	 * avoid duplications
	 */
	private LinkedHashSet<String> mappedArrayParms;

	/**
	 * Stores the subflow parm variables we've already mapped, so we can easily
	 * avoid duplications
	 */
	private LinkedHashSet<String> mappedSubflowParms;

	/**
	 * Filters variable choices for selection of an array
	 */
	private final ArrayVariableFilter arrayFilter = new ArrayVariableFilter();

	/**
	 * Creates a Subflow Parameter History Panel
	 */
	public SubflowParmHistoryPanel() {
		setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridheight = 1;
		gc.gridwidth = 3;
		gc.weightx = 0.0;
		gc.weighty = 0.0;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = new Insets(5, 3, 5, 0);
		JLabel intro = new JLabel(
				ResMgr.getMessage(CLASS, 12769, "<html>"
						+ "Store a history of any subflow parameter (scalar or 1-D array) "
						+ "in a resizable array parameter of this process component. After each execution "
						+ "of the subflow, the new value of the selected subflow parameter will be added to "
						+ "the resizable array in the process component.<br><br>"
						+ "Select a subflow parameter and an array parameter for storing its history, then "
						+ "click the button to add a new mapping to the table below.</html>"));
		add(intro, gc);

		// Lets the user choose what subflow parm to use
		gc.insets.bottom = 0;
		JLabel label = new JLabel(ResMgr.getMessage(CLASS, 76757, "Subflow Parameter"));
		gc.gridy = 2;
		gc.gridx = 0;
		gc.gridwidth = 1;
		gc.weightx = 0.0;
		gc.fill = GridBagConstraints.NONE;
		gc.insets.left = 5;
		add(label, gc);

		subflowChooser = new ComponentParameterChooserAddBean();
		subflowChooser.setViewOptionsPreferenceKey("Parameter_History_Mappings");
		subflowChooser.setViewOptionsEnable(true);
		subflowChooser.showAddButton(false);
		subflowChooser.showNewButton(false);
		subflowChooser.setVariableNameFilter(EXCLUDED_VARIABLE_NAMES);
		subflowChooser.getVariableBean().setVariableSelector(variableSelector);
		subflowChooser.addVariableSelectionListener(
				new VariableSelectionListener() {
					public void variableSelectionChanged(VariableSelectionEvent e) {
						arrayScalarSelectionChanged();
					}
				});
		gc.gridx = 1;
		gc.gridwidth = 1;
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets.right = 28;
		// A zero minimum width lets the chooser shrink with the panel while keeping its 26-pixel
		// height. The 28-pixel right inset keeps it aligned with the array chooser, which sits
		// next to the add button.
		subflowChooser.setMinimumSize(new Dimension(0, 26));
		add(subflowChooser, gc);
		gc.insets.right = 0;

		// Lets the user choose the array to hold the subflow parm values
		label = new JLabel(ResMgr.getMessage(CLASS, 64204, "Array Parameter"));
		gc.gridy = 3;
		gc.gridx = 0;
		gc.gridwidth = 1;
		gc.fill = GridBagConstraints.NONE;
		gc.weightx = 0.0;
		gc.insets.left = 5;
		add(label, gc);

		arrayChooser = new ComponentParameterChooserAddBean();
		arrayChooser.setViewOptionsPreferenceKey("Parameter_History_Mappings");
		arrayChooser.setViewOptionsEnable(true);
		arrayChooser.showAddButton(false);
		arrayChooser.showNewButton(true);
		arrayChooser.setVariableNameFilter(EXCLUDED_VARIABLE_NAMES);
		arrayChooser.getVariableBean().setVariableSelector(new ArraySelector());
		arrayChooser.addVariableSelectionListener(
				new VariableSelectionListener() {
					public void variableSelectionChanged(VariableSelectionEvent e) {
						arrayScalarSelectionChanged();
					}
				});
		gc.gridx = 1;
		gc.gridwidth = 1;
		gc.weightx = 1.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		add(arrayChooser, gc);
		// The array chooser starts disabled until a subflow parameter is selected.
		setWidgetsEnabled(arrayChooser, false);

		// The buttons for adding a mapping
		buttonAdd = new JButton(IconMgr.getIcon(CLASS, "sdk/resources/add.gif"));
		buttonAdd.setToolTipText(ResMgr.getMessage(CLASS, 39319, "Add a mapping to the list"));
		buttonAdd.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						addMapping();
					}
				});
		gc.gridx = 2;
		gc.weightx = 0.0;
		gc.fill = GridBagConstraints.BOTH;
		gc.insets.left = 3;
		add(buttonAdd, gc);
		gc.insets.left = 0;
		buttonAdd.setEnabled(false);

		// The list for displaying/removing the mappings to be made
		mappingTable = new JTable(mappingTableModel);
		mappingTable.getTableHeader().setReorderingAllowed(false);
		mappingTable.setRowSelectionAllowed(true);
		mappingTable.setColumnSelectionAllowed(false);
		mappingTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mappingTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						// The remove button is enabled only while a row is selected. Single
						// selection mode means removeMapping handles exactly one row.
						buttonRemove.setEnabled((mappingTable.getSelectedRowCount() > 0));
					}
				});

		// Column 1 (Array parameter)
		TableColumnModel tcm = mappingTable.getColumnModel();
		TableColumn tc = tcm.getColumn(0);
		tc.setResizable(true);
		tc.setMinWidth(34);

		// Column 2 (picture of arrow, not resizable)
		tc = tcm.getColumn(1);
		// The arrow column is fixed at the icon width plus 4 pixels of padding. Its minimum and
		// maximum are equal, so it never resizes.
		int w = 58;
		tc.setWidth(w);
		tc.setMinWidth(tc.getWidth() + 4);
		tc.setMaxWidth(tc.getWidth() + 4);
		tc.setResizable(false);

		// Column 3 (Subflow Parameter parameter)
		tc = tcm.getColumn(2);
		tc.setResizable(true);
		tc.setMinWidth(38);

		mappingTable.setPreferredScrollableViewportSize(new Dimension(100, 100));
		JScrollPane sp = new JScrollPane(mappingTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		gc.gridy = 5;
		gc.gridx = 0;
		gc.gridwidth = 2;
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		gc.fill = GridBagConstraints.BOTH;
		gc.insets.left = 5;
		gc.insets.bottom = 1;
		add(sp, gc);
		gc.insets.left = 0;

		buttonRemove = new JButton(IconMgr.getIcon(CLASS, "sdk/resources/remove.gif"));
		buttonRemove.setToolTipText(ResMgr.getMessage(CLASS, 56414, "Remove a mapping from the list"));
		buttonRemove.setEnabled(false);
		buttonRemove.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						removeMapping();
					}
				});
		gc.gridx = 2;
		gc.gridwidth = 1;
		gc.weightx = 0.0;
		gc.weighty = 0.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.NORTH;
		gc.insets.left = 3;
		add(buttonRemove, gc);
		gc.insets.left = 0;

		chkFeasibleOnly = new JCheckBox(ResMgr.getMessage(CLASS, 59329, "Store feasible designs only"));
		chkImprovedOnly = new JCheckBox(ResMgr.getMessage(CLASS, 73319, "Store improved designs only"));

		gc.gridy = 6;
		gc.gridx = 0;
		gc.gridwidth = 2;
		gc.weightx = 0.0;
		gc.weighty = 0.0;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.WEST;
		gc.insets.top = 0;
		gc.insets.bottom = 0;
		gc.insets.left = 15;
		JPanel checkBoxPanel = new JPanel();
		checkBoxPanel.add(chkFeasibleOnly);
		checkBoxPanel.add(chkImprovedOnly);
		add(checkBoxPanel, gc);
	}

	private void addMapping() {
		// get the selected variables for possible creation of a new array
		VariableReference arrayRef = arrayChooser.getSelectedVariable();
		VariableReference subflowRef = subflowChooser.getSelectedVariable();
		// if there is a selection for array parm, create a new mapping
		if (arrayRef != null && subflowRef != null) {
			try {
				// Each subflow parameter and each array may appear in only one mapping. These sets
				// are checked here and must be kept in step with mappingTableModel.mappings on
				// every add and remove.
				if (mappedSubflowParms.contains(subflowRef.getFullPathName())) {
					JOptionPane.showMessageDialog(this,
							ResMgr.getMessage(CLASS, 72477,
									"Parameter \"{0}\" is already used in a history mapping. \n"
											+ "History mapping for this parameter will not be created.",
									subflowRef.getName()),
							ResMgr.getMessage(CLASS, 88593, "Duplicate Selection"),
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (mappedArrayParms.contains(arrayRef.getFullPathName())) {
					JOptionPane.showMessageDialog(this,
							ResMgr.getMessage(CLASS, 72477,
									"Parameter \"{0}\" is already used in a history mapping. \n"
											+ "History mapping for this parameter will not be created.",
									arrayRef.getName()),
							ResMgr.getMessage(CLASS, 88593, "Duplicate Selection"),
							JOptionPane.ERROR_MESSAGE);
					return;
				}
			} catch (IException e) {
				// After a validation error the method does not return, so the mapping is still
				// created.
				ExceptionHandler.showSystemError(this, e,
						new IString(CLASS, 52342, "Error validating existing mappings"));
			}
			Variable arrayVar = arrayRef.getVariable();
			ArrayVariable array = (ArrayVariable) arrayVar;

			// The mapping type is passed to SubflowParmHistoryMapping as given.
			int mappingType = 2;
			SubflowParmHistoryMapping mapping = null;
			try {
				mapping = new SubflowParmHistoryMapping(array, subflowRef, mappingType);

				if (subflowRef.getVariable().getType().equals("com.elranex.datatype.File")) {
					ArrayVariable arrayDestination = (ArrayVariable) arrayRef.getVariable();
					int destinationLength = arrayDestination.getSize();

					if (subflowRef.getVariable().getStructure() == 1) {
						// A scalar subflow parameter (structure 1) is copied into every element of
						// the destination array.
						for (int i = 0; i < destinationLength; i++) {
							((ArrayVariable) arrayRef.getVariable()).getElement(i).assignFrom(subflowRef.getElementVariable());
						}
					} else // array
					{
						ArrayVariable arraySource = ((ArrayVariable) subflowRef.getVariable());
						int sourceLength = arraySource.getSize();
						// The source values are repeated across the destination in steps of the
						// source length. Example: a source of 3 and a destination of 7 write flat
						// indexes 0-2, 3-5 and then 6, stopping at the end of the destination.
						for (int i = 0; sourceLength > 0 && i < destinationLength; i += sourceLength) {
							for (int j = 0; j < sourceLength && i + j < destinationLength; j++) {
								arrayDestination.getElement(arrayDestination.mapToIndexes(i + j)).assignFrom(arraySource.getElement(j));
							}
						}
					}
				} // Set values on the array
			} catch (IException e1) {
				ExceptionHandler.showSystemError(this, e1,
						new IString(CLASS, 67344, "Error when creating a parameter history mapping"));
				return;
			}
			// Binary search on the internal list of mappings. If the mapping
			// is not found, the return will be negative insertion point.
			// Mappings are kept sorted.
			int index = -Collections.binarySearch(mappingTableModel.mappings, mapping) - 1;
			mappingTableModel.mappings.add(index, mapping);
			mappingTableModel.fireTableRowsInserted(index, index);
			// The paths are recorded only after the row is inserted, so a failed construction
			// above leaves the duplicate sets unchanged.
			mappedSubflowParms.add(mapping.getSubflowParmPath());
			mappedArrayParms.add(mapping.getArrayPath());
			// Reset all the selections to make it obvious they completed properly
			arrayChooser.clearSelection();
			subflowChooser.clearSelection();
			arrayScalarSelectionChanged();
		} else // if no selection, still call this to enforce no array and no mapping
		{
			// This runs even without a full selection, so the add button and array chooser state
			// always match the choosers.
			arrayScalarSelectionChanged();
		}
	}

	private void removeMapping() {
		int row = mappingTable.getSelectedRow();
		// With no row selected there is nothing to remove.
		if (row == -1) {
			return;
		}

		SubflowParmHistoryMapping mapping = mappingTableModel.mappings.get(row);
		// The paths are removed using the mapping's own paths, the same values added in addMapping
		// and setArrayMappings, so the duplicate sets stay consistent with the table.
		mappedSubflowParms.remove(mapping.getSubflowParmPath());
		mappedArrayParms.remove(mapping.getArrayPath());
		mappingTableModel.mappings.remove(row);
		mappingTableModel.fireTableRowsDeleted(row, row);
	}

	private void arrayScalarSelectionChanged() {
		VariableReference subflow = subflowChooser.getSelectedVariable();
		VariableReference array = arrayChooser.getSelectedVariable();
		buttonAdd.setEnabled(array != null && subflow != null);
		// The array chooser is usable only once a subflow parameter is chosen, because
		// ArraySelector matches array dimensions against that parameter.
		setWidgetsEnabled(arrayChooser, subflow != null);
		if (subflow == null) {
			return; // no parm selected for mappings purposes, so don't do anything with the NewVariable config
		}
		// set the properties of the new variable yielded by 'arrayChooser'
		try {
			NewVariableConfiguration config = arrayChooser.getNewVariableConfiguration();
			config.setStructure(2);
			config.setStructureEditable(false);
			config.setShowStructure(false);
			config.setArrayResizable(true);
			config.setArrayResizeAllowed(true);
			config.setMode(2);
			config.setDatatype(subflow.getVariable().getType());
			// The default name for a new history array is the localized prefix followed by the
			// subflow parameter's name.
			config.setName(ResMgr.getMessage(CLASS, 11223, "History-Of-") + subflow.getVariable().getName());
			int[] defaultDims = { 1 };
			int[] allowedDims = { 1 };
			// Structure 2 is an array here. Its history array has one more dimension: the first
			// dimension starts at 1, and the second equals the parameter's size. Example: a
			// 5-element parameter gives default dims {1, 5} and allowed dims {2}.
			if (subflow.getStructure() == 2) {
				// an array parameter needs a 2-D history array, one row per execution
				defaultDims = new int[2];
				defaultDims[0] = 1;
				defaultDims[1] = ((ArrayVariable) subflow.getVariable()).getSize();
				allowedDims[0] = 2;
			}
			config.setAllowedDims(allowedDims);
			config.setDefaultArrayDimSizes(defaultDims);
			config.setDatatypeEditable(false);
			config.setUnitEditable(false);
		} catch (VariableException e) {
			ExceptionHandler.showSystemError(this, e, new IString(CLASS, 838, "Unable to get variable configuration."));
		}
	}

	/**
	 * Initializes the panel, lining up the data needed for it to operate
	 *
	 * @param comp the process component to be edited
	 * @throws DtModelException someone messed with the model
	 * @throws VariableException there's something wrong when we attempted to modify a variable
	 */
	public void initialize(DtComponent comp) throws DtModelException, VariableException {
		this.comp = comp;

		// Get property that holds the array mappings
		mappingProperty = (DtArrayVariable) this.comp.getPropertyByTag("ArrayMappings");

		// The subflow parameters must be built before the choosers are filled below.
		// setArrayMappings runs after the choosers are set so that the table starts from the
		// stored property.
		subflowParms = getSubflowParameters();
		myflowParms = new ArrayList<>(VariableUtil.filterMode(this.comp.getParameterList(), new int[] { 3, 2 }));

		String myName = this.comp.getName();
		arrayChooser.getVariableBean().setActiveParameterComponent(myName);
		subflowChooser.getVariableBean().setActiveParameterComponent(myName);
		arrayChooser.setVariableList(myflowParms);
		arrayChooser.clearSelection();
		this.arrayChooser.getVariableBean().setVariableFilter(arrayFilter);
		subflowChooser.setVariableList(subflowParms);
		subflowChooser.clearSelection();

		setArrayMappings();

		// The checkboxes take their state from the stored boolean properties, which apply writes
		// back.
		this.chkFeasibleOnly.setSelected(((DtScalarVariable) this.comp.getPropertyByTag("ArrayMappings_FeasibleOnly")).getValueObj().getAsBoolean());
		this.chkImprovedOnly.setSelected(((DtScalarVariable) this.comp.getPropertyByTag("ArrayMappings_ImprovedOnly")).getValueObj().getAsBoolean());
	}

	/**
	 * @return list of subflow parameters to be shown to the user as part of the mappings
	 * @throws DtModelException someone messed with the model
	 * @throws VariableException something went wrong attempting to modify a variable
	 */
	private List<DtVariable> getSubflowParameters() throws DtModelException, VariableException {
		List<DtVariable> subflowParms = new ArrayList<>();

		// mark the names we've seen, so there are no duplications of parameters
		LinkedHashSet<String> parmNamesToIgnore = new LinkedHashSet<>();

		// parameter modes taken from the child components
		int[] modesToTakeFromChildComponent = {
				3, 2
		};

		List<DtComponent> subflowComps = (List<DtComponent>) (List) this.comp.getComponentList();
		for (Iterator<DtComponent> it = subflowComps.iterator(); it.hasNext();) {
			DtComponent compFlow = it.next();

			// skip over the surrogates
			if (compFlow.getSurrogateOf() != null) {
				continue;
			}

			Collection<DtVariable> filteredParms = (Collection<DtVariable>) (Collection) VariableUtil.filterMode(compFlow.getParameterList(), modesToTakeFromChildComponent);

			for (Iterator<DtVariable> it2 = filteredParms.iterator(); it2.hasNext();) {
				DtVariable parm = it2.next();

				// skip over this parameter if we've added one by the same name already rather than constructing an impossible mapping
				String parmName = parm.getName();
				// The first parameter with a given name wins. Later ones with the same name, even
				// from other components, are dropped, so a name maps to a single path.
				if (parmNamesToIgnore.contains(parmName)) {
					continue;
				}
				// Array parameters are offered only when they have exactly one dimension.
				if (parm.getStructure() == 2 &&
						((ArrayVariable) parm).getNumDims() != 1) {
					continue;
				}

				// prefer the parameter this one flows into in the process component
				DtVariable newParm = parm;
				// If the parameter flows into a parameter of this component, that target replaces
				// it. When several flows qualify, the last one found is used. The target's name is
				// what gets recorded for de-duplication.
				Iterator flows = parm.getFromDataFlowList(this.comp).iterator();
				if (flows != null) {
					while (flows.hasNext()) {
						DtDataFlow flow = (DtDataFlow) flows.next();
						if (flow.getTo().getParentComponent() == this.comp) {
							newParm = flow.getTo();
						}
					}
				}

				subflowParms.add(newParm);
				parmNamesToIgnore.add(newParm.getName());
			}
		}

		return subflowParms;
	}

	/**
	 * Initializes the mapping table based on the current values of the property storing it
	 *
	 * @throws VariableException an exception occurring during a subflow parameter access or array resize
	 */
	private void setArrayMappings() throws VariableException {
		// Clear any mappings already defined
		mappingTableModel.mappings.clear();
		mappedArrayParms = new LinkedHashSet<>();
		mappedSubflowParms = new LinkedHashSet<>();

		// Read the array mappings from the data model
		int numMappings = mappingProperty.getDimSize1(1);
		// The property is read only when its second dimension is 3, one column per stored mapping
		// field. Any other shape, such as the 1x1 reset written by applyArrayMappings, yields an
		// empty table.
		if (numMappings > 0 && mappingProperty.getDimSize1(2) == 3) {
			SubflowParmHistoryMapping mapping;
			for (int i = 0; i < numMappings; i++) {
				try {
					mapping = new SubflowParmHistoryMapping(this.comp.getParameterVarCollection(), this.mappingProperty, i);
					mappingTableModel.mappings.add(mapping);
					this.mappedSubflowParms.add(mapping.getSubflowParmPath());
					this.mappedArrayParms.add(mapping.getArrayPath());
				} catch (Exception e) {
					SysLog.log(2, e, new IString(CLASS, 22249, "Ignored an invalid array mapping"));
				}
			}
			// The rows are sorted once after loading, so that the binary search in addMapping has
			// a sorted list.
			Collections.sort(mappingTableModel.mappings);
		}
		mappingTableModel.fireTableDataChanged();
	}

	/**
	 * Adds the specified variables to the data model associated with the component
	 *
	 * @param vars the collection of variables to add to the model
	 * @param component the component to add the variables to, if they have not been added already
	 * @param excludeProperties flag passed on to DtUtils.addPotentialParameters
	 * @throws DtModelException someone messed with the model
	 * @throws VariableException something similarly unsavoury
	 */
	private void addNewParameters(Collection vars, DtComponent component, boolean excludeProperties) throws DtModelException, VariableException {
		try {
			// Auto-map is forced on while the parameters are added, and the user's previous
			// setting is restored afterwards. If addPotentialParameters throws, the restore line
			// is skipped.
			boolean previousAutoMapValue = PreferencesMgr.getBoolean("fiper", "GUI_AutoMap", true);
			PreferencesMgr.putBoolean("fiper", "GUI_AutoMap", true);
			DtUtils.addPotentialParameters(component, vars, excludeProperties);
			PreferencesMgr.putBoolean("fiper", "GUI_AutoMap", previousAutoMapValue);
		} catch (CloneNotSupportedException e) {
			ExceptionHandler.showSystemError(null, e, new IString(CLASS, 67685, "Error adding a new parameter"));
		}
	}

	/**
	 * Applies the changes being requested to the property storing the mappings
	 *
	 * @throws DtModelException someone messed with the model
	 * @throws VariableException something similarly unsavoury
	 */
	public void apply() throws DtModelException, VariableException {
		// Currently in the mapping definition mode, and we just want to hit OK
		// - automatically set the current mapping if it looks like what the
		// user wants to do
		VariableReference array = arrayChooser.getSelectedVariable();
		VariableReference parm = subflowChooser.getSelectedVariable();
		// A pending selection in both choosers is turned into a mapping before saving, so the user
		// does not have to press the add button first. A duplicate still shows its error and is
		// not added.
		if (array != null && parm != null) {
			addMapping();
		}

		DtModelManager modelManager = this.comp.getModelManager();
		// The property rewrite and any parameter additions share one transaction. The finally
		// block ends it even when writing fails.
		modelManager.startTransaction();
		try {
			List<DtVariable> addedVariables = applyArrayMappings();
			if (addedVariables.size() > 0) {
				addNewParameters(addedVariables, this.comp, false);
			}
		} finally {
			modelManager.endTransaction();
		}

		// The two filter flags are written after the transaction, whatever the state of the
		// mapping list.
		DtScalarVariable feasibleOnly = (DtScalarVariable) this.comp.getPropertyByTag("ArrayMappings_FeasibleOnly");
		feasibleOnly.getValueObj().setValue(this.chkFeasibleOnly.isSelected());
		DtScalarVariable improvedOnly = (DtScalarVariable) this.comp.getPropertyByTag("ArrayMappings_ImprovedOnly");
		improvedOnly.getValueObj().setValue(this.chkImprovedOnly.isSelected());
	}

	/**
	 * @return list of variables added to the model
	 * @throws VariableException an exception occurring during a subflow parameter access or array resize
	 * @throws DtModelException someone messed with the model
	 */
	private List<DtVariable> applyArrayMappings() throws VariableException, DtModelException {
		// Write the array mappings to the data model
		List<SubflowParmHistoryMapping> mappings = mappingTableModel.mappings;
		List<DtVariable> addedVariables = new ArrayList<>();

		// With no mappings the property is reset to a 1x1 array
		int newSize = mappings.size();
		// With no mappings the property shrinks to 1x1 and nothing is added. setArrayMappings
		// later reads this shape as empty because the second dimension is not 3.
		if (newSize == 0) {
			mappingProperty.setDimSize(new int[] { 1, 1 });
			return addedVariables;
		}
		mappingProperty.setSizeable(true);

		// The property gets one row per mapping with three columns. Row i is written from
		// mappings[i], in sorted table order.
		mappingProperty.setDimSize(new int[] { newSize, 3 });
		for (int i = 0; i < mappings.size(); i++) {
			SubflowParmHistoryMapping mapping = mappings.get(i);
			mapping.store(mappingProperty, i);
			DtVariable var = (DtVariable) mapping.getArray();
			// Arrays and subflow parameters whose parent component is not this one are returned so
			// they can be added to this component.
			if (var.getParentComponent() != this.comp) {
				addedVariables.add(var);
			}

			// The subflow variable is found again by its stored path through the chooser's bean.
			// This assumes the path is still among the chooser's variables.
			VariableReference ref = subflowChooser.getVariableBean().getVariableByName(mapping.getSubflowParmPath());
			var = (DtVariable) ref.getVariable();
			if (var.getParentComponent() != this.comp) {
				addedVariables.add(var);
			}
		}

		return addedVariables;
	}

	/**
	 * Recursively turns on or off the controls in the specified container; If a control is a container itself, this is called with that container
	 *
	 * @param container the container holding the widgets to turn on or off
	 * @param shouldTurnOn true if should turn on
	 */
	private void setWidgetsEnabled(Container container, boolean shouldTurnOn) {
		Component[] widgets = container.getComponents();
		for (int i = 0; i < widgets.length; i++) {
			// Nested panels are entered recursively. Only buttons, toggle buttons and text fields
			// are switched; the other widgets are left as they are.
			if (widgets[i] instanceof JPanel) {
				setWidgetsEnabled((Container) widgets[i], shouldTurnOn);
			} else {
				if (widgets[i] instanceof JButton) {
					((JButton) widgets[i]).setEnabled(shouldTurnOn);
				} else if (widgets[i] instanceof JToggleButton) {
					((JToggleButton) widgets[i]).setEnabled(shouldTurnOn);
				}
				if (widgets[i] instanceof JTextField) {
					((JTextField) widgets[i]).setEnabled(shouldTurnOn);
				}
			}
		}
	}

	/**
	 * Manages the mapping table data model. The current implementation is just a wrapper for an internal list of objects
	 */
	private class MappingsTableModel extends AbstractTableModel {
		/** Stores the list of array mappings */
		List<SubflowParmHistoryMapping> mappings = new ArrayList<>();

		public int getColumnCount() {
			return 3;
		}

		public int getRowCount() {
			return mappings.size();
		}

		public Object getValueAt(int row, int col) {
			Object result = null;
			SubflowParmHistoryMapping mapping = mappings.get(row);
			switch (col) {
			case 0:
				try {
					result = VariableUtil.getVariablePathAsString(mapping.getArray());
				} catch (VariableException e) {
					ExceptionHandler.showSystemError(SubflowParmHistoryPanel.this,
							e, new IString(CLASS, 30078, "Error when getting variable path"));
				}
				break;
			case 1:
				result = mappingIconFromSubflow;
				break;
			case 2:
				result = mapping.getSubflowParmPath();
				break;
			default:
				// This is only reached for a column outside the three reported by getColumnCount.
				result = "*ERROR*"; // $NON-NLS-1$
			}
			return result;
		}

		public String getColumnName(int col) {
			String result;
			switch (col) {
			case 0:
				result = ResMgr.getMessage(CLASS, 64204, "Array Parameter");
				break;
			case 1:
				result = ResMgr.getMessage(CLASS, 9772, "Mapping");
				break;
			case 2:
				result = ResMgr.getMessage(CLASS, 76757, "Subflow Parameter");
				break;
			default:
				result = "*BROKEN*"; // $NON-NLS-1$
			}
			return result;
		}

		public Class<?> getColumnClass(int col) {
			// Column 1 reports ImageIcon so that the table renders the arrow as an image rather
			// than as text.
			if (col == 1) {
				return ImageIcon.class;
			}
			return String.class;
		}
	}

	/**
	 * Filters the types of arrays that can be selected as the storage array for the subflow parameter history values
	 */
	private class ArraySelector implements VariableReferenceSelector {
		/**
		 * Containers themselves can never be selected, only the variables inside them.
		 */
		public boolean isSelectable(VariableContainer container) {
			return false;
		}

		public boolean isSelectable(VariableReference varRef, VariableContainer container) {
			Variable var = varRef.getVariable();
			VariableReference parm = subflowChooser.getSelectedVariable();

			try {
				// Only whole arrays are valid targets. Indexed references and other structures are
				// rejected, and so is the chosen subflow parameter itself.
				if (varRef.getIndexes() != null || var.getStructure() != 2) {
					return false;
				} else if (parm == null) {
					return true;
				} else if (varRef.equals(parm)) {
					return false;
				}
				// A target array must have exactly one dimension more than the subflow parameter.
				// Example: a scalar needs a 1-D array, and a 1-D array needs a 2-D array.
				int parmDims = 0;
				if (parm.getStructure() == 2) {
					parmDims = ((ArrayVariable) parm.getVariable()).getNumDims();
				}
				if (((ArrayVariable) var).getNumDims() == parmDims + 1) {
					return true;
				}
				return false;
			} catch (VariableException e) {
				ExceptionHandler.showSystemError(SubflowParmHistoryPanel.this,
						e, new IString(CLASS, 91205, "Error in parameter selection filter"));
				return false;
			}
		}
	}

	private class ArrayVariableFilter implements VariableReferenceFilter {
		public boolean isDisplayable(VariableContainer container) {
			return true;
		}

		public boolean isDisplayable(VariableReference varRef, VariableContainer container, DtComponentPath compPath) {
			Variable var = varRef.getVariable();

			try {
				// Variables with a mode other than 2 or 3 are hidden. Structure 3 entries are
				// always shown; otherwise only whole arrays without indexes are shown.
				if (var.getMode() != 2 && var.getMode() != 3) {
					return false;
				} else if (var.getStructure() == 3) {
					return true;
				} else if (varRef.getIndexes() != null || var.getStructure() != 2) {
					return false;
				}
				return true;
			} catch (VariableException e) {
				ExceptionHandler.showSystemError(SubflowParmHistoryPanel.this,
						e, new IString(CLASS, 91205, "Error in parameter selection filter"));
				return false;
			}
		}
	}

	/**
	 * Filters variables that can be selected as the parameter in a subflow
	 */
	private final class VariableSelector implements VariableReferenceSelector {
		public boolean isSelectable(VariableContainer container) {
			return false;
		}

		public boolean isSelectable(VariableReference varRef, VariableContainer container) {
			boolean result = true;
			try {
				Variable var = varRef.getVariable();
				// The run-number parameter is excluded here as well as by the chooser's name
				// filter.
				if (var.getName().equals(PARAM_RUN_NUM)) {
					return false;
				} else if (var.getMode() != 3 && var.getMode() != 2) {
					return false;
				}
				switch (var.getStructure()) {
				case 2:
					// An array is selectable only as a whole, not as an indexed element.
					result = varRef.getIndexes() == null; // index not required on arrays
					break;

				// Structures 3 and 4 cannot be selected as a subflow parameter.
				case 3:
				case 4:
					result = false;
					break;
				default:
					break;
				}
			} catch (VariableException e) {
				ExceptionHandler.showSystemError(SubflowParmHistoryPanel.this,
						e, new IString(CLASS, 91205, "Error in parameter selection filter"));
			}
			return result;
		}
	}
}
