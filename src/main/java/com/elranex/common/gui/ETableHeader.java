/*
 * The header keeps the sets of sortable and filterable columns as model indices and hands every
 * sort and filter action to its ETreeTable, reading the table's sort and filter configuration back
 * whenever it paints. Mouse presses and releases raise the popup menu, and single left clicks
 * cycle the sort of a sortable column. The replacement default renderer decorates each title with
 * the sort direction and a filter mark. updateHeaderMessage computes the shown-rows tool tip from
 * the table's row counts, so callers invoke it after the rows or the filter change.
 */
package com.elranex.common.gui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import com.elranex.common.gui.helpers.SortFilterConfig;
import com.elranex.sdk.resmgr.ResMgr;

/**
 * The header of an {@link ETreeTable}. A click on a sortable column sorts by it (ascending,
 * descending, unsorted in turn); the popup menu sorts, opens the filter dialog and clears the
 * filter. Sorted columns show their direction, filtered columns a mark, and the tool tip tells how
 * many rows the filter shows.
 */
public class ETableHeader extends JTableHeader
{
    private static final long serialVersionUID = 1L;
    private static final Class<?> CLASS = ETableHeader.class;

    /**
     * Both sets hold model column indices, so they still hold when the user drags columns into a
     * new order.
     */
    private final Set<Integer> sortable = new HashSet<Integer>();
    private final Set<Integer> filterable = new HashSet<Integer>();
    private boolean autoFiltering;
    /**
     * The current tool tip text; the empty string means no tool tip.
     */
    private String message = "";

    public ETableHeader(TableColumnModel columnModel)
    {
        super(columnModel);
        // The popup check runs on both press and release because platforms differ on which of the
        // two is the popup trigger.
        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                showMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                showMenu(e);
            }

            @Override
            public void mouseClicked(MouseEvent e)
            {
                int column = modelColumnAt(e);
                // A column index of -1 is never in the sortable set, so clicks beside the columns
                // do nothing; the resizing check keeps a click that ends a column resize from also
                // changing the sort.
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1 && isColumnSortable(column)
                    && getResizingColumn() == null)
                {
                    table().cycleSort(column);
                }
            }
        });
    }

    private ETreeTable table()
    {
        // Assumes the header's table is an ETreeTable; showMenu and updateHeaderMessage check this
        // before calling it.
        return (ETreeTable) getTable();
    }

    private int modelColumnAt(MouseEvent e)
    {
        int view = columnAtPoint(e.getPoint());
        // Converts the view index to the model index, so sort and filter settings follow a column
        // the user has moved; -1 where the point lies on no column.
        return view < 0 ? -1 : getColumnModel().getColumn(view).getModelIndex();
    }

    private void showMenu(MouseEvent e)
    {
        if (!e.isPopupTrigger() || !(getTable() instanceof ETreeTable))
        {
            return;
        }
        final int column = modelColumnAt(e);
        JPopupMenu menu = new JPopupMenu();
        // Sort items appear only for sortable columns, while the table adds its filter items for
        // every column, including -1.
        if (isColumnSortable(column))
        {
            // Direction 1 sorts ascending, -1 descending and 0 clears the sort, the same signs the
            // renderer reads from the sort info.
            menu.add(sortItem(ResMgr.getMessage(CLASS, 1, "Sort Ascending"), column, 1));
            menu.add(sortItem(ResMgr.getMessage(CLASS, 2, "Sort Descending"), column, -1));
            menu.add(sortItem(ResMgr.getMessage(CLASS, 3, "Unsorted"), column, 0));
            menu.addSeparator();
        }
        table().addFilterItems(menu);
        menu.show(this, e.getX(), e.getY());
    }

    private JMenuItem sortItem(String text, final int column, final int direction)
    {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(ae -> table().sortByColumn(column, direction));
        return item;
    }

    public void setColumnSortable(int modelColumn, boolean isSortable)
    {
        set(sortable, modelColumn, isSortable);
    }

    public boolean isColumnSortable(int modelColumn)
    {
        return sortable.contains(modelColumn);
    }

    public void setColumnFilterable(int modelColumn, boolean isFilterable)
    {
        set(filterable, modelColumn, isFilterable);
    }

    public boolean isColumnFilterable(int modelColumn)
    {
        return filterable.contains(modelColumn);
    }

    private void set(Set<Integer> set, int column, boolean on)
    {
        if (on)
        {
            set.add(column);
        }
        else
        {
            set.remove(column);
        }
        // Repaints so the renderer redraws the titles with the new settings.
        repaint();
    }

    /**
     * @param autoFiltering whether the table hides rows by a filter of its own
     */
    public void setAutoFiltering(boolean autoFiltering)
    {
        this.autoFiltering = autoFiltering;
        updateHeaderMessage();
    }

    public boolean isAutoFiltering()
    {
        return autoFiltering;
    }

    /**
     * Tells, as tool tip, how many of the table's rows are shown.
     */
    public void updateHeaderMessage()
    {
        message = "";
        if (getTable() instanceof ETreeTable)
        {
            int shown = table().getShownRowCount();
            int total = table().getTotalRowCount();
            // With auto filtering the message shows even when nothing is hidden, e.g. "10 of 10
            // rows shown".
            if (shown < total || autoFiltering)
            {
                message = ResMgr.getMessage(CLASS, 4, "{0} of {1} rows shown", shown, total);
            }
        }
        // Passing null removes the tool tip instead of showing an empty one.
        setToolTipText(message.isEmpty() ? null : message);
        repaint();
    }

    @Override
    protected TableCellRenderer createDefaultRenderer()
    {
        // Wraps the usual header renderer and only changes the icon and text of the label it
        // returns.
        final TableCellRenderer plain = super.createDefaultRenderer();
        return (JTable t, Object value, boolean selected, boolean focus, int row, int column) ->
        {
            Component c = plain.getTableCellRendererComponent(t, value, selected, focus, row, column);
            if (c instanceof JLabel && t instanceof ETreeTable)
            {
                JLabel label = (JLabel) c;
                int model = t.convertColumnIndexToModel(column);
                SortFilterConfig config = ((ETreeTable) t).getSortFilterConfig();
                // A sort info array shorter than the columns counts the columns beyond it as
                // unsorted; e.g. with length 3, model column 5 gets 0.
                int direction = model < config.getSortInfo().length ? config.getSortInfo()[model] : 0;
                // Uses the look and feel's sort icons; where the look and feel has none, the icon
                // is null and the text arrows below stand in.
                Icon icon = direction == 0 ? null
                    : UIManager.getIcon(direction > 0 ? "Table.ascendingSortIcon" : "Table.descendingSortIcon");
                label.setIcon(icon);
                // Puts the title text before the icon.
                label.setHorizontalTextPosition(JLabel.LEADING);
                String text = String.valueOf(value);
                if (icon == null && direction != 0)
                {
                    text += direction > 0 ? " \u25b2" : " \u25bc";
                }
                // Filtered columns end with a bullet after the title and any arrow.
                label.setText(config.isFiltered(model) ? text + " \u2022" : text);
            }
            return c;
        };
    }
}
