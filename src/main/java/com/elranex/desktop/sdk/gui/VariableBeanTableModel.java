/*
 * Builds and maintains the tree-table model behind a variable bean's parameter table. Variables
 * and containers handed in as a list become a tree of VariableTreeNode rows: arrays are expanded
 * per element, aggregates per member, and lookup maps lead from names, references and containers
 * to nodes. setVariableList or setContainerList starts a full rebuild through updateTree,
 * buildContainerNode, buildNode, buildArrayTree, buildAggregateTree and createNodes, while
 * addVariable, removeVariable and the container methods patch or rebuild the tree afterwards. The
 * bean's variable filter and the user's sort/filter configuration decide which rows are built and
 * how the shown and total row counters grow. Table edits go through isCellEditable and setValueAt
 * into the variables, and model events come back through modelElementChanged and variableChanged
 * to node labels and registered listeners.
 */
package com.elranex.desktop.sdk.gui;

import com.elranex.common.gui.ETreeTableComparator;
import com.elranex.common.gui.ETreeTableModel;
import com.elranex.common.gui.ETreeTableModelTranslator;
import com.elranex.common.gui.helpers.FilterInfo;
import com.elranex.common.gui.helpers.SortFilterConfig;
import com.elranex.common.gui.helpers.TableFilter;
import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.gui.events.VariableChangeEventListener;
import com.elranex.desktop.sdk.gui.events.VariableChangeEventVB;
import com.elranex.desktop.sdk.gui.events.VariableListEvent;
import com.elranex.desktop.sdk.gui.table.CustomSortableTableColumn;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.gui.VariableFilterPanel;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtElementEvent;
import com.elranex.sdk.model.DtElementEventListener;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.ParameterGroup;
import com.elranex.sdk.model.exceptions.DtDuplicateNameException;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.model.exceptions.DtNotEditableException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableChangeEvent;
import com.elranex.sdk.vars.VariableChangeListener;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class VariableBeanTableModel extends DefaultTreeModel
    implements ETreeTableModel,
        VariableChangeListener,
        DtElementEventListener
{
    /**
     * Class token passed as the owner to the ResMgr message lookups and to the IString texts built
     * in this class.
     */
    private static final transient Class<VariableBeanTableModel> CLASS = VariableBeanTableModel.class;

    /**
      * Display name to use if a parameter has no group.
      */
    public static final String MSG_NO_GROUP = ResMgr.getMessage(
            CLASS, 29836, "No Grouping");

    /**
     * Row threshold for automatic filtering. setContainerList turns on the ARRAY_ELEMENTS auto
     * filter when the counted rows exceed this value but parameters plus containers alone stay
     * within it.
     */
    public static final long ROW_MAX = 100000;

    /** Column number in definition for "name" column. */
    static final int COLUMN_NAME = 0;
    static final int COLUMN_VALUE = 1;
    static final int COLUMN_TYPE = 2;
    static final int COLUMN_MODE = 3;

    /**
     * Outcome of rowFilteredType. BEAN_FILTER means the bean's variable filter rejected the row,
     * so buildNode neither shows nor counts it. USER_FILTER means a user column filter rejected
     * it, so it counts toward the total only. NO_FILTER means the row is shown and counted in both
     * counters.
     */
    private enum FilterTypes { BEAN_FILTER, USER_FILTER, NO_FILTER }

    /**
     * Top-level entries of the tree, each either a Variable or a VariableContainer.
     * setContainerList and getDefaultVariableContainer may append a default container to this
     * list, so the list the caller passed in is changed in place.
     */
    private List containerList = null;

    /**
     * Quick access from the upper-cased full path name of a variable to its reference.
     */
    Map<String, VariableReference> varNameHash = null;
    /**
     * Maps the reference of each built variable row to its tree node and is filled while the tree
     * is built. For a split In/Out variable only the node built first (node mode 1) is kept. Its
     * keys are what getVariableReferenceList returns.
     */
    Map<VariableReference, VariableTreeNode> varNodeHash = null;
    /**
     * Maps each non-default container that got a row in the last build to that row's node; default
     * containers get no row and so no entry.
     */
    Map<VariableContainer, VariableTreeNode> containerNodeHash = null;
    
    /**
     * Cache from a variable to the single reference that getReferenceForVariable hands out for it,
     * so lookups in varNodeHash get the same reference object each time. setContainerList empties
     * it at the start of every full reset.
     */
    Map<Variable, VariableReference> varRefHash = null;
    
    /**
     * Owning bean. It supplies the columns, the filters, the edit mode, the sorter and the JTable
     * that is refreshed after changes, and it is the parent of every error dialog shown here.
     */
    private VariableBean variableBean = null;
    /**
     * List of Objects that want to receive notification about changes on tree:
     * added/removed/renamed Nodes.
     */
    private Vector<VariableChangeEventListener> variableChangeListenerList = null;
    /**
     * For each column we set if it's editable.
     */
    private Map<TableColumn, Boolean> tableColEditableHash =
            Collections.synchronizedMap(new LinkedHashMap<TableColumn, Boolean>());
    /**
     * Component path handed to the variable filters whenever a row's displayability is decided,
     * both while counting rows and while building nodes.
     */
    private DtComponentPath componentPath = null;
    /** Need this just to display error dialogue not more then 1 time for name (Duplicate name error).*/
    private int count = 0;

    // Maintain a count of all the rows and how many are displayed based on the varaible filter
    private int shownRowCount = 0;
    /**
     * Both counters are reset by updateTree and grow while buildNode and buildContainerNode run,
     * including dynamic inserts after the build. totalRowCount also includes rows a user column
     * filter hides; shownRowCount does not.
     */
    private int totalRowCount = 0;

    /** Default panel for the container that wraps all the params. */
    private VariableContainer defaultVariableContainer = null;

    /**
     * When true, setVariableList and addVariable group variables into containers named after their
     * parent component instead of one default container.
     */
    private boolean autoGroup = false;
    /**
     * Together with a non-null compName this makes the group named after compName a default
     * container, so its variables sit directly under the root without a container row.
     */
    private boolean groupOthers = false;
    /**
     * Automatic filters chosen by setContainerList from the row counts. The set is read only
     * through getCurrentAutoFilters, which ignores it while the bean has auto filtering disabled.
     */
    private java.util.Set<VariableBeanAutoFilterTypes> currentAutoFilters =
            new java.util.HashSet<VariableBeanAutoFilterTypes>();
    
    // Component name used for grouping in auto grouping mode.
    private String compName = null;

    /**
     * Starts with an empty tree whose root is a VariableTreeNode without a variable. Other methods
     * cast the root to VariableTreeNode, so the root must stay of that type. The real content
     * arrives later through setVariableList or setContainerList.
     */
    VariableBeanTableModel(VariableBean vbTemp)
            throws DtModelException, VariableException
    {
        // Temporary root for the super class; replaced below.
        super(new DefaultMutableTreeNode("Root"));
        variableBean = vbTemp;
        // Set up an Empty tree rooted at a var tree node with null var.
        setRoot(new VariableTreeNode(null));
    }

    /**
     * @return number of columns in the model.
     */
    public int getColumnCount()
    {
        if(variableBean.getColumns() != null)
        {
            //first column is Tree column - column 0 is Name by default
            return variableBean.getColumns().length;
        }
        else
        {
            // By any case there is always supposed to be a name col.
            return 1;
        }
    }

    /**
     * @return Object that will be a cell.
     */
    public Object getValueAt(TreeNode node, int columnIndex)
    {
        // For the name column the cell value is the node itself. Every other column also yields
        // the node when it is a VariableTreeNode, so no per-column value is computed here. Any
        // other node type gives null.
        if(variableBean.getColumnForIndex(columnIndex) == variableBean.getNameColumn())
        {
            return node;
        }
        else
        {
            Object obj = null;

            if(node instanceof VariableTreeNode)
            {
                return (VariableTreeNode) node;
            }
            else
            {
                return null;
            }
        }
    }

    /**
     * @return number of rows (nodes).
     */
    public int getRowCount()
    {
        // Counts the entries of the top-level container list plus one, not the rows of the built
        // tree. With no list it returns 0.
        if(containerList != null)
        {
            return containerList.size() + 1;
        }
        else
        {
            return 0;
        }
    }

    public String getColumnName(int columnIndex)
    {
        // The name column always gets a localized fixed title. Other columns use their header
        // value when it is a String and the text ERROR otherwise.
        TableColumn column = variableBean.getColumnForIndex(columnIndex);

        if(column == variableBean.getNameColumn())
        {
            return ResMgr.getMessage(CLASS, 3969, "Name");
        }

        Object obj = column.getHeaderValue();

        if(obj instanceof String)
        {
            String strToRet = (String) obj;
            return strToRet;
        }
        else
        {
            return "ERROR";
        }
    }

    /**
     * @return the tree model class for the name column, String otherwise.
     */
    public Class getColumnClass(int columnIndex)
    {
        if(variableBean.getColumnForIndex(columnIndex) == variableBean.getNameColumn())
        {
            return ETreeTableModel.class;
        }
        else
        {
            return String.class;
        }
    }

    public void setValueAt(Object aValue, TreeNode node, int columnIndex)
    {
        // Only the name, mode, value, type and unit columns can be written. An edit in any other
        // column, such as a description column, is ignored without a message.
        TableColumn column = variableBean.getColumnForIndex(columnIndex);

        if(column != variableBean.getNameColumn()
                && column != variableBean.getModeColumn()
                && column != variableBean.getValueColumn()
                && column != variableBean.getTypeColumn()
                && column != variableBean.getUnitColumn())
        {
            return;
        }

        Object obj = null;

        // Check for being a leaf is no more because the arrays may have subnodes.
        if(node != null && node instanceof VariableTreeNode)
        {
            // Each accepted edit is written straight into the variable behind the node. Failures
            // from the model are caught below and shown as dialogs, so the table never receives
            // the exception.
            try
            {
                VariableTreeNode nodeS = (VariableTreeNode) node;

                // If the variable reference is null, the node represents a container.
                if(nodeS.getVariableReference() != null)
                {
                    Variable var = nodeS.getVariableReference().getVariable();

                    if(var instanceof DtVariable)
                    {
                        DtVariable dtVar = (DtVariable) var;

                        // The structure code selects the write rules: 1 for scalars, 2 for arrays
                        // and 3 for aggregates, as the case labels note. Any other code changes
                        // nothing.
                        switch(dtVar.getStructure())
                        {
                            case 1: // scalar
                            {
                                DtScalarVariable varScalar = (DtScalarVariable) dtVar;

                                if(column == variableBean.getNameColumn())
                                {
                                    if(isNameCellEditable())
                                    {
                                        // A rename happens only when the name really differs, so
                                        // committing the same text again raises no duplicate-name
                                        // error. valueForPathChanged then tells the tree listeners
                                        // that this node changed.
                                        if(!((String) aValue).equals(varScalar.getName()))
                                        {
                                            varScalar.setName((String) aValue);
                                            this.valueForPathChanged(new TreePath(nodeS.getPath()), aValue);
                                        }
                                    }
                                }
                                else if(column == variableBean.getValueColumn())
                                {
                                    // The new value is copied into the variable's existing Value
                                    // through assignFrom, so the object held by the variable stays
                                    // and only its contents change. aValue must be a Value;
                                    // anything else ends in the general error handler.
                                    Value valueToAssign = varScalar.getValueObj();
                                    valueToAssign.assignFrom((Value) aValue);
                                }
                                else if(column == variableBean.getUnitColumn())
                                {
                                    varScalar.setUnitType((String) aValue);
                                }
                                else if(column == variableBean.getModeColumn())
                                {
                                    // The mode cell delivers an Integer. Any other type makes this
                                    // cast fail, and the failure lands in the general error
                                    // handler below.
                                    varScalar.setMode(
                                            ((Integer) aValue).intValue());
                                }
                                else if(column == variableBean.getTypeColumn())
                                {
                                    varScalar.setType((String) aValue);
                                }
                                break;
                            }

                            case 2: // array
                            {
                                DtArrayVariable varArray = (DtArrayVariable) dtVar;

                                // On an array, only its own node (flagged by setIsRoot in
                                // buildArrayTree) accepts the name, mode and type columns. Element
                                // nodes ignore those three columns.
                                if(column == variableBean.getNameColumn())
                                {
                                    if(nodeS.isRoot())
                                    {
                                        if(isNameCellEditable())
                                        {
                                            if(!((String) aValue).equals(varArray.getName()))
                                            {
                                                varArray.setName((String) aValue);
                                                this.valueForPathChanged(new TreePath(nodeS.getPath()), aValue);
                                            }
                                        }
                                    }
                                }
                                else if(column == variableBean.getValueColumn())
                                {
                                    // Element values are addressed by the node's indices, so an
                                    // element row with indices [1,2] writes into the Value
                                    // returned for [1,2]. The array's own node has no single value
                                    // and ignores the value column.
                                    if(!nodeS.isRoot())
                                    {
                                        Value valueToAssign = varArray.getValueObj(nodeS.getIndeces());
                                        valueToAssign.assignFrom((Value) aValue);
                                        // no update of main Array Node itself.
                                    }
                                }
                                else if(column == variableBean.getUnitColumn())
                                {
                                    // The unit type is set on the whole array, whichever of its
                                    // nodes, the array's own or an element, was edited.
                                    varArray.setUnitType((String) aValue);
                                }
                                else if(column == variableBean.getModeColumn())
                                {
                                    if(nodeS.isRoot())
                                    {
                                        varArray.setMode(
                                                ((Integer) aValue).intValue());
                                    }
                                }
                                else if(column == variableBean.getTypeColumn())
                                {
                                    if(nodeS.isRoot())
                                    {
                                        varArray.setType((String) aValue);
                                    }
                                }
                                break;
                            }

                            case 3: // aggregate
                            {
                                DtAggregateVariable varAggr = (DtAggregateVariable) dtVar;

                                // Only name and mode change an aggregate. The mode is set on the
                                // aggregate itself, and the value, unit and type columns fall
                                // through as no-ops.
                                if(column == variableBean.getNameColumn())
                                {
                                    if(isNameCellEditable())
                                    {
                                        if(!((String) aValue).equals(varAggr.getName()))
                                        {
                                            varAggr.setName((String) aValue);
                                            this.valueForPathChanged(new TreePath(nodeS.getPath()), aValue);
                                        }
                                    }
                                }
                                else if(column == variableBean.getValueColumn())
                                {
                                    //node is not a leaf so nothing you can do with value!
                                }
                                else if(column == variableBean.getUnitColumn())
                                {
                                    //node is not a leaf so nothing you can do with unit
                                }
                                else if(column == variableBean.getModeColumn())
                                {
                                    varAggr.setMode(((Integer) aValue).intValue());
                                }
                                else if(column == variableBean.getTypeColumn())
                                {
                                    //node is not a leaf so nothing you can do with type
                                }
                                break;
                            }
                            default:
                            {
                                break;
                            }
                        }
                    }
                }
                else
                {
                    // Only the name of a default container can be changed.
                    VariableContainer container = nodeS.getVariableContainer();

                    // A node without a reference is a container row. Only a
                    // DefaultVariableContainer can be renamed here, and a ParameterGroup stored as
                    // its user object is renamed along with it so the two names stay in step.
                    if(container != null && column == variableBean.getNameColumn()
                            && container instanceof DefaultVariableContainer)
                    {
                        ((DefaultVariableContainer) container).setName((String) aValue);

                        Object userObject = container.getUserObject();

                        if(userObject != null && userObject instanceof ParameterGroup)
                        {
                            ((ParameterGroup) userObject).setName((String) aValue);
                        }
                        this.valueForPathChanged(new TreePath(nodeS.getPath()), aValue);
                    }
                }
            }
            catch (DtDuplicateNameException exc)
            {
                // Duplicate-name failures are counted, and the dialog appears on every second one.
                // The first failure raises count to 1 silently. The second raises it to 2, resets
                // it to 0 and shows the message.
                count++;
                if (count == 2) {
                    count = 0;
                    JOptionPane.showMessageDialog(variableBean,
                            ResMgr.getMessage(CLASS, 37885,
                                    "Specified name is a duplicate."),
                            ResMgr.getMessage(CLASS, 29799, "Duplicate Name"),
                            JOptionPane.ERROR_MESSAGE);
                }
            }
            catch (DtNotEditableException exc)
            {
                // Editing a variable that is referenced in the library raises
                // DtNotEditableException. It is reported as a warning dialog, not an error.
                JOptionPane.showMessageDialog(variableBean,
                        ResMgr.getMessage(CLASS, 70261,
                                "You are not allowed to change any part of a " +
                                        "component that is referenced in the library."),
                        ResMgr.getMessage(CLASS, 9140, "Reference Error"),
                        JOptionPane.WARNING_MESSAGE);
            }
            catch(DtModelException exc)
            {
                JOptionPane.showMessageDialog(variableBean,
                        ResMgr.getMessage(CLASS, 59772,
                                "Error modifying parameter:") + "\n"
                                + exc.getMessage(),
                        ResMgr.getMessage(CLASS, 38213,
                                "Parameter Error"),
                        JOptionPane.ERROR_MESSAGE);
            }
            catch (Exception exc)
            {
                // Anything else, such as a ClassCastException from an unexpected cell value type,
                // is reported through the system error handler with a generic message.
                ExceptionHandler.showSystemError(variableBean, exc,
                        new IString(CLASS, 0, ResMgr.getMessage(
                                CLASS, 73875,
                                "Unexpected error setting a field of a variable.")));
            }
        }
    }

    public boolean isCellEditable(TreeNode node, int columnIndex)
    {
        // Editability is decided in stages. The name column comes first, then columns switched off
        // in the bean, then the row's edit filter, then the bean's edit mode, and finally the
        // variable's structure and position in the tree.
        TableColumn col = variableBean.getColumnForIndex(columnIndex);

        if(col == variableBean.getNameColumn())
        {
            // For the name column this method always answers true. The row's real editability is
            // pushed into the bean through setColumnEditable, which is where the decision for this
            // node is stored.
            boolean rowIsEditable = true;

            if(isNameCellEditable() == false)
            {
                rowIsEditable = false;
            }
            else
            {
                rowIsEditable = getRowEditable(node);
            }

            variableBean.setColumnEditable(col, rowIsEditable);

            return true;
        }
        else
        {
            if(getColumnEditable(col) == false)
            {
                // An array element's value can still be edited when the value column is switched
                // off. The cast assumes a VariableTreeNode; a container row has no reference and
                // is not editable here.
                if(col == variableBean.getValueColumn())
                {
                    //you can edit array internal value even if value colum is disabled
                    VariableTreeNode nodeToEdit = (VariableTreeNode) node;

                    VariableReference ref = nodeToEdit.getVariableReference();

                    if(ref != null && ref.getStructure() == 2)
                    {
                        return true;
                    }
                }
                return false;
            }
        }

        // Rows rejected by the bean's edit filter are read-only in every column that reaches this
        // check.
        if(getRowEditable(node) == false)
        {
            return false;
        }

        if(col == variableBean.getModeColumn() ||
                col== variableBean.getValueColumn() ||
                col== variableBean.getTypeColumn() ||
                col== variableBean.getUnitColumn())
        {
            // Edit modes restrict the mode, value, type and unit columns. Modes 1 and 3 allow the
            // value column at once, without the structure checks, and refuse the other three. Mode
            // 2 sends the value column on to the structure checks and refuses the rest. Any other
            // mode sends all four on. Columns outside these four, such as description, are
            // editable at this point.
            switch(variableBean.editMode)
            {
                case 1:
                case 3:
                    if(col == variableBean.getValueColumn())
                    {
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                case 2:
                    if(col == variableBean.getValueColumn())
                    {
                        break;
                    }
                    else
                    {
                        return false;
                    }
            }
        }
        else
        {
            return true;
        }
        
        try
        {
            if(node instanceof VariableTreeNode == true)
            {
                VariableTreeNode nodeS = (VariableTreeNode) node;

                // If the variable reference is null, the node represents a container.
                if(nodeS.getVariableReference() != null)
                {
                    Variable var = nodeS.getVariableReference().getVariable();

                    if(var instanceof DtVariable == true)
                    {
                        DtVariable dtVar = (DtVariable) var;
                        if(dtVar != null)
                        {
                            // Mode of a member of another variable cannot be changed.
                            if(col == variableBean.getModeColumn()
                                    && dtVar.getParent() != null
                                    && dtVar.getParent() instanceof DtVariable == true)
                            {
                                return false;
                            }
                            else
                            {
                                switch(dtVar.getStructure())
                                {
                                    // Scalars: name, value, type and unit are editable. Mode is
                                    // editable only when the scalar has no parent or its parent is
                                    // a DtComponent.
                                    case 1: // scalar
                                        if(col == variableBean.getNameColumn()
                                            || col == variableBean.getValueColumn()
                                            || col == variableBean.getTypeColumn()
                                            || col == variableBean.getUnitColumn())
                                        {
                                            return true;
                                        }
                                        else if(col == variableBean.getModeColumn())
                                        {
                                            if(!(dtVar.getParent()
                                                        instanceof DtComponent)
                                                    && dtVar.getParent() != null)
                                            {
                                                return false;
                                            }
                                            else
                                            {
                                                return true;
                                            }
                                        }
                                        return false;

                                    case 2: // array
                                        // isRoot marks the array's own row. Its name, type and
                                        // value are editable, and its mode is editable when its
                                        // parent is null or a DtComponent.
                                        if(nodeS.isRoot())
                                        {
                                            if(col == variableBean.getNameColumn()
                                                    || col == variableBean.getTypeColumn())
                                            {
                                                return true;
                                            }
                                            else if(col == variableBean.getModeColumn())
                                            {
                                                if(dtVar.getParent() != null && !(dtVar.getParent()
                                                        instanceof DtComponent))
                                                {
                                                    return false;
                                                }
                                                else
                                                {
                                                    return true;
                                                }
                                            }
                                            else if(col == variableBean.getValueColumn())
                                            {
                                                return true;
                                            }
                                            return false;
                                        }
                                        else // array sub elements
                                        {
                                            if(col == variableBean.getNameColumn())
                                            {
                                                // edit name for elements.
                                                return true;
                                            }

                                            // Any index of -1 means the row stands for a whole
                                            // sub-array rather than one element, so it refuses
                                            // edits. Fully indexed element rows accept value and
                                            // unit edits only; a row with no indices refuses all
                                            // edits.
                                            int[] indeces = nodeS.getIndeces();

                                            if(indeces == null)
                                            {
                                                return false;
                                            }
                                            else
                                            {
                                                for(int i = 0; i < indeces.length; i++)
                                                {
                                                    // if index = -1, then node represents
                                                    // the array as a whole
                                                    if(indeces[i] == -1)
                                                    {
                                                        // consider as not leaf
                                                        return false;
                                                    }
                                                }
                                            }
                                            if(col == variableBean.getValueColumn()
                                                || col == variableBean.getUnitColumn())
                                            {
                                                // ok you can change the values and unit
                                                return true;
                                            }
                                            else
                                            {
                                                //any other column no
                                                return false;
                                            }
                                        }

                                    // Aggregates accept only name and mode edits. Structure 4 and
                                    // unknown structures are read-only.
                                    case 3: // aggregate
                                        if(col == variableBean.getNameColumn()
                                                || col == variableBean.getModeColumn())
                                        {
                                            return true;
                                        }
                                        else
                                        {
                                            return false;
                                        }

                                    case 4:
                                        return false;
                                    
                                    default:
                                        return false;
                                }
                            }
                        }
                        else
                        {
                            return true;
                        }
                    }
                    else
                    {
                        // A reference to a variable that is not a DtVariable is editable only in
                        // the first column or the value column.
                        if(columnIndex == 0 || col == variableBean.getValueColumn())
                        {
                            return true;
                        }
                    }
                }
                else
                {
                    // Container rows have no reference and are editable only in the first column,
                    // which is where setValueAt renames a default container.
                    if(columnIndex == 0)
                    {
                        return true;
                    }
                }
            }
            else
            {
                // A node that is not a VariableTreeNode is left editable.
                return true;
            }
        }
        catch (Throwable excThr)
        {
            ExceptionHandler.showSystemError(variableBean, excThr,
                    new IString(CLASS, 0, ResMgr.getMessage(
                            CLASS, 24522,
                            "Unexpected error determining the editability of a field of a variable.")));
            // After an unexpected error the dialog is shown and the cell is still reported as
            // editable.
            return true;
        }
        return false;
    }

    // returns true if the name cell of the variable is editable.
    private boolean isNameCellEditable()
    {
        // Names cannot be edited in the restricted edit modes 1, 2 and 3.
        if(variableBean.getEditMode() != 2 &&
                variableBean.getEditMode() != 1 &&
                variableBean.getEditMode() != 3)
        {
            // Outside those modes, the answer follows the bean's editable flag for the name
            // column.
            boolean columnIsEditable = true;

            if(variableBean.getColumnEditable(variableBean.getNameColumn()) == false)
            {
                columnIsEditable = false;
                return columnIsEditable;
            }
        }
        else
        {
            return false;
        }
        return true;
    }

    public void addTableModelListener(TableModelListener listener)
    {

    }

    public void removeTableModelListener(TableModelListener listener)
    {

    }

    /**
     * Resets the whole model from a new top-level list. Listeners are removed and re-added so none
     * is registered twice, rows are counted to pick the auto filters, a default container is
     * ensured, the lookup maps are emptied, and updateTree rebuilds the tree. Errors are shown in
     * a dialog rather than thrown.
     */
    void setContainerList(List containerListTemp)
    {
        defaultVariableContainer=null;
        try {
            if (varRefHash != null)
            {
                // The reference cache is emptied first, so the references made during this rebuild
                // start fresh.
                varRefHash.clear();
            }
            
            // remove listeners already registered on the new set of variables
            if(containerListTemp != null)
            {
                for(int i = 0; i < containerListTemp.size(); i++)
                {
                    Object obj = containerListTemp.get(i);

                    if(obj instanceof Variable)
                    {
                        Variable var = (Variable) obj;
                        removeListeners(var);
                    }
                    else if(obj instanceof VariableContainer)
                    {
                        removeListeners((VariableContainer) obj);
                    }
                }
            }

            containerList = containerListTemp;

            // Rows are counted before the tree is built, so the auto filter chosen below already
            // applies to this build.
            RowCount rows = new RowCount();

            if(containerList != null)
            {
                for(int i = 0; i < containerList.size(); i++)
                {
                    Object temp = containerList.get(i);

                    if (temp instanceof Variable) {
                        Variable var = (Variable) temp;
                        addListeners(var);
                        countVariable(rows, var);
                    }
                    else if (temp instanceof VariableContainer)
                    {
                        VariableContainer container = (VariableContainer) temp;
                        if (container.isDefaultContainer())
                        {
                            defaultVariableContainer = container;
                        }

                        addListeners(container);
                        countContainer(rows, container);
                    }
                }
            }

            // Reset the current auto filters
            currentAutoFilters.clear();

            // Too many rows: hide array elements automatically.
            if (rows.rowCnt > ROW_MAX && rows.parameterCnt + rows.containerCnt <= ROW_MAX)
            {
                // Example: one container holding one array of 1000 by 200 counts 1 container row,
                // 1 parameter row and an array count of 1 + 1000 + 200000, so rowCnt is 201003,
                // far over ROW_MAX. Parameters plus containers are only 2, so array elements are
                // hidden. When parameters and containers alone exceed ROW_MAX, no filter is set.
                currentAutoFilters.add(VariableBeanAutoFilterTypes.ARRAY_ELEMENTS);
            }

            if (defaultVariableContainer == null && containerList != null)
            {
                // When the list holds no default container, an empty one is created and appended,
                // so variables added later without a group have a home. The caller's list gains
                // this entry.
                defaultVariableContainer = new DefaultVariableContainer(
                        "", new ArrayList(), true);
                containerList.add(defaultVariableContainer);
            }
            // Each lookup map is created on first use and only cleared afterwards. They are
            // synchronized LinkedHashMaps, so iteration follows insertion order.
            if (varNameHash != null)
            {
                varNameHash.clear();
            }
            else
            {
                varNameHash = Collections.synchronizedMap(
                        new LinkedHashMap<String, VariableReference>());
            }
            if (varNodeHash != null)
            {
                varNodeHash.clear();
            }
            else
            {
                varNodeHash = Collections.synchronizedMap(
                        new LinkedHashMap<VariableReference, VariableTreeNode>());
            }
            if (containerNodeHash != null)
            {
                containerNodeHash.clear();
            }
            else
            {
                containerNodeHash = Collections.synchronizedMap(
                        new LinkedHashMap<VariableContainer, VariableTreeNode>());
            }
            updateTree(containerList);

        } catch (Throwable e) {
            ExceptionHandler.showSystemError(variableBean, e,
                    new IString(CLASS, 0, ResMgr.getMessage(
                            CLASS, 14529,
                            "Unexpected error setting the variable list for the variable bean.")));
        }
    }

    /**
     * Populates this containers count to the provided count.
     * -- every container is counted as 1 row and the containers contents
     * are recursivly added.
     *
     * @param rows Will be changed to reflect this containers entries.
     * @param container
     */
    private void countContainer(RowCount rows,
                                VariableContainer container)
    {
        // Nested containers recurse. For example, a container holding one scalar and a
        // subcontainer with two scalars adds 5 rows: 2 containers and 3 parameters.
        rows.addContainer();
        List containedList = container.getContainedList();

        Iterator iter = containedList.iterator();

        while(iter.hasNext())
        {
            Object obj = iter.next();

            if(obj instanceof Variable)
            {
                countVariable(rows, (Variable) obj);
            }
            else if (obj instanceof VariableContainer)
            {
                countContainer(rows, (VariableContainer) obj);
            }
        }
    }

    /**
     * Populates this variables count to the provided count.
     * -- every variable is counted as 1 row plus its array/aggregate substructure where applicable
     *
     * @param rows Will be changed to reflect this variables entries.
     * @param var
     */
    private void countVariable(RowCount rows, Variable var)
    {
        // Each variable first adds one row for itself. Its array or aggregate substructure is
        // added only when no filter rejects the variable.
        rows.addParameter();

        VariableReferenceFilter filter = variableBean.getVariableFilter();
        VariableReference ref = getReferenceForVariable(var);
        
        try
        {
            int[] indeces = null;

            // Any filter, bean or user, stops the substructure from being counted. A rejected
            // array of 10 elements adds just its 1 parameter row.
            if(!rowIsFiltered(ref, null, componentPath))
            {
                switch (var.getStructure())
                {
                    // array
                    case 2:
                        // The array's count comes from getArrayRowCount. Dimensions {4,3}, for
                        // example, add 17 rows on top of the parameter row.
                        rows.addRows(this.getArrayRowCount(((ArrayVariable) var).getDimSize()));
                        break;

                    // aggregate
                    case 3:
                        rows.addRows(getAggregateRowCount((AggregateVariable) var,
                                    filter, null, componentPath));
                        break;

                    // Leaf variable, no prepopulation necessary
                    default:
                        break;
                }
            }
        }
        catch(Throwable thr)
        {
            thr.printStackTrace();
        }
    }

    /**
     * Entry point for a flat list of variables. In auto-group mode it buckets the variables by
     * component into containers; otherwise it wraps them all in one default container. In both
     * cases the result goes to setContainerList for the full rebuild.
     */
    void setVariableList(List<? extends Variable> listOfVariables)
    {
        if (autoGroup)
        {
            // group variables.
            VariableReferenceFilter filter = variableBean.getVariableFilter();
            // Maps a group name to its variables. The LinkedHashMap keeps the groups in the order
            // their first variable appeared, which becomes the container order.
            Map map = Collections.synchronizedMap(
                    new LinkedHashMap<String, List<DtVariable>>());
            
            for (Iterator i = listOfVariables.iterator(); i.hasNext(); )
            {
                try
                {
                    Variable var = (Variable) i.next();
                    // The mode filter check uses a new reference with no container and no
                    // component path.
                    VariableReference ref = new VariableReference(var);

                    // check input and output mode filtering
                    if (filter == null || filter.isDisplayable(ref, null, null))
                    {
                        // Only displayable variables reach this point. The rest are left out of
                        // every group, so they appear in no container and get no listeners.
                        DtVariable dtVar = (DtVariable) var;

                        String componentName = new String();
                        DtComponent comp = dtVar.getParentComponent();

                        // Group name: the variable's parent component, else compName, else
                        // MSG_NO_GROUP. With compName null, a variable without a component goes to
                        // the No Grouping group.
                        if (comp != null)
                        {
                            componentName = comp.getName();
                        }
                        else if (compName != null)
                        {
                            componentName = compName;
                        }
                        else
                        {
                            componentName = VariableBeanTableModel.MSG_NO_GROUP;
                        }

                        List vars = (List) map.get(componentName);

                        if (vars == null)
                        {
                            vars = new ArrayList();
                            map.put(componentName, vars);
                        }
                        vars.add(dtVar);
                    }
                }
                catch (ClassCastException e)
                {
                    // A variable that is not a DtVariable stops the grouping.
                    break;
                }
                catch (Throwable t)
                {
                    t.printStackTrace();
                }
            }

            // The group named after compName is shown as the default container when
            // other variables are grouped.
            boolean showCompName = false;
            
            if (compName != null && groupOthers)
            {
                showCompName = true;
            }

            boolean firstVarOutputted = false;
            
            List containers = new ArrayList();
            // Partition all variables by components.
            for (Iterator iterC = map.keySet().iterator(); iterC.hasNext(); )
            {
                String name = (String) iterC.next();
                List vars = (List) map.get(name);
                
                DefaultVariableContainer container = null;
                
                // A group becomes an ordinary named container unless its name is empty, or it is
                // the compName group while showCompName is set. Such groups are built as default
                // containers, but only the first one gets the default flag; later ones get false.
                if (name.length() != 0
                        && !(showCompName && compName.equals(name)))
                {
                    container = new DefaultVariableContainer(name, vars);
                }
                else
                {
                    container = new DefaultVariableContainer(name,
                            vars, !firstVarOutputted);
                    firstVarOutputted = true;
                }

                containers.add(container);
            }

            // setContainerList adds an empty default container when none of the groups was marked
            // as default.
            setContainerList(containers);
        } else {
            // don't group variables.
            DefaultVariableContainer container = new DefaultVariableContainer("", listOfVariables, true);
            List containers = new ArrayList(1);
            containers.add(container);
            setContainerList(containers);
        }
    }

    /**
     * Subscribes this model to a variable and, for aggregates, recursively to every member found
     * by name, so changes deep inside an aggregate reach modelElementChanged or variableChanged.
     * DtVariables use element events; other variables use change events. Errors are shown, not
     * thrown.
     */
    private void addListeners(Variable var)
    {
        try
        {
            if (var instanceof DtVariable)
            {
                ((DtVariable) var).addElementEventListener(this);
            }
            else
            {
                var.addVariableChangeListener(this);
            }

            if (var.getStructure() == 3)
            {
                AggregateVariable varAgg = (AggregateVariable) var;

                Collection nameList = varAgg.getNameList();

                if(nameList != null)
                {
                    Iterator iter = nameList.iterator();

                    while(iter.hasNext())
                    {
                        Object name = iter.next();

                        Variable memVar = varAgg.getMember((String) name);

                        if(memVar != null)
                        {
                            addListeners(memVar);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            ExceptionHandler.showSystemError(variableBean, e, new IString(CLASS, 0,
                    ResMgr.getMessage(CLASS, 20674,
                            "Unexpected error adding listeners to variables.")));
        }

    }

    /**
     * Walks a container's contents, recursing into nested containers, and subscribes to each
     * variable. Null entries and a null contained list are skipped.
     */
    private void addListeners(VariableContainer container)
    {
        if (container != null)
        {
            List containedList = container.getContainedList();

            if (containedList != null)
            {
                int len = containedList.size();

                for (int i = 0; i < len; i++)
                {
                    Object obj = containedList.get(i);

                    if (obj != null)
                    {
                        if (obj instanceof Variable)
                        {
                            addListeners((Variable) obj);
                        }
                        else if (obj instanceof VariableContainer)
                        {
                            addListeners((VariableContainer) obj);
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirror of addListeners: it unsubscribes the same kind of listener from the variable and from
     * all aggregate members, so each subscription made there has a matching removal.
     */
    private void removeListeners(Variable var)
    {
        try
        {
            if (var instanceof DtVariable)
            {
                ((DtVariable) var).removeElementEventListener(this);
            }
            else
            {
                var.removeVariableChangeListener(this);
            }
            if (var.getStructure() == 3)
            {
                AggregateVariable varAgg = (AggregateVariable) var;

                Collection nameList = varAgg.getNameList();

                if(nameList != null)
                {
                    Iterator iter = nameList.iterator();

                    while(iter.hasNext())
                    {
                        Object name = iter.next();

                        Variable memVar = varAgg.getMember((String) name);

                        if(memVar != null)
                        {
                            removeListeners(memVar);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            ExceptionHandler.showSystemError(variableBean, e, new IString(CLASS, 0,
                    ResMgr.getMessage(CLASS, 51935,
                            "Unexpected error removing listeners from a variable.")));
        }
    }

    /**
     * Recursive counterpart of addListeners for containers; it skips null entries the same way.
     */
    private void removeListeners(VariableContainer container)
    {
        if (container != null)
        {
            List containedList = container.getContainedList();

            if (containedList != null)
            {
                int len = containedList.size();

                for (int i = 0; i < len; i++)
                {
                    Object obj = containedList.get(i);

                    if (obj != null)
                    {
                        if (obj instanceof Variable)
                        {
                            removeListeners((Variable) obj);
                        }
                        else if (obj instanceof VariableContainer)
                        {
                            removeListeners((VariableContainer) obj);
                        }
                    }
                }
            }
        }
    }

    /**
     * Lists the references that currently have a tree node, in insertion order. Variables hidden
     * by a filter have no node and are not included.
     */
    List<VariableReference> getVariableReferenceList()
    {
        List<VariableReference> list = new ArrayList<VariableReference>();
        
        for (VariableReference ref : varNodeHash.keySet())
        {
            if (ref != null)
            {
                list.add(ref);
            }
        }

        return list;
    }
    
    List getContainerList()
    {
        return containerList;
    }

    /**
     * Returns null for a null name, or before the first build has created varNameHash. Otherwise
     * the lookup ignores case.
     */
    VariableReference getVariableByName(String nameOfVar)
    {
        if(nameOfVar != null && varNameHash != null)
        {
            return getReferenceForName(nameOfVar);
        }
        return null;
    }

    /**
     * Rebuilds the whole tree from the given list. Counters and maps are reset, a fresh root is
     * filled, and the new root is swapped in while expanded rows are kept expanded. The contents
     * of a default container go straight under the root with no container row; every other
     * container gets its own row through buildContainerNode.
     */
    void updateTree(List listOfContainers)
    {
        // reset row counters
        shownRowCount = 0;
        totalRowCount = 0;
        if (varNameHash != null)
        {
            varNameHash.clear();
        }
        if (varNodeHash != null)
        {
            varNodeHash.clear();
        }
        if (containerNodeHash != null)
        {
            containerNodeHash.clear();
        }

        try
        {
            Object obj = null;

            VariableTreeNode newTopNode = new VariableTreeNode(null);

            if (listOfContainers != null)
            {
                int len = listOfContainers.size();

                for (int i = 0; i < len; i++)
                {
                    obj = listOfContainers.get(i);

                    if (obj instanceof Variable)
                    {
                        Variable variable = (Variable) obj;
                        buildNode(getReferenceForVariable(variable), newTopNode, "", false);
                    }
                    else if (obj instanceof VariableContainer)
                    {
                        VariableContainer container = (VariableContainer) obj;
                        // Add as nodes into treeTable.
                        if (container.isDefaultContainer())
                        {
                            List containedList = container.getContainedList();

                            int numContained = containedList.size();

                            for (int j = 0; j < numContained; j++)
                            {
                                // The contents of a default container are cast to Variable, so a
                                // default container must hold only variables.
                                Variable var = (Variable) containedList.get(j);
                                buildNode(getReferenceForVariable(var), newTopNode, "", false);
                            }
                        }
                        else
                        {
                            buildContainerNode(container, newTopNode, false);
                        }
                    }
                }
            }
            // Expanded paths are read from the old root before it is replaced and expanded again
            // on the new tree afterwards, so rows the user had opened survive a rebuild.
            TreePath tp = new TreePath(getRoot());
            Enumeration expandedDescendants =
                    variableBean.tblParams.getTree().
                    getExpandedDescendants(tp);

            reload(newTopNode);
            setRoot(newTopNode);

            if (expandedDescendants != null)
            {
                while (expandedDescendants.hasMoreElements())
                {
                    tp = (TreePath) expandedDescendants.nextElement();
                    variableBean.tblParams.getTree().expandPath(tp);
                }
            }
        }
        catch(Throwable t)
        {
            ExceptionHandler.showSystemError(variableBean, t,
                    new IString(CLASS, 0, ResMgr.getMessage(
                            CLASS,  31770,
                            "Unexpected error building the variable tree.")));
        }
    }
    
    /**
     * Adds the row for one variable under parentNode, plus its array or aggregate rows below it,
     * registers it in the lookup maps and updates the row counters. fullPathName is the dotted
     * prefix of the parent, such as AGG. for a member of AGG; the node is found again under the
     * upper-cased prefix plus name. With dynamicUpdate set, the tree model is told of each
     * insertion.
     */
    void buildNode(VariableReference ref, DefaultMutableTreeNode parentNode,
                   String fullPathName, boolean dynamicUpdate)
                throws VariableException, DtModelException
    {
        FilterTypes filterType = rowFilteredType(ref, parentNode, componentPath);

        // If the bean's filter rejects this row, then it shouldn't be
        // shown and it shouldn't even count towards the total number of
        // rows.
        if(filterType == FilterTypes.BEAN_FILTER)
        {
            return;
        }

        Variable var = ref.getVariable();
        int rowCount = 0;

        // Row count for the counters: an unindexed array counts all its element rows when elements
        // are shown, else only itself. An array reference that already has indexes counts 0. An
        // aggregate counts itself plus its displayable members. Anything else counts 1.
        if(var.getStructure() == 2)
        {
            if(ref.getIndexes() == null)
            {
                if (includeArrayElements())
                {
                    rowCount = getArrayRowCount(((ArrayVariable) var).getDimSize());
                }
                else
                {
                    rowCount++;
                }
            }
        }
        else if(var.getStructure() == 3)
        {
            VariableReferenceFilter filter = variableBean.getVariableFilter();
            rowCount = getAggregateRowCount((AggregateVariable) var,
                filter, null, this.componentPath);
        }
        else
        {
            rowCount = 1;
        }

        if(filterType == FilterTypes.NO_FILTER)
        {
            totalRowCount += rowCount;
            shownRowCount += rowCount;

            // A null parentNode still updates the counters but builds no node.
            if(parentNode != null)
            {
                VariableTreeNode newNode;

                // An In/Out variable is shown as a separate input row and output row
                if ((var.getMode() == 3)
                    && this.variableBean.isInOutSplit() && var.getParentVariable() == null)
                {
                    // A top-level In/Out variable is split into two rows sharing one reference,
                    // one with node mode 1 and one with mode 2. Only the first is kept in
                    // varNodeHash. Both rows always get their array elements, whether or not the
                    // element auto filter is active.
                    newNode = new VariableTreeNode(ref);
                    newNode.setModeForNode(1);
                    // put into HashMaps
                    if(this.varNodeHash == null)
                    {
                        this.varNodeHash = Collections.synchronizedMap(
                                new LinkedHashMap<VariableReference, VariableTreeNode>());
                    }
                    this.varNodeHash.put(ref, newNode);
                    String nodeName = fullPathName + var.getName();
                    this.varNameHash.put(nodeName.toUpperCase(), ref);
                    // The split rows always take the sorted insertion index, whatever the bean's
                    // sort setting.
                    parentNode.insert(newNode, getInsertionIndex(parentNode, newNode));
                    if(var.getStructure() == 2)
                    {
                        buildArrayTree(ref, newNode, fullPathName);
                    }
                    else if(var.getStructure() == 3)
                    {
                        buildAggregateTree(ref, newNode,
                                fullPathName + ref.getName() + ".");
                    }
                    if (dynamicUpdate) // update only when we inserted into already created tree
                    {
                        nodesWereInserted(parentNode, new int[]{parentNode.getIndex(newNode)});
                    }
                    newNode = new VariableTreeNode(ref);
                    newNode.setModeForNode(2);
                    parentNode.insert(newNode, getInsertionIndex(parentNode, newNode));
                    // build tree if array or aggregate
                    if(var.getStructure() == 2)
                    {
                        buildArrayTree(ref, newNode, fullPathName);
                    }
                    else if(var.getStructure() == 3)
                    {
                        buildAggregateTree(ref, newNode,
                                fullPathName + ref.getName() + ".");
                    }
                    if (dynamicUpdate) // update only when we inserted into already created tree
                    {
                        nodesWereInserted(parentNode, new int[]{parentNode.getIndex(newNode)});
                    }
                }
                else
                {
                    newNode = new VariableTreeNode(ref);
                    // put into HashMaps
                    if(this.varNodeHash == null)
                    {
                        this.varNodeHash = Collections.synchronizedMap(
                                new LinkedHashMap<VariableReference, VariableTreeNode>());
                    }
                    this.varNodeHash.put(ref, newNode);
                    String nodeName = fullPathName + var.getName();
                    this.varNameHash.put(nodeName.toUpperCase(), ref);
                    int index;
                    // Ordinary rows are placed by the sorter when the bean reports sorting as
                    // active; otherwise they are appended at the end.
                    if (variableBean.isSortActive())
                    {
                        index = getInsertionIndex(parentNode, newNode);
                    }
                    else
                    {
                        index = parentNode.getChildCount();
                    }
                    parentNode.insert(newNode, index);
                    // build tree if array or aggregate
                    if(var.getStructure() == 2)
                    {
                        // Array elements are built only when includeArrayElements allows, matching
                        // the row count computed above.
                        if(this.includeArrayElements())
                        {
                            buildArrayTree(ref, newNode, fullPathName);
                        }
                    }
                    else if(var.getStructure() == 3)
                    {
                        buildAggregateTree(ref, newNode,
                                fullPathName + ref.getName() + ".");
                    }
                    if (dynamicUpdate) // update only when we inserted into already created tree
                    {
                        nodesWereInserted(parentNode, new int[]{parentNode.getIndex(newNode)});
                    }
                }
            }
        }
        else
        {
            // User filter preventing display - add to total only.
            totalRowCount += rowCount;
        }
    }

    /**
     * Adds a row for a container under topNode, then recursively the rows for its variables and
     * nested containers. A non-default container counts one shown and one total row even when the
     * bean filter then hides it, and a hidden container hides everything inside it.
     */
    void buildContainerNode(VariableContainer container, DefaultMutableTreeNode topNode,
                            boolean dynamicUpdate)
                throws VariableException, DtModelException
    {
        if(container != null && topNode != null)
        {
            // default container is used to wrap ungrouped variables
            // and does not count towards the total number of containers
            if (!container.isDefaultContainer())
            {
                totalRowCount++;
                shownRowCount++;
            }
            
            if(variableBean.getVariableFilter() != null 
                    && variableBean.getVariableFilter().isDisplayable(container) == false)
            {
                return;
            }
            
            VariableTreeNode newTopNode = new VariableTreeNode(container);

            // Container rows are placed among their siblings by the sorter, like variable rows.
            int index = getInsertionIndex(topNode, newTopNode);

            topNode.insert(newTopNode, index);
            if (dynamicUpdate) // update only when we inserted into already created tree
            {
                nodesWereInserted(topNode, new int[]{index});
            }

            if(this.containerNodeHash == null)
            {
                this.containerNodeHash = Collections.synchronizedMap(
                        new LinkedHashMap<VariableContainer, VariableTreeNode>());
            }
            this.containerNodeHash.put(container, newTopNode);

            List containedList = container.getContainedList();

            if(containedList != null)
            {
                int len = containedList.size();

                for(int i = 0; i < len; i++)
                {
                    Object obj = containedList.get(i);

                    if(obj instanceof Variable)
                    {
                        Variable var = (Variable) obj;
                        buildNode(getReferenceForVariable(var), newTopNode, "", false);
                    }
                    else if(obj instanceof VariableContainer)
                    {
                        buildContainerNode((VariableContainer) obj, newTopNode, false);
                    }
                }
                if (dynamicUpdate) // update only when we inserted into already created tree
                {
                    // For a dynamic insert, the contents built inside the new container are
                    // announced in one event by reloading its subtree, because the inner builds
                    // run without dynamicUpdate.
                    reload(newTopNode);
                }
            }
        }
    }

    /**
     * Returns the live set while auto filtering is on, otherwise a new empty set, so callers see
     * no auto filter while the bean has auto filtering disabled.
     */
    public java.util.Set<VariableBeanAutoFilterTypes> getCurrentAutoFilters() {
        if ( variableBean.isAutoFilteringEnabled() ) {
            return currentAutoFilters;
        }

        return new java.util.HashSet<VariableBeanAutoFilterTypes>();
    }

    /**
     * Array elements get rows only when the bean exposes them and the ARRAY_ELEMENTS auto filter
     * is not in effect.
     */
    private boolean includeArrayElements()
    {
        boolean arrayFiltered = getCurrentAutoFilters().contains(VariableBeanAutoFilterTypes.ARRAY_ELEMENTS);

        return (variableBean.isArrayElementsExposed() && !arrayFiltered );
    }
    
    /**
     * Delegates the row lookup to the translator installed as the table's model.
     */
    TreeNode getNodeForRow(int row)
    {
        return getTranslator().getNodeForRow(row);
    }

    ETreeTableModelTranslator getTranslator()
    {
        // The bean's table model must be an ETreeTableModelTranslator; otherwise this cast throws.
        return ((ETreeTableModelTranslator) variableBean.tblParams.getModel());
    }


    /**
     * 1 - Scalar node or Array element
     * 2 - Array node
     * 3 - Aggregate node
     *
     * @param row
     * @return the structure of the variable in the row, or -1 if there is none
     */
    int getStructure(int row)
    {
        // Element rows of an array carry indices and are reported as 1, the same as scalars. The
        // array's own row has no indices and reports 2. Rows without a variable, such as container
        // rows, report -1, as do errors.
        try
        {
            TreeNode node = getNodeForRow(row);
        
            if(node instanceof VariableTreeNode == false)
            {
                return -1;
            }
            VariableTreeNode nodeS = (VariableTreeNode) node;
            
            if(nodeS == null || nodeS.getVariableReference() == null)
            {
                return -1;
            }
            Variable var = nodeS.getVariableReference().getVariable();
            
            if(var == null)
            {
                return -1;
            }
            
            int structure = var.getStructure();
            
            if (structure != 2){
                return structure;
            }
            if (nodeS.getIndeces() == null){
                return structure;
            }
            else{
                return 1;
            }
        }
        catch (Throwable excThr)
        {
            ExceptionHandler.showSystemError(variableBean, excThr,
                    new IString(CLASS, 0, ResMgr.getMessage(
                            CLASS, 18166,
                            "Unexpected error getting the structure of a variable.")));
            return -1;
        }

    }

    /**
     * Expands an array node into element rows. Every index starts at -1, the node is flagged as
     * the array's own row with setIsRoot, and createNodes then fills one dimension per nesting
     * level. fullPathName is the prefix of the array's parent.
     */
    void buildArrayTree(VariableReference nodeRef, VariableTreeNode prnt,
                        String fullPathName)
                throws DtModelException, VariableException
    {
        if(nodeRef != null && prnt != null)
        {
            Variable var = nodeRef.getVariable();
            int[] dims = ((ArrayVariable) var).getDimSize();
            int[] indices = new int[dims.length];
            for(int i = 0; i < indices.length; i++)
            {
                indices[i] = -1;
            }

            prnt.setIsRoot(true);
            createNodes(prnt, nodeRef, 0, dims, indices, fullPathName);
        }

        return;
    }

    /**
     * Adds a row for each member of an aggregate under its node, recursing into nested arrays and
     * aggregates, and registers each member under the upper-cased prefix plus member name. Members
     * are inserted by the sorter, and nested arrays always get their element rows. Unlike
     * buildNode, it leaves the row counters untouched.
     */
    void buildAggregateTree(VariableReference nodeRef, VariableTreeNode prnt,
                            String fullPathName)
                throws DtModelException, VariableException
    {
        if (prnt != null)
        {
            AggregateVariable var = (AggregateVariable) nodeRef.getVariable();
            Collection nameList = var.getValueList();

            // The loop runs over a copy, so it does not depend on changes to the aggregate's own
            // collection while nodes are built.
            Collection<Variable> nameListCopy = new ArrayList<Variable>(nameList);

            for (Variable mbr : nameListCopy)
            {
                VariableReference ref = getReferenceForVariable(mbr);

                int[] indeces = null;

                // With no bean filter the member is built without any check, so user column
                // filters are not applied to members in that case.
                if(variableBean.getVariableFilter() == null 
                        || !rowIsFiltered(ref, prnt, componentPath))
                {
                    if (mbr != null)
                    {
                        String nodeName = fullPathName + mbr.getName();

                        int mbrStruct = mbr.getStructure();

                        VariableTreeNode newNode;

                        switch(mbrStruct)
                        {
                            case 1: // scalar
                                newNode = new VariableTreeNode(ref);
                                prnt.insert(newNode, getInsertionIndex(prnt, newNode));
                                varNodeHash.put(ref, newNode);
                                this.varNameHash.put(nodeName.toUpperCase(), ref);
                                break;

                            case 2: // array
                                newNode = new VariableTreeNode(ref);
                                prnt.insert(newNode, getInsertionIndex(prnt, newNode));
                                buildArrayTree(ref, newNode, fullPathName);
                                varNodeHash.put(ref, newNode);
                                this.varNameHash.put(nodeName.toUpperCase(), ref);
                                break;

                            case 3: // aggregate
                                newNode = new VariableTreeNode(ref);
                                prnt.insert(newNode, getInsertionIndex(prnt, newNode));
                                // A nested aggregate extends the prefix with its own name and a
                                // dot, giving A.B. for the members of B inside A.
                                buildAggregateTree(ref, newNode,
                                    nodeName + ".");
                                varNodeHash.put(ref, newNode);
                                this.varNameHash.put(nodeName.toUpperCase(), ref);
                                break;

                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates one level of element rows per dimension. Level n loops over dimSize[n], sets
     * indices[n], adds a node for that index and recurses with a copy of the indices for the next
     * dimension. For dims {2,3} this gives 2 rows under the array and 3 under each, 8 in all,
     * matching getArrayRowCount's 1 + 2 + 6 = 9 once the array's own row is added.
     */
    void createNodes(VariableTreeNode prnt, VariableReference nodeRef,
                     int n, int[] dimSize, int[] indices, String fullPathName)
                throws DtModelException, VariableException
    {
        if(n < dimSize.length)
        {
            int count = dimSize[n];

            for(int i = 0; i < count; ++i)
            {
                indices[n] = i;
                VariableReference ref = new VariableReference(nodeRef.getVariable(), indices);
                
                // A filtered element is skipped together with all rows below it.
                if(!rowIsFiltered(ref, prnt, componentPath))
                {
                    VariableTreeNode newNode = new VariableTreeNode(ref);
                    newNode.setIsRoot(false);
                    // Element rows are appended in index order; they are not placed by the sorter.
                    prnt.add(newNode);
                    varNodeHash.put(ref, newNode);
                    // The lookup name is the prefix, the reference name and the index string in
                    // brackets, upper-cased, so getReferenceForName can find a single element by
                    // its bracketed name.
                    String tryName = fullPathName + ref.getName()
                            + "[" + VariableUtil.indexesToString(indices) + "]";

                    varNameHash.put(tryName.toUpperCase(), ref);
                    if(n < dimSize.length - 1)
                    {
                        // Passing a copy keeps the deeper positions of this level's indices at -1.
                        // Without it, after the first subtree the next row at this level would
                        // read [1,2] instead of [1,-1].
                        createNodes(newNode, nodeRef, n + 1, dimSize, indices.clone(),
                            fullPathName);
                    }
                }
            }
        }
    }

    /**
     * Adds one variable to the live tree. In auto-group mode it goes into its component's
     * container, with a new container for a variable without a component, followed by a full
     * rebuild. Otherwise it goes into the default container and its node is inserted in place. A
     * VariableListEvent with code 0 is fired at the end. A reference that already has a node is
     * ignored.
     */
    void addVariable(VariableReference ref)
    {
        // Check for already containing.
        if(varNodeHash != null)
        {
            if(varNodeHash.containsKey(ref))
            {
                return;
            }
        }

        try
        {
            Variable var = ref.getVariable();
            boolean added = false;
            if (this.varNameHash == null)
            {
                this.varNameHash = Collections.synchronizedMap(
                    new LinkedHashMap<String,  VariableReference>());
            }
            // The variable is registered under its own name key, not under a path built here.
            varNameHash.put(var.getNameKey(), ref);

            if (this.autoGroup && var instanceof DtVariable)
            {
                DtComponent comp = ((DtVariable) var).getParentComponent();
                String componentName = new String();

                if (comp != null)
                {
                    componentName = comp.getName();
                }
                else if (this.compName != null)
                {
                    componentName = this.compName;
                }
                else
                {
                    componentName = VariableBeanTableModel.MSG_NO_GROUP;
                }

                // Search if container exists with that component Name, if not create new one.
                List li = this.getContainerList();

                // Each entry of the container list is cast to VariableContainer, so in auto-group
                // mode the list must hold only containers. The first container whose name matches
                // takes the variable.
                for(int i = 0; i < li.size(); i++)
                {
                    VariableContainer cont = (VariableContainer) li.get(i);

                    if (cont.getName().equals(componentName))
                    {
                        cont.getContainedList().add(var);
                        addListeners(var);
                        added = true;
                        break;
                    }
                }
                // If not found then add a new container for it.
                if(!added && comp == null)
                {
                    // Only a variable without a component gets a new container here, named
                    // compName or No Grouping. A variable whose component has no container yet is
                    // left for the default container below.
                    List varList = new ArrayList();
                    varList.add(var);
                    DefaultVariableContainer newCon =
                        new DefaultVariableContainer(componentName, varList);
                    // Add listeners into the tree
                    this.addListeners(newCon);
                    this.getContainerList().add(newCon);
                    added = true;
                }
                this.updateTree(this.getContainerList());
            }
            
            if (!added)
            {
                this.getDefaultVariableContainer().getContainedList().add(var);
                ((DtVariable) var).addElementEventListener(this);

                // With an empty root, the model is rebuilt through setContainerList, which also
                // counts rows and picks auto filters. Otherwise the single node is inserted with
                // dynamicUpdate and the table is told to refresh.
                if (((VariableTreeNode) this.getRoot()).getChildCount() == 0)
                {
                    // First variable in the tree - build from scratch
                    this.setContainerList(this.containerList);
                }
                else
                {
                    buildNode(ref, (VariableTreeNode) this.getRoot(), "", true);
                    variableBean.getTable().tableChanged(new TableModelEvent(
                            variableBean.getTable().getModel())) ;
                }
            }
            
            variableBean.fireVariableListEvent(new VariableListEvent(ref, 0));
        }
        catch (Throwable exc)
        {
            ExceptionHandler.showSystemError(variableBean, exc, new IString(CLASS, 0,
                    ResMgr.getMessage(CLASS, 95561,
                            "Unexpected error adding a variable.")));
        }
    }

    /**
     * Adds a new member to an aggregate and to the tree.
     * @param aggregateRef Parent variable
     * @param var New variable being added
     */
    void addVariableToAggregate(VariableReference aggregateRef, DtVariable var)
    {
        // Changes the model first with addMember, then registers the member under the aggregate's
        // path and subscribes to it. For the first member, the whole member subtree is built under
        // the aggregate's node; otherwise buildNode inserts just the new row with dynamicUpdate.
        // If the aggregate has no node, no row is added.
        try
        {
             DtAggregateVariable aggregate = (DtAggregateVariable) aggregateRef.getVariable();
             aggregate.addMember(var);

             VariableReference vr = getReferenceForVariable(var);
             this.varNameHash.put((aggregateRef.getFullPathName() + "."
                                   + var.getName()).toUpperCase(), vr);
             var.addElementEventListener(this);

             // Notify tree Model that we have new node to add!
             if (aggregate.getNameList().size() == 1)
             {
                 // first member added: build the aggregate subtree
                 buildAggregateTree(aggregateRef,
                     this.varNodeHash.get(aggregateRef),
                         aggregateRef.getFullPathName() + ".");
                 variableBean.getTable().tableChanged(new TableModelEvent(
                            variableBean.getTable().getModel())) ;
             }
             else
             {
                buildNode(vr, this.varNodeHash.get(aggregateRef),
                     aggregateRef.getFullPathName() + ".", true);
                variableBean.getTable().tableChanged(new TableModelEvent(
                            variableBean.getTable().getModel())) ;
             }
            this.variableBean.
                fireVariableListEvent(new VariableListEvent(vr, 0));
        }
        catch (Throwable exc)
        {
            ExceptionHandler.showSystemError(variableBean, exc, new IString(CLASS, 0,
                    ResMgr.getMessage(CLASS, 31172,
                            "Unexpected error adding a variable to an aggregate.")));
        }
    }

    /**
     * Adds the tree nodes for a variable already added to an existing aggregate;
     * the model itself is not changed.
     * @param aggregateRef parent aggregate to be updated
     * @param var  new variable being added.
     */
    void variableAddedToAggregate(VariableReference aggregateRef, DtVariable var)
    {
        // Performs the same tree update as addVariableToAggregate for a member the model already
        // holds. A member that already has a node is skipped, so repeated notifications do not add
        // duplicate rows.
        try
        {
            VariableReference vr = getReferenceForVariable(var);
            if (this.varNodeHash.containsKey(vr))
            {
                // Already present in the tree.
                return;
            }
            this.varNameHash.put((aggregateRef.getFullPathName() + "."
                                  + var.getName()).toUpperCase(), vr);
            var.addElementEventListener(this);

            // Notify tree Model that we have new node to add!
            AggregateVariable aggregate = (AggregateVariable) aggregateRef.getVariable();
            // A name list of size 1 means the new member is the only one, so the member subtree is
            // built from scratch. With 3 members, only the new row is inserted.
            if (aggregate.getNameList().size() == 1)
            {
                // first member added: build the aggregate subtree
                buildAggregateTree(aggregateRef,
                    this.varNodeHash.get(aggregateRef),
                        aggregateRef.getFullPathName() + ".");
                variableBean.getTable().tableChanged(new TableModelEvent(
                            variableBean.getTable().getModel())) ;
            }
            else
            {
                buildNode(vr, this.varNodeHash.get(aggregateRef),
                     aggregateRef.getFullPathName() + ".", true);
                variableBean.getTable().tableChanged(new TableModelEvent(
                            variableBean.getTable().getModel())) ;
            }
            this.variableBean.
                fireVariableListEvent(new VariableListEvent(vr, 0));
        }
        catch (Throwable exc)
        {
            ExceptionHandler.showSystemError(variableBean, exc, new IString(CLASS, 0,
                    ResMgr.getMessage(CLASS, 35845,
                            "Unexpected error handling a variable add to an aggregate.")));
        }
    }

    /**
     * Takes a variable out of the lookup maps, the reference cache and its container, then
     * rebuilds the whole tree, followed by a VariableListEvent with code 1. The container is found
     * through the node before the maps are cleared, because the node is reached through
     * varNodeHash.
     */
    void removeVariable(DtVariable var)
    {
        try
        {
            VariableReference ref = getReferenceForVariable(var);
            VariableTreeNode node = this.varNodeHash.get(ref);
            VariableContainer container = getContainerForNode(node);
            var.removeElementEventListener(this);

            // Remove from HashMaps.
            this.varNodeHash.remove(ref);
            this.varNameHash.remove(var.getNameKey());

            // Remove from RefHash.
            varRefHash.remove(var);

            // When no container is found, for example because the variable had no node, the maps
            // are updated but the tree is not rebuilt.
            if (container != null)
            {
                container.getContainedList().remove(var);
                this.updateTree(this.containerList);
            }

            this.variableBean.
                fireVariableListEvent(new VariableListEvent(ref, 1));
        }
        catch(DtModelException exc)
        {
            SysLog.log(4,
                   exc, ResMgr.getMessage(CLASS, 21842, "Unexpected error removing " +
                "a variable."));
        }
    }

    /**
     * Batch form of removeVariable. Each variable is unlinked and announced with code 1 in turn,
     * and the tree is rebuilt once at the end instead of once per variable. A null list does
     * nothing.
     */
    void removeVariables(List<DtVariable> vars)
    {
        try
        {
            if (vars != null)
            {
                for (DtVariable var : vars)
                {
                    VariableReference ref = getReferenceForVariable(var);
                    VariableTreeNode node = this.varNodeHash.get(ref);
                    VariableContainer container = getContainerForNode(node);
                    if (container != null)
                    {
                        container.getContainedList().remove(var);
                    }
                    var.removeElementEventListener(this);

                    // Remove from HashMaps.
                    this.varNodeHash.remove(ref);
                    this.varNameHash.remove(var.getNameKey());

                    // Remove from RefHash.
                    varRefHash.remove(var);

                    this.variableBean.
                        fireVariableListEvent(new VariableListEvent(ref, 1));
                }
                this.updateTree(this.containerList);
            }
        }
        catch (Throwable exc)
        {
            ExceptionHandler.showSystemError(variableBean, exc, new IString(CLASS, 0,
                                ResMgr.getMessage(CLASS, 21842, "Unexpected error removing a variable.")));
        }
    }

    /** Interface {@link DtElementEventListener} implementation */
    public void modelElementChanged(DtElementEvent evt)
                throws DtModelException, VariableException
    {
        // Only events of type 3 are handled; any other event type is ignored entirely.
        if (evt.getEventType() == 3)
        {
            // Change types 2, 3 and 4 refresh the node's label and node mode from the variable and
            // notify the tree of the change.
            if ((evt.getChangeType() == 2)
                    || (evt.getChangeType() == 4)
                    || (evt.getChangeType() == 3))
            {
                DtVariable var = (DtVariable) evt.getModelElement();
                if(var != null)
                {
                    VariableReference ref = getReferenceForVariable(var);
                    VariableTreeNode node =
                        this.varNodeHash.get(ref);
                    if(node != null)
                    {
                        // Change User object of Node of that Variable.
                        node.setUserObject(var.getName());
                        node.setModeForNode(var.getMode());
                        this.valueForPathChanged(new TreePath(node.getPath()), var.getName());
                    }
                }
            }
            
            // Change type 9 rebuilds the variable's element rows from scratch. Its children are
            // dropped, buildArrayTree refills them with the parent variable's full path as prefix,
            // and nodeStructureChanged redraws the subtree.
            if (evt.getChangeType() == 9)
            {
                DtVariable var = (DtVariable) evt.getModelElement();
                if(var != null)
                {
                    VariableReference ref = getReferenceForVariable(var);
                    VariableTreeNode node =
                        this.varNodeHash.get(ref);
                    if(node != null)
                    {
                        // Rebuild the element nodes of the array
                        node.removeAllChildren();
                        String parentFullPathName = "";
                        DtVariable parentVar = (DtVariable)
                                    var.getParentVariable();
                        if(parentVar != null)
                        {
                            VariableReference prntRef = getReferenceForVariable(parentVar); 
                            if(prntRef != null)
                            {
                                parentFullPathName = prntRef.getFullPathName();
                            }
                        }
                        this.buildArrayTree(ref, node, parentFullPathName);
                        nodeStructureChanged(node);
                    }
                }
            }
            // Every event on a DtVariable is passed on to the listeners. For change type 16 the
            // details are replaced by the variable's cached reference.
            if (evt.getModelElement() instanceof DtVariable)
            {
                Object changeDetails = evt.getChangeDetails();

                if(evt.getChangeType() == 16)
                {
                    changeDetails = getReferenceForVariable((DtVariable) evt.getModelElement());
                }

                fireVariableChangeEvent(new VariableChangeEventVB((DtVariable) evt.getModelElement(),
                    evt.getChangeType(), changeDetails));
            }
        }
    }

    /**
     * The listener list is created lazily; once created it stays, even when every listener is
     * removed again.
     */
    public void addVariableChangeListener(VariableChangeEventListener listener)
    {
        if(variableChangeListenerList==null)
        {
            variableChangeListenerList = new Vector<VariableChangeEventListener>();
        }
        variableChangeListenerList.add(listener);
    }

    public void removeVariableChangeListener(VariableChangeEventListener listener)
    {
        if(variableChangeListenerList!=null)
        {
            variableChangeListenerList.remove(listener);
        }
    }

    /**
     * @param event
     */
    private void fireVariableChangeEvent(VariableChangeEventVB event)
    {
        // A non-null list skips the direct table refresh below, even when every listener has been
        // removed, so in that case no refresh is done here.
        if(variableChangeListenerList!=null)
        {
            Iterator itr = variableChangeListenerList.iterator();
            VariableChangeEventListener listener = null;
            while(itr.hasNext())
            {
                listener = (VariableChangeEventListener) itr.next();
                if(listener!=null)
                {
                    listener.variablePropertyChanged(event);
                }
            }
        }
        // no listeners registered, so the table is refreshed here
        else
        {
            // Without a listener list the table is refreshed directly. An array causes a full
            // table change followed by restoring the previous selection; any other variable
            // refreshes only its own row.
            Variable changedVariable = event.getVariable();

            VariableReference ref = new VariableReference(changedVariable);
            // A new reference is built for the row lookup. A variable with no visible row (index
            // -1) is not refreshed.
            int rowIndex = variableBean.getRowForVariableRef(ref);

            if(rowIndex > -1)
            {
                try
                {
                    if(changedVariable.getStructure() == 2)
                    {
                        VariableReference[] selectedItems =
                                variableBean.getSelectedVariableReferenceList();
                        variableBean.getTable().tableChanged(new TableModelEvent(
                            variableBean.getTable().getModel())) ;

                        // restore array nodes selection.
                        if(selectedItems != null)
                        {
                            variableBean.setSelectedVariableSet(
                                    new HashSet(Arrays.asList(selectedItems)), false);
                        }
                    }
                    else
                    {
                        variableBean.getTable().tableChanged(new TableModelEvent(
                            variableBean.getTable().getModel(), rowIndex));
                    }
                }
                catch (VariableException ex)
                {
                    SysLog.log(3, ex, new IString(CLASS, 8457,
                        "Exception getting model structure."));
                }
            }
        }
        // Any editor open in the table is removed after each change event, whichever branch ran.
        variableBean.getTable().removeEditor();
    }

    /**
     * Part of interface {@link VariableChangeListener#variableChanged}
     */
    public void variableChanged(VariableChangeEvent varEvent)
                throws VariableException
    {
        // Handles change events from variables that are not DtVariables. It relabels the
        // variable's node if one exists and passes on a change event with change type 3, whether
        // or not a node was found.
        Variable changedVariable = varEvent.getVariable();
        
        if(changedVariable != null)
        {
            VariableReference vref = getReferenceForVariable(changedVariable);
            VariableTreeNode node = this.varNodeHash.get(vref);
            if(node != null)
            {
                // Change User oblect of Node of that Variable.
                node.setUserObject(changedVariable.getName());
                this.valueForPathChanged(new TreePath(node.getPath()), changedVariable.getName());
            }
        }
        
        fireVariableChangeEvent(new VariableChangeEventVB(varEvent.getVariable(),
                3, null));
    }

    /**
     * Returns the same reference object for the same variable until setContainerList clears the
     * cache, creating and caching a new one on the first request. Lookups in varNodeHash use the
     * reference obtained here.
     */
    public VariableReference getReferenceForVariable(Variable var)
    {
        VariableReference vref = null;
        
        if(varRefHash == null)
        {
            varRefHash = Collections.synchronizedMap(new LinkedHashMap<Variable,VariableReference>());
        }
        
        // Create new reference and put into the hash only if it was null.
        vref = varRefHash.get(var);
        if(vref == null)
        {
            vref = new VariableReference(var);
            varRefHash.put(var, vref);
        }
        
        return vref;
    }

    /**
     * Finds a variable reference by its full path name, ignoring case.
     * @param nameToFind
     * @return the reference, or null if there is none
     */
    public VariableReference getReferenceForName(String nameToFind)
    {
        // nameToFind must not be null and varNameHash must already exist; getVariableByName checks
        // both before calling.
        return this.varNameHash.get(nameToFind.toUpperCase());
    }

    public void setColumnEditable(TableColumn column, boolean isEditable)
    {
        if(column != null)
        {
            // Stores the flag for each column. getColumnEditable reports true for a column whose
            // flag was never set.
            tableColEditableHash.put(column, new Boolean(isEditable));
        }
    }

    public boolean getColumnEditable(TableColumn column)
    {
        boolean result = true;
        if(column != null)
        {
            Boolean value = tableColEditableHash.get(column);
            
            if(value != null)
            {
                result = value.booleanValue();
            }
        }

        return result;
    }

    /**
     * Checks whether the referenced variable is filtered out, using the tree node
     * of its parent variable (or the root) as the parent.
     */
    public boolean variableIsFiltered(VariableReference ref)
            throws VariableException
    {
        // It should be done on the parent item of that ref in tree.
        Variable var = ref.getVariable().getParentVariable();
        // The parent node is found through a new reference to the parent variable; the root stands
        // in for top-level variables. The parent node determines the container passed to the
        // filter.
        VariableTreeNode node = null;
        if (var != null)
        {
            node = varNodeHash.get(new VariableReference(var));
        }
        else
        {
            node = (VariableTreeNode) getRoot();
        }
        return rowIsFiltered(ref, node, this.componentPath);
    }

    /**
     * Applies the bean's edit filter to a row. Variable rows are checked with their container and
     * the bean's component path, container rows through the container overload, and a row with
     * neither is read-only. With no edit filter every row is editable. The node must be a
     * VariableTreeNode.
     */
    private boolean getRowEditable(TreeNode node)
    {
        VariableReferenceFilter filter = variableBean.getVariableEditFilter();

        if (filter == null)
        {
            return true;
        }

        VariableTreeNode tTableNode = (VariableTreeNode) node;

        VariableReference varRef = tTableNode.getVariableReference();

        VariableContainer tableNode = tTableNode.getVariableContainer();

        if (varRef != null)
        {
            DtComponentPath path = variableBean.getComponentPath();
            return filter.isDisplayable(
                        varRef, getContainerForNode(node), path);
        }

        if (tableNode != null)
        {
            return filter.isDisplayable(tableNode);
        }

        return false;
    }

    /**
     * Method that determines were to insert new node into tree (mainly for vars).
     * @param parentNode Tree node in which inserted node should go. For now always
     *      supposed to be not null.
     * @param nodeToAddIntree Tree node that is going to be positioned in tree
     */
    private int getInsertionIndex(TreeNode parentNode, VariableTreeNode nodeToAddIntree)
    {
        // Sorting counts as active unless the sorter is an ETreeTableComparator with no column
        // that has both a non-zero order and a comparator. Any other sorter, or no sorter at all,
        // keeps sorting active, and a binary search is used.
        Comparator comparator = variableBean.getVariableSorter();

        boolean sortActive = true;

        if(comparator instanceof ETreeTableComparator)
        {
            ETreeTableComparator etreeComparator = (ETreeTableComparator) comparator;
            sortActive = false;

            int[] orders = etreeComparator.getOrder();
            Comparator[] cmprArr = etreeComparator.getComparatorArray();

            if(cmprArr != null && orders != null)
            {
                for(int i = 0; i < cmprArr.length; i++)
                {
                    if(orders[i] != 0 && cmprArr[i] != null)
                    {
                        sortActive = true;
                        break;
                    }
                }
            }
        }

        int insertIndex = 0;
        // Unsorted rows are appended after the existing children.
        if(sortActive == false)
        {
            insertIndex = parentNode.getChildCount();
        }
        else
        {
            Variable variableToAdd = null;

            if(nodeToAddIntree.getVariableReference() != null)
            {
                variableToAdd = nodeToAddIntree.getVariableReference().getVariable();
            }

            // Now do the binary search to find where to put new one.
            insertIndex = binarySearch(parentNode, nodeToAddIntree, variableToAdd);

            // A miss returns -(low + 1), and this turns it back into the slot, so -3 becomes 2. A
            // hit returns the equal child's index, so the new node goes before that child.
            if(insertIndex < 0)
            {
                insertIndex = -insertIndex - 1;
            }
        }

        return insertIndex;
    }

    /**
     * Binary search over parentNode's children, which must already be in the sorter's order and
     * must all be VariableTreeNodes. Inserting D among A, C, E: mid 1 is C, lower, so low becomes
     * 2; mid 2 is E, higher, so high becomes 1. The loop ends and returns -(2 + 1) = -3.
     */
    private int binarySearch(TreeNode parentNode, VariableTreeNode nodeToAddIntree, Variable var)
    {
        int high = parentNode.getChildCount() - 1;
        int low = 0;
        int mid;
        VariableTreeNode temp;
        int cmp = 0;

        while(low <= high)
        {
            mid = (low + high) / 2;

            temp = (VariableTreeNode) parentNode.getChildAt(mid);
            cmp = 0;
            if(variableBean.getVariableSorter() != null)
            {
                cmp = variableBean.getVariableSorter().compare(temp, nodeToAddIntree);
            }
            else
            {
                // Without a sorter the variables are compared with compareTo, which needs every
                // child to carry a variable reference.
                cmp = temp.getVariableReference().getVariable().compareTo(var);
            }

            if(cmp < 0)
            {
                low = mid + 1;
            }
            else if(cmp > 0)
            {
                high = mid - 1;
            }
            else
            {
                return mid; // key found
            }
        }
        return -(low + 1);  // key not found.
    }

    /**
     * Get the component path for this variable bean.
     */
    protected DtComponentPath getComponentPath()
    {
        return componentPath;
    }

    /**
     * Set the component path for the variable bean.
     */
    protected void setComponentPath(DtComponentPath variableBeanPath)
    {
        componentPath = variableBeanPath;
    }

    /**
     * Call only when one variable is subject of change
     */
    protected void reorderVariable(VariableTreeNode updatingNode)
    {
        // Moves one node to its sorted place after a change. It is removed and reinserted at the
        // index the sorter now gives, with each step reported to the tree; then the row is
        // refreshed, selected and scrolled into view.
        try
        {
            if (updatingNode != null)
            {
                VariableTreeNode parentNode =
                    (VariableTreeNode)updatingNode.getParent();

                if ( parentNode != null )
                {
                    // The node is taken out before getInsertionIndex runs, so the search does not
                    // compare the node against itself.
                    int index = parentNode.getIndex( updatingNode );
                    parentNode.remove( updatingNode );
                    this.nodesWereRemoved(parentNode, new int[]{index},
                            new Object[]{updatingNode});
                    index = getInsertionIndex( parentNode, updatingNode );
                    parentNode.insert( updatingNode, index );
                    this.nodesWereInserted(parentNode, new int[]{index});
                }
                this.valueForPathChanged(new TreePath(updatingNode.getPath()), updatingNode);
                VariableReference selVariable = updatingNode.getVariableReference();

                variableBean.setSelectedVariable(selVariable);
                variableBean.scrollVariableToVisible(selVariable);
            }
        }
        catch (Throwable excThr)
        {
            ExceptionHandler.showSystemError(variableBean, excThr,
                    new IString(CLASS, 0, ResMgr.getMessage(
                            CLASS, 93424,
                            "Unexpected error reordering variables.")));
        }
    }

    /**
     * Walks up from a node to the first ancestor that carries a container. Rows with no container
     * anywhere above them, including the root, belong to the default container. Null and nodes
     * that are not VariableTreeNodes give null.
     */
    protected VariableContainer getContainerForNode(TreeNode node)
    {
        if(node != null)
        {
            if(node instanceof VariableTreeNode)
            {
                VariableTreeNode varNode = (VariableTreeNode) node;
                VariableContainer result = varNode.getVariableContainer();
                if(result == null) //this can mean that its danling node, like array element
                {
                    //trying to get container from parent in such case
                    TreeNode parent = varNode.getParent();
                    if(parent == null)
                    {
                        return defaultVariableContainer;
                    }
                    return getContainerForNode(parent);
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Clears the container, variable reference and user object of every node
     * in the given map.
     * @param hashMap
     */
    private void cleanNodes(Map hashMap)
    {
       if (hashMap != null)
       {
            Collection<VariableTreeNode> nodes = hashMap.values();

            for (VariableTreeNode tempNodeS : nodes )
            {
                if (tempNodeS != null)
                {
                    tempNodeS.setVariableContainer(null);
                    tempNodeS.setVariableRef(null);
                    tempNodeS.setUserObject(null);
                }
           }
       }
    }

    /**
     * Function to actually decide whether variable has to be displayed or bypassed.
     * @param ref    variable reference pointing to variable itself (may be a part of larger aggregate variable)
     * @param parent the parent node in which list variable will be displayed if accepted
     * @param path   the path to be used for variables in the component
     * @return true if any filter rejects the row
     */
    private boolean rowIsFiltered(VariableReference ref,
                                  DefaultMutableTreeNode parent,
                                  DtComponentPath path)
    {
        return FilterTypes.NO_FILTER != rowFilteredType(ref, parent, path);
    }

    /**
     * Function returns the type of filter if any has rejected this row.
     * @param ref
     * @param parent
     * @param path
     * @return the filter type that rejected the row, or NO_FILTER
     */
    private FilterTypes rowFilteredType(VariableReference ref,
                                  DefaultMutableTreeNode parent,
                                  DtComponentPath path)
    {

        // The bean filter is checked first; if it rejects, the user filters are not consulted, so
        // BEAN_FILTER takes precedence. Otherwise each user filter of the sort/filter
        // configuration is tried in turn until one rejects.
        FilterTypes retVal = FilterTypes.NO_FILTER;

        VariableReferenceFilter filter = variableBean.getVariableFilter();
        boolean filteredFromParent = false;

        if (filter != null)
        {
            if(filter.isDisplayable(ref, getContainerForNode(parent), path) == false)
            {
                retVal = FilterTypes.BEAN_FILTER;   
            }
        }
        else
        {
            retVal = FilterTypes.NO_FILTER;
        }

        if(retVal == FilterTypes.NO_FILTER)
        {
            SortFilterConfig cfg = variableBean.getSortFilterConfig();

            if( cfg != null)
            {
                TableFilter tblFilter = cfg.getFilter();

                if(tblFilter != null)
                {
                    FilterInfo filterList[] = tblFilter.getFilterList();

                    if(filterList != null)
                    {
                        VariableFilterPanel.VariableFilterImpl filterImpl = new VariableFilterPanel.VariableFilterImpl();

                        for(int i = 0; i < filterList.length && retVal == FilterTypes.NO_FILTER; i++)
                        {
                            FilterInfo filterInfo = filterList[i];

                            if(filterInfo != null)
                            {
                                int column = filterInfo.getColumn();

                                // A filter on the name column is matched against the variable by
                                // VariableFilterImpl, using the trimmed filter text.
                                if(column == variableBean.getNameColumn().getModelIndex())
                                {
                                    filterImpl.setNameFilter(filterInfo.getValue().trim());
                                    try
                                    {
                                        if(filterImpl.accept(ref.getVariable()) == false)
                                        {
                                            retVal = FilterTypes.USER_FILTER;
                                        }
                                    }
                                    catch (VariableException e)
                                    {
                                        SysLog.log(3,
                                            e,
                                            new IString(CLASS, 81677, "Error filtering parameters by " +
                                                "name"));
                                    }
                                }
                                else
                                {
                                    // For other columns, arrays and aggregates are rejected
                                    // outright when the column does not apply to them, and any
                                    // structure other than 1, 2 or 3 is always rejected. The
                                    // remaining rows are compared with the column's comparator and
                                    // operator. A filter on a column outside the array list hides
                                    // every array unless it is a CustomSortableTableColumn.
                                    boolean isArray = false;
                                    boolean isAggregate = false;

                                    int structure = ref.getStructure();

                                    if(structure == 2)
                                    {
                                        isArray = true;
                                    }
                                    else if (structure == 3)
                                    {
                                        isAggregate = true;
                                    }

                                    // neither array, aggregate nor scalar
                                    boolean isOther = !(isArray || isAggregate ||
                                                        (structure == 1));

                                    //just simple - filter if either one of filter part screen out
                                    if(isArray && !isColumnFilterApplicableToArrays(column) ||
                                        isAggregate && !isColumnFilterApplicableToAggregates(column) ||
                                        isOther)
                                    {
                                        retVal = FilterTypes.USER_FILTER;
                                    }
                                    else
                                    {
                                        Comparator currentCellComparator = variableBean.getFilterable(column);

                                        // When the column has no comparator, the filter lets the
                                        // row through.
                                        if(currentCellComparator != null)
                                        {
                                            int res = currentCellComparator.compare(ref, filterInfo.getValue());

                                            if(FilterInfo.evaluateComparison(res, filterInfo.getOperator()) == false)
                                            {
                                                retVal = FilterTypes.USER_FILTER;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Columns a user filter may test on arrays: mode, type, description, map, save and any
     * CustomSortableTableColumn.
     */
    private boolean isColumnFilterApplicableToArrays(int column)
    {
        if(column == variableBean.getModeColumn().getModelIndex()
            || column == variableBean.getTypeColumn().getModelIndex()
            || column == variableBean.getDescriptionColumn().getModelIndex()
            || column == variableBean.getMapColumn().getModelIndex()
            || column == variableBean.getSaveColumn().getModelIndex())
        {
            return true;
        }
        else
        {
            TableColumn col = variableBean.getColumnForIndex(column);

            // custom sortable columns always apply
            if(col instanceof CustomSortableTableColumn)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * Aggregates allow fewer columns than arrays: mode, description, map and custom sortable
     * columns, but not type or save.
     */
    private boolean isColumnFilterApplicableToAggregates(int column)
    {
        if(column == variableBean.getModeColumn().getModelIndex()
            || column == variableBean.getDescriptionColumn().getModelIndex()
            || column == variableBean.getMapColumn().getModelIndex())
        {
            return true;
        }
        else
        {
            TableColumn col = variableBean.getColumnForIndex(column);

            // custom sortable columns always apply
            if(col instanceof CustomSortableTableColumn)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * Counts from the last build plus any dynamic inserts made since then.
     */
    public int getShownRowCount()
    {
        return shownRowCount;
    }

    public int getTotalRowCount()
    {
        return totalRowCount;
    }

    /**
     * Inserts a container row into the live tree with dynamicUpdate, then records the container in
     * the top-level list and refreshes the table. The container's contents are built inside
     * buildContainerNode.
     */
    void addContainer(VariableContainer container)
    {
        try
        {
            buildContainerNode(container, (VariableTreeNode) this.getRoot(), true);
            getContainerList().add(container);
            variableBean.getTable().tableChanged(new TableModelEvent(
                variableBean.getTable().getModel())) ;
        }
        catch (Throwable exc)
        {
            ExceptionHandler.showSystemError(variableBean, exc, new IString(CLASS, 0,
                    ResMgr.getMessage(CLASS, 95561,
                            "Unexpected error adding a variable.")));
        }
    }

    /**
     * Removing a container has no in-place path: the container is dropped from the list and the
     * tree is rebuilt.
     */
    void removeContainer(VariableContainer container)
    {
        this.containerList.remove(container);
        this.updateTree(this.containerList);
        variableBean.getTable().
            tableChanged(new TableModelEvent(variableBean.getTable().getModel())) ;
    }

    void addVariableToContainer(DtVariable var, VariableContainer container)
    {
        // Both arguments are unused and only a rebuild from the container list happens, so the
        // change must already be in the container.
        this.updateTree(this.containerList);
        variableBean.getTable().
            tableChanged(new TableModelEvent(variableBean.getTable().getModel())) ;
    }

    void removeVariableFromContainer(DtVariable var, VariableContainer container)
    {
        this.updateTree(this.containerList);
        variableBean.getTable().
            tableChanged(new TableModelEvent(variableBean.getTable().getModel())) ;
    }

    /**
     * @param dimSize
     * @return the number of rows used to display an array of the given dimensions
     */
    private static int getArrayRowCount(int[] dimSize)
    {
        // Counts the array's own row plus one row per node at each nesting level: 1 + d0 + d0*d1 +
        // ... + the product of all dimensions. For {4,3}: at index 1 the product so far is 3 and
        // the prefix product 4 is added (count 5); at index 0 the product becomes 12, which is
        // added last, giving 17. A zero dimension cuts off every deeper level, so {5,0,2,1} gives
        // 6.
        int count = 1;

        if ((dimSize != null) && (dimSize.length > 0))
        {
            int index = dimSize.length;
            // product of all dimensions: the number of elements
            int tempCount = 1;
            int dimSize_i_1;
            while (--index >= 0) //should go up to and including 0
            {
                tempCount *= dimSize[index];
                if (index > 0)
                {
                    dimSize_i_1 = 1;
                    for (int i = index - 1; i >= 0; i--)
                    {
                        dimSize_i_1 *= dimSize[i];
                    }
                    count += dimSize_i_1;
                }
            }
            count += tempCount;
        }
        return count;
    }

   /** Returns the total number of rows used to display an aggregate.
     *
     * @param var The variable to provide count data for.
     * @param filter The filter used to possibly filter out rows.
     * @param parent The parent of the variable.
     * @param path Used with the filter.
     * @return int
     */
    private static int getAggregateRowCount(AggregateVariable var,
            VariableReferenceFilter filter,
            VariableContainer parent,
            DtComponentPath path)
            throws VariableException
    {
        // One for the parent row itself.
        int rowCount = 1;

        // Only scalar members are tested against the filter. Array members add their full
        // getArrayRowCount and nested aggregates recurse. Two displayable scalars and an array {3}
        // give 1 + 2 + 4 = 7.
        List children = var.getMemberList();

        if(children != null)
        {
            Iterator iter = children.iterator();

            while(iter.hasNext())
            {
                Variable child = (Variable) iter.next();

                if(child != null)
                {
                    switch (child.getStructure())
                    {
                        case 1: // scalar
                            boolean childFiltered = false;

                            // The callers in this class pass parent as null, so the filter sees no
                            // container.
                            if(filter != null)
                            {
                                // Child is scalar, create a ref for it.
                                VariableReference ref = VariableReference.create(child);

                                // If the result of the filter is false, then don't add a
                                // count to the total.
                                if(!filter.isDisplayable(ref, parent, path))
                                {
                                    childFiltered = true;
                                }
                            }
                            if (childFiltered == false)
                            {
                                rowCount++;
                            }
                            break;
                            
                        case 2: // array
                            ArrayVariable childArr = (ArrayVariable) child;
                            rowCount += getArrayRowCount(childArr.getDimSize());
                            break;
                            
                        case 3: // aggregate
                            AggregateVariable childAgg = (AggregateVariable) child;
                            rowCount += getAggregateRowCount(childAgg, filter, parent, path);
                            break;
                            
                        default:
                            // other structures add no rows
                            break;
                    }
                }
            }
        }
        return rowCount;
    }

    /**
     * Gets the Container container that just wraps the parameters.
     *
     * @return The default VariableContainer.
     */
    private VariableContainer getDefaultVariableContainer()
    {
        // Created lazily and appended to the top-level list, creating that list too if needed, so
        // addVariable always has a default container to fill.
        if (defaultVariableContainer == null)
        {
            defaultVariableContainer = new DefaultVariableContainer("", new ArrayList(), true);

            if (containerList == null)
            {
                containerList = new ArrayList(1);
            }
            containerList.add(defaultVariableContainer);
        }

        return defaultVariableContainer;
    }

    /**
     * Changes the auto grouping options and regroups the variables if any of
     * them changed.
     * @param autoGroupVal
     * @param groupOthersVal
     * @param compNameVal
     */
    public void setAutoGrouping(boolean autoGroupVal, boolean groupOthersVal,
                                String compNameVal)
    {
        // Each flag is compared with its current value. compName is compared in a null-safe way,
        // so null to null is no change but null to a name is a change.
        boolean changeAutoGrouping = (autoGroup && autoGroupVal)
            || (!autoGroup && !autoGroupVal) ? false : true;
        boolean changeGroupOthers = (groupOthers && groupOthersVal)
            || (!groupOthers && !groupOthersVal) ? false : true;
        boolean changeCompName = false;
        
        if (compName != null && compNameVal != null)
        {
            changeCompName = compName.equals(compNameVal) ? false : true;
        }
        else
        {
            changeCompName = (compName == null && compNameVal == null) ? false : true;
        }
        
        // Only a real change regroups. The direct contents of every top-level container are
        // collected and handed to setVariableList, which rebuilds the containers and the tree from
        // scratch.
        if ((changeAutoGrouping || changeGroupOthers || changeCompName))
        {
            this.autoGroup = autoGroupVal;
            this.groupOthers = groupOthersVal;
            this.compName = compNameVal;
            List allVars = new ArrayList();
            List containers = this.containerList;
            
            if(containers != null)
            {

                for(Iterator iter = containers.iterator(); iter.hasNext(); )
                {
                    VariableContainer container = (VariableContainer) iter.next();
                    allVars.addAll(container.getContainedList());
                }
            }
       
            setVariableList(allVars);
        }
    }
    
    /**
     * @return boolean
     */
    public boolean getAutoGroupingOptionValue()
    {
        return autoGroup;
    }
    
    /**
     * Prints getArrayRowCount for sample dimension arrays next to the values 1 + d0 + d0*d1 + ...
     * predicts. For {5,3,3}: 1 + 5 + 15 + 45 = 66.
     */
    public static void main(String[] args)
    {
        final int[] array_0 = new int[] { 4 };
        final int[] array_1 = new int[] { 4, 3 };
        final int[] array_2 = new int[] { 4, 3, 2 };
        final int[] array5432 = new int[] { 5, 4, 3, 2 };
        final int[] array_8 = new int[] { 8 };
        final int[] array35 = new int[] { 3, 5 };
        final int[] array533 = new int[] { 5, 3, 3 };
        final int[] array5021 = new int[] { 5, 0, 2, 1 };

        System.out.println(
            "array4    row count = " + getArrayRowCount(array_0)
            + " expected 5");
        System.out.println(
            "array43   row count = " + getArrayRowCount(array_1)
            + " expected 17");
        System.out.println(
            "array432  row count = " + getArrayRowCount(array_2)
            + " expected 41");
        System.out.println(
            "array5432 row count = " + getArrayRowCount(array5432)
            + " expected 206");
        System.out.println(
            "array8    row count = " + getArrayRowCount(array_8)
            + " expected 9");
        System.out.println(
            "array35   row count = " + getArrayRowCount(array35)
            + " expected 19");
        System.out.println(
            "array533  row count = " + getArrayRowCount(array533)
            + " expected 66");
        System.out.println(
            "array5021 row count = " + getArrayRowCount(array5021)
            + " expected 6");
    }

    /**
     * Running totals for setContainerList's auto filter decision. Parameters and containers each
     * add one row, and array or aggregate substructure is added through addRows.
     */
    private class RowCount
    {
        long parameterCnt = 0;
        long containerCnt = 0;
        long rowCnt = 0;

        public RowCount()
        {
        }

        public void addParameter()
        {
            parameterCnt++;
            addRows(1);
        }

        public void addContainer()
        {
            containerCnt++;
            addRows(1);
        }

        public void addRows(int rows)
        {
            rowCnt += rows;
        }

        public String toString()
        {
            // Localized summary of the three counters.
            return ResMgr.getMessage(CLASS, 32094, "Total Rows: {0}\n\t" +
                "Parameters: {1}\n\t" +
                "Containers: {2}", new Object[]{Long.toString(rowCnt),
                 Long.toString(parameterCnt),
                 Long.toString(containerCnt)});
        }
    }
}
