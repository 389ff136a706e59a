/*
 * Builds a parameter table on VariableBean whose columns come from an EsiParameterTableModel. Each
 * entry of the model's column structure either selects a built-in column, which takes the
 * table-wide standard-column editability, or becomes a custom column whose renderer and editor are
 * chosen by type code. tableStructureChanged installs the columns and a fresh sort setup sized to
 * them; it runs from the constructor before the variables are loaded, and again on each setModel.
 * getTableColumn reads the array built by the last rebuild, and the allowed-choices code is kept
 * for callers but is not read here.
 */
package com.elranex.desktop.sdk.gui;

import com.elranex.common.gui.helpers.SortFilterConfig;
import com.elranex.desktop.sdk.gui.table.CustomSortableTableColumn;
import com.elranex.desktop.sdk.gui.table.renderers.AbstractRenderEditor;
import com.elranex.desktop.sdk.gui.table.renderers.CheckboxRenderEditor;
import com.elranex.desktop.sdk.gui.table.renderers.ComboBoxRenderEditor;
import com.elranex.desktop.sdk.gui.table.renderers.IntegerRenderEditor;
import com.elranex.desktop.sdk.gui.table.renderers.RadioButtonRenderEditor;
import com.elranex.desktop.sdk.gui.table.renderers.RealRenderEditor;
import com.elranex.desktop.sdk.gui.table.renderers.TextFieldRenderEditor;
import com.elranex.sdk.vars.Variable;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.TableColumn;

public class EsiParameterTable extends VariableBean {
   
   /**
    * Type codes a model returns in its column structure for custom columns. getCustomTableColumn
    * maps each code to a renderer and editor pair, and any code not listed here, including an
    * unknown negative value, falls back to a text column.
    */
   public   static final   int   CHECKBOX_COLUMN = 1;
   public   static final   int   TEXT_COLUMN     = 2;
   public   static final   int   COMBOBOX_COLUMN = 3;
   public   static final   int   REAL_COLUMN     = 4;
   public   static final   int   INTEGER_COLUMN  = 5;   
   public   static final   int   RADIO_COLUMN    = 6;
   
   //
   // Flags for obtaining the built in table columns
   //
   public   static final   int   NAME_COLUMN              = -999;
   /**
    * The built-in flags are negative, so they never coincide with the positive custom type codes
    * above.
    */
   public   static final   int   TYPE_COLUMN              = -998;
   public   static final   int   MODE_COLUMN              = -997;
   public   static final   int   VALUE_COLUMN             = -996;
   public   static final   int   DESCRIPTION_COLUMN       = -995;
   public   static final   int   DISPLAY_NAME_COLUMN      = -994;
   public   static final   int   UNIT_COLUMN              = -993;
   public   static final   int   ALLOWED_VALUES_COLUMN    = -992;
   public   static final   int   MAPPED_COLUMN            = -991;
   public   static final   int   SAVE_COLUMN              = -990;
   
   /**
    * Codes for setAllowedVariableChoices. This class only stores the chosen code, and the default
    * is ALLOWED_CHOICES_LEAFS_ONLY.
    */
   public   static final   int   ALLOWED_CHOICES_ALL      = 1;
   public   static final   int   ALLOWED_CHOICES_ROOTS_ONLY = 2;
   public   static final   int   ALLOWED_CHOICES_LEAFS_ONLY = 3;
   public   static final   int   ALLOWED_CHOICES_ROOTS_AND_LEAFS_ONLY = 4;
   public   static final   int   ALLOWED_CHOICES_ROOTS_AND_AGG_LEAFS_ONLY = 5;
   
   private  EsiParameterTableModel  tableModel        = null;
   /**
    * Columns from the last rebuild, in structure order. Stays null until a rebuild runs with a
    * non-null model.
    */
   private  TableColumn[]           columnList        = null;
   /**
    * Editability given to each built-in column except the name column, which the constructor sets
    * once.
    */
   private  boolean                 stdColumnsEditable= false;
   private  int allowedChoices = ALLOWED_CHOICES_LEAFS_ONLY;
   

   public EsiParameterTable ( EsiParameterTableModel model
                             ,List<? extends Variable> varList
                             ,boolean stdColumnsEditable )
   {
      super();
      
      // The name column's editability is set here from the argument. Later rebuilds do not change
      // it, unlike the other built-in columns.
      setColumnEditable( super.getNameColumn(), stdColumnsEditable );
      
      this.stdColumnsEditable = stdColumnsEditable;
      
      tableModel = model;
      // With a null model this returns at once and leaves the bean's columns as they are, and the
      // variable list below is still applied.
      tableStructureChanged();
      // Filled once the sort is set, so the rows come in the order the header shows.
      setVariableList( varList );
   }
   
   public EsiParameterTable ( EsiParameterTableModel model
                             ,List<? extends Variable> varList )
   {
      this( model, varList, false );
   }
   
   public void tableStructureChanged(){
      
      
      // Returning early keeps columnList and the sort setup from the previous model, so
      // setModel(null) leaves the old columns in place.
      if (tableModel == null)
         return;
      
      // A LinkedHashSet keeps the structure's order and drops a column object that appears twice,
      // keeping its first position.
      Set tableColumns = new LinkedHashSet();
      // Index i is the 0-based position in this array, while the model numbers its columns from 1,
      // so position i matches model column i+1.
      int columnStructure[] = tableModel.getColumnStructure();
      
      for (int i=0; i<columnStructure.length; i++) {
         int col = columnStructure[i];
         TableColumn tCol = null;
         
         switch (col) {
            
            case NAME_COLUMN:               
               //
               // Name Column
               //
               tCol = super.getNameColumn();
               // The name column gets no editability here; it keeps the setting the constructor
               // gave it.
               break;
               
               
            case TYPE_COLUMN:
               //
               // Type Column
               //
               tCol = super.getTypeColumn();
               super.setColumnEditable(tCol, stdColumnsEditable);
               break;
               
            case MODE_COLUMN:
               //
               // Mode Column
               //
               tCol = super.getModeColumn();
               super.setColumnEditable(tCol, stdColumnsEditable);
               break;
               
            case DESCRIPTION_COLUMN:
               //
               // Description Column
               //
               tCol = super.getDescriptionColumn();
               super.setColumnEditable(tCol, stdColumnsEditable);
               break;
               
            case DISPLAY_NAME_COLUMN:
               //
               // Display Name Column
               //
               tCol = super.getDisplayNameColumn();
               super.setColumnEditable(tCol, stdColumnsEditable);
               break;
               
            case UNIT_COLUMN:
               //
               // Unit Column
               //
               tCol = super.getUnitColumn();
               super.setColumnEditable(tCol, stdColumnsEditable);
               break;
               
            case VALUE_COLUMN:
               //
               // Value Column
               //
               tCol = super.getValueColumn();
               super.setColumnEditable(tCol, stdColumnsEditable);
               break;
               
            case ALLOWED_VALUES_COLUMN:
               //
               // Allowed Values Column
               //
               tCol = super.getLimitsColumn();
               super.setColumnEditable(tCol, stdColumnsEditable);
               break;
               
            case SAVE_COLUMN:
               tCol = super.getSaveColumn();
               super.setColumnEditable(tCol, stdColumnsEditable);
               break;
               
            case MAPPED_COLUMN:
               //
               // Mapped Column
               //
               tCol = super.getMapColumn();
               super.setColumnEditable(tCol, stdColumnsEditable);
               break;
               
            default:
               //
               // Custom Column Type
               tCol = getCustomTableColumn(i, col);
               // Any value that isn't a built-in flag becomes a custom column. For example, 2 at
               // position 0 gives a text column whose header is model column 1.
               break;
         }

         if (tCol != null)
            tableColumns.add(tCol);
      }
      
      // The array is sized first so that toArray fills it in place. Its length can be smaller than
      // the structure when duplicates or null columns were dropped.
      columnList = new TableColumn[tableColumns.size()];
      columnList = (TableColumn[]) tableColumns.toArray(columnList);
      
      super.setColumns(columnList);
      
      // The sort setup is sized from the table's column count after setColumns, so it has to
      // follow that call. Each rebuild passes a new config in which only entry 0 of the sort
      // arrays is set.
      SortFilterConfig sfc = new SortFilterConfig(getTable().getColumnCount());
      
      sfc.getSortInfo()[0]  = 1;
      sfc.getSortOrder()[0] = 0;
      
      setSortFilterConfig(sfc);
   }
   
   /**
    * Takes a 1-based position in the built column list: col 1 returns columnList[0]. A col of 0,
    * or one above the list length, throws ArrayIndexOutOfBoundsException. It returns null only
    * before a rebuild with a model.
    */
   public TableColumn getTableColumn(int col){
      return columnList != null ? 
                                  columnList[col-1] :
                                     null;
   }
   
   public EsiParameterTableModel getModel() {
      return tableModel;
   }
   
   /**
    * Replacing the model rebuilds every column at once; the variable rows are not reloaded here.
    */
   public void setModel(EsiParameterTableModel model) {
      tableModel = model;
      tableStructureChanged();
   }
   
   /**
    * Set the type of variables allowed in the table.  This will change which
    * variables appear in the list for the user to select from when new ones are
    * being added to be edited in this table.
    * 
    * @param allowedChoices
    *    The choice to configure what variables are show.  The only acceptable
    *    values are <code>ALLOWED_CHOICES_*</code>
    */
   public void setAllowedVariableChoices( int allowedChoices ) {
      this.allowedChoices = allowedChoices;
   }
   
   /**
    * Gets the current mode for determining what type of variables are allowed
    * to be selected for adding to the list.  
    * 
    */
   public int getAllowedVariableChoices() {
      return allowedChoices;
   }
   
   /**
    * col is the 0-based structure position and is passed to each renderer and editor; type is the
    * code taken from the structure.
    */
   private TableColumn getCustomTableColumn(int col, int type){
      
      AbstractRenderEditor  renderer = null;
      AbstractRenderEditor  editor = null;
      
      switch (type) {
         
         case TEXT_COLUMN:
            renderer = new TextFieldRenderEditor(this, col);
            // Renderer and editor are separate instances, so the cell being edited and the cells
            // being painted use different objects.
            editor   = new TextFieldRenderEditor(this, col);
            break;
            
         case CHECKBOX_COLUMN:
            renderer = new CheckboxRenderEditor(this, col);
            editor   = new CheckboxRenderEditor(this, col);
            break;
            
         case COMBOBOX_COLUMN:
            renderer = new ComboBoxRenderEditor(this, col);
            editor   = new ComboBoxRenderEditor(this, col);
            break;
            
         case INTEGER_COLUMN:
            renderer = new IntegerRenderEditor(this, col);
            editor   = new IntegerRenderEditor(this, col);
            break;
            
         case REAL_COLUMN:
            renderer = new RealRenderEditor(this, col);
            editor   = new RealRenderEditor(this, col);
            break;
            
         case RADIO_COLUMN:
            renderer = new RadioButtonRenderEditor (this, col);
            editor   = new RadioButtonRenderEditor (this, col);
            break;
            
         default:
            renderer = new TextFieldRenderEditor(this, col);
            editor   = new TextFieldRenderEditor(this, col);
            break;
      }
      
      // Starts at model index 0 with width 100. The header text comes from model column col+1, so
      // structure position 2 takes getColumnName(3).
      TableColumn tc = new CustomSortableTableColumn(0, 100, renderer, editor, type, this);
      tc.setHeaderValue(tableModel.getColumnName(col+1));
      
      //
      // Prevent the RadioButton or checkbox column from being hidden
      //
      if ( (type == RADIO_COLUMN) ||
           (type == CHECKBOX_COLUMN ))
      {
         setColumnHideable( tc, false );
      }
      
      return tc;
   }
}
