/*
 * Abstract Swing table column whose constructors pass straight to TableColumn. Subclasses must
 * supply the Comparator returned by getComparator. getFilterable returns null unless a subclass
 * overrides it.
 */
package com.elranex.desktop.sdk.gui;

import java.util.Comparator;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

abstract public class SortableTableColumn extends TableColumn {

    public SortableTableColumn() {}


    public SortableTableColumn(int modelIndex) {
        super(modelIndex);
    }


    public SortableTableColumn(int modelIndex, int width) {
        super(modelIndex, width);
    }


    public SortableTableColumn(int modelIndex, int width, TableCellRenderer cellRenderer,
            TableCellEditor cellEditor) {
        super(modelIndex, width, cellRenderer, cellEditor);
    }


    /**
     * Each concrete column decides how its values are ordered; nothing here supplies a default.
     */
    abstract public Comparator getComparator();


    public Comparator getFilterable() {
        return null;
    }

}
