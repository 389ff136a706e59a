/*
 * Shows variables, either as a flat list or inside named containers, as a sortable, filterable
 * tree table in a scroll pane, and carries out user edits on them: add, delete, cut, copy, paste,
 * grouping, Save To DB flags and moves. Data enters through setVariableList or setContainerList
 * into a VariableBeanTableModel, whose node lookups map table rows back to references and
 * containers. Model changes run against the current DtComponent, inside a start/end transaction
 * where a model manager exists, with an optional Reselection handler prepared before and
 * reselecting after. A custom selection model can hold back events so that bulk selection fires
 * once.
 */
package com.elranex.desktop.sdk.gui;

import com.elranex.common.Util;
import com.elranex.common.gui.EMenu;
import com.elranex.common.gui.EMenuItem;
import com.elranex.common.gui.ETableFilterDialog;
import com.elranex.common.gui.ETableHeader;
import com.elranex.common.gui.ETreeTable;
import com.elranex.common.gui.ETreeTableModelTranslator;
import com.elranex.common.gui.Utility;
import com.elranex.common.gui.event.ColumnFilterEvent;
import com.elranex.common.gui.event.ColumnFilterListener;
import com.elranex.common.gui.event.SortFilterEvent;
import com.elranex.common.gui.helpers.ColumnFilterDefinition;
import com.elranex.common.gui.helpers.DiscreteColumnFilterDefinition;
import com.elranex.common.gui.helpers.FilterInfo;
import com.elranex.common.gui.helpers.LikeColumnFilterDefinition;
import com.elranex.common.gui.helpers.SortFilterConfig;
import com.elranex.common.gui.helpers.TableFilter;
import com.elranex.common.gui.helpers.ValueColumnFilterDefinition;
import com.elranex.common.gui.helpers.VariableBeanDescriptionColumn;
import com.elranex.common.gui.helpers.VariableBeanDisplayNameColumn;
import com.elranex.common.gui.helpers.VariableBeanLimitsColumn;
import com.elranex.common.gui.helpers.VariableBeanMapColumn;
import com.elranex.common.gui.helpers.VariableBeanModeColumn;
import com.elranex.common.gui.helpers.VariableBeanSaveColumn;
import com.elranex.common.gui.helpers.VariableBeanTypeColumn;
import com.elranex.common.gui.helpers.VariableBeanUnitColumn;
import com.elranex.common.gui.helpers.VariableBeanValueColumn;
import com.elranex.common.gui.helpers.VariableNameRendererEditor;
import com.elranex.common.gui.helpers.VariableSaveDBLookupWarning;
import com.elranex.common.gui.helpers.VariableTypeRendererEditor;
import com.elranex.common.gui.ui.ElranexLookAndFeel;
import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.gui.events.VariableChangeEventListener;
import com.elranex.desktop.sdk.gui.events.VariableListEvent;
import com.elranex.desktop.sdk.gui.events.VariableListListener;
import com.elranex.desktop.sdk.gui.helpers.Reselection;
import com.elranex.frameworks.designdriver.utils.DesignDriverUtils;
import com.elranex.library.exception.LibraryException;
import com.elranex.sdk.exception.IException;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.gui.VariableFilterPanel;
import com.elranex.sdk.library.SysLibrary;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtDataFlow;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtUtils;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.ParameterGroup;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.elranex.sdk.pse.PSEException;
import com.elranex.sdk.pse.SysPSE;
import com.elranex.sdk.resmgr.IconMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.server.ConnectionProfile;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableFilter;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.sdk.version.Version;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Row-based methods read tblParams and tableModel together, so they give meaningful answers only
 * after setVariableList or setContainerList has filled the model; with no rows selected, the
 * selection array getters return null.
 */
public class VariableBean extends JPanel {

    /**
     * Key handed to ResMgr, IconMgr and IString so every message and icon in this class is
     * resolved against it.
     */
    private static final transient Class<VariableBean> CLASS = VariableBean.class;

    public static final String MSG_NO_GROUP = VariableBeanTableModel.MSG_NO_GROUP;

    /**
     * Values accepted by setEditMode. AUTO leaves both name and value editing on; any number other
     * than the four tested there behaves the same way, because setEditMode only checks for NONE,
     * VALUESONLY, POSTPROCESS and NONFILE_VALUESONLY.
     */
    public static final int EDITMODE_AUTO = 0;

    public static final int EDITMODE_NONE = 1;

    public static final int EDITMODE_VALUESONLY = 2;

    public static final int EDITMODE_POSTPROCESS = 3;

    public static final int EDITMODE_NONFILE_VALUESONLY = 4;

    /**
     * Holds the last value given to setEditMode. The constructors never call setEditMode, so until
     * a caller does, the name editor and value column keep whatever state they were built with.
     */
    protected int editMode = EDITMODE_AUTO;

    /**
     * Created in each constructor before jbInit, because initTable marks columns editable on it
     * and jbInit installs it on the table; getShownRowCount and getTotalRowCount still check it
     * for null.
     */
    private VariableBeanTableModel tableModel = null;

    /**
     * Scroll pane holding the table; its viewport width drives sizeColumnsToFit, and its
     * upper-right corner holds the column viewer button while setColumnFilterVisible(true) is in
     * force.
     */
    private JScrollPane jScrollPane1 = new JScrollPane();

    /**
     * Starts false, so popup-trigger clicks are ignored until enableContextMenu(true) is called.
     */
    protected boolean contextMenuEnabled = false;

    /**
     * Static, so shared by every VariableBean: the component that was current the last time text
     * was put on the clipboard. addVariable compares it by identity with the current component and
     * renames incoming variables only on a match, so pasting into a different component keeps the
     * original names.
     */
    private static DtComponent copiedFromComponent = null;

    /**
     * Optional. When set, deleteSelected and moveVariables call prepare before their transaction
     * starts and reselect after it ends, and buildMoveToMenu fills the Move To submenu only when
     * it is non-null.
     */
    private Reselection reselectionHandler = null;

    /**
     * Icon shown on Move To entries whose target is a VariableContainer.
     */
    private static final Icon FILE_ICON = IconMgr.getIcon(CLASS, "sdk/resources/file.gif");

    /**
     * Horizontal scroll position recorded while a selection change is still adjusting, then
     * written back when the final non-adjusting event arrives.
     */
    private int horizScrollValue = 0;

    /**
     * One check box shared by every popup this bean builds. doAutoGroup overwrites its state from
     * preferences when a view-options key exists, and paint pushes the resulting value to the
     * table model while view options are enabled.
     */
    private JCheckBoxMenuItem miGroupParams = new JCheckBoxMenuItem(ResMgr.getMessage(CLASS, 91087, "Group Parameters"));

    /**
     * Copies first and deletes only if copying did not throw. deleteSelected can still return
     * early, or the user can cancel its dialogs, in which case the clipboard is filled but nothing
     * is removed.
     */
    private ActionListener cutAction = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            try {
                copyVarListToClipboard(getSelectedVariableReferenceList(), getSelectedVariableContainerList());
                deleteSelected();
            } catch (Exception e) {
                ExceptionHandler
                    .showSystemError(VariableBean.this, e, new IString(CLASS, 45331, "Unexpected failure occurred while deleting parameters"));

            }
        }
    };

    /**
     * Bound to control C on the table and to the menu's copy item; any failure is reported in an
     * error dialog instead of reaching the caller.
     */
    private ActionListener copyAction = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            try {
                copyVarListToClipboard(getSelectedVariableReferenceList(), getSelectedVariableContainerList());
            } catch (Exception e) {
                ExceptionHandler
                    .showSystemError(VariableBean.this, e, new IString(CLASS, 7607, "Unexpected failure occurred while copying parameters"));

            }
        }
    };

    /**
     * Bound to control V and to the Paste item. pasteVariablesFromClipboard returns without change
     * when list modification is forbidden or the clipboard text carries none of the recognised
     * markers.
     */
    private ActionListener pasteAction = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            try {
                pasteVariablesFromClipboard();
            } catch (Exception e) {
                ExceptionHandler
                    .showSystemError(VariableBean.this, e, new IString(CLASS, 88777, "Unexpected failure occurred while pasting parameters"));

            }
        }
    };

    /**
     * Bound to the Delete key and the Delete Selected item; all confirmation and permission checks
     * live in deleteSelected.
     */
    private ActionListener deleteAction = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            try {
                deleteSelected();
            } catch (Exception e) {
                ExceptionHandler
                    .showSystemError(VariableBean.this, e, new IString(CLASS, 45331, "Unexpected failure occurred while deleting parameters"));

            }
        }
    };

    /**
     * Bound to control A. selectAll expands the whole tree before selecting, so this also opens
     * every collapsed node.
     */
    private ActionListener selectAllAction = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            try {
                selectAll();
            } catch (Exception e) {
                ExceptionHandler
                    .showSystemError(VariableBean.this, e, new IString(CLASS, 45331, "Unexpected failure occurred while deleting parameters"));

            }
        }
    };

    /**
     * Both Save To DB items call saveToDBSelectedVariables; this one passes true and
     * clearSaveToDBAction below passes false.
     */
    private ActionListener setSaveToDBAction = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            try {
                saveToDBSelectedVariables(true);
            } catch (Exception e) {
                ExceptionHandler.showSystemError(VariableBean.this, e, new IString(CLASS, 88367,
                    "Unexpected failure occurred while enabling Save to DB for parameters"));

            }
        }
    };

    private ActionListener clearSaveToDBAction = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            try {
                saveToDBSelectedVariables(false);
            } catch (Exception e) {
                ExceptionHandler.showSystemError(VariableBean.this, e, new IString(CLASS, 88367,
                    "Unexpected failure occurred while enabling Save to DB for parameters"));

            }
        }
    };

    /**
     * The check box value is written to preferences only when a view-options key is set; without a
     * key it lives only in memory, and doAutoGroup then reads the check box back as the current
     * value.
     */
    private ActionListener groupParametersActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (viewOptionsPreferenceKey != null) {
                PreferencesMgr.putBoolean(viewOptionsPreferenceKey, PREFS_PARAMETER_GROUPING, miGroupParams.isSelected());
            }
        }
    };

    /**
     * Shared by every Move To entry, including the New Aggregate item. handleMoveToRequest tells
     * them apart by whether the event source is a MoveToMenuItem.
     */
    private ActionListener moveToListener = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            handleMoveToRequest(ae);
        }
    };

    /**
     * singleGroup is passed only to the type column. As in the other constructor, any failure
     * while building is logged rather than thrown, so a caller can receive a bean whose table
     * setup stopped part way.
     */
    @Deprecated
    public VariableBean(boolean singleGroup) {
        try {
            tableModel = new VariableBeanTableModel(this);

            jbInit(singleGroup);
        } catch (Throwable e) {
            handleException(e, ResMgr.getMessage(CLASS, 92196, "Error creating a VariableBean"));
        }

    }

    /**
     * Same as the deprecated constructor with singleGroup false.
     */
    public VariableBean() {

        try {
            tableModel = new VariableBeanTableModel(this);

            jbInit(false);
        } catch (Throwable e) {
            handleException(e, ResMgr.getMessage(CLASS, 92196, "Error creating a VariableBean"));
        }

    }

    /**
     * The model is set before initTable because initTable reads column 0 from the column model,
     * which has to exist already; the tree renderer and editor are installed only after initTable,
     * through setColumns, has made the name column the tree column.
     */
    private void jbInit(boolean singleGroup) throws Exception {
        this.setLayout(new BorderLayout());
        this.add(jScrollPane1, BorderLayout.CENTER);
        // Adding tblParams to the viewport makes it the scrolled view; the white background fills
        // the area below the last row.
        jScrollPane1.getViewport().add(tblParams, null);
        jScrollPane1.getViewport().setBackground(Color.white);
        // Installs the column viewer button in the scroll pane corner; setColumns removes it again
        // when only one column is shown.
        setColumnFilterVisible(true);

        tblParams.setModel(tableModel);
        initTable(singleGroup);
        tableModel.addTableModelListener(tblParams);
        tblParams.getModel().addTableModelListener(tblParams);

        nameRenderer = new VariableNameRendererEditor();
        tblParams.setTreeCellRenderer(nameRenderer);
        nameEditor = new VariableNameRendererEditor();
        tblParams.setTreeCellEditor(nameEditor);
        nameEditor.setTable(tblParams);
        nameRenderer.setTable(tblParams);
        // Only the editor is told which column is the name column; the renderer is given just the
        // table.
        nameEditor.setNameColumn(getNameColumn());
    }

    /**
     * Package-private and initialised in its declaration; Java runs field initialisers before the
     * constructor body, so the table and its quick filter panel exist by the time jbInit runs.
     */
    VariableTable tblParams = new VariableTable();

    /**
     * Creates the nine helper column objects once; only name, value, unit, type and mode are shown
     * at first, and the others become visible when a caller passes them to setColumns. All of them
     * are marked editable in the model here, and setEditMode or setColumnEditable narrows that
     * later.
     */
    private void initTable(boolean singleGroup) {
        // The custom selection model is installed before any listener is added through
        // getSelectionModel; a listener added earlier would stay on the replaced default model.
        tblParams.setSelectionModel(varBeanSelectionModel);
        // Automatic resizing is off; sizeColumnsToFit does the fitting itself, giving spare or
        // missing width to the name column.
        tblParams.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        tblParams.setRowHeight(18);
        tblParams.setAutoCreateColumnsFromModel(true);
        tableColumns = new TableColumn[5];
        // nameColumn is the plain TableColumn the table built for model column 0, not one of the
        // helper column classes, so it has no comparator of its own; setColumns assigns
        // nameComparator to it.
        nameColumn = tblParams.getColumnModel().getColumn(0);

        dispNameColumn = new VariableBeanDisplayNameColumn();
        valueColumn = new VariableBeanValueColumn();
        unitColumn = new VariableBeanUnitColumn();
        typeColumn = new VariableBeanTypeColumn(singleGroup);
        modeColumn = new VariableBeanModeColumn();
        mapColumn = new VariableBeanMapColumn();
        limitColumn = new VariableBeanLimitsColumn();
        saveColumn = new VariableBeanSaveColumn();
        descColumn = new VariableBeanDescriptionColumn();

        tableModel.setColumnEditable(nameColumn, true);
        tableModel.setColumnEditable(dispNameColumn, true);
        tableModel.setColumnEditable(valueColumn, true);
        tableModel.setColumnEditable(unitColumn, true);
        tableModel.setColumnEditable(typeColumn, true);
        tableModel.setColumnEditable(modeColumn, true);
        tableModel.setColumnEditable(mapColumn, true);
        tableModel.setColumnEditable(limitColumn, true);
        tableModel.setColumnEditable(saveColumn, true);
        tableModel.setColumnEditable(descColumn, true);

        tableColumns[0] = nameColumn;
        tableColumns[1] = valueColumn;
        tableColumns[2] = unitColumn;
        tableColumns[3] = typeColumn;
        tableColumns[4] = modeColumn;

        // Rebuilds the column model from these five; since the name column is already in the
        // array, setColumns prepends nothing.
        setColumns(tableColumns);

        nameColumn.setMinWidth(100);
        nameColumn.setWidth(200);
        // setColumns records sortable, filterable and comparator settings by column position, and
        // fixed positions keep those settings attached to the right columns.
        tblParams.getTableHeader().setReorderingAllowed(false);

        // The name column holds the tree, so it cannot be hidden through the column viewer.
        setColumnHideable(nameColumn, false);
        // A model-wide change event makes the table redraw against the column set just installed.
        tblParams.tableChanged(new TableModelEvent(tblParams.getModel()));
        // With both scroll bars always present, the viewport width does not change when rows
        // appear or disappear, so sizeColumnsToFit measures against a stable width.
        jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        // A single click that never produces an adjusting event restores whatever position was
        // last recorded, which may come from an earlier gesture.
        tblParams.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent lse) {
                if (!lse.getValueIsAdjusting()) {
                    //set scroll bar back to where it was before the selection changed
                    jScrollPane1.getHorizontalScrollBar().setValue(horizScrollValue);
                } else {
                    //save current position of scroll bar
                    horizScrollValue = jScrollPane1.getHorizontalScrollBar().getValue();
                }
            }
        });
        // Any change of viewport size makes the name column take up the spare width, or give up
        // the missing width.
        jScrollPane1.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent ce) {
                sizeColumnsToFit(nameColumn);
            }
        });
        // Refits after the user hides or shows columns through the column viewer.
        addColumnFilterListener(new ColumnFilterListener() {
            public void columnListChanged(ColumnFilterEvent event) {
                sizeColumnsToFit(nameColumn);
            }
        });
        // Space moves focus into an open editor so keystrokes reach it; Escape discards the editor
        // outright, which is needed because editingCanceled is overridden to do nothing.
        tblParams.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent ke) {
                if (ke.getKeyCode() == KeyEvent.VK_SPACE) {
                    if (tblParams.isEditing()) {
                        tblParams.getEditorComponent().requestFocus();
                    }
                } else if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    if (tblParams.isEditing()) {
                        tblParams.removeEditor();
                    }
                }
            }

        });

        // Both the table and the scroll pane listen, so a popup trigger below the last row still
        // opens a menu; showContextMenu uses the event source to decide whether the current
        // selection applies.
        tblParams.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showContextMenu(e);
                } else {
                    hideContextMenu(e);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Mac OS employs mouseReleased events as the popup trigger, while windows on mousePressed.
                if (e.isPopupTrigger()) {
                    showContextMenu(e);
                } else {
                    hideContextMenu(e);
                }
            }
        });
        // Clicks here miss every row; the menu built for them gets a null selection, so cut, copy,
        // edit, delete and Save To DB stay disabled, while Paste and Move To still follow the
        // clipboard and the table's current selection.
        jScrollPane1.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showContextMenu(e);
                } else {
                    hideContextMenu(e);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Mac OS employs mouseReleased events as the popup trigger, while windows on mousePressed.
                if (e.isPopupTrigger()) {
                    showContextMenu(e);
                } else {
                    hideContextMenu(e);
                }
            }
        });

        //
        // set up keyboard bindings
        //
        tblParams.registerKeyboardAction(copyAction, "Copy", KeyStroke.getKeyStroke("control C"), JComponent.WHEN_FOCUSED);
        // control V runs pasteAction. All bindings here use WHEN_FOCUSED, so they act only while
        // the table itself has keyboard focus, not while an editor component does.
        tblParams.registerKeyboardAction(pasteAction, "Paste", KeyStroke.getKeyStroke("control V"), JComponent.WHEN_FOCUSED);
        // control X runs cutAction, which copies the selection and then deletes it.
        tblParams.registerKeyboardAction(cutAction, "Cut", KeyStroke.getKeyStroke("control X"), JComponent.WHEN_FOCUSED);

        // Delete key removes the selected parameters.
        tblParams.registerKeyboardAction(deleteAction, "Delete", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_FOCUSED);

        // control A runs selectAllAction, which expands the whole tree first.
        tblParams.registerKeyboardAction(selectAllAction, "SelectAll", KeyStroke.getKeyStroke("control A"), JComponent.WHEN_FOCUSED);

    }

    /**
     * Casts the table's current model; the tree operations below use it to clear the expanding and
     * collapsing flags that VariableTable.changeSelection reads to tell tree clicks from row
     * selection.
     */
    public ETreeTableModelTranslator getTranslator() {
        return (ETreeTableModelTranslator) tblParams.getModel();
    }

    /**
     * Drops control parameters, as setVariableList(varList, true) does.
     */
    public void setVariableList(Collection<? extends Variable> varList) {
        setVariableList(varList, true);
    }

    /**
     *
     * @param varList  List of <Variable>
     * @param filterControls  when true, control parameters are removed from the list before
     *                        it is displayed
     */
    public void setVariableList(Collection<? extends Variable> varList, boolean filterControls) {
        // The value column is cleaned up before every new list, even when the new list is empty.
        valueColumn.cleanup();

        // The caller's collection is copied and never changed; null is treated as an empty list.
        List<Variable> filteredVarList = null;
        if (varList != null) {
            filteredVarList = new ArrayList<Variable>(varList);
        } else {
            filteredVarList = new ArrayList<Variable>();
        }
        if (filterControls) {
            try {
                Iterator<Variable> varIter = filteredVarList.iterator();
                List<Variable> filteredList = new ArrayList<Variable>();
                while (varIter.hasNext()) {
                    Variable var = varIter.next();
                    // Role 4 entries are the ones the javadoc calls control parameters. If
                    // anything in this loop throws, the failure is logged and the unfiltered copy
                    // is displayed instead.
                    if (var.getRole() != 4) {
                        filteredList.add(var);
                    }
                }
                filteredVarList = filteredList;
            } catch (Throwable e) {
                handleException(e, "Error filtering control parameters from Variable list");
            }
        }
        // Any open editor is discarded before the model changes, so it cannot be left on a row
        // from the old list.
        tblParams.removeEditor();
        tableModel.setVariableList(filteredVarList);
        // Covers every row of the new list; with zero rows the range is 0 to -1.
        tblParams.tableChanged(new TableModelEvent(tblParams.getModel(), 0, tblParams.getRowCount() - 1, TableModelEvent.ALL_COLUMNS,
            TableModelEvent.UPDATE));
        // Clearing both flags stops VariableTable.changeSelection from treating the next selection
        // as part of a tree expand or collapse.
        getTranslator().setTreeIsExpanding(false);
        getTranslator().setTreeIsCollapsing(false);
        // updateHeader refreshes the header message and the auto-filter indicator from the model's
        // current auto filters.
        tblParams.updateHeader();
        tblParams.invalidate();
        jScrollPane1.invalidate();
        jScrollPane1.validate();
        jScrollPane1.repaint();
    }

    /**
     * Same refresh steps as setVariableList but with no role filter and no value-column cleanup,
     * and it revalidates the table rather than the scroll pane. The sorter, filter and sort/filter
     * request paths also call it to rebuild from the existing container list.
     */
    public void setContainerList(List containerList) {
        tblParams.removeEditor();
        tableModel.setContainerList(containerList);
        tblParams.tableChanged(new TableModelEvent(tblParams.getModel(), 0, tblParams.getRowCount() - 1, TableModelEvent.ALL_COLUMNS,
            TableModelEvent.UPDATE));
        getTranslator().setTreeIsExpanding(false);
        getTranslator().setTreeIsCollapsing(false);
        tblParams.updateHeader();
        tblParams.invalidate();
        tblParams.revalidate();
        tblParams.repaint();
    }

    /**
     * 
     * @param varRefs List<Variable>
     */
    public void showVariables(List<VariableReference> varRefs) {
        // Selecting each reference in turn expands its parent path. The single selection held at
        // the start is then restored; with none, or with several rows selected,
        // getSelectedVariableReference gave null and setSelectedVariable(null) clears the
        // selection.
        VariableReference cvr = getSelectedVariableReference();
        for (VariableReference ref : varRefs) {
            try {
                setSelectedVariable(ref);
            } catch (Throwable e) {
                handleException(e, "Error attempting to show Variables");
            }
        }
        setSelectedVariable(cvr);
    }

    /**
     * 
     * @param varRefs collection of name of variable
     */
    public void showNames(List<String> varRefs) {
        // Only expands the parent of each named variable; selection is not touched. Names that
        // resolve to no reference, or references without a node, are skipped silently.
        tblParams.removeEditor();
        for (String varName : varRefs) {
            try {
                VariableReference vr = getVariableByName(varName);
                if (vr != null) {
                    VariableTreeNode node = tableModel.varNodeHash.get(vr);
                    if (node != null) {
                        TreePath path = new TreePath(node.getPath());
                        if (path != null && path.getParentPath() != null) {
                            tblParams.getTree().expandPath(path.getParentPath());
                        }
                    }
                    getTranslator().setTreeIsExpanding(false);
                    getTranslator().setTreeIsCollapsing(false);
                }
            } catch (Throwable e) {
                handleException(e, "Error attempting to show Variables");
            }
        }
    }

    /**
     * Worked cases: NONE locks names and makes values view-only; VALUESONLY locks names only;
     * POSTPROCESS locks both and switches on post-process mode; NONFILE_VALUESONLY locks names,
     * keeps values editable and also switches on post-process mode. No branch switches
     * post-process mode off again.
     */
    public void setEditMode(int editMode) {
        this.editMode = editMode;
        if (this.editMode == EDITMODE_NONE || this.editMode == EDITMODE_VALUESONLY || this.editMode == EDITMODE_POSTPROCESS
            || this.editMode == EDITMODE_NONFILE_VALUESONLY) {
            nameEditor.setEditable(false);
        } else {
            nameEditor.setEditable(true);
        }
        if (this.editMode == EDITMODE_NONE || this.editMode == EDITMODE_POSTPROCESS) {
            valueColumn.setViewOnly(true);
            if (this.editMode == EDITMODE_POSTPROCESS) {
                valueColumn.setPostProcessMode(true);
            }
        } else {
            valueColumn.setViewOnly(false);
        }
        if (this.editMode == EDITMODE_NONFILE_VALUESONLY) {
            valueColumn.setPostProcessMode(true);
        }
    }

    public int getEditMode() {
        return editMode;
    }

    /**
     * Collects variables from the model's container list, descending into nested containers; bare
     * DtVariable entries are taken as they are. With no container list the result is empty.
     */
    public List<DtVariable> getVariableList() {
        List<DtVariable> result = new ArrayList<DtVariable>();
        List linkList = tableModel.getContainerList();
        if (linkList != null) {
            Object obj = null;
            for (Iterator it = linkList.iterator(); it.hasNext();) {
                obj = it.next();
                if (obj instanceof DtVariable) {
                    result.add((DtVariable) obj);
                } else if (obj instanceof VariableContainer) {
                    extractVariables((VariableContainer) obj, result);
                }
            }
        }
        return result;
    }

    /**
     * Depth first, in container order; entries that are neither DtVariable nor VariableContainer
     * are skipped.
     */
    private void extractVariables(VariableContainer container, List<DtVariable> result) {
        if (container != null) {
            List contained = container.getContainedList();
            Object obj = null;
            for (Iterator it = contained.iterator(); it.hasNext();) {
                obj = it.next();
                if (obj instanceof DtVariable) {
                    result.add((DtVariable) obj);
                } else if (obj instanceof VariableContainer) {
                    extractVariables((VariableContainer) obj, result);
                }
            }
        }
    }

    /**
     * Get a complete list of VariableReferences for the elements of all the variable containers.
     * Note the list is devoid of any sense whatsoever of that order these varrefs would appear in
     * the table view. 
     * 
     * @return List<VariableReference>
     */
    public List<VariableReference> getVariableReferenceList() {
        return tableModel.getVariableReferenceList();
    }

    /**
     * Get a list of all the displayed variables. This list honors the variable filter. The only
     * reason you would use this method if you needed the displayed variables, not every variable
     * in the container list without regard to the currently applied filter. If there is no filter
     * then this is equivalent to {@link #getVariableList()}
     * @return list of DtVariable
     */
    public List<? extends Variable> getDisplayedVariableList() {
        // Without a filter this is exactly getVariableList.
        if (variableFilter == null) {
            return getVariableList();
        }
        //since there is a filter, need to run through the model and see
        //which is allowed by the filter
        List<Variable> filteredList = new ArrayList<Variable>();

        // With no container list every variable is tested with a null container. Otherwise a
        // container rejected by the filter hides all its members before they are tested one by
        // one.
        List containerList = getContainerList();

        DtComponentPath cPath = getComponentPath();
        if (containerList == null) {
            List<DtVariable> list = getVariableList();
            for (DtVariable var : list) {
                VariableReference varRef = getReferenceForVariable(var);
                if (variableFilter.isDisplayable(varRef, null, cPath)) {
                    filteredList.add(var);
                }
            }
        } else {
            VariableContainer container;
            for (Iterator cIter = containerList.iterator(); cIter.hasNext();) {
                // Every entry of the container list must be a VariableContainer here, whereas
                // getVariableList also accepts bare variables; a bare variable would throw
                // ClassCastException.
                container = (VariableContainer) cIter.next();
                if (variableFilter.isDisplayable(container)) {
                    for (Iterator vIter = container.getContainedList().iterator(); vIter.hasNext();) {
                        Variable var = (Variable) vIter.next();
                        VariableReference varRef = getReferenceForVariable(var);
                        if (variableFilter.isDisplayable(varRef, container, cPath)) {
                            filteredList.add(var);
                        }
                    }
                }
            }
        }
        return filteredList;
    }

    public List getContainerList() {
        return tableModel.getContainerList();
    }

    public VariableReference getVariableByName(String name) {
        return tableModel.getVariableByName(name);
    }

    /**
     * Rebuilds the column model from the given array and puts the name column first if it is
     * missing. Example: {value, unit} becomes {name, value, unit} with model indexes 0, 1 and 2,
     * while {name, value} keeps that order. tableColumns, comparatorHash and the header's sortable
     * and filterable flags are all rewritten by view position.
     */
    public void setColumns(TableColumn[] columns) {
        Enumeration colEnum = tblParams.getColumnModel().getColumns();
        List currColumns = new ArrayList();
        while (colEnum.hasMoreElements()) {
            currColumns.add(colEnum.nextElement());
        }
        //now remove the columns
        Iterator pIter = currColumns.iterator();
        TableColumn col;
        while (pIter.hasNext()) {
            col = (TableColumn) pIter.next();
            tblParams.removeColumn(col);
        }
        // Comparators are keyed by position, so entries from the previous layout are dropped
        // before the new positions are filled.
        tblParams.comparatorHash.clear();
        boolean hasName = false;
        // set to sortable anything that is a SortableTableColumn or the 
        // nameColumn
        for (int i = 0; i < columns.length; i++) {
            // When the caller includes the name column, it gets nameComparator at whatever
            // position it holds in the array.
            if (columns[i] == nameColumn) {
                hasName = true;
                //name comes first, compare different because of the tree
                tblParams.comparatorHash.put(i, nameComparator);
                ((ETableHeader) tblParams.getTableHeader()).setColumnSortable(i, true);
                ((ETableHeader) tblParams.getTableHeader()).setColumnFilterable(i, true);
            }
        }
        int offset = 0;
        // offset shifts every given column one place to the right to make room for the name column
        // at position 0.
        if (!hasName) {
            //need to make sure we have it
            nameColumn.setModelIndex(0);
            tblParams.addColumn(nameColumn);
            offset = 1;
            tableColumns = new TableColumn[columns.length + 1];
            tableColumns[0] = nameColumn;
            tblParams.comparatorHash.put(0, nameComparator); //name comes first
            ((ETableHeader) tblParams.getTableHeader()).setColumnSortable(0, true);
            ((ETableHeader) tblParams.getTableHeader()).setColumnFilterable(0, true);
        } else {
            tableColumns = new TableColumn[columns.length];
        }

        int totalWidth = 0;
        for (int i = 0; i < columns.length; i++) {
            tableColumns[i + offset] = columns[i];
            // Each column's model index is set to its new position, so the model must return
            // values for columns in this array's order.
            tableColumns[i + offset].setModelIndex(i + offset);
            tblParams.addColumn(columns[i]);
            totalWidth += columns[i].getMinWidth();
            // A helper column becomes sortable and filterable only if it is a SortableTableColumn
            // with a non-null comparator; every other non-name column is explicitly switched off
            // so flags from an earlier layout do not linger.
            if (columns[i] != nameColumn && columns[i] instanceof SortableTableColumn) {
                Comparator comp = ((SortableTableColumn) tableColumns[i + offset]).getComparator();
                if (comp != null) {
                    tblParams.comparatorHash.put(i + offset, comp);
                    ((ETableHeader) tblParams.getTableHeader()).setColumnSortable(i + offset, true);
                    ((ETableHeader) tblParams.getTableHeader()).setColumnFilterable(i + offset, true);
                } else {
                    ((ETableHeader) tblParams.getTableHeader()).setColumnSortable(i + offset, false);
                    ((ETableHeader) tblParams.getTableHeader()).setColumnFilterable(i + offset, false);
                }
            } else if (columns[i] != nameColumn) {
                ((ETableHeader) tblParams.getTableHeader()).setColumnSortable(i + offset, false);
                ((ETableHeader) tblParams.getTableHeader()).setColumnFilterable(i + offset, false);
            }
        }
        // The name column always carries the tree, wherever it sits.
        tblParams.setTreeColumn(nameColumn);
        // With only the name column the header filter button is removed, as the
        // setColumnFilterVisible javadoc describes; otherwise the table rebuilds its per-column
        // filter data for the new layout.
        if (columns.length == 1) {
            setColumnFilterVisible(false);
        } else {
            tblParams.rebuildColumnData();
        }
    }

    /**
     * This method ignores the last parameter.
     *
     * @deprecated Use {@link #sizeColumnsToFit(javax.swing.table.TableColumn)}.
     */
    public void sizeColumnsToFit(TableColumn optionColumn, boolean autoResize) {
        // autoResize is ignored.
        sizeColumnsToFit(optionColumn);
    }

    /**
     * given a column, this will set that column to occupy all
     * the room left in the JTable's preferredSize (whatever fits).  If the JTable
     * is smaller than the scroll pane then this column will be expanded.  If not
     * then the column will be shrunk until we have a fit.  Without a column, the
     * difference is spread across all displayed columns.
     *
     */
    public void sizeColumnsToFit(TableColumn optionColumn) {
        // Example with a chosen column: viewport 600 and columns 200, 150 and 100 give available
        // 150, so a chosen column of width 200 grows to 350. Shrunk to a 400 viewport, extra is 50
        // and that column drops to 150; a result of zero or less leaves it unchanged.
        int parentWidth = jScrollPane1.getViewport().getWidth();
        Collection preferredColumns = tblParams.getDisplayableColumns();
        int currentTotalWidth = 0;
        List columnList = new ArrayList();
        TableColumn col;
        // If the table reports more displayable columns than this bean installed, the bean's own
        // array is measured instead.
        if (tableColumns.length < preferredColumns.size()) {
            preferredColumns = Arrays.asList(tableColumns);
        }
        for (Iterator it = preferredColumns.iterator(); it.hasNext();) {
            col = (TableColumn) it.next();
            int colWidth = col.getWidth();
            // Columns not laid out yet report width 0, so their preferred width is counted.
            if (colWidth <= 0) {
                colWidth = col.getPreferredWidth();
            }
            currentTotalWidth += colWidth;
            columnList.add(col);
        }
        if (parentWidth < currentTotalWidth) {
            // can't fit, we were shrunk
            int extra = currentTotalWidth - parentWidth;
            if (optionColumn != null) {
                int colWidth = optionColumn.getWidth();
                int newSize = (colWidth - extra);
                if (newSize > 0) {
                    optionColumn.setPreferredWidth(newSize);
                    optionColumn.setWidth(newSize);
                }
            } else {
                // distribute the needed space across all columns
                // so that we give up a bit of space on all of them
                int perCol = extra / columnList.size();
                int newSize = 0;
                // perCol uses integer division, so 50 extra pixels over three columns takes 16
                // from each and leaves 2 unaccounted for; a column that would drop to zero or
                // below keeps its width.
                for (Iterator it = columnList.iterator(); it.hasNext();) {
                    col = (TableColumn) it.next();
                    newSize = (col.getWidth() - perCol);
                    if (newSize > 0) {
                        col.setPreferredWidth(newSize);
                        col.setWidth(newSize);
                    }
                }
            }
        } else {
            // can fit
            // make option column that extra size
            int available = parentWidth - currentTotalWidth;
            if (optionColumn != null) {
                int colWidth = optionColumn.getWidth();
                optionColumn.setPreferredWidth(colWidth + available);
                optionColumn.setWidth(colWidth + available);
            } else {
                // Spare width is spread the same way: 150 pixels over four columns adds 37 to
                // each, and the remaining 2 pixels go unused.
                int perCol = available / columnList.size();
                int newSize = 0;
                for (Iterator it = columnList.iterator(); it.hasNext();) {
                    col = (TableColumn) it.next();
                    newSize = col.getWidth();
                    col.setPreferredWidth(newSize + perCol);
                    col.setWidth(newSize + perCol);
                }
            }

        }
    }

    /**
     * Looks up by position in the array setColumns built; returns null before setColumns has run
     * or for a position outside it.
     */
    protected TableColumn getColumnForIndex(int idx) {

        if (tableColumns != null) {
            if (idx < tableColumns.length && idx >= 0) {
                return tableColumns[idx];
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the field itself, so changes made by the caller change the bean's layout record.
     */
    public TableColumn[] getColumns() {
        return tableColumns;
    }

    /**
     * Widths follow the order of tableColumns, so the result can be fed back to setColumnWidths
     * for the same layout.
     */
    public int[] getColumnWidths() {
        int[] result = new int[tableColumns.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = tableColumns[i].getWidth();
        }
        return result;
    }

    /**
     * Entries beyond the current column count are ignored because the exception is swallowed; a
     * shorter array leaves the remaining columns as they are.
     */
    public void setColumnWidths(int[] widths) {
        for (int i = 0; i < widths.length; i++) {
            try {
                tableColumns[i].setWidth(widths[i]);
            } catch (Exception e) {
                //do nothing
            }
        }
    }

    public void setHorizontalScrollBarPolicy(int scrollBarPolicy) {
        jScrollPane1.setHorizontalScrollBarPolicy(scrollBarPolicy);
    }

    public void setVerticalScrollBarPolicy(int scrollBarPolicy) {
        jScrollPane1.setVerticalScrollBarPolicy(scrollBarPolicy);
    }

    /**
     * Adds one reference to the model and relays out the table and the bean; nothing is added to
     * the underlying component.
     */
    public void addVariable(VariableReference varRef) {
        tableModel.addVariable(varRef);
        tblParams.invalidate();
        tblParams.revalidate();
        this.invalidate();
        this.revalidate();
        this.repaint();
    }

    /**
     * nonaggVariableRefs must alternate reference and DtVariable, the variable being the member
     * already added to that aggregate, so its length must be even. inBatchUpdate holds back
     * per-add scrolling; the finally block clears it and scrolls once to the last variable
     * handled, or to expandVarRef when both lists are empty.
     */
    public void addVariables(List nonaggVariableRefs, List<VariableReference> aggVariable, VariableReference expandVarRef) {
        VariableReference selectVarRef = expandVarRef;
        try {
            inBatchUpdate = true;

            //Pairs of aggregate reference and the member added to it
            Iterator iterator = nonaggVariableRefs.iterator();
            while (iterator.hasNext()) {
                VariableReference anonymousAggVariableRef = (VariableReference) iterator.next();
                DtVariable anonymousAggVariable = (DtVariable) iterator.next();
                variableAddedToAggregate(anonymousAggVariableRef, anonymousAggVariable);
                selectVarRef = tableModel.getReferenceForVariable(anonymousAggVariable);
                tableModel.addVariable(anonymousAggVariableRef);
            }

            //Remaining variable references
            for (Iterator aggIt = aggVariable.iterator(); aggIt.hasNext();) {
                VariableReference varRef = (VariableReference) aggIt.next();
                selectVarRef = varRef;

                tableModel.addVariable(varRef);
            }
        } finally {
            inBatchUpdate = false;
            // Scroll to the last added variable
            if (selectVarRef != null) {
                scrollVariableToVisible(selectVarRef);
            }
        }
        tblParams.invalidate();
        tblParams.revalidate();
        this.invalidate();
        this.revalidate();
        this.repaint();
    }

    public void addVariableToAggregate(VariableReference aggVariable, DtVariable var) {
        tableModel.addVariableToAggregate(aggVariable, var);
    }

    public void variableAddedToAggregate(VariableReference aggVariable, DtVariable var) {
        tableModel.variableAddedToAggregate(aggVariable, var);
    }

    /**
     * @param name
     * @return true if variable was added successfully, returns FALSE if an exception was
     *         thrown or if variable could not be created for some reason.
     */
    public boolean addScalarVariable(String name) {
        // Returns false rather than throwing. Scalars are created with mode 1 and a null unit, and
        // unlike the array and aggregate variants no table-changed event is fired here. The
        // variable only enters the table model; it is not added to any component.
        try {
            if (name == null) {
                name = getDefaultVariableName();
            }
            DtScalarVariable v = DtModelManager.createScalarVariable(name, VariableTypeRendererEditor.getDefaultType(), defaultRole,
                1, null, null);
            VariableReference ref = tableModel.getReferenceForVariable(v);
            tableModel.addVariable(ref);
        } catch (Throwable t) {
            handleException(t, "Error adding scalar variable.");
            return false;
        }
        return true;
    }

    /**
     * @param name
     * @param dimensions
     * @return true if variable was added successfully, returns FALSE if an exception was
     *         thrown or if variable could not be created for some reason.
     */
    public boolean addArrayVariable(String name, int[] dimensions) {
        // Arrays get the unitless unit named in the call and fixed mode 1; dimensions are passed
        // through unchecked.
        try {
            if (name == null) {
                name = getDefaultVariableName();
            }
            DtArrayVariable v = DtModelManager.createArrayVariable(name, VariableTypeRendererEditor.getDefaultType(), defaultRole,
                1, "com.elranex.unit.defaults.unitless.Unitless", dimensions);
            VariableReference ref = tableModel.getReferenceForVariable(v);
            tableModel.addVariable(ref);
            tblParams.tableChanged(new TableModelEvent(tblParams.getModel()));
        } catch (Throwable t) {
            handleException(t, "Error adding array variable.");
            return false;
        }
        return true;
    }

    /**
     * @param name
     * @return true if variable was added successfully, returns FALSE if an exception was
     *         thrown or if variable could not be created for some reason.
     */
    public boolean addAggregateVariable(String name) {
        // Aggregates are created without members, with mode 1, and only enter the table model.
        try {
            if (name == null) {
                name = getDefaultVariableName();
            }
            DtAggregateVariable v = DtModelManager.createAggregateVariable(name, defaultRole, 1);
            VariableReference ref = tableModel.getReferenceForVariable(v);
            tableModel.addVariable(ref);
            tblParams.tableChanged(new TableModelEvent(tblParams.getModel()));
        } catch (Throwable t) {
            handleException(t, "Error adding aggregate variable.");
            return false;
        }
        return true;
    }

    /**
     * @param name
     * @return true if variable was added successfully, returns FALSE if an exception was
     *         thrown or if variable could not be created for some reason.
     */
    public boolean addScalarVariableToSelectedAggregate(String name) {
        // Needs exactly one selected row showing an aggregate. With no or several rows selected,
        // getSelectedVariableReference returns null, and the resulting NullPointerException is
        // caught, logged and reported as false.
        try {

            VariableReference selectedVar = getSelectedVariableReference();
            Variable parentVar = selectedVar.getVariable();
            // A non-aggregate selection returns false without logging.
            if (parentVar == null || !(parentVar instanceof DtAggregateVariable)) {
                return false;
            }
            if (name == null) {
                // The default name is built from the aggregate's member names with the prefix agg,
                // so it is unique within that aggregate only.
                name = getDefaultVariableName((DtAggregateVariable) parentVar);
            }
            // The new member takes its mode from the aggregate.
            DtScalarVariable v = DtModelManager.createScalarVariable(name, VariableTypeRendererEditor.getDefaultType(), defaultRole,
                parentVar.getMode(), null, null);
            tableModel.addVariableToAggregate(selectedVar, v);
            tblParams.tableChanged(new TableModelEvent(tblParams.getModel()));
        } catch (Throwable t) {
            handleException(t, "Error adding scalar variable to selected aggregate.");
            return false;
        }
        return true;
    }

    /**
     * @param name
     * @param dimensions
     * @return true if variable was added successfully, returns FALSE if an exception was
     *         thrown or if variable could not be created for some reason.
     */
    public boolean addArrayVariableToSelectedAggregate(String name, int[] dimensions) {
        // Same checks and return values as addScalarVariableToSelectedAggregate; the new array
        // gets the unitless unit and the aggregate's mode.
        try {
            VariableReference selectedVar = getSelectedVariableReference();
            Variable parentVar = selectedVar.getVariable();
            if (parentVar == null || !(parentVar instanceof DtAggregateVariable)) {
                return false;
            }
            if (name == null) {
                name = getDefaultVariableName((DtAggregateVariable) parentVar);
            }
            DtArrayVariable v = DtModelManager.createArrayVariable(name, VariableTypeRendererEditor.getDefaultType(), defaultRole,
                parentVar.getMode(), "com.elranex.unit.defaults.unitless.Unitless", dimensions);
            tableModel.addVariableToAggregate(selectedVar, v);
            tblParams.tableChanged(new TableModelEvent(tblParams.getModel()));
        } catch (Throwable t) {
            handleException(t, "Error adding array variable to selected aggregate.");
            return false;
        }
        return true;
    }

    /**
     * @param name
     * @return true if variable was added successfully, returns FALSE if an exception was
     *         thrown or if variable could not be created for some reason.
     */
    public boolean addAggregateVariableToSelectedAggregate(String name) {
        // Same checks and return values as addScalarVariableToSelectedAggregate; the nested
        // aggregate takes the parent's mode.
        try {
            VariableReference selectedVar = getSelectedVariableReference();
            Variable parentVar = selectedVar.getVariable();
            if (parentVar == null || !(parentVar instanceof DtAggregateVariable)) {
                return false;
            }
            if (name == null) {
                name = getDefaultVariableName((DtAggregateVariable) parentVar);
            }
            DtAggregateVariable v = DtModelManager.createAggregateVariable(name, defaultRole, parentVar.getMode());
            tableModel.addVariableToAggregate(selectedVar, v);
            tblParams.tableChanged(new TableModelEvent(tblParams.getModel()));
        } catch (Throwable t) {
            handleException(t, "Error adding aggregate variable to selected aggregate.");
            return false;
        }
        return true;
    }

    /**
     * Model only; the component keeps the variable.
     */
    public void removeVariable(DtVariable v) {
        tableModel.removeVariable(v);
    }

    /**
     * Deletes the selected variables and, after confirmation, parameter groups from the current
     * component. Rows are sorted into variables and containers, the user confirms, variables are
     * removed in one transaction together with mapped copies and data flows, and the groups are
     * removed in a second transaction.
     */
    public void deleteSelected() {
        // When list modification is forbidden nothing happens, with no message.
        if (!varListModificationAllowed) {
            return;
        }
        // A read-only or reference component blocks deletion entirely; if these checks throw, the
        // failure is logged and deletion goes on.
        if (currentComponent != null) {
            try {
                if (!currentComponent.isEditable() || currentComponent.isReference()) {
                    return;
                }
            } catch (Throwable t) {
                handleException(t, "Error deleting a selected variable.");
            }
        }

        // Rows are read before the editor is removed.
        int[] selectedRows = tblParams.getSelectedRows();
        tblParams.removeEditor();

        VariableReferenceDeletor deletor = getVariableDeletor();
        VariableTreeNode node;
        VariableReference var;
        VariableContainer varContainer;
        DtVariable dtVar;
        Vector<DtVariable> variables = null;
        Vector<VariableContainer> containers = null;

        //if varRef is not null, it is a parameter. Delete any actions mapped to or from parm
        Iterator iter;
        if (selectedRows != null) {
            variables = new Vector<DtVariable>();
            containers = new Vector<VariableContainer>();
            // Counts container rows that cannot be deleted because grouping is on; they only
            // trigger one information message.
            int numberOfAutoGroups = 0;
            for (int i = 0; i < selectedRows.length; i++) {
                TreeNode rowNode = tableModel.getNodeForRow(selectedRows[i]);
                if (rowNode != null && rowNode instanceof VariableTreeNode) {
                    node = (VariableTreeNode) rowNode;
                    // Rows for array elements carry indexes and are skipped, so an element can
                    // never be deleted on its own; only whole variables reach the list.
                    if (node.getVariableReference() != null && node.getVariableReference().getIndexes() == null) {
                        dtVar = (DtVariable) node.getVariableReference().getVariable();
                        varContainer = node.getVariableContainer();
                        var = node.getVariableReference();
                        // With a deletor installed, each row is offered to it with its reference
                        // and the container its node sits in; rows it refuses are left out without
                        // any message.
                        if (deletor != null) {
                            if (var != null) {
                                VariableReference nodeRef = node.getVariableReference();
                                VariableContainer nodeContainer = tableModel.getContainerForNode(node);
                                if (deletor.isDeletable(nodeRef, nodeContainer)) {
                                    variables.add(dtVar);
                                }
                            } else if (varContainer != null) {
                                if (deletor.isDeletable(varContainer)) {
                                    variables.add(dtVar);
                                }
                            } else {
                                variables.add(dtVar);
                            }
                        } else {
                            variables.add(dtVar);
                        }
                    } else if (node.getVariableContainer() != null) {
                        // While the group check box is on, container rows are generated groups and
                        // are only counted; otherwise they are queued for the group dialog below.
                        if (!miGroupParams.isSelected()) {
                            containers.add(node.getVariableContainer());
                        } else {
                            numberOfAutoGroups++;
                        }
                    }
                }
            }
            if (numberOfAutoGroups > 0) {
                JOptionPane
                    .showMessageDialog(this, ResMgr.getMessage(CLASS, 95684,
                        "Automatically generated groups cannot be deleted.\n If you wish to ungroup these parameters right click\non the table and uncheck \"Group Parameters\""), ResMgr
                        .getMessage(CLASS, 41770, "Auto Grouping"), JOptionPane.INFORMATION_MESSAGE);
            }

            // Yes adds every member of the chosen groups to the variables to delete and also
            // removes the groups; No, or closing the dialog, removes only the groups and keeps
            // their members; Cancel drops the group part but still offers the variables selected
            // directly.
            if (containers.size() > 0) {
                int result = JOptionPane
                    .showConfirmDialog(this, ResMgr.getMessage(CLASS, 76813, "Do you want to delete the parameters in the container(s)?"),
                        ResMgr.getMessage(CLASS, 70004, "Delete Parameters?"), JOptionPane.YES_NO_CANCEL_OPTION);
                if (result == JOptionPane.YES_OPTION) {
                    for (Iterator<VariableContainer> iter1 = containers.iterator(); iter1.hasNext();) {
                        VariableContainer target = iter1.next();
                        // A container with a ParameterGroup user object supplies that group's
                        // parameter list; one without supplies its contained list, skipping
                        // entries that are not DtVariable.
                        ParameterGroup group = (ParameterGroup) target.getUserObject();
                        List members = null;
                        if (group != null) {
                            members = group.getParameterList();
                            variables.addAll(members);
                        } else {
                            members = target.getContainedList();
                            if (members != null) {
                                iter = members.iterator();
                                while (iter.hasNext()) {
                                    try {
                                        DtVariable tempVar = (DtVariable) iter.next();
                                        variables.add(tempVar);
                                    } catch (ClassCastException e) {
                                        //do nothing
                                    }
                                }
                            }
                        }
                    }
                } else if (result == JOptionPane.CANCEL_OPTION) {
                    containers = new Vector<VariableContainer>();
                }
            }
            if (variables.size() > 0) {

                int result = JOptionPane.showConfirmDialog(this, ResMgr.getMessage(CLASS, 14040,
                    "Are you sure you would like to delete all the selected parameters?"), ResMgr.getMessage(CLASS, 65170,
                    "Confirm Delete"), JOptionPane.OK_CANCEL_OPTION);
                // JOptionPane.YES_OPTION and OK_OPTION are both 0, so this test matches the OK
                // button of the OK/Cancel dialog.
                if (result == JOptionPane.YES_OPTION) {
                    iter = variables.iterator();
                    DtModelManager manager = null;
                    //set once the user answers "Yes to All" for mapped parameters
                    boolean skipAllMapped = false;
                    // skipAllMapped lasts for this delete only; once set, later mapped variables
                    // lose their copies without a prompt.
                    try {
                        try {
                            // All variables are assumed to share the first one's model manager. If
                            // it cannot be obtained, the deletion runs without a transaction, and
                            // the table model is then updated directly at each removal.
                            manager = variables.get(0).getModelManager();
                        } catch (Exception ex) {
                        }
                        if (manager != null) {
                            // Reselection is prepared only when a transaction follows; reselect is
                            // paired with it in the finally block.
                            if (reselectionHandler != null) {
                                reselectionHandler.prepare();
                            }
                            manager.startTransaction();
                        }
                        while (iter.hasNext()) {
                            dtVar = (DtVariable) iter.next();
                            try {
                                if (dtVar != null) {
                                    // Only role 1 variables are checked for mapped copies in other
                                    // components.
                                    if (dtVar.getRole() == 1) {
                                        //Remove the parameters mapped to/from the deleted parameter
                                        List<DtVariable> delList;
                                        try {
                                            delList = new ArrayList<DtVariable>();
                                            if (dtVar.isMapped()) {
                                                //Only delete mapped parameters if user answers Yes to the following prompt
                                                Collection deletableVariablesList = VariableUtil.getDeletableMappedVariables(dtVar);
                                                if (!deletableVariablesList.isEmpty()) {
                                                    if (skipAllMapped) {
                                                        delList.addAll(deletableVariablesList);
                                                    } else {
                                                        Object[] options;
                                                        // A single variable gets Yes, No and Cancel; several
                                                        // get Yes, Yes to All, No and Cancel, so the indexes
                                                        // of No and Cancel differ between the two.
                                                        if (variables.size() == 1) {
                                                            options = new Object[] { ResMgr.getMessage(CLASS, 39954, "Yes"),
                                                                ResMgr.getMessage(CLASS, 93130, "No"),
                                                                ResMgr.getMessage(CLASS, 89966, "Cancel") };
                                                        } else {
                                                            options = new Object[] { ResMgr.getMessage(CLASS, 39954, "Yes"),
                                                                ResMgr.getMessage(CLASS, 84055, "Yes to All"),
                                                                ResMgr.getMessage(CLASS, 93130, "No"),
                                                                ResMgr.getMessage(CLASS, 89966, "Cancel") };
                                                        }
                                                        int response = JOptionPane
                                                            .showOptionDialog(
                                                                this,
                                                                ResMgr
                                                                    .getMessage(
                                                                        CLASS,
                                                                        11420,
                                                                        "{0} is mapped to/from parameters in other components.\nWould you like to delete all instances of this parameter?",
                                                                        dtVar.getName()), ResMgr.getMessage(CLASS, 31747, "Delete All?"),
                                                                JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                                                        // Worked indexes: with four options, 0 is Yes, 1 Yes
                                                        // to All, 2 No and 3 Cancel; with three, 0 is Yes, 1
                                                        // No and 2 Cancel. No, and a closed dialog returning
                                                        // -1, fall through, so the selected variable is
                                                        // still deleted but its mapped copies stay.
                                                        if (response == 0) {
                                                            delList.addAll(deletableVariablesList);
                                                        } else if (options.length == 4 && response == 1) {
                                                            delList.addAll(deletableVariablesList);
                                                            skipAllMapped = true;
                                                        } else if ((options.length == 4 && response == 3)
                                                            || (options.length == 3 && response == 2)) {
                                                            // Cancel skips this variable entirely, keeping it
                                                            // and its copies, and moves on to the next selected
                                                            // variable.
                                                            continue;
                                                        }
                                                    }
                                                }
                                            }
                                            // Each mapped copy is removed from its own parent
                                            // component after its data flows in that component and
                                            // in its parent are cleared.
                                            Iterator delVarsIt = delList.iterator();
                                            while (delVarsIt.hasNext()) {
                                                DtVariable delVar = (DtVariable) delVarsIt.next();
                                                //use the parameter's own parent component, where its dataflows exist
                                                DtComponent parentComert = delVar.getParentComponent();
                                                //get all dataflows that are associated with variable within component and remove
                                                removeVarRelatedDataFlows(parentComert, delVar);
                                                //remove parm from its component
                                                parentComert.removeParameter(delVar);
                                            }
                                        } catch (Exception parentsEx) {
                                            // A failure here is logged and the selected variable
                                            // itself is still removed below.
                                            SysLog.log(3, parentsEx, new IString(CLASS, 40384,
                                                "Error attempting to delete parameters mapped to/from {0}", dtVar.getName()));
                                        }
                                    }
                                    // A variable whose parent is null or a component is removed
                                    // from that component as a parameter or property; one whose
                                    // parent is an aggregate is removed from the aggregate by
                                    // name.
                                    DtModelElement vParent = dtVar.getParent();
                                    //if parent is a component then it is top level and we can use component remove
                                    if (vParent == null || (vParent instanceof DtComponent)) {
                                        // Without a transaction the table model is updated
                                        // directly; with one, the row stays until updateTree runs
                                        // after the loop.
                                        if (manager == null) {
                                            tableModel.removeVariable(dtVar);
                                        }
                                        if (currentComponent != null) {
                                            //parent should effectively be current component or parent
                                            DtComponent currentParent = (vParent != null) ? (DtComponent) vParent : currentComponent;
                                            String parmName = dtVar.getName();
                                            // Role 1 variables lose their data flows and are
                                            // removed as parameters; role 2 variables are removed
                                            // as properties; if removal by object throws, removal
                                            // by name is tried. A null parent falls back to the
                                            // bean's current component, and other roles are only
                                            // taken off the table, and only without a transaction.
                                            if (dtVar.getRole() == 1) {
                                                if (currentParent.hasParameter(parmName)) {
                                                    //get all dataflows that are associated with variable within component and remove
                                                    removeVarRelatedDataFlows(currentParent, dtVar);
                                                    try {
                                                        currentParent.removeParameter(dtVar);
                                                    } catch (Throwable t) {
                                                        //If removal of the parameter based on the variable fails, we
                                                        //will just remove the parameter by name.
                                                        currentParent.removeParameter(parmName);
                                                    }
                                                }
                                            } else if (dtVar.getRole() == 2) {
                                                if (currentParent.hasProperty(parmName)) {
                                                    try {
                                                        currentParent.removeProperty(dtVar);
                                                    } catch (Throwable t) {
                                                        //If removal of the property based on the variable fails, we
                                                        //will just remove the property by name.
                                                        currentParent.removeProperty(parmName);
                                                    }
                                                }
                                            }
                                        }
                                    } else if (vParent != null && vParent instanceof DtAggregateVariable) {
                                        // if parent is variable remove from aggregate
                                        //this does string removal of variable
                                        ((DtAggregateVariable) vParent).removeMember(dtVar.getName());
                                        if (manager == null) {
                                            tableModel.removeVariable(dtVar);
                                        }
                                    }
                                }
                            } catch (Throwable e) {
                                handleException(e, "Error deleting a selected variable.");
                            }
                        }
                        // Rebuilds the tree from the container list once all removals are done,
                        // whether or not a transaction was used.
                        tableModel.updateTree(getContainerList());
                        tblParams.updateHeader();

                    } finally {
                        if (manager != null) {
                            try {
                                manager.endTransaction(false);
                            } catch (DtModelException ex1) {
                                handleException(ex1, "Error ending transaction after deleting variables");
                            }
                            // Reselection follows the end of the transaction, paired with the
                            // prepare call above.
                            if (reselectionHandler != null) {
                                reselectionHandler.reselect();
                            }
                        }
                    }
                }
            }
            // Group removal runs after the variable transaction has ended, in its own transaction
            // on the current component's manager.
            if (containers.size() > 0) {
                //remove the selected groups from the current component
                DtModelManager modelManager = null;
                // Any failure getting the manager, including a null current component, leaves it
                // null, and the groups are then removed without a transaction.
                try {
                    modelManager = currentComponent.getModelManager();
                } catch (Exception ex) {
                }
                if (modelManager != null) {
                    modelManager.startTransaction();
                }
                try {
                    List groups = null;
                    if (currentComponent != null) {
                        groups = currentComponent.getParameterGroupList();
                    }
                    for (Iterator<VariableContainer> vc = containers.iterator(); vc.hasNext();) {
                        VariableContainer varCon = vc.next();
                        ParameterGroup refGroup = (ParameterGroup) varCon.getUserObject();
                        // Only groups the component still lists are removed, from it and from the
                        // table; with no current component nothing is removed here.
                        if (currentComponent != null && groups.contains(refGroup)) {
                            currentComponent.removeParameterGroup(refGroup);
                            tableModel.removeContainer(varCon);
                        }
                    }
                } catch (DtModelException e) {
                    handleException(e, "Error deleting a selected group.");
                } finally {
                    // The tree is rebuilt even if a group removal failed part way.
                    tableModel.updateTree(getContainerList());
                    tblParams.updateHeader();
                    try {
                        if (modelManager != null) {
                            modelManager.endTransaction();
                        }
                    } catch (DtModelException e) {
                        handleException(e, "Error ending transaction after deleting variables");
                    }
                }
            }
        }
    }

    /**
     * Removes all dataflows from the selected component that are either to or from the specified
     * variable.
     * @param component
     * @param var
     * @throws DtModelException
     * @throws VariableException
     */
    private void removeVarRelatedDataFlows(DtComponent component, DtVariable var) throws DtModelException, VariableException {
        //get all dataflows that are associated with variable within component, and within its
        //parent that holds the flows between siblings, and remove
        for (DtComponent holder : new DtComponent[] { component, component.getParentComponent() }) {
            // Flows are copied into a fresh list before any is removed, and a null holder, as for
            // a component without a parent, contributes none, so the removal loop never runs for
            // it.
            ArrayList<DtDataFlow> instanceFlows = new ArrayList<DtDataFlow>();
            if (holder != null) {
                instanceFlows.addAll(var.getFromDataFlowList(holder));
                instanceFlows.addAll(var.getToDataFlowList(holder));
            }
            for (DtDataFlow delDaFlo : instanceFlows) {
                holder.removeDataFlow(delDaFlo);
            }
        }
        //handle cascading case by including all subvariables' data flows
        if (var instanceof DtAggregateVariable) {
            // Members are copied to an array first, and each is cleared against the same
            // component, recursing through nested aggregates.
            DtAggregateVariable aggVar = (DtAggregateVariable) var;
            Object[] arrAggVar = aggVar.getMemberList().toArray();
            for (Object obj : arrAggVar) {
                Variable innerVar = (Variable) obj;
                removeVarRelatedDataFlows(component, (DtVariable) innerVar);
            }
        }
    }

    /**
     * Only whole variables count: rows with indexes are skipped, and a selected aggregate
     * contributes every variable it flattens to. All collected variables change in one transaction
     * from the first one's model manager. Model errors are thrown to the caller; the menu actions
     * report them.
     */
    public void saveToDBSelectedVariables(boolean setting) throws DtModelException, VariableException {
        VariableReference[] selectedVarRefs = getSelectedVariableReferenceList();
        if (selectedVarRefs != null) {
            VariableReference varRef;
            ArrayList<DtVariable> varList = new ArrayList<DtVariable>();
            for (int i = 0; i < selectedVarRefs.length; i++) {
                varRef = selectedVarRefs[i];
                if (varRef.getIndexes() == null) {
                    DtVariable dtVar = (DtVariable) varRef.getElementVariable();
                    if (dtVar != null) {
                        if (dtVar instanceof DtAggregateVariable) {
                            List<VariableReference> varRefList = (List) VariableUtil.flattenVariableToVariableReferenceList(dtVar, false);
                            for (VariableReference aggVarRef : varRefList) {
                                varList.add((DtVariable) aggVarRef.getElementVariable());
                            }
                        } else {
                            varList.add(dtVar);
                        }
                    }
                }
            }
            if (varList.size() > 0) {
                DtModelManager manager = varList.get(0).getModelManager();
                if (manager != null) {
                    manager.startTransaction();
                }
                try {
                    for (DtVariable var : varList) {
                        var.setSaveToDB(setting);
                    }
                } finally {
                    if (manager != null) {
                        manager.endTransaction();
                    }
                }
                // The warning check runs after the transaction has ended, against the variables
                // just changed.
                if (VariableSaveDBLookupWarning.isWarningNeeded(currentComponent, varList)) {
                    VariableSaveDBLookupWarning.showWarning(this);
                }
            }
        }
    }

    /**
     * Add a list of variables, collecting the ones that failed to be added.
     * @param vars {@link List} of {@link DtVariable}
     * @return the failures encountered while adding
     */
    public List<VariablePasteFailure> addVariables(List<DtVariable> vars) {
        // Returns the per-variable failures instead of throwing; a variable that fails is recorded
        // with its exception message and the rest still run. Only a DtModelException from getting
        // the manager or starting the transaction is logged here, and it stops the remaining adds.
        // Null entries are skipped, and with no current component no transaction is used.
        List<VariablePasteFailure> failures = new ArrayList<VariablePasteFailure>();
        if (vars != null) {
            DtModelManager manager = null;
            try {
                if (currentComponent != null) {
                    manager = currentComponent.getModelManager();
                }
                if (manager != null) {
                    manager.startTransaction();
                }
                Iterator<DtVariable> iter = vars.iterator();
                DtVariable var;
                while (iter.hasNext()) {
                    var = iter.next();
                    if (var != null) {
                        try {
                            addVariable(var);
                        } catch (Exception e) {
                            failures.add(new VariablePasteFailure(var, e.getMessage()));
                        }
                    }
                }
            } catch (DtModelException e) {
                handleException(e, "Error adding a list of variables.");
            } finally {
                if (manager != null) {
                    try {
                        manager.endTransaction();
                    } catch (DtModelException e) {
                        handleException(e, "Error adding a list of variables.");
                    }
                }
            }
        }
        return failures;
    }

    /**
     * Adds the variable to the current component, renaming it first when it came from that same
     * component, and then shows it in the table. Role 1 becomes a parameter, role 2 a property,
     * and other roles are only shown. With no current component it is shown but added to nothing.
     */
    public void addVariable(DtVariable var) throws VariableException, DtModelException {
        if (var != null) {
            if (currentComponent != null) {
                String varName = var.getName();
                String curName = var.getName();
                // Identity test against the static copiedFromComponent set by the last copy or
                // cut.
                if (currentComponent == copiedFromComponent) {
                    //if it was added to a component from which it was cut or copied, 
                    //rename it to be safe, otherwise it could overwrite the old one
                    curName = getUniqueVariableName(var, var.getRole());
                }
                if (!curName.equals(varName)) {
                    var.setName(curName);
                }
                if (var.getRole() == 1) {
                    currentComponent.addParameter(var);
                } else if (var.getRole() == 2) {
                    currentComponent.addProperty(var);
                }
            }
            // A fresh reference is created for the variable, so the table shows it under its
            // possibly new name.
            addVariable(VariableReference.create(var));
        }
    }

    /**
     * Returns a name not yet used in the current component for the given role, using
     * "Copy of" / "Copy (n) of" prefixes when the name is already taken.
     * @param varToCheck
     * @param role
     * @return varName
     */
    private String getUniqueVariableName(Variable varToCheck, int role) throws VariableException, DtModelException {
        // Example: if x is taken, the first try is the localized Copy of x; if that is taken too,
        // Copy (2) of x, then Copy (3) of x, each tested as a parameter for role 1 or as a
        // property otherwise. The loop stops at the first free name or after 10000 taken names,
        // returning the last candidate. Without a current component the name comes back unchanged.
        String curName = varToCheck.getName();
        if (currentComponent != null) {
            String origName = curName;
            boolean hasName = true;
            int numOfCopies = 0;
            do {
                if (!hasName) {
                    break;
                }
                if (role == 1) {
                    hasName = currentComponent.hasParameter(curName);
                } else {
                    hasName = currentComponent.hasProperty(curName);
                }
                if (hasName) {
                    numOfCopies++;
                    if (numOfCopies == 1) {
                        curName = ResMgr.getMessage(CLASS, 13913, "Copy of {0}", origName);
                    } else {
                        curName = ResMgr.getMessage(CLASS, 92494, "Copy ({0}) of {1}", new Object[] { numOfCopies + "", origName });
                    }
                }
            } while (numOfCopies != 10000);
        }
        return curName;
    }

    public void deleteVariable(DtVariable var) {
        // Expanded nodes are captured before the model changes and reopened afterwards, so the
        // tree keeps its open nodes across the removal.
        List expandedVarList = getExpandedVariableList();
        getTable().removeEditor();
        int currRow = getTable().getSelectedRow();
        tableModel.removeVariable(var);
        // Example: with row 5 selected and five rows left, row 5 no longer exists and row 0 is
        // selected instead; with no rows left nothing is selected.
        if (currRow > -1) {
            if (currRow >= getTable().getRowCount() && getTable().getRowCount() > 0) {
                currRow = 0;
            }
            if (getTable().getRowCount() > 0) {
                getTable().setRowSelectionInterval(currRow, currRow);
            }
        }
        tblParams.updateHeader();
        setExpandedVariableList(expandedVarList);
    }

    /**
     * Same steps as deleteVariable for several variables at once.
     */
    public void deleteVariables(List<DtVariable> variables) {
        List expandedVarList = getExpandedVariableList();
        getTable().removeEditor();
        int currRow = getTable().getSelectedRow();
        tableModel.removeVariables(variables);
        if (currRow > -1) {
            if (currRow >= getTable().getRowCount() && getTable().getRowCount() > 0) {
                currRow = 0;
            }
            if (getTable().getRowCount() > 0) {
                getTable().setRowSelectionInterval(currRow, currRow);
            }
        }
        tblParams.updateHeader();
        setExpandedVariableList(expandedVarList);
    }

    private String getDefaultVariableName() {
        return getDefaultVariableName(null);
    }

    /**
     * Example: with var1 and var2 taken, both are rejected and var3 is returned; numbers are tried
     * from 1 upward, so gaps are reused, as var2 alone taken gives var1. With an aggregate the
     * prefix is agg and only its member names count. If reading the names throws, the bare prefix
     * var or agg is returned.
     */
    private String getDefaultVariableName(DtAggregateVariable aggVar) {
        String prefix = "Whazzup!";
        Collection names = null;

        try {
            if (aggVar == null) {
                //get variable names
                prefix = "var";
                List varList = getVariableList();
                names = new Vector<String>(varList.size());
                for (int i = 0; i < varList.size(); i++) {
                    names.add(((Variable) varList.get(i)).getName());
                }
            } else {
                prefix = "agg";
                names = aggVar.getNameList();
            }
        } catch (Throwable t) {
            handleException(t, "Error getting a default name for variable.");
        }

        if (names != null) {
            boolean hasNumber = true;
            int i = 1;
            String defaultName = prefix + i;
            while (hasNumber == true) {
                defaultName = prefix + i;
                hasNumber = false;
                Iterator iter = names.iterator();
                String name;
                while (iter.hasNext()) {
                    name = (String) iter.next();
                    if (name.equals(defaultName)) {
                        hasNumber = true;
                        break;
                    }
                }
                i++;
            }
            prefix = defaultName;
        }
        return prefix;
    }

    public void addListSelectionListener(ListSelectionListener listener) {
        tblParams.getSelectionModel().addListSelectionListener(listener);
    }

    public void removeListSelectionListener(ListSelectionListener listener) {
        tblParams.getSelectionModel().removeListSelectionListener(listener);
    }

    public void addMouseListenerToTable(MouseListener mouseListener) {
        tblParams.addMouseListener(mouseListener);
    }

    public void removeMouseListenerFromTable(MouseListener mouseListener) {
        tblParams.removeMouseListener(mouseListener);
    }

    public JScrollPane getScrollPane() {
        return jScrollPane1;
    }

    public VariableReference getVariableReference(int row) {
        // Casts the row's node; a container row returns null because its node has no reference.
        VariableTreeNode node = (VariableTreeNode) tableModel.getNodeForRow(row);
        if (node != null) {
            return node.getVariableReference();
        }
        return null;
    }

    public boolean isSelectionDeletable() {

        // Decides from the first selected row that gives an answer, among rows whose node passes
        // isRoot: true with no deletor, or when the deletor accepts a reference or container row,
        // or the row has neither. A container the deletor refuses makes the answer false at once,
        // while a refused reference row lets the loop go on. No selection gives false.
        int[] selectedRows = tblParams.getSelectedRows();
        VariableTreeNode node;
        boolean result = false;
        VariableReference var;
        VariableReferenceDeletor deletor = getVariableDeletor();
        VariableContainer varContainer;

        for (int i = 0; i < selectedRows.length; i++) {
            node = (VariableTreeNode) tableModel.getNodeForRow(selectedRows[i]);

            if (node != null && node.isRoot()) //this should always be true
            {
                if (deletor == null) {
                    result = true;
                    break;
                } else {
                    var = node.getVariableReference();
                    varContainer = node.getVariableContainer();

                    if (var == null) {
                        if (varContainer != null) {
                            if (deletor.isDeletable(varContainer)) {
                                result = true;
                                break;
                            } else {
                                result = false;
                                break;
                            }
                        } else {
                            result = true;
                            break;
                        }
                    } else {
                        VariableReference nodeRef = node.getVariableReference();
                        VariableContainer nodeContainer = tableModel.getContainerForNode(node);
                        if (deletor.isDeletable(nodeRef, nodeContainer)) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    public boolean isSelectionAggregate() {
        boolean result = false;
        int[] selectedRows = tblParams.getSelectedRows();
        // Only a single selected row can count, and only when its variable's structure is 3;
        // failures are logged and give false.
        if (selectedRows.length == 1) {
            VariableTreeNode node = (VariableTreeNode) tableModel.getNodeForRow(selectedRows[0]);
            try {
                if (node != null && node.getVariableReference() != null) {
                    Variable aVar = node.getVariableReference().getVariable();
                    if (aVar != null && aVar.getStructure() == 3) {
                        result = true;
                    }
                }
            } catch (Throwable t) {
                handleException(t, "Error determining if selection is an aggregate.");
            }
        }
        return result;
    }

    public VariableReference getSelectedVariableReference() {
        int[] selectedRows = tblParams.getSelectedRows();
        VariableTreeNode node;
        // Null for zero or several selected rows, and for a single container row.
        if (selectedRows.length == 1) {
            node = (VariableTreeNode) tableModel.getNodeForRow(selectedRows[0]);
            if (node != null) {
                return node.getVariableReference();
            }
        }
        return null;
    }

    public VariableReference[] getSelectedVariableReferenceList() {
        // Example: rows 2, 3 and 4 selected where row 3 is a container gives an array of two
        // references. No selection returns null, while a selection of only containers returns an
        // empty array.
        int[] selectedRows = tblParams.getSelectedRows();
        VariableTreeNode node = null;
        VariableReference[] varRefs = null;
        int nullCount = 0;
        if (selectedRows.length > 0) {
            varRefs = new VariableReference[selectedRows.length];
            for (int i = 0; i < selectedRows.length; i++) {
                node = (VariableTreeNode) tableModel.getNodeForRow(selectedRows[i]);
                if (node != null) {
                    varRefs[i] = node.getVariableReference();
                }
                if (varRefs[i] == null) {
                    nullCount++;
                }
            }
        }
        //if we found a null varRef, our array is smaller than the
        // varRefs array.  Copy the vars over.
        if (nullCount > 0) {
            VariableReference[] smallerRefs = new VariableReference[varRefs.length - nullCount];
            int c1 = 0;
            for (int i = 0; i < varRefs.length; i++) {
                if (varRefs[i] != null) {
                    smallerRefs[c1] = varRefs[i];
                    c1++;
                }
            }
            varRefs = smallerRefs;
            smallerRefs = null;
        }
        return varRefs;
    }

    public VariableContainer[] getSelectedVariableContainerList() {
        // Same compaction for containers, from the same rows: whenever the reference array is
        // non-null this one is too, possibly empty, which copyVarListToClipboard relies on.
        int[] selectedRows = tblParams.getSelectedRows();
        VariableTreeNode node = null;
        VariableContainer[] varContainers = null;
        int nullCount = 0;
        if (selectedRows.length > 0) {
            varContainers = new VariableContainer[selectedRows.length];
            for (int i = 0; i < selectedRows.length; i++) {
                node = (VariableTreeNode) tableModel.getNodeForRow(selectedRows[i]);
                if (node != null) {
                    varContainers[i] = node.getVariableContainer();
                }
                if (varContainers[i] == null) {
                    nullCount++;
                }
            }
        }
        if (nullCount > 0) {
            VariableContainer[] smallerContainers = new VariableContainer[varContainers.length - nullCount];
            int c1 = 0;
            for (int i = 0; i < varContainers.length; i++) {
                if (varContainers[i] != null) {
                    smallerContainers[c1] = varContainers[i];
                    c1++;
                }
            }
            varContainers = smallerContainers;
            smallerContainers = null;
        }
        return varContainers;
    }

    /**
     * Unlike the two array getters, this returns an empty list for no selection and keeps
     * container nodes.
     */
    public List<VariableTreeNode> getSelectedNodes() {
        List<VariableTreeNode> result = new ArrayList<VariableTreeNode>();
        int[] selRows = tblParams.getSelectedRows();
        if (selRows.length > 0) {
            for (int i = 0; i < selRows.length; i++) {
                VariableTreeNode node = (VariableTreeNode) tableModel.getNodeForRow(selRows[i]);
                if (node != null) {
                    result.add(node);
                }
            }
        }
        return result;
    }

    /**
     * @param ref a reference to a variable, or to an element with its indexes
     * @return the first row that shows the same variable with the same indexes, or -1
     */
    public int getRowForVariableRef(VariableReference ref) {
        // Linear scan over the visible rows, so a reference inside a collapsed node gives -1; ref
        // must not be null.
        for (int row = 0; row < tblParams.getRowCount(); row++) {
            if (ref.equals(getVariableReference(row))) {
                return row;
            }
        }
        return -1;
    }

    /**
     * Test if a VariableReference points to the same entry in the table as another. This is
     * different from a simple equals check because you also have to account for indexed
     * arrays, where both VariableReference shold point to the same variable, but they should
     * have the same indexes.
     * @param v1 first variable reference
     * @param v2 second variable reference
     * @return true if both variables represent the same entry in the table after checking the
     * indexes.
     */
    public boolean sameIndexes(VariableReference v1, VariableReference v2) {
        // Example: [1, 2] and [1, 2] match, [1] and [1, 0] do not, and null only matches null.
        int[] idx1 = v1.getIndexes();
        int[] idx2 = v2.getIndexes();
        if (idx1 == null && idx2 == null) {
            return true;
        }
        if (idx1 != null && idx2 != null) {
            if (idx1.length != idx2.length) {
                return false;
            }

            for (int i = 0; i < idx1.length; ++i) {
                if (idx1[i] != idx2[i]) {
                    return false;
                }
            }

            return true;
        }
        return false;
    }

    public void selectAll() {
        // expand the tree so we can select all the variables
        expandAll();

        // Without a selector the table's own selectAll is used; with one, each row is asked
        // individually, with events held so listeners see a single change.
        VariableReferenceSelector selector = getVariableSelector();

        int rowCount = 0;
        VariableReference vr = null;
        VariableTreeNode node = null;
        VariableContainer container = null;
        if (selector == null) {

            rowCount = tblParams.getRowCount();
            if (rowCount > 0) {
                //this is the fast version for cases where there is
                //no filter
                tblParams.selectAll();
            }
        } else {
            rowCount = tblParams.getRowCount();
            int column = tblParams.getSelectedColumn();
            if (column < 0) {
                column = 0;
            }

            // Fire the selection changed event only once at the end, not for each individual row.
            varBeanSelectionModel.setFireEvents(false);

            // Only rows not yet selected are toggled, so this never deselects; rows the selector
            // refuses keep their current state.
            for (int i = 0; i < rowCount; i++) {
                // Figure out if nodes selectable or not
                node = (VariableTreeNode) tableModel.getNodeForRow(i);
                vr = null;
                container = null;
                if (node != null) {
                    vr = node.getVariableReference();
                    container = node.getVariableContainer();
                }
                if (vr != null) {
                    if (selector.isSelectable(vr, tableModel.getContainerForNode(node))) {
                        if (!tblParams.isRowSelected(i)) {
                            tblParams.changeSelection(i, column, true, false);
                        }
                    }

                } else if (container != null) {
                    if (selector.isSelectable(container)) {
                        if (!tblParams.isRowSelected(i)) {
                            tblParams.changeSelection(i, column, true, false);
                        }
                    }
                }
            }

            // Now that we're done selecting rows, enable value changed firing and fire one event.
            varBeanSelectionModel.setFireEvents(true);
        }
        node = null;
        vr = null;
        tblParams.removeEditor();
    }

    /**
     * Expand the node for the specified VariableReference. Note this does not make any attempt to
     * expand the tree until it locates the node, it assumes the node is already visible.
     * @param vr variable reference
     */
    public void expandNode(VariableReference vr) {
        // Found by the reference as hash key; the path is expanded only if the node exists.
        VariableTreeNode node = tableModel.varNodeHash.get(vr);
        if (node != null) {
            TreePath path = new TreePath(node.getPath());
            if (path != null) {
                tblParams.getTree().expandPath(path);
            }
        }
        getTranslator().setTreeIsExpanding(false);
        getTranslator().setTreeIsCollapsing(false);
    }

    /**
     * Expand the node for the specified container. Note this does not make any attempt to
     * expand the tree until it locates the node, it assumes the node is already visible.
     * @param container variable container
     */
    public void expandNode(VariableContainer container) {
        VariableTreeNode node = null;
        //
        // Can't use the hashmap get method to get the right value; the containers are
        // matched by name instead.
        //
        VariableContainer vc = null;
        // Linear search over container keys, stopping at the first whose name equals the given
        // container's name; containers without a name never match.
        Iterator iter = tableModel.containerNodeHash.keySet().iterator();
        while (iter.hasNext() && node == null) {
            vc = (VariableContainer) iter.next();
            if (vc != null) {
                String name = vc.getName();
                if (name != null && name.equals(container.getName())) {
                    node = tableModel.containerNodeHash.get(vc);
                }
            }
        }
        if (node != null) {
            TreePath path = new TreePath(node.getPath());
            if (path != null) {
                tblParams.getTree().expandPath(path);
            }
        }
        getTranslator().setTreeIsExpanding(false);
        getTranslator().setTreeIsCollapsing(false);
    }

    /**
     * Both tree-wide operations clear the translator flags afterwards, as every expansion path in
     * this class does.
     */
    public void expandAll() {
        tblParams.expandAll();
        getTranslator().setTreeIsExpanding(false);
        getTranslator().setTreeIsCollapsing(false);
    }

    public void collapseAll() {
        tblParams.collapseAll();
        getTranslator().setTreeIsExpanding(false);
        getTranslator().setTreeIsCollapsing(false);
    }

    /**
     * Select all the variable references in the set.
     * @param variables set of VariableReference
     * @param replaceSelection if true, the selection is first applied through
     * {@link #setSelectedVariableSet(Set)} before the rows of the set are selected.
    */
    public void setSelectedVariableSet(Set<VariableReference> variables, boolean replaceSelection) {
        // With replaceSelection the rows are first chosen through the selector-aware overload,
        // which also expands the whole tree; the code below then clears that selection and selects
        // the rows of the set again through changeSelection.
        if (replaceSelection) {
            setSelectedVariableSet(variables);
        }
        // Events are held for the whole method; the finally block resumes them and fires once.
        varBeanSelectionModel.setFireEvents(false);
        try {
            if (variables != null && variables.size() > 0) {
                // A null or empty set just clears the selection.
                this.clearSelection();
                VariableReference vr;
                VariableTreeNode node;
                TreePath path;
                ArrayList<TreePath> paths = new ArrayList<TreePath>();
                for (Iterator<VariableReference> iter = variables.iterator(); iter.hasNext();) {
                    vr = iter.next();
                    node = tableModel.varNodeHash.get(vr);
                    if (node != null) {
                        path = new TreePath(node.getPath());
                        if (path != null) {
                            // Only the parent is expanded, so the variable's own row becomes
                            // visible without opening its children.
                            tblParams.getTree().expandPath(path.getParentPath());
                            paths.add(path);
                        }
                    }
                }
                getTranslator().setTreeIsExpanding(false);
                int[] rows = null;
                int size = paths.size();
                if (size > 0) {
                    rows = new int[size];
                    int count = 0;
                    for (TreePath apath : paths) {
                        // Rows are resolved only after every parent has been expanded, since each
                        // expansion shifts the row numbers below it.
                        rows[count++] = tblParams.getTree().getRowForPath(apath);
                    }
                }
                int column = tblParams.getSelectedColumn();
                if (column < 0) {
                    column = 0;
                }
                if (rows != null) {
                    // Select the variables but don't scroll the control.
                    int len = rows.length;
                    int lastRow = -1;
                    for (int i = 0; i < len; i++) {
                        lastRow = rows[i];
                        // Only the last call passes true as the fifth argument, which
                        // VariableTable treats as fullChange and uses to drop the editor when
                        // several rows end up selected.
                        if (i == len - 1) {
                            // only add the scrollrect to the table at the last row selected
                            tblParams.changeSelection(rows[i], column, true, false, true);
                        } else {
                            tblParams.changeSelection(rows[i], column, true, false, false);
                        }
                    }
                    //clean up, refresh table because overlap issues
                    tblParams.setAutoscrolls(true);
                    tblParams.invalidate();
                    tblParams.revalidate();
                    tblParams.repaint();
                    // Scrolls to the first cell of the last selected row.
                    if (lastRow > -1) {
                        Rectangle r = tblParams.getCellRect(lastRow, 0, true);
                        tblParams.scrollRectToVisible(r);
                    }
                } else {
                    tblParams.clearSelection();
                }
            } else {
                this.clearSelection();
            }
        } finally {
            // Now that we're done selecting rows, enable value changed firing and fire one event.
            varBeanSelectionModel.setFireEvents(true);
            getTranslator().setTreeIsExpanding(false);
        }
    }

    /**
     * Select all the variable references in the set.
     * @param variables set of VariableReference
     */
    public void setSelectedVariableSet(Set<VariableReference> variables) {
        // expand the tree so we can select all the variables
        expandAll();
        // Example: with the set {a} and a selector, a selectable a not yet selected is toggled on
        // and an unselectable a that is selected is toggled off; rows not in the set are left
        // alone. Container rows are toggled on when the selector accepts them and off otherwise,
        // so without a selector every selected container is deselected.
        int numRows = 0;
        VariableReferenceSelector selector = getVariableSelector();
        VariableReference vr = null;
        VariableContainer bean;
        VariableTreeNode node;
        numRows = tblParams.getRowCount();
        int column = tblParams.getSelectedColumn();
        if (column < 0) {
            column = 0;
        }
        // rows has room for every row, and count marks how many entries hold rows to toggle.
        int[] rows = new int[numRows];
        int count = 0;
        // Set the flag to false so the value changed event only fires at the end.
        varBeanSelectionModel.setFireEvents(false);
        // Autoscrolling is off while toggling so the view does not jump, and is switched back on
        // before the final scroll.
        tblParams.setAutoscrolls(false);
        for (int i = 0; i < numRows; i++) {
            node = (VariableTreeNode) tableModel.getNodeForRow(i);
            vr = null;
            bean = null;
            if (node != null) {
                vr = node.getVariableReference();
                bean = node.getVariableContainer();
            }
            if (vr != null) {
                VariableContainer currentContainer = tableModel.getContainerForNode(node);
                // If set contains node then must be selected
                if (variables.contains(vr)) {
                    if (selector == null || (selector != null && selector.isSelectable(vr, currentContainer))) {
                        //select if not row selected
                        if (!tblParams.isRowSelected(i)) {
                            rows[count] = i;
                            count++;
                        }
                    } else if (tblParams.isRowSelected(i)) {
                        //deselect if row is selected
                        rows[count] = i;
                        count++;
                    }
                }
            } else if (bean != null) {
                //make sure that currently selected containers are deselected if not selectable
                if (selector != null && selector.isSelectable(bean)) {
                    if (!tblParams.isRowSelected(i)) {
                        rows[count] = i;
                        count++;
                    }
                } else if (tblParams.isRowSelected(i)) {
                    rows[count] = i;
                    count++;
                }
            }
        }

        // Select the variables but don't scroll the control.
        int lastRow = -1;
        // Each recorded row is toggled; only the last uses fullChange true.
        for (int i = 0; i < count; i++) {
            lastRow = rows[i];
            if (i == count - 1) {
                // only add the scrollrect to the table at the last row selected
                tblParams.changeSelection(rows[i], column, true, false, true);
            } else {
                tblParams.changeSelection(rows[i], column, true, false, false);
            }
        }
        //clean up, refresh table because overlap issues
        tblParams.setAutoscrolls(true);
        tblParams.invalidate();
        tblParams.revalidate();
        tblParams.repaint();
        if (lastRow > -1) {
            Rectangle r = tblParams.getCellRect(lastRow, 0, true);
            tblParams.scrollRectToVisible(r);
        }
        // Set the flag back so the value changed event resumes.
        varBeanSelectionModel.setFireEvents(true);
    }

    /**
     * Select a VariableReference, expanding its parent node.
     * @param vr variable reference
     */
    public void setSelectedVariable(VariableReference vr) {
        // null clears the selection.
        if (vr == null) {
            clearSelection();
            return;
        }
        boolean selectNode = true;
        VariableReference ref = getSelectedVariableReference();
        // Reselection is skipped only when the exact same reference object is already the single
        // selection; an equal but different object is selected again. The parent is expanded in
        // either case.
        if (ref == vr && sameIndexes(ref, vr)) {
            selectNode = false;
        }
        VariableTreeNode node = tableModel.varNodeHash.get(vr);
        if (node != null) {
            TreePath path = new TreePath(node.getPath());
            if (path != null) {
                //locate the row and then select that row
                tblParams.getTree().expandPath(path.getParentPath());
                // Row -1 means the node could not be shown, and nothing is selected.
                int row = tblParams.getTree().getRowForPath(path);
                if (row > -1 && selectNode) {
                    tblParams.setRowSelectionInterval(row, row);
                }
            }
        }
        getTranslator().setTreeIsExpanding(false);
    }

    public void clearSelection() {
        // An empty selection is left alone, so no event fires and an open editor stays.
        if (!tblParams.getSelectionModel().isSelectionEmpty()) {
            tblParams.clearSelection();
            tblParams.removeEditor();
        }
    }

    /**
     * Listeners are called in registration order by fireVariableListEvent.
     */
    private Vector<VariableListListener> variableEventListenerList = new Vector<VariableListListener>();

    public void addVariableListListener(VariableListListener record) {
        variableEventListenerList.add(record);
    }

    public void removeVariableListListener(VariableListListener record) {
        variableEventListenerList.remove(record);
    }

    void fireVariableListEvent(VariableListEvent vle) {
        //Navigate to the modified variable
        scrollVariableToVisible(vle.getVariable());

        // Listeners are told only after the table has scrolled to the affected variable; during an
        // addVariables batch that scroll is skipped by inBatchUpdate.
        for (int i = 0; i < variableEventListenerList.size(); i++) {
            variableEventListenerList.elementAt(i).variableListChanged(vle);
        }
    }

    public JTable getTable() {
        return tblParams;
    }

    public void updateDisplay() {
        tblParams.invalidate();
        tblParams.revalidate();
        this.invalidate();
        this.revalidate();
        this.repaint();
    }

    /**
     * Small demo: sets the look and feel, reads a connection profile from a file, exits if the
     * profile or its services cannot be set up, then fills two containers with sample variables,
     * column filters and a Select all button.
     */
    public static void main(String[] args) {
        try {
            ElranexLookAndFeel.initLookAndFeel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        final JFrame f = new JFrame();
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setSize(400, 200);

        final File candidate = new File("C:\\build\\standalone.cpr");

        ConnectionProfile connectProfilePlus = null;
        try {
            connectProfilePlus = new ConnectionProfile(candidate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (connectProfilePlus != null) {
            try {
                SysPSE.setPSE(connectProfilePlus);
                SysLibrary.setLibrary(connectProfilePlus);
                SysPSE.getPSE().setNotificationMode(1, f);
                SysLibrary.getLibrary().setNotificationMode(1, f);
            } catch (PSEException ex) {
                ExceptionHandler.showSystemError(f, ex, new IString(CLASS, 45411, "PSE configuration failed"));
                System.exit(0);
            } catch (LibraryException ex) {
                ExceptionHandler.showSystemError(f, ex, new IString(CLASS, 13751, "Library configuration failed"));
                System.exit(0);
            }
        } else {

            System.exit(0);
        }

        final VariableBean pBean = new VariableBean();
        // The demo selector accepts every variable row and no container row, so Select all leaves
        // containers unselected.
        pBean.setVariableSelector(new VariableReferenceSelector() {
            public boolean isSelectable(VariableReference vref, VariableContainer varContainer) {
                return true;
            }

            public boolean isSelectable(VariableContainer varContainer) {
                return false;
            }

        });

        try {

            DtScalarVariable a = DtModelManager.createScalarVariable("alpha", "com.elranex.datatype.Real", 1,
                2, null, null);
            DtScalarVariable b = DtModelManager.createScalarVariable("beta", "com.elranex.datatype.Integer", 1,
                2, null, null);
            DtScalarVariable c = DtModelManager.createScalarVariable("gamma", "com.elranex.datatype.String",
                1, 4, null, null);
            DtScalarVariable d = DtModelManager.createScalarVariable("delta", "com.elranex.datatype.String", 1,
                1, null, null);
            int[] sizes = new int[3];
            sizes[0] = 2;
            sizes[1] = 3;
            sizes[2] = 4;
            DtArrayVariable e = DtModelManager.createArrayVariable("epsilon", "com.elranex.datatype.String", 1,
                3, "com.elranex.unit.defaults.unitless.Unitless", sizes);
            DtAggregateVariable agg = DtModelManager.createAggregateVariable("zeta", 1, 3);
            DtScalarVariable b1 = DtModelManager.createScalarVariable("eta", "com.elranex.datatype.Bool", 1,
                3, null, null);
            DtScalarVariable b2 = DtModelManager.createScalarVariable("theta", "com.elranex.datatype.String", 1,
                3, null, null);

            agg.addMember(b1);
            agg.addMember(b2);

            DtScalarVariable a2 = DtModelManager.createScalarVariable("alpha2", "com.elranex.datatype.String", 1,
                2, null, null);
            DtScalarVariable b2a = DtModelManager.createScalarVariable("beta2", "com.elranex.datatype.Integer",
                1, 2, null, null);
            DtScalarVariable c2 = DtModelManager.createScalarVariable("gamma2", "com.elranex.datatype.String",
                1, 4, null, null);
            DtScalarVariable d2 = DtModelManager.createScalarVariable("delta2", "com.elranex.datatype.String", 1,
                1, null, null);

            DtScalarVariable a3 = DtModelManager.createScalarVariable("alpha3", "com.elranex.datatype.String", 1,
                2, null, null);
            DtScalarVariable b3 = DtModelManager.createScalarVariable("beta3", "com.elranex.datatype.Integer",
                1, 2, null, null);
            DtScalarVariable c3 = DtModelManager.createScalarVariable("gamma3", "com.elranex.datatype.String",
                1, 4, null, null);
            DtScalarVariable d3 = DtModelManager.createScalarVariable("delta3", "com.elranex.datatype.String", 1,
                1, null, null);

            MetaModelManager.instance().lookupMetaModel("com.elranex.component.Task", Version.LATEST);
            List vars0 = new ArrayList();
            MetaModelManager.instance().lookupMetaModel("com.elranex.component.Task", Version.LATEST);

            List vars1 = new ArrayList();

            vars0.add(a);
            vars0.add(b);
            vars0.add(c);
            vars0.add(d);
            vars0.add(e);
            vars0.add(agg);

            vars1.add(a2);
            vars1.add(b2a);
            vars1.add(c2);
            vars1.add(d2);
            vars1.add(a3);
            vars1.add(b3);
            vars1.add(c3);
            vars1.add(d3);

            DefaultVariableContainer vc1 = new DefaultVariableContainer("Container1", vars0);

            DefaultVariableContainer vc2 = new DefaultVariableContainer("Container2", vars1);

            List vcList = new ArrayList(2);
            vcList.add(vc1);
            vcList.add(vc2);

            pBean.setContainerList(vcList);

            pBean.setColumns(new TableColumn[] { pBean.nameColumn, pBean.valueColumn, pBean.unitColumn, pBean.modeColumn,
                pBean.typeColumn });

            pBean.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {

                }
            });
            f.addComponentListener(new ComponentAdapter() {

                public void componentResized(ComponentEvent ce) {
                }

            });

            //next, set up filters
            LikeColumnFilterDefinition likeName = new LikeColumnFilterDefinition(pBean.getNameColumn().getHeaderValue().toString());
            String modes[] = new String[4];
            modes[0] = VariableUtil.getModeDesc(1);
            modes[1] = VariableUtil.getModeDesc(2);
            modes[2] = VariableUtil.getModeDesc(3);
            modes[3] = VariableUtil.getModeDesc(4);
            DiscreteColumnFilterDefinition dcf = new DiscreteColumnFilterDefinition(pBean.getModeColumn().getHeaderValue().toString(),
                modes);

            ValueColumnFilterDefinition valCol = new ValueColumnFilterDefinition(pBean.getValueColumn().getHeaderValue().toString());

            String types[] = new String[3];
            types[0] = "REAL";
            types[1] = "Integer";
            types[2] = "String";
            String bools[] = new String[2];
            bools[0] = "True";
            bools[1] = "False";
            DiscreteColumnFilterDefinition dcf2 = new DiscreteColumnFilterDefinition(pBean.getTypeColumn().getHeaderValue()
                .toString(), types);

            pBean.setColumnFilterDefinitionList(new ColumnFilterDefinition[] { likeName, valCol, dcf, dcf2 });

            pBean.setFilteringEnabled(true);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(pBean, BorderLayout.CENTER);

        JButton selectall = new JButton("Select all");

        selectall.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                pBean.selectAll();
            }
        });
        panel.add(selectall, BorderLayout.SOUTH);
        f.getContentPane().add(panel);

        f.setVisible(true);
    }

    public TableColumn getNameColumn() {
        return nameColumn;
    }

    public TableColumn getDisplayNameColumn() {
        return dispNameColumn;
    }

    public TableColumn getValueColumn() {
        return valueColumn;
    }

    public TableColumn getUnitColumn() {
        return unitColumn;
    }

    public TableColumn getTypeColumn() {
        return typeColumn;
    }

    public TableColumn getModeColumn() {
        return modeColumn;
    }

    public TableColumn getMapColumn() {
        return mapColumn;
    }

    public TableColumn getSaveColumn() {
        return saveColumn;
    }

    public TableColumn getLimitsColumn() {
        return limitColumn;
    }

    public TableColumn getDescriptionColumn() {
        return descColumn;
    }

    public void showTableLines(boolean show) {
        tblParams.setShowGrid(show);
    }

    /**
     * Column objects are created once in initTable and reused by every setColumns call. nameColumn
     * is the plain column the table built for model column 0, and the declared types show which
     * others are SortableTableColumn and so may supply comparators.
     */
    private TableColumn nameColumn = null;

    private SortableTableColumn dispNameColumn = null;

    private VariableBeanValueColumn valueColumn = null;

    private SortableTableColumn unitColumn = null;

    private SortableTableColumn typeColumn = null;

    private SortableTableColumn modeColumn = null;

    private SortableTableColumn mapColumn = null;

    private SortableTableColumn saveColumn = null;

    private VariableBeanLimitsColumn limitColumn = null;

    private VariableBeanDescriptionColumn descColumn = null;

    public DtComponent getCurrentComponent() {
        return currentComponent;
    }

    /**
     * The component name is cached for auto-grouping, or null if reading it fails. doAutoGroup
     * only brings the check box in line with the preferences; the table model receives the
     * grouping on the next paint or view-option change.
     */
    public void setCurrentComponent(DtComponent currentComponent) {
        this.currentComponent = currentComponent;
        if (currentComponent != null) {
            try {
                currentComponentName = currentComponent.getName();
            } catch (DtModelException e) {
                currentComponentName = null;
            }
        } else {
            currentComponentName = null;
        }
        doAutoGroup();
    }

    public int getDefaultRole() {
        return defaultRole;
    }

    public void setDefaultRole(int defaultRole) {
        this.defaultRole = defaultRole;
    }

    public void addVariableChangeListener(VariableChangeEventListener listener) {
        tableModel.addVariableChangeListener(listener);
    }

    public void removeVariableChangeListener(VariableChangeEventListener listener) {
        tableModel.removeVariableChangeListener(listener);
    }

    public VariableReference getReferenceForVariable(Variable var) {
        return tableModel.getReferenceForVariable(var);
    }

    public void setColumnEditable(TableColumn column, boolean editable) {
        if (column != null) {
            tableModel.setColumnEditable(column, editable);
        }
        // For the name column the tree's name editor is switched as well, alongside the model
        // flag.
        if (column == nameColumn) {
            nameEditor.setEditable(editable);
        }
        return;
    }

    public boolean getColumnEditable(TableColumn column) {
        return tableModel.getColumnEditable(column);
    }

    public void setColumnHideable(TableColumn column, boolean hideable) {
        if (column != null) {
            tblParams.setColumnHideable(column, hideable);
        }
        return;
    }

    /**
     * @return true if a custom sorter is set or any column of the table is sorted
     */
    public boolean isSortActive() {
        // Example: with no custom sorter and a sort order of [0, 1, 0], the non-zero entry means a
        // column is sorted and the result is true; an all-zero or empty order gives false.
        if (variableSorter != null) {
            return true;
        }
        if (tblParams.multiComparator == null) {
            return false;
        }
        int[] order = tblParams.multiComparator.getOrder();
        if (order == null || order.length == 0) {
            return false;
        }
        for (int i = 0; i < order.length; i++) {
            if (order[i] != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * A custom sorter takes precedence over the header comparator.
     */
    public Comparator getVariableSorter() {
        if (variableSorter != null) {
            return variableSorter;
        }
        return tblParams.multiComparator;
    }

    /**
     * Sets a custom sorter; header sorting is switched off for all columns and the
     * content is rebuilt.
     * @param sorter comparator used to order the variables
     */
    public void setVariableSorter(Comparator sorter) {
        // Header sorting is turned off for every visible column so header clicks cannot override
        // the custom order, and the list is reloaded through whichever setter it came from.
        // Passing null clears the custom sorter but leaves header sorting off until setColumns
        // runs again.
        this.variableSorter = sorter;
        JTableHeader header = tblParams.getTableHeader();
        if (header instanceof ETableHeader) {
            ETableHeader eHeader = (ETableHeader) header;
            int columnCount = tblParams.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                eHeader.setColumnSortable(i, false);
            }
        }
        if (tableModel.getContainerList() != null) {
            setContainerList(tableModel.getContainerList());
        } else {
            setVariableList(getVariableList());
        }
    }

    public VariableReferenceFilter getVariableFilter() {
        return variableFilter;
    }

    /**
     * Reloads the list so the filter takes effect at once; getDisplayedVariableList uses the same
     * filter.
     */
    public void setVariableFilter(VariableReferenceFilter filter) {
        this.variableFilter = filter;
        if (tableModel.getContainerList() != null) {
            setContainerList(tableModel.getContainerList());
        } else {
            setVariableList(getVariableList());
        }
    }

    public VariableReferenceSelector getVariableSelector() {
        return variableSelector;
    }

    public VariableReferenceDeletor getVariableDeletor() {
        return variableDeletor;
    }

    /**
     * Only stored; the selection methods read it on each call.
     */
    public void setVariableSelector(VariableReferenceSelector selector) {
        this.variableSelector = selector;
    }

    public void setVariableDeletor(VariableReferenceDeletor deletor) {
        this.variableDeletor = deletor;
    }

    public void setVariableEditFilter(VariableReferenceFilter editFilter) {
        this.variableEditFilter = editFilter;
    }

    public VariableReferenceFilter getVariableEditFilter() {
        return variableEditFilter;
    }

    public boolean isAutoFilteringEnabled() {
        return enableAutoFilters;
    }

    public void setAutoFilteringEnabled(boolean enabled) {
        this.enableAutoFilters = enabled;
    }

    public boolean isArrayElementsExposed() {
        return exposeArrayElements;
    }

    public void setArrayElementsExposed(boolean exposed) {
        this.exposeArrayElements = exposed;
    }

    public boolean isInOutSplit() {
        return inOutSplit;
    }

    public void setInOutSplit(boolean split) {
        this.inOutSplit = split;
    }

    /**
     * @param varRef variable reference to look for
     * @param mode mode of the node showing the reference
     * @return true if a selected row shows the reference with the given mode
     */
    public boolean isVariableRefSelected(VariableReference varRef, int mode) {
        // The same reference can appear on more than one node, so the node's mode must match too.
        int[] selectedRows = tblParams.getSelectedRows();
        if (selectedRows.length > 0) {
            for (int i = 0; i < selectedRows.length; i++) {
                VariableTreeNode node = (VariableTreeNode) tableModel.getNodeForRow(selectedRows[i]);
                if (node != null && node.getVariableReference() != null && node.getVariableReference().equals(varRef)
                    && mode == node.getModeForNode()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void scrollVariableToVisible(VariableReference varRef) {
        // Scrolling is skipped while addVariables is in a batch; it scrolls once at the end.
        if (inBatchUpdate) {
            return;
        }
        if (varRef != null) {
            VariableTreeNode node = tableModel.varNodeHash.get(varRef);
            if (node != null) {
                int rowCount = tblParams.getRowCount();
                for (int i = 0; i < rowCount; i++) {
                    if (tableModel.getNodeForRow(i) == node) {
                        // Example: with row height 18 and margin 1, the row at index 10 starts at
                        // y = 190, and a 10-pixel-wide rectangle of that height is made visible.
                        int rowSize = tblParams.getRowHeight() + tblParams.getRowMargin();
                        Rectangle r = new Rectangle(0, rowSize * i, 10, rowSize);
                        tblParams.scrollRectToVisible(r);
                    }
                }
            }
        }
    }

    public DtComponentPath getComponentPath() {
        return tableModel.getComponentPath();
    }

    public void setComponentPath(DtComponentPath path) {
        tableModel.setComponentPath(path);
    }

    // ===========================================================
    //  Private variables and constants
    // ===========================================================    

    private String currentComponentName = null;

    /**
     * Set by setCurrentComponent. Used for permission checks, parameter and group changes and
     * renaming on paste; while null, additions only reach the table.
     */
    private DtComponent currentComponent = null;

    /**
     * Role given to variables created here; with 1, addVariable adds them to the component as
     * parameters.
     */
    private int defaultRole = 1;

    /**
     * True only inside addVariables, where it suppresses per-variable scrolling.
     */
    private boolean inBatchUpdate;

    /**
     * Selection model that can hold back change events. While held, each fire call only records
     * its range and adjusting flag, overwriting the previous record, and setFireEvents(true) fires
     * one event with that record.
     */
    static class VarBeanSelectionModel extends DefaultListSelectionModel {
        @Override
        public int getLeadSelectionIndex() {
            return super.getLeadSelectionIndex();
        }

        @Override
        public void setLeadSelectionIndex(int index) {
            super.setLeadSelectionIndex(index);
        }

        /**
         * Stores the existing value of the adjust state, so that when we resume
         * firing we can use it.
         */
        private boolean myValueIsAdjusting = false;

        /**
         * Stores the existing first index value.  This is used when we resume
         * firing.
         */
        private int myFirstIndex = -1;

        /**
         * Stores the existing last index value.  This is used when we resume
         * firing.
         */
        private int myLastIndex = -1;

        /**
         * When this is true then selection change events will be fired.
         */
        private boolean fireEvents = true;

        /**
         * Private, so only this class creates instances.
         */
        private VarBeanSelectionModel() {
        }

        /**
         * This overload records no range, so a later resume fires with -1 to -1 unless another
         * call records one.
         */
        protected void fireValueChanged(boolean isAdjusting) {
            if (fireEvents) {
                super.fireValueChanged(isAdjusting);
            } else {
                myValueIsAdjusting = isAdjusting;
                myFirstIndex = -1;
                myLastIndex = -1;
            }
        }

        /**
         * While held, only the most recent range is kept; ranges from earlier calls are replaced,
         * not merged.
         */
        protected void fireValueChanged(int firstIndex, int lastIndex, boolean isAdjusting) {
            if (fireEvents) {
                super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
            } else {
                myValueIsAdjusting = isAdjusting;
                myFirstIndex = firstIndex;
                myLastIndex = lastIndex;
            }
        }

        protected void fireValueChanged(int firstIndex, int lastIndex) {
            if (fireEvents) {
                super.fireValueChanged(firstIndex, lastIndex);
            } else {
                myValueIsAdjusting = false;
                myFirstIndex = firstIndex;
                myLastIndex = lastIndex;
            }
        }

        /**
         * Set to true if you want to resume firing any events.
         * @param newFireEvents true = fire selection events
         */
        public void setFireEvents(boolean newFireEvents) {
            // Example: if the last held call recorded rows 7 to 7, resuming fires one event for 7
            // to 7 and resets the record to -1. Resuming when nothing was recorded still fires,
            // with -1 to -1.
            fireEvents = newFireEvents;
            if (newFireEvents) {
                fireValueChanged(myFirstIndex, myLastIndex, myValueIsAdjusting);
                myFirstIndex = -1;
                myLastIndex = -1;
                myValueIsAdjusting = false;
            }
        }
    }

    /**
     * Installed on the table in initTable; selectAll, both setSelectedVariableSet overloads and
     * shift-range selection hold its events.
     */
    private VarBeanSelectionModel varBeanSelectionModel = new VarBeanSelectionModel();

    /**
     * When false, deleteSelected and paste do nothing; the add methods ignore it.
     */
    private boolean varListModificationAllowed = true;

    /**
     * Layout built by setColumns, name column included; getColumnForIndex, the width methods and
     * sizeColumnsToFit read it.
     */
    private TableColumn tableColumns[] = null;

    /**
     * Custom order set by setVariableSorter; when null, getVariableSorter falls back to the
     * table's header comparator.
     */
    private Comparator variableSorter = null;

    /**
     * Registered for the name column by setColumns.
     */
    private Comparator nameComparator = new NameComparator();

    /**
     * Order: container nodes before variable nodes, containers by their own compareTo, variables
     * by name ignoring case, a null first name before a non-null one; any other pair compares
     * equal.
     */
    private static class NameComparator implements Comparator {
        //compares alphabetically the name of the variables

        public int compare(Object o1, Object o2) {
            int retVal = 0;
            if ((o1 instanceof VariableTreeNode) && (o2 instanceof VariableTreeNode)) {
                VariableTreeNode node1 = (VariableTreeNode) o1;
                VariableTreeNode node2 = (VariableTreeNode) o2;
                VariableReference varRef1 = node1.getVariableReference();
                VariableReference varRef2 = node2.getVariableReference();
                if (varRef1 != null) {
                    if (varRef2 != null) {
                        String var1Name = varRef1.getVariable().getName();
                        String var2Name = varRef2.getVariable().getName();
                        if (var1Name != null) {
                            retVal = var1Name.compareToIgnoreCase(var2Name);
                        } else {
                            if (var2Name != null) {
                                retVal = -1;
                            }
                        }
                    } else {
                        VariableContainer varContainer2 = node2.getVariableContainer();
                        if (varContainer2 != null) {

                            retVal = 1;
                        }
                    }
                } else {
                    VariableContainer varContainer1 = node1.getVariableContainer();
                    if (varContainer1 != null) {
                        if (varRef2 != null) {
                            retVal = -1;
                        } else {
                            VariableContainer varContainer2 = node2.getVariableContainer();
                            if (varContainer2 != null) {
                                retVal = varContainer1.compareTo(varContainer2);
                            }
                        }
                    }
                }
            }
            return retVal;
        }
    }

    /**
     * Display filter; getDisplayedVariableList consults it, and setVariableFilter reloads the list
     * when it changes.
     */
    private VariableReferenceFilter variableFilter = null;

    /**
     * Asked by changeSelection, selectAll and setSelectedVariableSet whether a row may be
     * selected; null allows every row.
     */
    private VariableReferenceSelector variableSelector = null;

    /**
     * Asked by deleteSelected and isSelectionDeletable; null allows every row.
     */
    private VariableReferenceDeletor variableDeletor = null;

    private VariableReferenceFilter variableEditFilter = null;

    private boolean inOutSplit = false;

    private boolean exposeArrayElements = true;

    private boolean enableAutoFilters = true;

    private VariableNameRendererEditor nameRenderer = null;

    private VariableNameRendererEditor nameEditor = null;

    /**
     * Created on first use by getVarRefComparator.
     */
    private Comparator varRefComparator = null;

    /**
     * Turns on the group check box in popups and the per-paint grouping update.
     */
    private boolean enableViewOptions = false;

    /**
     * Preference node under which the group check box is saved; setViewOptionComponent sets it to
     * the component's metamodel name.
     */
    private String viewOptionsPreferenceKey = null;

    /**
     * Non-null once setColumnFilterPreferenceKey is called with a key; columnFilterListener then
     * saves column visibility under it.
     */
    private String columnFilterPreferenceKey = null;

    /**
     * Tree table tied to this bean: it turns quick filter edits into the sort/filter config, asks
     * the bean's selector on each selection change, and hands sort/filter requests back to the
     * bean so the rows are rebuilt.
     */
    class VariableTable extends ETreeTable {

        public VariableTable() {
            // The quick filter panel is built here, and each change in it becomes a new filter
            // config through modifyConfig.
            super(new VariableFilterPanel(false));
            quickFilterPanel.addFilterListener(new VariableFilterPanel.VariableFilterListener() {
                public void variableFilterChanged(VariableFilter vf) {
                    modifyConfig();
                }
            });
        }

        //Specialized to synchronize the quick filter widgets with the config
        public void updateQuickFilterWidget(SortFilterConfig config) {
            // Mirrors a config's filters into the quick filter widgets: no filter clears them, a
            // name-column entry fills the name text and a mode-column entry sets the mode choice;
            // entries on other columns leave the widgets as they are. A widget is only written
            // when its trimmed value differs.
            if (config == null || config.getFilter() == null) {
                quickFilterPanel.clearWidgets(false);
            } else {
                FilterInfo[] index = config.getFilter().getFilterList();
                if (index.length < 1) {
                    quickFilterPanel.clearWidgets(false);
                } else {
                    FilterInfo info;
                    int column;
                    String val;
                    for (int i = 0; i < index.length; i++) {
                        info = index[i];
                        if (info != null) {
                            val = info.getValue().trim();
                            column = info.getColumn();

                            if (column == nameColumn.getModelIndex()) {

                                if (!quickFilterPanel.getNameText().trim().equals(val)) {

                                    quickFilterPanel.setNameText(val, false);
                                }
                            } else if (column == modeColumn.getModelIndex()) {
                                if (!quickFilterPanel.getSelectedModeItem().trim().equals(val)) {
                                    quickFilterPanel.setSelectedModeItem(val, false);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Builds a fresh filter from the two quick widgets, replacing any filter on the config:
         * non-empty name text becomes a name-column entry with operator code 5, and a non-empty
         * mode becomes a mode-column entry with code 0. Both empty gives an empty filter list.
         * Event type 20 is passed as it stands.
         */
        private void modifyConfig() {
            List filters = new ArrayList(2);
            FilterInfo tmp;
            String val = quickFilterPanel.getNameText().trim();

            if (val.length() > 0) {
                tmp = new FilterInfo();
                tmp.setColumn(nameColumn.getModelIndex());
                tmp.setOperator(5);
                tmp.setValue(val);
                filters.add(tmp);
            }
            val = quickFilterPanel.getSelectedModeItem().trim();

            if (val.length() > 0) {
                tmp = new FilterInfo();
                tmp.setColumn(modeColumn.getModelIndex());
                tmp.setOperator(0);
                tmp.setValue(val);
                filters.add(tmp);
            }
            TableFilter filter = new TableFilter();
            filter.setFilterList((FilterInfo[]) filters.toArray(new FilterInfo[filters.size()]));
            super.getSortFilterConfig().setFilter(filter);
            this.fireSortFilterEvent(new SortFilterEvent(super.getSortFilterConfig(), 20));
        }

        /**
         * Makes the inherited buildColumnData reachable from setColumns.
         */
        public void rebuildColumnData() {
            super.buildColumnData();

        }

        /**
         * Order: the table applies the request, the quick widgets catch up with the new config,
         * and the bean then reloads its list while keeping expanded nodes open.
         */
        @Override
        public void handleSortFilterRequest(SortFilterEvent saf) {
            super.handleSortFilterRequest(saf);
            updateQuickFilterWidget(saf.getSortFilterConfig());
            VariableBean.this.handleSortFilterRequest(saf);

        }

        /**
         * Overridden to apply the variable selector to selection changes.
         */
        @Override
        public void changeSelection(int aRow, int aColumn, boolean toggleSelection, boolean extendSelection, boolean fullChange) {
            // True while the tree is expanding or collapsing; such changes skip the focus handling
            // in each branch.
            boolean inTreeInteraction = (modelTranslator.getTreeIsExpanding() || modelTranslator.getTreeIsCollapsing());

            VariableReferenceSelector selector = getVariableSelector();
            VariableReference vr = null;
            VariableContainer bean = null;
            if (selector != null) {
                // A plain click or toggle is checked against the selector for that row; a shift
                // extension instead walks the range row by row so each row gets the same check.
                if (!extendSelection) {
                    VariableTreeNode node = (VariableTreeNode) VariableBean.this.tableModel.getNodeForRow(aRow);
                    if (node != null) {
                        vr = node.getVariableReference();
                        bean = node.getVariableContainer();
                    }
                    if (vr != null) {
                        VariableContainer currentContainer = VariableBean.this.tableModel.getContainerForNode(node);
                        if (selector.isSelectable(vr, currentContainer)) {
                            super.changeSelection(aRow, aColumn, toggleSelection, extendSelection, fullChange);
                            if (!inTreeInteraction && fullChange) {
                                tableCellFocusChanged(aRow, aColumn);
                            }
                        } else {
                            // A refused variable row is taken out of the tree's selection and the
                            // expansion flags are cleared.
                            VariableBean.this.getTranslator().setTreeIsExpanding(false);
                            VariableBean.this.getTranslator().setTreeIsCollapsing(false);
                            tree.removeSelectionRow(aRow);
                        }
                    } else if (bean != null) {

                        if (selector.isSelectable(bean)) {
                            super.changeSelection(aRow, aColumn, toggleSelection, extendSelection, fullChange);
                            if (!inTreeInteraction && fullChange) {
                                tableCellFocusChanged(aRow, aColumn);
                            }
                        } else {
                            VariableBean.this.getTranslator().setTreeIsExpanding(false);
                            VariableBean.this.getTranslator().setTreeIsCollapsing(false);
                        }
                    } else {
                        super.changeSelection(aRow, aColumn, toggleSelection, extendSelection, fullChange);
                        if (!inTreeInteraction && fullChange) {
                            tableCellFocusChanged(aRow, aColumn);
                        }
                    }
                } else {
                    // Example: anchor at row 2 and a shift-click on row 5 calls the four-argument
                    // changeSelection with toggle on for rows 3, 4 and 5 while events are held,
                    // then fires once.
                    int anchorIndex = getSelectionModel().getAnchorSelectionIndex();
                    int startRow = Math.min(aRow, anchorIndex);
                    int stopRow = Math.max(aRow, anchorIndex);

                    varBeanSelectionModel.setFireEvents(false);
                    for (int i = startRow; i <= stopRow; i++) {
                        if (i != anchorIndex) {
                            changeSelection(i, aColumn, true, false);
                        }
                    }
                    varBeanSelectionModel.setFireEvents(true);
                }
            } else {
                super.changeSelection(aRow, aColumn, toggleSelection, extendSelection, fullChange);
                if (!inTreeInteraction && fullChange) {
                    tableCellFocusChanged(aRow, aColumn);
                }
            }

            // A completed change that leaves more than one row selected closes any open editor.
            if (fullChange) {
                if (getSelectedRows().length > 1) {
                    removeEditor();
                }
            }
            tableCellFocusChanged(aRow, aColumn);
        }

        /**
         * Removes the editor from edit mode, if any.
         */
        @Override
        public void removeEditor() {

            try {
                super.removeEditor();
            } catch (IndexOutOfBoundsException ibe) {
                //sometimes when the treecolumnmodel is used the limits
                //editor can get removed twice and the last column gets 
                //removed by the second try.  
            }

        }

        /**
         * Swing's default would write the editor value through setValueAt and remove the editor;
         * overriding with nothing means neither happens here, so an editor stays until
         * removeEditor is called.
         */
        @Override
        public void editingStopped(ChangeEvent e) {
            //DO NOTHING
        }

        /**
         * Likewise cancelling leaves the editor in place; the Escape key handler removes it
         * instead.
         */
        @Override
        public void editingCanceled(ChangeEvent e) {
            //DO NOTHING
        }

        /**
         * Uses the definitions set through setColumnFilterDefinitionList, or builds them from the
         * columns when none were set. The dialog is parented to the enclosing frame or dialog, or
         * to a new JFrame otherwise. Only a confirmed dialog clears the quick widgets and fires
         * the config, so the bean reloads.
         */
        public void showFilterDialog() {
            // first, get column definitions
            ColumnFilterDefinition defs[] = getColumnFilterDefinitionList();
            if (defs == null) {
                defs = buildColumnFilterDefinitionList();
            }

            ETableFilterDialog dlg;
            Container pFrame = getTopLevelAncestor();
            if (pFrame instanceof Frame) {
                dlg = new ETableFilterDialog((Frame) pFrame, getSortFilterConfig(), defs);
            } else if (pFrame instanceof Dialog) {
                dlg = new ETableFilterDialog((Dialog) pFrame, getSortFilterConfig(), defs);
            } else {
                dlg = new ETableFilterDialog(new JFrame(), getSortFilterConfig(), defs);
            }
            Utility.centerWindow(pFrame, dlg);
            dlg.show();
            if (!dlg.isCancelled()) {
                // set the quick filter widget back to default since a
                // new filter has been applied
                quickFilterPanel.clearWidgets(false);
                this.fireSortFilterEvent(new SortFilterEvent(getSortFilterConfig(), 20));
            }
            dlg.dispose();
        }

        /**
         * Does nothing when no auto filter is active. One filter is shown as plain text wrapped at
         * 65 characters; several are listed as HTML in a fixed 395 by 290 scroll pane.
         */
        public void showInfoDialog() {
            // Get a list of all currently auto-applied filters.
            Set autoFilterList = VariableBean.this.tableModel.getCurrentAutoFilters();
            if (autoFilterList.isEmpty()) {
                return;
            }

            int filterCount = autoFilterList.size();
            // Set the title.
            String dialogTitle = ResMgr.getMessage(CLASS, 60806, "Auto Filter Details");
            // Determine the top level container.
            Container pFrame = VariableBean.this.getTopLevelAncestor();

            Iterator iter = autoFilterList.iterator();
            if (filterCount == 1) {
                if (iter.hasNext()) {
                    VariableBeanAutoFilterTypes autoFilter = (VariableBeanAutoFilterTypes) iter.next();
                    // If only one, don't display as a list.
                    JOptionPane.showMessageDialog(pFrame, Utility.wrapString(autoFilter.getMessage(), 65, false), dialogTitle,
                        JOptionPane.PLAIN_MESSAGE);
                }
            } else {
                // First, display the auto filters.
                String message = ResMgr.getMessage(CLASS, 50002, "<html>The following filters have been automatically activated:");
                message += "<ul>";
                VariableBeanAutoFilterTypes autoFilter;
                while (iter.hasNext()) {
                    autoFilter = (VariableBeanAutoFilterTypes) iter.next();
                    message += "<li>" + autoFilter.getMessage() + "</li>";
                }
                message += "</ul></html>";

                JEditorPane pane = new JEditorPane("text/html", message);
                pane.setEditable(false);
                // Put the editor pane in a scrollpane.
                JScrollPane scroller = new JScrollPane();

                scroller.setViewportView(pane);

                Dimension max = new Dimension(395, 290);
                scroller.setMinimumSize(max);
                scroller.setPreferredSize(max);
                scroller.setSize(max);

                JOptionPane.showMessageDialog(pFrame, scroller, dialogTitle, JOptionPane.PLAIN_MESSAGE);
            }
        }

        /**
         * @return int represents number of rows shown
         */
        public int getShownRowCount() {
            return VariableBean.this.getShownRowCount();
        }

        /**
         * @return int represents number of rows total
         */
        public int getTotalRowCount() {
            return VariableBean.this.getTotalRowCount();
        }

        /**
         * Updates the header message and the auto filter indicator.
         */
        public void updateHeader() {
            // The header shows the auto-filter indicator whenever the model reports at least one
            // active auto filter.
            ETableHeader header = (ETableHeader) getTableHeader();
            boolean autoFiltering = (VariableBean.this.tableModel.getCurrentAutoFilters().size() > 0);
            header.updateHeaderMessage();
            header.setAutoFiltering(autoFiltering);
        }

        /**
         * Override to expand the tooltip to include variable information.
         */
        @Override
        protected String getToolTipForCell(int row, int column, MouseEvent m) {
            String text = null;
            // Name-column cells get the variable tooltip or a container's description; if neither
            // gives text, the table's general tooltip is used. Other columns use the inherited
            // tooltip.
            if (getColumnForIndex(column) == getNameColumn()) {
                Object obj = getValueAt(row, column);
                if (obj instanceof VariableTreeNode) {
                    VariableTreeNode node = (VariableTreeNode) obj;
                    VariableReference varRef = node.getVariableReference();
                    if (varRef != null) {
                        //now get the variable information from the row
                        text = getVariableNameToolTip(varRef);
                    } else {
                        VariableContainer variableContainer = node.getVariableContainer();
                        if (variableContainer != null) {
                            //it is a container node, get the description so it displays in the tooltip
                            text = variableContainer.getDescription();
                        }
                    }
                }
                if (text == null) {
                    text = getToolTipText();
                }
            } else {
                text = super.getToolTipForCell(row, column, m);
            }
            return text;
        }

        /**
         * Called when a cell takes focus; an open editor is left as it is.
         */
        private void tableCellFocusChanged(int selectedRow, int selectedColumn) {
            boolean isEditing = isEditing();

            if (isEditing) {
                Component comp = getEditorComponent();
                if (comp != null && comp instanceof TableCellEditor) {
                    TableCellEditor editor = (TableCellEditor) comp;

                    if (editor != null) {
                    }
                }
            }
        }

    }

    /**
     * Created once and reused.
     */
    public Comparator getVarRefComparator() {
        if (varRefComparator == null) {
            varRefComparator = new VarRefComparator();
        }
        return varRefComparator;
    }

    private static class VarRefComparator implements Comparator {

        /**
         * Compares reference names case-sensitively; anything that is not a pair of references, a
         * null name or a failure to read a name gives 0. Because Collections.sort is stable, lists
         * of other objects sorted with it keep their order.
         */
        public int compare(Object o1, Object o2) {
            int retVal = 0;
            if (o1 != null && o2 != null && o1 instanceof VariableReference && o2 instanceof VariableReference) {
                VariableReference var1Ref = (VariableReference) o1;
                VariableReference var2Ref = (VariableReference) o2;
                try {
                    String var1Name = var1Ref.getName();
                    String var2Name = var2Ref.getName();
                    if (var1Name != null && var2Name != null) {
                        retVal = var1Name.compareTo(var2Name);
                    }
                } catch (VariableException e) {
                    //cannot compare, just return 0
                }
            }
            return retVal;
        }
    }

    /**
     * Add listener to be notified when the list of displayed columns changes.
     *
     * @param listener
     */
    public void addColumnFilterListener(ColumnFilterListener listener) {
        tblParams.addColumnFilterListener(listener);
        return;
    }

    public void removeColumnFilterListener(ColumnFilterListener columnFilterListener) {
        tblParams.removeColumnFilterListener(columnFilterListener);
        return;
    }

    public String getColumnFilterInfo() {
        return tblParams.getColumnFilterInfo();
    }

    public void setColumnFilterInfo(String text) {
        tblParams.setColumnFilterInfo(text);
    }

    public void setColumnFilterPreferenceKey(String key) {
        this.columnFilterPreferenceKey = key;
        if (columnFilterPreferenceKey != null) {
            // Restores the saved column layout for the key when one exists, and registers
            // columnFilterListener so later changes are saved. A null key only clears the field.
            String text = PreferencesMgr.get(COLUMN_FILTER_PREFERENCE_ROOT, columnFilterPreferenceKey);
            if (text != null && text.length() > 0) {
                setColumnFilterInfo(text);
            }
            addColumnFilterListener(columnFilterListener);
        }
    }

    /**
     * Writes the new column visibility under the preference root, keyed by
     * columnFilterPreferenceKey; changes made while the key is null are not stored.
     */
    private ColumnFilterListener columnFilterListener = new ColumnFilterListener() {
        public void columnListChanged(ColumnFilterEvent event) {
            if (columnFilterPreferenceKey != null) {
                PreferencesMgr.put(COLUMN_FILTER_PREFERENCE_ROOT, columnFilterPreferenceKey, event.getColumnFilterInfo());
            }

        }
    };

    /**
     * Hide and show the column filter button.  Handy in a mode where
     * only the name column appears, making the header filtering
     * functionality redundant.
     *
     * @param isVisible scroll bar manages column filter ability
     */
    public void setColumnFilterVisible(boolean isVisible) {
        if (isVisible) {
            jScrollPane1.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, tblParams.getColumnViewerButton(false));
        } else {
            jScrollPane1.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, null);
        }
    }

    /**
     * asks the underlying filter if the variable reference is filtered
     * out of the view or not. Differs from getDisplayedVariableList()
     * because it simply asks the filter not the VariableTreeModel
     * if the variable is being displayed.
     * @param varRef VariableReference
     * @return the filter's answer for the variable reference
     * @throws VariableException
     */
    public boolean variableIsFiltered(VariableReference varRef) throws VariableException {
        return tableModel.variableIsFiltered(varRef);
    }

    /**
     * Causes the parameters to show a different selected background based on whether this bean has focus or not
     * If false, then selected color == normal background color and normal foreground color.
     * @param focusGained to show that selection belongs to this bean
     */
    public void showSelectionIndicator(boolean focusGained) {
        // Unfocused, selected rows use the normal table colours from UIManager, so the selection
        // becomes invisible without being cleared.
        if (focusGained) {
            tblParams.setSelectionBackground((Color) UIManager.get("Table.selectionBackground"));
            tblParams.setSelectionForeground((Color) UIManager.get("Table.selectionForeground"));
        } else {
            tblParams.setSelectionBackground((Color) UIManager.get("Table.background"));
            tblParams.setSelectionForeground((Color) UIManager.get("Table.foreground"));
        }
    }

    public boolean isVarListModificationAllowed() {
        return varListModificationAllowed;
    }

    public void setVarListModificationAllowed(boolean varListModificationAllowed) {
        this.varListModificationAllowed = varListModificationAllowed;
    }

    public boolean getViewOptionsEnable() {
        return enableViewOptions;
    }

    /**
     * Enable the group parameters ability to show in context menu.
     * @param enableViewOptions
     */
    public void setViewOptionsEnable(boolean enableViewOptions) {
        // Enabling pushes the grouping preference into the table model at once; disabling leaves
        // the model's current grouping as it is.
        this.enableViewOptions = enableViewOptions;
        if (enableViewOptions == true) {
            boolean groupByComponent = doAutoGroup();
            boolean onlyGroupingOthers = onlyGroupOthers();
            tableModel.setAutoGrouping(groupByComponent, onlyGroupingOthers, currentComponentName);
        }
    }

    /**
     * Example: a component of type T named C sets the preference key to T and the active name to
     * C, enables view options and returns true. A null component, or one whose type or name cannot
     * be read, clears both, disables view options and returns false.
     */
    public boolean setViewOptionComponent(DtComponent component) {
        boolean newValue = false;
        String key = null;
        String componentName = null;
        if (component != null) {
            try {
                String type = component.getMetaModel().getName();
                String name = component.getName();

                //the key is the component type
                key = type;
                componentName = name;
            } catch (Throwable t0) {
                key = null;
                componentName = null;
            }
        } else {
            key = null;
            componentName = null;
        }
        viewOptionsPreferenceKey = key;
        currentComponentName = componentName;
        newValue = (key != null && componentName != null);
        setViewOptionsEnable(newValue);
        return newValue;
    }

    /**
     * Set the view options preference key to the specific type of component.
     * Set up so preferences manager can know which component is being displayed.   
     * @param newVal String new key
     */
    public void setViewOptionsPreferenceKey(String newVal) {
        viewOptionsPreferenceKey = newVal;
    }

    /**
     * Changes only the active component name; grouping is recomputed right away only while view
     * options are on.
     */
    public void setActiveParameterComponent(String name) {
        this.currentComponentName = name;
        if (enableViewOptions == true) {
            boolean groupByComponent = doAutoGroup();
            boolean notThisComps = onlyGroupOthers();
            tableModel.setAutoGrouping(groupByComponent, notThisComps, currentComponentName);
        }
    }

    /**
     * The root node holds saved column layouts and the two global grouping defaults, while
     * PREFS_PARAMETER_GROUPING is stored under the per-type node set by setViewOptionComponent.
     */
    private static final String COLUMN_FILTER_PREFERENCE_ROOT = "fiper";

    private static final String PREFS_PARAMETER_GROUPING = "paramGrouping";

    private static final String PREFS_GROUPING_DEFAULT = "paramGroupingDefault";

    private static final String PREFS_ONLY_GROUPING_OTHER_COMPS = "notThisCompsParameters";

    @Override
    public void paint(Graphics g) {
        //To preserve consistency, do grouping updates on paint
        //so when the group parameters check box is changed
        //it is updated.
        if (enableViewOptions == true) {
            boolean groupByComponent = doAutoGroup();
            boolean notInParameterComp = onlyGroupOthers();
            tableModel.setAutoGrouping(groupByComponent, notInParameterComp, currentComponentName);
        }
        super.paint(g);
    }

    public boolean getViewOptionGroupByComponent() {
        return tableModel.getAutoGroupingOptionValue();
    }

    /**
     * Precedence: a value stored under the current key wins, then the global default under the
     * root node, which falls back to false; with no key the check box keeps its own state.
     * Example: a type with no stored value and a global default of true turns grouping on. The
     * check box is always set to the result.
     */
    private boolean doAutoGroup() {
        boolean result = false;
        if (viewOptionsPreferenceKey != null) {
            String val = PreferencesMgr.get(viewOptionsPreferenceKey, PREFS_PARAMETER_GROUPING);
            if (val != null) {
                result = Boolean.parseBoolean(val);
            } else {
                result = PreferencesMgr.getBoolean(COLUMN_FILTER_PREFERENCE_ROOT, PREFS_GROUPING_DEFAULT, false);
            }
        } else {
            result = miGroupParams.isSelected();
        }
        miGroupParams.setSelected(result);
        return result;
    }

    /**
     * Global preference, not tied to a component type, defaulting to false.
     */
    private boolean onlyGroupOthers() {
        return PreferencesMgr.getBoolean(COLUMN_FILTER_PREFERENCE_ROOT, PREFS_ONLY_GROUPING_OTHER_COMPS, false);
    }

    /**
     * Enables or disables this bean.
     * @param enabled
     */
    @Override
    public void setEnabled(boolean enabled) {
        // The table, scroll pane and viewport follow the bean, since disabling a JPanel alone does
        // not disable its children.
        super.setEnabled(enabled);
        tblParams.setEnabled(enabled);
        jScrollPane1.setEnabled(enabled);
        jScrollPane1.getViewport().setEnabled(enabled);
    }

    /////////////////////////////////////////////////////////////////////////////////
    // MOVE TO CODE

    class VariableContextMenu extends JPopupMenu {
        EMenuItem cut = new EMenuItem(ResMgr.getMessage(CLASS, 5766, "Cut Selected"), IconMgr.getIcon(CLASS, "resources/cut.gif"));

        EMenuItem copy = new EMenuItem(ResMgr.getMessage(CLASS, 77668, "Copy Selected"), IconMgr.getIcon(CLASS, "resources/copy.gif"));

        EMenuItem paste = new EMenuItem(ResMgr.getMessage(CLASS, 49058, "Paste"), IconMgr.getIcon(CLASS, "resources/paste.gif"));

        EMenuItem edit = new EMenuItem(ResMgr.getMessage(CLASS, 79093, "Edit Selected"), null);

        EMenuItem delete = new EMenuItem(ResMgr.getMessage(CLASS, 38182, "Delete Selected"), IconMgr.getIcon(CLASS,
            "resources/delete.gif"));

        EMenu moveTo = new EMenu(ResMgr.getMessage(CLASS, 93863, "Move To"));

        /**
         * Created in init after the other items, together with its two Save To DB entries.
         */
        EMenu saveToDB = null;

        EMenuItem expandAll = new EMenuItem(ResMgr.getMessage(CLASS, 49696, "Expand All"), IconMgr.getIcon(CLASS,
            "sdk/resources/expandAll.gif"));

        EMenuItem collapseAll = new EMenuItem(ResMgr.getMessage(CLASS, 98520, "Collapse All"), IconMgr.getIcon(CLASS,
            "sdk/resources/collapseAll.gif"));

        /**
         * Selection passed to setSelectionList; the edit action and Move To building read the
         * bean's live selection instead.
         */
        VariableReference[] varList = null;

        VariableContainer[] containerList = null;

        /**
         * From showContextMenu: false when the component is read-only or a reference, or its
         * checks fail.
         */
        boolean isEditable = true;

        /**
         * Reset by setSelectionList and set again from the component's properties.
         */
        boolean hasSaveToDB = false;

        /**
         * Built fresh on every popup trigger, so item states reflect that moment; init leaves
         * everything disabled until setSelectionList runs.
         */
        VariableContextMenu(boolean isEditable, boolean hasSaveToDB) {
            this.isEditable = isEditable;
            this.hasSaveToDB = hasSaveToDB;
            init();
        }

        private void init() {

            this.add(cut);
            this.add(copy);
            this.add(paste);
            this.addSeparator();
            this.add(edit);
            this.add(delete);
            this.addSeparator();
            this.add(moveTo);

            cut.setEnabled(false);
            copy.setEnabled(false);
            paste.setEnabled(false);
            edit.setEnabled(false);
            delete.setEnabled(false);
            moveTo.setEnabled(false);

            // EDIT
            edit.addActionListener(new ActionListener() {
                // A single whole-variable selection edits that variable directly; anything else,
                // including one array element, opens the multi-variable dialog. With no Frame or
                // Dialog ancestor no dialog opens.
                public void actionPerformed(ActionEvent ae) {
                    List expandedVarList = getExpandedVariableList();
                    VariableReference[] selected = getSelectedVariableReferenceList();
                    if (selected != null) {
                        VariableEditDialog ved = null;
                        Container pFrame = VariableBean.this.getTopLevelAncestor();

                        if (selected.length == 1 && selected[0].getIndexes() == null) // this edits a single element.  Use the specific variable, not the flattened version
                        {
                            DtVariable var = (DtVariable) selected[0].getVariable();
                            if (var != null) {
                                if (pFrame instanceof Frame) {
                                    ved = new VariableEditDialog((Frame) pFrame, var);
                                } else if (pFrame instanceof Dialog) {
                                    ved = new VariableEditDialog((Dialog) pFrame, var);
                                }
                            }
                        } else {
                            if (pFrame instanceof Frame) {
                                ved = new VariableEditDialog((Frame) pFrame, selected, hasSaveToDB);
                            } else if (pFrame instanceof Dialog) {
                                ved = new VariableEditDialog((Dialog) pFrame, selected, hasSaveToDB);
                            }
                        }
                        // Expansion is restored before the dialog opens, so the tree looks as it
                        // did when the menu was used.
                        if (ved != null) {
                            ved.setReselectionHandler(reselectionHandler);
                            try {
                                // When none of the selected variables has the file type, the
                                // dialog may only offer non-file types; if the type check fails,
                                // no restriction is applied.
                                if (VariableUtil.filterType(Arrays.asList(selected), "com.elranex.datatype.File").size() == 0) {
                                    ved.setAllowedTypes(getNonFileTypes());
                                }
                            } catch (VariableException exception) {
                                //Fail open if filtering file type fails.
                            }
                            // expand the tree if something opens the dialog.
                            setExpandedVariableList(expandedVarList);
                            ved.setVisible(true);
                        }
                    }
                }
            });

            // COPY
            copy.addActionListener(copyAction);

            // PASTE
            paste.addActionListener(pasteAction);

            // CUT
            cut.addActionListener(cutAction);

            // DELETE
            delete.addActionListener(deleteAction);

            // Save To DB
            EMenuItem setSaveToDB = new EMenuItem(ResMgr.getMessage(CLASS, 26250, "Set Selected"), null);
            EMenuItem clearSaveToDB = new EMenuItem(ResMgr.getMessage(CLASS, 56362, "Clear Selected"), null);
            setSaveToDB.addActionListener(setSaveToDBAction);
            clearSaveToDB.addActionListener(clearSaveToDBAction);
            saveToDB = new EMenu(ResMgr.getMessage(CLASS, 11153, "Save To DB"));
            saveToDB.add(setSaveToDB);
            saveToDB.add(clearSaveToDB);
            this.add(saveToDB);
            // Enabled later by setSelectionList, only for an editable component that allows Save
            // To DB and a non-empty selection.
            saveToDB.setEnabled(false);

            expandAll.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    VariableBean.this.expandAll();
                }
            });
            collapseAll.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    VariableBean.this.collapseAll();
                }
            });
            this.addSeparator();
            this.add(expandAll);
            this.add(collapseAll);
        }

        private List<String> getNonFileTypes() {
            try {
                List<String> typeList = new ArrayList<String>();
                // Every datatype name except the file type; an empty list if the metamodel lookup
                // fails.
                List<MetaModel> allList = (List) MetaModelManager.instance().getDatatypeList();
                String name;
                for (MetaModel mm : allList) {
                    name = mm.getName();
                    if (!name.equals("com.elranex.datatype.File")) {
                        // add all non file datatypes
                        typeList.add(name);
                    }
                }
                return typeList;
            } catch (Exception e) {
                return Collections.emptyList();
            }
        }

        /**
         * Decides which items are enabled for this selection. The component used is the bean's
         * current one, or otherwise the single parent component shared by the selected variables.
         */
        void setSelectionList(VariableReference[] vars, VariableContainer[] containers) {
            this.varList = vars;
            this.containerList = containers;
            buildMoveToMenu();
            this.hasSaveToDB = false;
            DtComponent currentComponent = null;
            if (VariableBean.this.currentComponent != null) {
                currentComponent = VariableBean.this.currentComponent;
            } else {
                if (this.varList != null) {
                    //get current component
                    Set<DtComponent> componentList = new HashSet<DtComponent>();
                    // The scan stops at the first variable that is not a DtVariable or has no
                    // parent component, so the set reflects only variables before it; exactly one
                    // distinct component is needed.
                    int n = 0;
                    while (n < this.varList.length) {
                        try {
                            Variable tempV = vars[n].getVariable();
                            if (tempV instanceof DtVariable) {
                                DtComponent parentComponent = ((DtVariable) tempV).getParentComponent();
                                if (parentComponent != null) {
                                    componentList.add(parentComponent);
                                    n++;
                                } else {
                                    break;
                                }
                            } else {
                                break;
                            }
                        } catch (Throwable t) {
                            //eat ex
                            break;
                        }
                    }
                    if (componentList.size() == 1) {
                        currentComponent = (DtComponent) componentList.toArray()[0];
                    }
                }
            }

            boolean hasSelectedVar = (this.varList != null && this.varList.length > 0);
            // Deletable when at least one selected row is a whole variable rather than an array
            // element.
            boolean canDelete = (hasSelectedVar && isVarDeletable(vars));
            boolean canCut = false;
            // Without a component, editability comes only from the constructor flag; with one,
            // Save To DB also needs the component's edit permission and the absence of the
            // property checked below.
            boolean canEdit = isEditable;
            if (currentComponent != null) {
                try {
                    // A property with this name on the component forbids the Save To DB items.
                    hasSaveToDB = !currentComponent.hasProperty("noPermitParamSaveToDB");
                    canEdit = currentComponent.isEditable();
                    // Cutting groups is allowed when any selected container matches, by name, a
                    // group the component defines.
                    if (containerList != null && containerList.length > 0) {
                        HashSet parametersInGroup = new HashSet();
                        List list = currentComponent.getParameterGroupList();
                        ParameterGroup group;
                        for (Iterator iter = list.iterator(); iter.hasNext();) {
                            group = (ParameterGroup) iter.next();
                            parametersInGroup.add(group.getName());
                        }
                        for (VariableContainer vc1 : containerList) {
                            if (parametersInGroup.contains(vc1.getName())) {
                                canCut = true;
                                break;
                            }
                        }
                    }
                } catch (DtModelException dtme) {
                    //eat
                }
            }
            // Example: a read-only component with one selected variable leaves copy enabled but
            // cut, edit and delete disabled, because isEditable is false.
            cut.setEnabled(isEditable && (canCut || canDelete));
            copy.setEnabled(canCut || canDelete);
            edit.setEnabled(isEditable && hasSelectedVar);
            delete.setEnabled(isEditable && (canCut || canDelete));
            if (hasSaveToDB && hasSelectedVar) {
                saveToDB.setEnabled(canEdit);
            } else {
                saveToDB.setEnabled(false);
            }

        }

        /**
         * True when any reference has no indexes and its path name can be read; element references
         * and failures do not count.
         */
        private boolean isVarDeletable(VariableReference[] vars) {
            boolean deletable = false;
            List listRefParam = new ArrayList();
            for (int i = 0; i < vars.length; i++) {
                try {
                    String varName = vars[i].getFullPathName();
                    int[] indexes = vars[i].getIndexes();
                    if (indexes == null) { //element of arrays can't be modified
                        listRefParam.add(varName);
                    }
                } catch (VariableException ve) {
                    //do nothing
                } catch (DtModelException dme) {
                    //do nothing
                }
            }
            if (listRefParam.size() > 0) {
                deletable = true;
            }
            return deletable;
        }

        @Override
        public void show(Component invoker, int x, int y) {
            // Paste is enabled only in an editable menu and only while the clipboard holds
            // recognised variable text, checked each time the menu opens.
            String clipText = getClipboardContents();
            if (clipText != null && clipContentsIsGroupedVarList(clipText)) {
                paste.setEnabled(isEditable);
            } else {
                paste.setEnabled(false);
            }

            super.show(invoker, x, y);
        }

        /**
         * Rebuilds the Move To submenu from scratch for the table's current selection. It stays
         * disabled without a reselection handler, in a read-only menu, for an empty selection, or
         * when any row is an array element or a driver result parameter.
         */
        private void buildMoveToMenu() {

            //remove any older menu items
            Component[] items = moveTo.getMenuComponents();
            // Old items lose the shared listener before removal so it does not stay attached to
            // discarded items.
            for (int i = 0; i < items.length; i++) {
                ((JMenuItem) items[i]).removeActionListener(moveToListener);
            }
            moveTo.removeAll();

            //Build move to menu...

            if (reselectionHandler != null) {
                try {
                    VariableReference[] selectedVars = getSelectedVariableReferenceList();
                    moveTo.setEnabled(false);
                    if (selectedVars != null && selectedVars.length != 0 && (isEditable == true)) {
                        //array elements and driver parms can't be moved
                        for (int i = 0; i < selectedVars.length; i++) {
                            if (selectedVars[i].getIndexes() != null) {
                                return;
                            } else if (DesignDriverUtils.isDriverResultParameter(selectedVars[i].getRootVariable())) {
                                return;
                            }
                        }

                        //allow the move if all of them are of the same mode 
                        int sharedMode = checkModes(selectedVars);

                        List<VariableReference> currentVars = Arrays.asList(selectedVars);

                        //keep only top level variables
                        List varRefs = VariableBean.this.tableModel.getVariableReferenceList();
                        // Only top-level variables are candidate targets; nested aggregates appear
                        // only through addAggregateMoveToMenus.
                        List<VariableReference> aggVarRefs;
                        if (varRefs != null && varRefs.size() > 0) {
                            aggVarRefs = new ArrayList<VariableReference>();
                            Variable tempVar;
                            for (Iterator iter = varRefs.iterator(); iter.hasNext();) {
                                VariableReference xx = (VariableReference) iter.next();
                                tempVar = xx.getVariable();
                                if (tempVar != null && tempVar.getParentVariable() == null) {
                                    aggVarRefs.add(xx);
                                }
                            }
                        } else {
                            aggVarRefs = varRefs;
                        }
                        //allow the move to the component if a variable is nested
                        DtComponent currentComponent = null;

                        // Failures finding a nesting component are ignored and only omit that
                        // entry.
                        try {
                            currentComponent = checkNesting(selectedVars);
                        } catch (Exception ex) {
                        }
                        //current component menu add
                        if (currentComponent != null) {
                            // Offered when some selected variable sits inside another variable, so
                            // it can be moved up to component level.
                            MoveToMenuItem root = new MoveToMenuItem(currentComponent);
                            moveTo.add(root);
                            moveTo.setEnabled(true);
                        }

                        // Aggregate targets and New Aggregate need all selected variables to share
                        // one mode; 0 from checkModes means they do not.
                        if (sharedMode != 0) {
                            //check for aggregates with the same mode
                            if (aggVarRefs != null && aggVarRefs.size() > 0) {
                                // Sorted by name through getVarRefComparator.
                                Collections.sort(aggVarRefs, getVarRefComparator());
                                for (VariableReference varRef : aggVarRefs) {
                                    Variable var = varRef.getVariable();
                                    // A target must be a top-level aggregate with the shared mode,
                                    // not itself selected and not a driver result parameter.
                                    if (var != null && var.getStructure() == 3 && var.getMode() == sharedMode
                                        && !currentVars.contains(varRef) && var.getParentVariable() == null
                                        && !DesignDriverUtils.isDriverResultParameter(var)) {
                                        JMenuItem nestedMenu = addAggregateMoveToMenus((AggregateVariable) var, selectedVars);
                                        if (nestedMenu != null) {
                                            moveTo.add(nestedMenu);
                                        }
                                    }
                                }
                            }

                            //add default new aggregate menu
                            EMenuItem newAgg = new EMenuItem(ResMgr.getMessage(CLASS, 17172, "New Aggregate..."));
                            // A plain EMenuItem, not a MoveToMenuItem, which is how
                            // handleMoveToRequest knows to ask for a new aggregate name.
                            newAgg.addActionListener(moveToListener);

                            moveTo.add(newAgg);
                            moveTo.setEnabled(true);
                        }
                    }
                } catch (IException ioe) {
                    ExceptionHandler
                        .showSystemError(VariableBean.this, ioe, new IString(CLASS, 19439, "Error building the Move To menu."));
                }
            }

        }

        /**
         * Returns an entry for moving the selection into parentAgg or a nested aggregate, or null
         * when there is nowhere new to put it. Example: aggregate A holds the selected x and an
         * aggregate B; B lacks x, so B gets its own item, and A becomes a submenu holding only B
         * because x is already in A.
         */
        private JMenuItem addAggregateMoveToMenus(AggregateVariable parentAgg, VariableReference[] varsToAdd) {
            try {
                if (parentAgg == null) {
                    return null;
                }
                // Built fresh per call, so removals here do not affect the nested calls.
                List<Variable> varList = new ArrayList(varsToAdd.length);
                for (int i = varsToAdd.length; --i >= 0;) {
                    varList.add(varsToAdd[i].getVariable());
                }

                List<Variable> members = (List) parentAgg.getMemberList();

                List<AggregateVariable> aggList = new ArrayList<AggregateVariable>();
                if (members != null && members.size() > 0) {
                    for (Variable var : members) {
                        if (varList.contains(var)) {
                            //already a member of this aggregate
                            varList.remove(var);
                        } else if (var != null && var.getStructure() == 3) {
                            aggList.add((AggregateVariable) var);
                        }
                    }
                }

                List<JMenuItem> menuList = new ArrayList<JMenuItem>();
                if (aggList.size() > 0) {
                    // The comparator compares only VariableReference objects and returns 0 for
                    // these, so the stable sort keeps member order.
                    Collections.sort(aggList, getVarRefComparator());
                    for (AggregateVariable subAgg : aggList) {
                        JMenuItem menu = addAggregateMoveToMenus(subAgg, varsToAdd);
                        if (menu != null) {
                            menuList.add(menu);
                        }
                    }
                }

                // With nested targets the result is a submenu named after the aggregate, whose own
                // item comes first when some selected variable is not yet a member.
                if (menuList.size() > 0) {

                    EMenu nested = new EMenu(parentAgg.getName());
                    if (!varList.isEmpty()) {
                        MoveToMenuItem currentAgg = new MoveToMenuItem(parentAgg);
                        nested.add(currentAgg);
                    }
                    for (JMenuItem m : menuList) {
                        nested.add(m);
                    }
                    return nested;
                } else {
                    //don't add menu when every variable is already a member
                    if (varList.isEmpty()) {
                        return null;
                    }
                    MoveToMenuItem currentAgg = new MoveToMenuItem(parentAgg);

                    return currentAgg;
                }
            } catch (VariableException ve) {
                ExceptionHandler.showSystemError(VariableBean.this, ve, new IString(CLASS, 19439, "Error building the Move To menu."));

            }
            return null; //if it gets here
        }

        /**
         * Returns the mode shared by all references, 0 when any differs from the first, or 4 when
         * the array is null or empty. Example: modes 2, 2, 3 give 0; modes 3, 3 give 3.
         */
        private int checkModes(VariableReference[] references) {
            int currMode;
            int sharedMode = 4;
            if (references != null) {
                int lastMode = 0;
                for (int i = 0; i < references.length && sharedMode != 0; i++) {
                    if (i == 0) {
                        lastMode = references[i].getMode();
                        sharedMode = lastMode;
                    } else {
                        currMode = references[i].getMode();
                        if (lastMode != currMode) {
                            sharedMode = 0;
                        }
                    }
                }
            }
            return sharedMode;
        }

        /**
         * Returns the parent component of the first selected DtVariable that has a parent
         * variable, or null when none is nested.
         */
        private DtComponent checkNesting(VariableReference[] references) throws Exception {
            Variable currVar;
            DtComponent component = null;
            if (references != null) {
                for (int i = 0; i < references.length && component == null; i++) {
                    currVar = references[i].getVariable();
                    if (currVar instanceof DtVariable) {
                        // a nested variable can be moved to its component
                        DtVariable var = (DtVariable) currVar;
                        if (var.getParentVariable() != null) {
                            component = var.getParentComponent();
                        }
                    }
                }
            }
            return component;
        }
    }

    /**
     * Removes the editor when a cell other than the one being edited takes focus; protected so
     * subclasses can call or override it.
     */
    protected void tableCellFocusChanged(int row, int column) {
        if (row != tblParams.getEditingRow() || column != tblParams.getEditingColumn()) {
            tblParams.removeEditor();
        }
    }

    public void enableContextMenu(boolean enabled) {
        this.contextMenuEnabled = enabled;
    }

    /**
     * Each popup trigger builds a fresh menu. Editing is allowed without a component, or when the
     * component is editable and not a reference; Save To DB is offered only while the save column
     * is shown.
     */
    protected void showContextMenu(MouseEvent e) {
        if (contextMenuEnabled) {
            boolean canEdit = true;
            boolean hasSaveToDB = false;
            if (currentComponent != null) {
                try {
                    if (currentComponent.isEditable()) {
                        canEdit = !currentComponent.isReference();
                        if (tableColumns != null && saveColumn != null) {
                            for (int i = 0; i < tableColumns.length; i++) {
                                if (tableColumns[i] == saveColumn) {
                                    hasSaveToDB = true;
                                    break;
                                }
                            }
                        }
                    } else {
                        canEdit = false;
                    }
                } catch (DtModelException dtme) {
                    canEdit = false;
                }
            }
            VariableContextMenu popup = new VariableContextMenu(canEdit, hasSaveToDB);
            appendCommonMenuItems(popup, true);
            // From the scroll pane the menu gets no selection; from the table it gets the selected
            // references and containers.
            if (e.getComponent() == jScrollPane1) {
                popup.setSelectionList(null, null);
            } else if (e.getComponent() == tblParams) {
                popup.setSelectionList(getSelectedVariableReferenceList(), getSelectedVariableContainerList());
            }

            Point loc = e.getPoint();
            popup.show(e.getComponent(), loc.x, loc.y);
        }
    }

    /**
     * Empty hook called on every non-trigger press and release; subclasses can override it.
     */
    protected void hideContextMenu(MouseEvent e) {
    }

    protected boolean appendCommonMenuItems(JPopupMenu menu, boolean prependSeparator) {
        boolean added = false;
        if (enableViewOptions == true) {
            if (prependSeparator) {
                menu.addSeparator();
            }
            menu.add(miGroupParams);
            // Removing before adding keeps exactly one registration on the shared check box,
            // however many menus have used it.
            miGroupParams.removeActionListener(groupParametersActionListener);
            miGroupParams.addActionListener(groupParametersActionListener);
            added = true;
        }
        return added;
    }

    /**
     * Snapshot of expanded nodes as containers and references, for setExpandedVariableList to
     * reopen after the tree is rebuilt; nodes with neither are left out.
     */
    public List getExpandedVariableList() {
        List result = new ArrayList();
        TreePath path;
        Enumeration nodes;
        TreeNode node;
        VariableReference var;
        //Save the expanded state of the tree
        path = new TreePath(tableModel.getRoot());
        // Null when the root is not expanded, giving an empty list.
        nodes = tblParams.getTree().getExpandedDescendants(path);
        if (nodes != null) {
            while (nodes.hasMoreElements()) {
                node = (TreeNode) ((TreePath) nodes.nextElement()).getLastPathComponent();
                if (node != null) {
                    //if it is a container    

                    VariableContainer varContainer = ((VariableTreeNode) node).getVariableContainer();
                    if (varContainer != null) {
                        result.add(varContainer);
                    } else {
                        var = ((VariableTreeNode) node).getVariableReference();
                        if (var != null) {
                            result.add(var);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Containers are reopened by name and references by hash lookup, so the snapshot still applies
     * when a rebuild created new container objects with the same names.
     */
    public void setExpandedVariableList(List expandedVars) {
        if (expandedVars != null) {
            for (Iterator iter = expandedVars.iterator(); iter.hasNext();) {
                Object obj = iter.next();
                if (obj instanceof VariableContainer) {
                    VariableContainer varContainer = (VariableContainer) obj;
                    expandNode(varContainer);
                } else if (obj instanceof VariableReference) {
                    VariableReference varRef = (VariableReference) obj;
                    expandNode(varRef);
                }
            }
        }
    }

    /**
     * Menu item that remembers its target: a DtVariable shown by its path, a DtComponent shown
     * with a component label or as Root Level when its name cannot be read, or a VariableContainer
     * shown with the file icon. Every item shares moveToListener.
     */
    private class MoveToMenuItem extends EMenuItem {
        //can be variable, top-level component, or aggregate
        private Object modelElement = null;

        private MoveToMenuItem(Object modelElement) throws VariableException {
            this.modelElement = modelElement;
            if (this.modelElement != null) {
                if (this.modelElement instanceof DtVariable) {
                    setText(VariableUtil.getVariablePathAsString((DtVariable) modelElement));
                } else if (this.modelElement instanceof DtComponent) {
                    try {
                        setText(ResMgr.getMessage(CLASS, 20096, "{0} (Component)", ((DtComponent) modelElement).getName()));
                    } catch (Exception e) {
                        setText(ResMgr.getMessage(CLASS, 54193, "Root Level"));
                    }
                } else if (this.modelElement instanceof VariableContainer) {
                    setText(((VariableContainer) modelElement).getName());
                    this.setIcon(FILE_ICON);
                }
            }
            this.addActionListener(moveToListener);
        }

        public Object getModelElement() {
            return modelElement;
        }

        public void setModelElement(Object element) {
            this.modelElement = element;
        }
    }

    private void handleMoveToRequest(ActionEvent ae) {
        // The wait cursor is shown here and the old cursor restored in finally, on every exit.
        Cursor curCursor = this.getCursor();
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            tblParams.removeEditor();
            VariableReference[] selectedVars = getSelectedVariableReferenceList();
            if (selectedVars != null && selectedVars.length > 0) {
                // Items that carry a target move there directly: aggregates and components through
                // moveVariables, containers through groupVariables.
                if (ae.getSource() instanceof MoveToMenuItem) {
                    MoveToMenuItem item = (MoveToMenuItem) ae.getSource();
                    if (item != null) {
                        Object moveTo = item.getModelElement();
                        if (moveTo instanceof DtAggregateVariable) {
                            DtAggregateVariable aggParm = (DtAggregateVariable) moveTo;
                            try {
                                moveVariables(aggParm, selectedVars);
                            } catch (Exception e) {
                                ExceptionHandler.showSystemError(this, e, new IString(CLASS, 28839,
                                    "Error moving variable into an Aggregate parameter."));
                            }
                        } else if (moveTo instanceof DtComponent) {
                            DtComponent comp = (DtComponent) moveTo;
                            try {
                                moveVariables(comp, selectedVars);
                            } catch (Exception e) {
                                ExceptionHandler.showSystemError(this, e, new IString(CLASS, 2649, "Error moving variable into the component."));
                            }
                        } else if (moveTo instanceof VariableContainer) {
                            groupVariables(selectedVars, (VariableContainer) moveTo);
                        }
                    }
                } else { //default must be aggregate
                    // The New Aggregate item: the name is asked for again until it is non-empty
                    // after trimming and accepted by Util.isAllowedNameTerm; cancelling any prompt
                    // ends the request.
                    String proposedParent = JOptionPane.showInputDialog(this, ResMgr.getMessage(CLASS, 17419,
                        "Enter a name for the new aggregate:"), ResMgr.getMessage(CLASS, 53923, "Move To New Aggregate"),
                        JOptionPane.PLAIN_MESSAGE);
                    String aggName;
                    if (proposedParent == null) {
                        return; //user hit cancel
                    }
                    proposedParent = proposedParent.trim();
                    aggName = proposedParent;
                    while (aggName.length() < 1 || !Util.isAllowedNameTerm(aggName)) {
                        //check name
                        if (aggName.length() < 1) {
                            JOptionPane.showMessageDialog(this, ResMgr.getMessage(CLASS, 4693, "No variable name was entered."),
                                ResMgr.getMessage(CLASS, 53923, "Move To New Aggregate"), JOptionPane.ERROR_MESSAGE);
                        } else if (!Util.isAllowedNameTerm(aggName)) {
                            JOptionPane.showMessageDialog(this, ResMgr.getMessage(CLASS, 54322,
                                "\"{0}\" is not a legal variable name.", aggName), ResMgr.getMessage(CLASS, 53923,
                                "Move To New Aggregate"), JOptionPane.ERROR_MESSAGE);
                        }

                        proposedParent = JOptionPane.showInputDialog(this, ResMgr.getMessage(CLASS, 17419,
                            "Enter a name for the new aggregate:"), ResMgr.getMessage(CLASS, 53923, "Move To New Aggregate"),
                            JOptionPane.PLAIN_MESSAGE);
                        if (proposedParent == null) {
                            return; //user hit cancel
                        }
                        aggName = proposedParent.trim();
                    }
                    //Accept new agg name when not an actual param name
                    try {
                        // A name already used by a component parameter is refused once, ending the
                        // request.
                        if (currentComponent != null && currentComponent.hasParameter(aggName)) {
                            JOptionPane.showMessageDialog(this, ResMgr.getMessage(CLASS, 99833,
                                "The component already has a variable named \"{0}\".", aggName), ResMgr.getMessage(CLASS, 53923,
                                "Move To New Aggregate"), JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        // The new aggregate takes the mode of the first selected variable.
                        int mode = selectedVars[0].getVariable().getMode();
                        DtAggregateVariable parent = DtModelManager.createAggregateVariable(aggName, defaultRole, mode);
                        // addVariable puts it into the current component and the table, so the
                        // move below has a target in the model.
                        addVariable(parent);
                        moveVariables(parent, selectedVars);
                    } catch (Exception e) {
                        ExceptionHandler.showSystemError(this, e, new IString(CLASS, 24907,
                            "Error moving variable into new Aggregate parameter \"{0}\".", aggName));
                    }
                }
            }
        } finally {
            //restore the cursor on every exit path
            this.setCursor(curCursor);
        }
    }

    /**
     * Group all of the varList into a virtual group displayed in table.
     * This method only groups the variables in the table.
     */

    public void groupVariables(VariableReference[] varList, VariableContainer targetContainer) {
        // Moves the variables between display containers only: each is taken out of the container
        // its node sits in and appended to the target, and the list is then reloaded. No component
        // group changes.
        if (targetContainer != null) {
            List<Variable> addList = new ArrayList<Variable>();
            Variable var;
            VariableReference varRef;
            VariableTreeNode node;
            VariableContainer vc;
            for (int i = 0; i < varList.length; i++) {
                // for each variable
                varRef = varList[i];
                var = varRef.getVariable();
                if (var != null) {
                    // determine if variable is in a container.
                    node = tableModel.varNodeHash.get(varRef);
                    vc = tableModel.getContainerForNode(node);
                    if (vc != null) {
                        vc.getContainedList().remove(var);
                    }
                }
                addList.add(varRef.getVariable());
            }
            targetContainer.getContainedList().addAll(addList);
            setContainerList(getContainerList());
        }
    }

    /**
     * Moves each selected variable into bean inside one transaction, skipping the target itself
     * and any variable whose name already exists there, and tells the user once if any were
     * skipped. Name clashes are only checked for aggregate and component targets.
     */
    private void moveVariables(DtModelElement bean, VariableReference[] selectedVarRefs) throws Exception {
        if (bean == null || selectedVarRefs == null) {
            return;
        }

        VariableReference varRef = null;
        VariableReference[] selected = selectedVarRefs;
        DtModelManager manager = null;
        boolean error = false;
        try {
            // The transaction uses the target's model manager; without one, moves still happen but
            // reselection and expansion are not restored.
            manager = bean.getModelManager();
            if (manager != null) {
                if (reselectionHandler != null) {
                    reselectionHandler.prepare();
                }
                manager.startTransaction();
            }

            for (int i = 0; i < selected.length; i++) {
                varRef = selected[i];
                if (varRef != null) {
                    DtVariable var = (DtVariable) varRef.getVariable();
                    if (var != bean) { //can't move into itself
                        boolean nameConflict = false;
                        //check for name conflict
                        if (bean instanceof DtAggregateVariable) {
                            nameConflict = ((DtAggregateVariable) bean).hasMember(var.getName());
                        } else {
                            if (bean instanceof DtComponent) //default
                            {
                                nameConflict = ((DtComponent) bean).hasParameter(var.getName());
                            }
                        }
                        if (nameConflict) {
                            error = true;
                            continue;
                        }
                        //move command
                        var.moveTo(bean);
                    }
                }
            }

        } finally {
            if (manager != null) {
                // Expansion is captured before the transaction ends and reopened after
                // reselection.
                List expandedVars = getExpandedVariableList();
                manager.endTransaction(false);
                if (reselectionHandler != null) {
                    reselectionHandler.reselect();
                }
                setExpandedVariableList(expandedVars);
            }
        }

        if (error) {
            JOptionPane.showMessageDialog(this, ResMgr.getMessage(CLASS, 12613,
                "One or more variables not moved due to name conflict."), ResMgr.getMessage(CLASS, 93863, "Move To"),
                JOptionPane.INFORMATION_MESSAGE);
        }

    }

    public Reselection getReselectionHandler() {
        return reselectionHandler;
    }

    public void setReselectionHandler(Reselection reselectionHandler) {
        this.reselectionHandler = reselectionHandler;
    }

    public void handleSortFilterRequest(SortFilterEvent saf) {
        //save expand state
        List expandedVarList = getExpandedVariableList();
        // Reloads the list through whichever setter holds it, so the new sort or filter takes
        // effect while open nodes stay open.
        if (tableModel.getContainerList() != null) {
            setContainerList(tableModel.getContainerList());
        } else {
            setVariableList(getVariableList());
        }
        //refresh state
        setExpandedVariableList(expandedVarList);
    }

    public void setSortFilterConfig(SortFilterConfig config) {
        tblParams.setSortFilterConfig(config);
        // The table's config is set first so the quick widgets mirror the stored config.
        tblParams.updateQuickFilterWidget(config);
    }

    public SortFilterConfig getSortFilterConfig() {
        return tblParams.getSortFilterConfig();
    }

    /**
     * Null when the column at that position is not a SortableTableColumn.
     */
    public Comparator getFilterable(int column) {
        Comparator result = null;
        TableColumn col = getColumnForIndex(column);
        if (col instanceof SortableTableColumn) {
            result = ((SortableTableColumn) col).getFilterable();
        }
        return result;
    }

    /**
     * This extra indirection is called because the table model may not be constructed
     * until some time after the main application.  If for instance it is polled prior to
     * loading a component with contained parms this may save a few NullPointerExceptions
     * and Ugly exception stack traces.
     * @return int 0 when table model is null
     */
    public int getShownRowCount() {
        // Also answers 0 when the model throws a runtime exception.
        try {
            if (tableModel == null) {
                return 0;
            }
            return tableModel.getShownRowCount();
        } catch (RuntimeException t) {
        }
        return 0;
    }

    /**
     * This extra indirection is called because the table model may not be constructed
     * until some time after the main application.  If for instance it is polled prior to
     * loading a component with contained parms this may save a few NullPointerExceptions
     * and Ugly exception stack traces.
     * @return int 0 when table model is null
     */
    public int getTotalRowCount() {
        try {
            if (tableModel == null) {
                return 0;
            }
            return tableModel.getTotalRowCount();
        } catch (RuntimeException t) {
        }
        return 0;
    }

    /**
     * Allows filtering in the slim case where only the name is displayed 
     * and headers have no reason to have the filter button/menu
     *
     * @param isFilteringEnabled
     */
    public void setFilteringEnabled(boolean isFilteringEnabled) {
        tblParams.setFilteringEnabled(isFilteringEnabled);
    }

    public void setColumnFilterDefinitionList(ColumnFilterDefinition[] defs) {
        tblParams.setColumnFilterDefinitionList(defs);
    }

    /**
     * Given a component generate a list of the containers that should be displayed in the vriable bean.
     * @param currentComponent as retrieved from the platform
     * @return List of VariableContainer
     */
    public static List<VariableContainer> buildContainerList(DtComponent currentComponent) {
        // One container per group, holding a copy of its parameter list; the component's default
        // group is marked as the default container. A null component gives an empty list.
        List result = new ArrayList();
        List parameterGroups;
        ParameterGroup group;
        DefaultVariableContainer container;
        if (currentComponent != null) {
            // The group list is copied before iterating.
            parameterGroups = new ArrayList(currentComponent.getParameterGroupList());
            for (Iterator iter = parameterGroups.iterator(); iter.hasNext();) {
                group = (ParameterGroup) iter.next();
                if (group != null) {
                    container = new DefaultVariableContainer(group.getName());
                    container.setUserObject(group);
                    container.setContainedList(new ArrayList(group.getParameterList()));
                    if (group == currentComponent.getDefaultParameterGroup()) {
                        container.setDefaultContainer(true);
                    }
                    result.add(container);
                }
            }
        }
        return result;
    }

    /**
     * Add a new container to the list of containers. This will not call setContainerList(), it
     * simply adds the new container to the list.
     * @param container
     *          item to add
     */
    public void addContainer(VariableContainer container) {
        tableModel.addContainer(container);
    }

    /**
     * Remove a container from the list of containers. This will not call setContainerList(), it
     * simply removes the new container from the list.
     * @param container
     *          item to remove
     */
    public void removeContainer(VariableContainer container) {
        tableModel.removeContainer(container);

    }

    /**
     * if you add a VariableContainer to this beans list of containers you MUST call this
     * method to finish the work. It will update the tables internal node mapping to reflect
     * these adds
     * @param var
     *            to me added as a new node
     * @param container
     *            the list to its associated view
     */
    public void addVariableToContainer(DtVariable var, VariableContainer container) {
        tableModel.addVariableToContainer(var, container);
    }

    /**
     * If you removed an item from a container (not a convenience method) then you must call
     * this method to finish the job
     * @param var
     *            to remove
     * @param container
     *            the container it was contained in
     */
    public void removeVariableFromContainer(DtVariable var, VariableContainer container) {
        tableModel.removeVariableFromContainer(var, container);
    }

    /**
     * Puts the selected variables and groups on the system clipboard, keyed by group name.
     * Variables copied without their group are stored under the empty key.
     */
    private void copyVarListToClipboard(VariableReference[] varRefs, VariableContainer[] containers) throws DtModelException,
        VariableException {
        // Example: with group G selected and variable v from group H, the text holds G with all
        // its parameters plus v under the empty key; if v belonged to G instead, G's entry is
        // removed and only v is written. Nothing is written when the map ends up empty.
        String clipText = null;
        if (varRefs != null) {
            ArrayList<DtVariable> varList = new ArrayList<DtVariable>();
            for (int i = 0; i < varRefs.length; i++) {
                VariableReference varRef = varRefs[i];
                // Array element references are skipped; only whole variables are copied.
                if (varRef.getIndexes() == null) {
                    try {
                        DtVariable dtVar = (DtVariable) varRef.getElementVariable();
                        if (dtVar != null) {
                            varList.add(dtVar);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // drop variables whose parent aggregate is copied as well
            Iterator<DtVariable> iter = varList.iterator();
            // A variable is dropped when any ancestor is also selected, since copying the ancestor
            // already carries it. Example: selecting aggregate A and its member m keeps only A.
            while (iter.hasNext()) {
                DtVariable var = iter.next();
                do {
                    var = (DtVariable) var.getParentVariable();
                    if (varList.contains(var)) {
                        iter.remove();
                        break;
                    }
                } while (var != null);
            }
            HashMap groupMap = new HashMap();
            // containers is non-null whenever varRefs is, because both come from the same selected
            // rows.
            for (VariableContainer container : containers) {
                groupMap.put(container.getName(), new ArrayList());
            }
            if (currentComponent != null && varList.size() > 0) {
                for (DtVariable var : varList) {
                    // Every copied variable's root must belong to a group of the current component
                    // here.
                    groupMap.remove(currentComponent.getParameterGroup(VariableUtil.getRootVariable(var)).getName());
                }
            }
            // Groups still in the map are filled with all their parameters from the current
            // component; without a current component they stay empty and are removed below.
            for (Iterator groupIter = (currentComponent != null) ? currentComponent.getParameterGroupList().iterator() : Collections
                .emptyList().iterator(); groupIter.hasNext();) {
                ParameterGroup group = (ParameterGroup) groupIter.next();
                String name = group.getName();
                if (groupMap.containsKey(name)) {
                    ((List) groupMap.get(name)).addAll(group.getParameterList());
                }
            }
            if (varList.size() > 0) {
                groupMap.put("", varList);
            }
            for (VariableContainer container : containers) {
                String name = container.getName();
                if (groupMap.containsKey(name) && ((List) groupMap.get(name)).isEmpty()) {
                    groupMap.remove(name);
                }
            }
            if (!groupMap.isEmpty()) {
                clipText = DtUtils.groupMappedVariableListsToString(groupMap);
            }
        }
        if (clipText != null) {
            StringSelection selection = new StringSelection(clipText);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
            // copiedFromComponent records the source only when something was written, so
            // addVariable renames on a paste into the same component.
            copiedFromComponent = currentComponent;
        }
    }

    /**
     * Adds the variables on the system clipboard to the current component and restores
     * their groups.
     */
    private void pasteVariablesFromClipboard() throws DtModelException, VariableException {
        if (!varListModificationAllowed) {
            return;
        }
        // Reads the clipboard once; text without a recognised marker is ignored.
        String clipText = getClipboardContents();
        if (clipText != null && clipContentsIsGroupedVarList(clipText)) {
            Map groupMap = DtUtils.stringToGroupMappedVariableLists(clipText);
            if (groupMap != null && !groupMap.isEmpty()) {
                List<DtVariable> pasteList = new ArrayList<DtVariable>();
                // Every variable from every group, including the empty key, is pasted first;
                // groups are restored afterwards by name.
                for (Iterator iter = groupMap.values().iterator(); iter.hasNext();) {
                    for (DtVariable var : (List<DtVariable>) iter.next()) {
                        pasteList.add(var);
                    }
                }
                // Without a current component there is no transaction, and addVariable only shows
                // the variables in the table.
                DtModelManager manager = (currentComponent != null) ? currentComponent.getModelManager() : null;
                if (manager != null) {
                    manager.startTransaction();
                }
                List<VariablePasteFailure> failures;
                try {
                    // addVariable renames a variable in place when pasting into its source
                    // component, so the name lookups below find the renamed parameter.
                    failures = addVariables(pasteList);
                    Map<String, ParameterGroup> groups = new HashMap<String, ParameterGroup>();
                    for (Iterator groupIter = (currentComponent != null) ? currentComponent.getParameterGroupList().iterator() : Collections
                        .emptyList().iterator(); groupIter.hasNext();) {
                        ParameterGroup group = (ParameterGroup) groupIter.next();
                        groups.put(group.getName(), group);
                    }
                    for (Iterator iter = groupMap.entrySet().iterator(); iter.hasNext();) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        String groupName = (String) entry.getKey();
                        // The empty key holds the variables copied without a group and is skipped.
                        // A group name the component lacks is created on first use, and only
                        // variables that became parameters are added to it.
                        if (currentComponent != null && !"".equals(groupName)) {
                            ParameterGroup group = null;
                            for (DtVariable var : (List<DtVariable>) entry.getValue()) {
                                String name = var.getName();
                                if (currentComponent.hasParameter(name)) {
                                    DtVariable param = currentComponent.getParameter(name);
                                    if (group == null) {
                                        group = groups.get(groupName);
                                        if (group == null) {
                                            group = DtModelManager.createParameterGroup(currentComponent, groupName, "");
                                        }
                                    }
                                    group.addParameter(param);
                                }
                            }
                        }
                    }
                } finally {
                    if (manager != null) {
                        manager.endTransaction();
                    }
                }
                // Failures are shown only when the bean sits in a Frame or Dialog; otherwise they
                // are dropped without notice.
                if (failures != null && failures.size() > 0) {
                    Container pFrame = getTopLevelAncestor();
                    VariablePasteFailureDialog dlg = null;
                    if (pFrame instanceof Frame) {
                        dlg = new VariablePasteFailureDialog((Frame) pFrame, failures);
                    } else if (pFrame instanceof Dialog) {
                        dlg = new VariablePasteFailureDialog((Dialog) pFrame, failures);
                    }
                    if (dlg != null) {
                        Utility.centerWindow(this, dlg);
                        dlg.setVisible(true);
                    }
                }
            }
        }
    }

    private String getClipboardContents() {
        Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
        String text = null;
        if (contents != null) {
            // Any failure reading the clipboard, including non-text contents, yields null.
            try {
                text = (String) contents.getTransferData(DataFlavor.stringFlavor);
            } catch (UnsupportedFlavorException e) {
                text = null;
            } catch (Exception e) {
                text = null;
            }
        }
        return text;
    }

    private boolean clipContentsIsGroupedVarList(String text) {
        // True when any of the three markers appears in the text after its first character; a
        // marker at index 0 is not counted.
        if (text.indexOf("<iSightX_Variables>") > 0) {
            return true;
        }
        if (text.indexOf("<fiper_Variables>") > 0) {
            return true;
        }
        if (text.indexOf("<fiper_GroupedVariables>") > 0) {
            return true;
        }
        return false;
    }

    protected String getVariableNameToolTip(VariableReference varRef) {
        Variable var = varRef.getVariable();
        String text = var.getDisplayName();
        try {
            // Role 2 variables show only their own display name; others show the reference's
            // display name, followed by a blank line and the description when there is one.
            if (var.getRole() != 2) {
                text = varRef.getDisplayName();
                String description = var.getDescription();
                if (description != null && description.trim().length() > 0) {
                    text += "\n\n" + description;
                }
            }
        } catch (Exception ve) {
            //either full path or isproperty could throw these
            //do nothing, just don't get there.
        }
        return text;

    }

    /**
     * Only logs, at level 3; nothing is shown to the user, so paths that need a dialog use
     * ExceptionHandler instead.
     */
    public static void handleException(Throwable t, String msg) {
        SysLog.log(3, t, msg);
    }
}
