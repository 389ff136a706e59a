package com.elranex.desktop.sdk.gui.table.renderers;

import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.gui.EsiParameterTable;
import com.elranex.desktop.sdk.gui.EsiParameterTableModel;
import com.elranex.desktop.sdk.gui.VariableTreeNode;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableReference;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;

/**
 * Base for a single component pair shared by every cell in a column: the renderer and editor are
 * reconfigured per call, so they must hold no per-row state beyond editingVarRef and editingRow.
 */
public abstract class AbstractRenderEditor<RENDERER extends JComponent, EDITOR extends JComponent>
            implements RenderEditor
{
    private static final transient Class<?> CLASS = AbstractRenderEditor.class;

    private static final Border EMPTY_BORDER = new EmptyBorder(0, 3, 0, 3);

    private static final Border CELL_FOCUS_BORDER = UIManager.getBorder("ESIBorder.tableCellFocusBorder");

    private static final Border CELL_EDIT_BORDER = UIManager.getBorder("ESIBorder.tableCellEditBorder");

    private static final Border FOCUS_BORDER = new CompoundBorder(CELL_FOCUS_BORDER, EMPTY_BORDER);

    private static final Border EDIT_BORDER = new CompoundBorder(CELL_EDIT_BORDER, EMPTY_BORDER);

    private static final Color NON_APPLICABLE_COLOR = UIManager.getColor("ESIColor.naBackground");

    private static final Color NA_SELECTION_BACKGROUND = UIManager.getColor("ESIColor.naSelectionBackground");

    /**
     * Shared static placeholder panels shown for cells that are not applicable; one instance
     * serves all tables.
     */
    private static final JPanel ACTIVE_CELL = new JPanel();

    private static final JPanel NON_APPLICABLE_CELL = new JPanel();

    private static final JPanel SELECTED_CELL = new JPanel();

    protected final RENDERER renderedComp;

    protected final EDITOR editorComp;

    protected final EsiParameterTable paramTable;

    protected final EsiParameterTableModel paramTableModel;

    protected final int colType;

    protected final int colIndex;

    /**
     * Set when editing starts and cleared after the value is written back; null means no edit is
     * pending.
     */
    protected VariableReference editingVarRef = null;

    protected int editingRow = 0;

    private List<CellEditorListener> cellEditorListeners = new ArrayList<CellEditorListener>();

    protected ActionListener editorActionListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            stopCellEditing();
        }
    };

    /**
     * Runs after the UIManager lookups above, so the colours come from the look and feel active
     * when the class loads.
     */
    static
    {
        NON_APPLICABLE_CELL.setBackground(NON_APPLICABLE_COLOR);
        ACTIVE_CELL.setBackground(NA_SELECTION_BACKGROUND);
        ACTIVE_CELL.setBorder(FOCUS_BORDER);
        SELECTED_CELL.setBackground(NA_SELECTION_BACKGROUND);
    }

    protected AbstractRenderEditor(EsiParameterTable paramTable, RENDERER renderedComp,
                                   EDITOR editorComp, int colType, int colIndex)
    {
        this.paramTable = paramTable;
        paramTableModel = paramTable.getModel();
        this.renderedComp = renderedComp;
        this.editorComp = editorComp;
        this.colType = colType;
        this.colIndex = colIndex;
    }

    /**
     * This is how the JTable gets the table cell Editor component for editing.
     * @param table the JTable which is asking the editor in spite of being
     * rendered or not.
     * @param value the value of the cell to be edited
     * @param isSelected true if table is selected
     * @param row  the row of the cell to render
     * @param column the column of the cell to render
     * @return the Component used for editing
     */
    public Component getTableCellEditorComponent(
                JTable table, Object value, boolean isSelected, int row, int column)
    {
        // Remove existing active cell editor
        table.removeEditor();

        // Assign the new editor for the cell
        Component component = null;
        // The null check makes the instanceof test redundant; any non-null value is cast and must
        // be a VariableTreeNode.
        if (value != null || value instanceof VariableTreeNode)
        {
            VariableTreeNode vNode = (VariableTreeNode)value;
            VariableReference varRef = vNode.getVariableReference();

            editingVarRef = varRef;
            editingRow = row;

            // Check if the cell is applicable or not in the current scope
            if ( isApplicable(varRef, paramTable) )
            {
                // Check if the cell is edit-able in the current scope
                if ( paramTableModel.isCellEditable(varRef, colIndex+1) )
                {
                    // Model columns are one past the renderer's colIndex, matching the +1 used
                    // throughout this class.
                    applyValueToComponent(paramTableModel.getValueAt(varRef, colIndex+1),
                                          renderedComp, editorComp);
                    ((JComponent)editorComp).setBorder(EDIT_BORDER);
                    component = (Component)editorComp;
                }
            }
            else
            {
                // A non-applicable cell gets the focused placeholder panel instead of an editor,
                // so nothing is written back for it.
                editingVarRef = null;
                component = ACTIVE_CELL;
            }
        }

        return component;
    }

    /**
     * This is how the JTable gets the Component for rendering
     * @param table the JTable that is asking the renderer.
     * @param value the value of the cell to be rendered
     * @param isSelected true if table is selected
     * @param hasFocus true if cell has focus
     * @param row  the row of the cell to render
     * @param column the column of the cell to render
     * @return the Component used for rendering
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
                                        boolean isSelected, boolean hasFocus, int row, int column)
    {
        Component component = null;
        if (value != null || value instanceof VariableTreeNode)
        {
            VariableTreeNode vNode = (VariableTreeNode)value;
            VariableReference varRef = vNode.getVariableReference();

            // Check if the cell is applicable or not in the current scope
            if ( isApplicable(varRef, paramTable) )
            {
                // Check if the cell is edit-able in the current scope
                boolean isEditable = paramTableModel.isCellEditable(varRef, colIndex+1);

                // Reduces to hasFocus alone: any focused applicable cell draws with the selection
                // colours and focus border.
                if (hasFocus && isEditable || hasFocus)
                {
                    renderedComp.setBackground(table.getSelectionBackground());
                    renderedComp.setForeground(table.getSelectionForeground());
                    renderedComp.setBorder(FOCUS_BORDER);
                }
                else if (isSelected)
                {
                    renderedComp.setBackground(table.getSelectionBackground());
                    renderedComp.setForeground(table.getSelectionForeground());
                    renderedComp.setBorder(EMPTY_BORDER);
                }
                else
                {
                    renderedComp.setBackground(table.getBackground());
                    renderedComp.setForeground(table.getForeground());
                    renderedComp.setBorder(EMPTY_BORDER);
                }

                // Get the value for this table row
                Object cellValue = paramTableModel.getValueAt(varRef, colIndex+1);

                // Now render or edit the value based on if user has selected edit or not
                setEditable(isEditable, renderedComp, editorComp);
                // setEditable runs before the value is applied so subclasses can adjust enabled
                // state independent of the value.
                applyValueToComponent(cellValue, renderedComp, editorComp);

                // JLabel is transparent by default, so opacity is needed for the background
                // colours to show.
                renderedComp.setOpaque(true);
                component = renderedComp;
            }
            else
            {
                if ( hasFocus )
                    component = ACTIVE_CELL;
                else if ( isSelected )
                    component = SELECTED_CELL;
                else
                    component = NON_APPLICABLE_CELL;
            }

        }

        return component;
    }

    public boolean isCellEditable(EventObject anEvent)
    {
        return true;
    }

    public boolean shouldSelectCell(EventObject anEvent)
    {
        return true;
    }

    public void cancelCellEditing()
    {
        ChangeEvent changeEvent = new ChangeEvent(editorComp);
        // Notify registered listeners
        for ( CellEditorListener l: cellEditorListeners )
        {
            l.editingCanceled(changeEvent);
        }
    }

    /**
     * This method is called when an editing stops in the cell editor.
     * At this point the editor has gained the user defined value which
     * may or may not be the same as start editor value.
     */
    public boolean stopCellEditing()
    {
        ChangeEvent changeEvent = new ChangeEvent(editorComp);
        // Notify registered listeners
        for ( CellEditorListener l: cellEditorListeners )
        {
            l.editingStopped(changeEvent);
        }
        // Listeners are told first, then the value is written to the model.
        handleFinishEditing();
        return true;
    }

    public void addCellEditorListener(CellEditorListener l)
    {
        cellEditorListeners.add(l);
    }

    public void removeCellEditorListener(CellEditorListener l)
    {
        cellEditorListeners.remove(l);
    }

    /**
     * Writes the edited value into the model for the remembered row and refreshes that row.
     */
    protected void handleFinishEditing()
    {
        JTable table = paramTable.getTable();
        if (editingVarRef == null)
        {
            // Nothing to write, but the placeholder of a non-applicable cell is still taken down.
            if (table.getCellEditor() == this)
                table.removeEditor();
            return;
        }

        Object value = getCellEditorValue();
        paramTableModel.setValueAt(editingVarRef, colIndex+1, value);

        // Notify the JTable that the model has changed
        table.tableChanged(new TableModelEvent(table.getModel(), editingRow));

        // Cleared before removeEditor, so if removing the editor triggers another finish it
        // returns early instead of writing the value again.
        editingVarRef = null;
        table.removeEditor(); // editingVarRef must be null for this to work
    }

    /**
     *  get the inherited class to supply the value received from the
     *  model to be rendered or edited
     */
    protected abstract void applyValueToComponent(Object object, RENDERER renderer, EDITOR editor);

    /**
     * Enable or disable user editing of the inherited component. By default,
     * this sets or clears the enabled state of both the renderer and editor.
     * Inherited classes may modify this to implement their specific
     * editing policies.
     * @param editable - true if user edits are allowed; false otherwise.
     * @param renderer - the renderer component
     * @param editor - the editor component
     **/
    protected void setEditable(boolean editable, RENDERER renderer, EDITOR editor)
    {
        editor.setEnabled(editable);
        renderer.setEnabled(editable);
    }

    /**
     * Decides from variable structure, parent variable and the table's allowed-choice setting
     * whether a cell applies; a null reference, a null variable or any lookup error gives false.
     */
    public static boolean isApplicable(VariableReference varRef, EsiParameterTable paramTable)
    {
        boolean result = false;

        if (varRef == null)
            return false;

        Variable var = varRef.getVariable();
        if (var == null)
            return false;

        Variable parentVar = null;
        try
        {
            // Look up the parent variable, if any
            parentVar = var.getParentVariable();
        }
        catch (Exception e)
        {
            // A failed parent lookup is reported but the check continues with no parent.
            ExceptionHandler.showSystemError(paramTable, e,
                    new IString(CLASS, 75697, "Error creating renderer for table cell"));
        }

        // For array variables, an index of -1 marks a cell that does not apply in this scope.
        int[] idx = varRef.getIndexes();
        int choice = paramTable.getAllowedVariableChoices();
        // Every cell is applicable for this choice
        if(choice == 1)
            return true;
        try
        {
            int structure = var.getStructure();
            // Structures other than 1, 2 and 3 leave the result false.
            switch (structure)
            {
                case 1:
                    if (choice == 4)
                        result = true;
                    else if (choice == 5)
                    {
                        result = true;
                        if (parentVar != null && parentVar instanceof ArrayVariable)
                        {
                            result = false;
                        }
                    }
                    else if (parentVar != null && choice == 2)
                    {
                        result = false;
                    }
                    else
                        result = true;
                    break;
                case 2:
                    // For Array type, check to see if indexes are defined as -1 i.e NA
                    // If yes, then the cell is not applicable in this scope
                    if(idx != null)
                    {
                        if (choice == 2 || choice == 5)
                            result = false;
                        else
                        {
                            result = true;
                            for (int i=0; i<idx.length; i++)
                            {
                                if (idx[i] == -1)
                                {
                                    result = false;
                                    break;
                                }
                            }
                        }
                    }
                    else
                    {
                        if (choice == 4)
                            result = true;
                        else if (parentVar == null && (choice == 2 || choice == 5))
                            result = true;
                        else if (parentVar != null && parentVar.getStructure() == 3 && choice == 5)
                            result = true;
                        else
                            result = false;
                    }
                    break;
                case 3:
                    // For cells with Hash type, the cell is applicable for choices 4 and 5,
                    // or for choice 2 when there is no parent variable
                    if(choice == 4 || choice == 5)
                        result = true;
                    else if (parentVar == null && choice == 2)
                        result = true;
                    else
                        result = false;
                    break;
            }
        }
        catch (Exception e)
        {
            ExceptionHandler.showSystemError(paramTable, e,
                    new IString(CLASS, 75697, "Error creating renderer for table cell"));
            result = false;
        }

        return result;
    }
}
