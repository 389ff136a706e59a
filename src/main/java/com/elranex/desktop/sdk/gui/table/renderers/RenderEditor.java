package com.elranex.desktop.sdk.gui.table.renderers;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * This interface represents TableCellEditor and TableCellRenderer which
 * can also be used as enabler/disabler depending on the cell availability
 * for rendering or editing.
 * One renderer and editor component can be used for multiple rows
 * and columns in the JTable, so each of these components should be able to
 * determine that for which row and column it is going to be called.
 */
public interface RenderEditor extends TableCellEditor, TableCellRenderer
{
}
