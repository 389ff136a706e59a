package com.elranex.desktop.sdk.gui;

import com.elranex.sdk.vars.VariableReference;

/**
 * Describes the columns of an EsiParameterTable and the per-variable cell values. Column numbers
 * passed to it start at 1.
 */
public interface EsiParameterTableModel {
   
   /**
    * Returns the column codes in display order. Built-in columns use the negative
    * EsiParameterTable constants and custom columns use the type codes 1 to 6. A repeated built-in
    * code appears only once.
    */
   public int[] getColumnStructure();
   /**
    * Called only for custom columns, with the one-based position in the column structure.
    */
   public String getColumnName(int col);
   
   /**
    * Specify the column type for the given column.  If you are using a custom
    * column type then simply return one of the four available data types 
    * allowed by EsiParameterTable ( String, Integer, Real, Boolean ).  The
    * restriction is no other data types can be used, but you can provide your
    * own renderer/editor for the custom column to convey more information to
    * the user.
    * 
    * @deprecated
    * This kept here to ensure older data sources still work.  It has been 
    * replaced by <code>EsiParameterTable.NAME_COLUMN</code> types.
    *  
    * @param col    The column number count from 1 and up.  Position is 
    *               changeable by the user so ordering can not be guaranteed.
    * @return       The data type for the column.
    */
   @Deprecated
   public int getColumnType(int col);
   
   /**
    * The value object for an entry of the variable editing table.  Corresponds
    * to a cell location in the table on the column to determine what type of
    * attribute of the variable is to be returned.  Based upon the column this
    * could be the Name, Type, Mode, Description, Value, Unit, Mapping, 
    * Save Value/Output, or a custom column that it wants to allow the editing
    * of.
    * 
    * @param vRef      The variable reference to base the table row off of.
    * @param col       The column number count from 1 and up.  Position is 
    *                  changeable by the user so ordering can not be guaranteed.
    * @return
    *    The value for the variable attribute for the variable in the row 
    *    specified by <code>vRef</code> with the attribute determined most
    *    directly by <code>col</code>.
    */
   public Object getValueAt(VariableReference vRef, int col);
   
   /**
    * Sets the value for a given table cell when it has been edited by the 
    * user.  This is based off of two specifications as set by the arguments:
    * <ol>
    *    <li><code>vRef</code> the table row</li> 
    *    <li> <code>col</code> the table column</li>
    * </ol> 
    * 
    * @param vRef      The variable reference to base the table row off of.
    * @param col       The column number count from 1 and up.  Position is 
    *                  changeable by the user so ordering can not be guaranteed.
    * @param value     The new value for the variable attribute for the variable 
    *                  in the row specified by <code>vRef</code> with the 
    *                  attribute determined most specifically by 
    *                  <code>col</code>.
    */
   public void setValueAt(VariableReference vRef, int col, Object value);
   
   /**
    * Presumably used by combo and radio columns. Takes the same one-based column number.
    */
   public Object[] getChoiceValues(int col);
   
   /**
    * Asks the model if the given cell is editable.
    * 
    * @param vRef      The variable reference to base the table row off of.
    * @param col       The column number count from 1 and up looking for when
    *                  the user clicked on the table.
    * @return 
    *    Whether or not the cell specified by <code>vRef</code> and 
    *    <code>col</code> is editable.
    */
   public boolean isCellEditable(VariableReference vRef, int col);
}
