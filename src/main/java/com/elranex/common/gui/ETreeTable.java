package com.elranex.common.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import com.elranex.common.gui.event.ColumnFilterEvent;
import com.elranex.common.gui.event.ColumnFilterListener;
import com.elranex.common.gui.event.SortFilterEvent;
import com.elranex.common.gui.helpers.ColumnFilterDefinition;
import com.elranex.common.gui.helpers.LikeColumnFilterDefinition;
import com.elranex.common.gui.helpers.SortFilterConfig;
import com.elranex.common.gui.helpers.ValueColumnFilterDefinition;
import com.elranex.sdk.gui.VariableFilterPanel;
import com.elranex.sdk.resmgr.ResMgr;

/**
 * A table whose rows are the nodes of a tree: the tree column shows each node indented under its
 * parent with a handle that expands or collapses it. The rows are sorted by the columns the header
 * sorts and filtered by the conditions of the filter dialog or of the quick filter panel shown
 * above the header; the table's owner applies both when it is asked through
 * {@link #handleSortFilterRequest}. Columns may be hidden from the button in the scroll pane's
 * corner.
 */
public class ETreeTable extends JTable
{
    private static final long serialVersionUID = 1L;
    private static final Class<?> CLASS = ETreeTable.class;
    /**
     * Pixel width of one indentation level and of the handle; isHandle and layoutCell must agree
     * on it.
     */
    private static final int INDENT = 16;

    /** The comparator of each sortable model column. */
    public Map<Integer, Comparator> comparatorHash = new HashMap<Integer, Comparator>();

    /** Compares rows by the sorted columns of the sort configuration. */
    public ETreeTableComparator multiComparator = new MultiColumnComparator();

    protected VariableFilterPanel quickFilterPanel;
    protected ETreeTableModelTranslator modelTranslator;
    protected ETree tree = new ETree();

    /**
     * Starts with one column; setModel and setSortFilterConfig widen it to the model's columns.
     */
    private SortFilterConfig sortFilterConfig = new SortFilterConfig(1);
    private ColumnFilterDefinition[] columnFilterDefinitions;
    private boolean filteringEnabled;
    private TableColumn treeColumn;
    private final List<TableColumn> allColumns = new ArrayList<TableColumn>();
    private final Set<TableColumn> hiddenColumns = new HashSet<TableColumn>();
    private final Set<TableColumn> fixedColumns = new HashSet<TableColumn>();
    private final List<ColumnFilterListener> columnFilterListeners = new ArrayList<ColumnFilterListener>();
    private JButton columnViewerButton;

    /**
     * @param quickFilter the panel shown above the header while filtering is enabled, or null
     */
    public ETreeTable(VariableFilterPanel quickFilter)
    {
        quickFilterPanel = quickFilter;
        // With the root hidden, each top-level node has a path count of 2, which depth() counts as
        // 0.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        // Keeps the tree's rows the same height as the table's.
        tree.setRowHeight(getRowHeight());
        if (quickFilterPanel != null)
        {
            quickFilterPanel.setVisible(false);
        }
    }

    @Override
    protected JTableHeader createDefaultTableHeader()
    {
        // updateHeader, addFilterItems and buildColumnFilterDefinitionList cast the header to
        // ETableHeader, so it must stay one.
        return new ETableHeader(columnModel);
    }

    @Override
    public void setRowHeight(int rowHeight)
    {
        super.setRowHeight(rowHeight);
        // JTable's constructor can call this before the tree field is initialized, so tree may
        // still be null.
        if (tree != null)
        {
            tree.setRowHeight(rowHeight);
        }
    }

    /**
     * Shows the tree model; {@link #getModel()} then gives the table model that translates it.
     */
    public void setModel(ETreeTableModel model)
    {
        // The translator listens to the model before the tree does, so it is told after the tree.
        modelTranslator = new ETreeTableModelTranslator(model, tree);
        tree.setModel(model);
        // The translator passes events on only from here, once the tree holds the model.
        modelTranslator.setQuiet(false);
        super.setModel(modelTranslator);
        // One sort entry per model column, so getSortInfo can be indexed by any model column.
        sortFilterConfig.ensureColumns(model.getColumnCount());
    }

    public JTree getTree()
    {
        return tree;
    }

    /**
     * Makes the column show the tree; its cells are drawn by the tree's cell renderer and edited
     * by the tree's cell editor where that is also a table cell editor.
     */
    public void setTreeColumn(TableColumn column)
    {
        treeColumn = column;
        column.setCellRenderer(new TreeColumnRenderer());
        column.setCellEditor(new TreeColumnEditor());
    }

    public void setTreeCellRenderer(TreeCellRenderer renderer)
    {
        tree.setCellRenderer(renderer);
    }

    public void setTreeCellEditor(TreeCellEditor editor)
    {
        tree.setCellEditor(editor);
    }

    public void expandAll()
    {
        // The translator stays quiet while rows expand one by one; finally turns it back on even
        // when expansion throws.
        modelTranslator.setQuiet(true);
        try
        {
            tree.expandAll();
        }
        finally
        {
            modelTranslator.setQuiet(false);
        }
    }

    public void collapseAll()
    {
        modelTranslator.setQuiet(true);
        try
        {
            tree.collapseAll();
        }
        finally
        {
            modelTranslator.setQuiet(false);
        }
    }

    @Override
    public void changeSelection(int row, int column, boolean toggle, boolean extend)
    {
        // The plain overload always scrolls to the cell.
        changeSelection(row, column, toggle, extend, true);
    }

    /**
     * @param fullChange whether the table scrolls to the cell
     */
    public void changeSelection(int row, int column, boolean toggle, boolean extend, boolean fullChange)
    {
        boolean autoscrolls = getAutoscrolls();
        // With fullChange false the selection moves without scrolling; the old autoscroll setting
        // is restored afterwards.
        setAutoscrolls(autoscrolls && fullChange);
        try
        {
            super.changeSelection(row, column, toggle, extend);
        }
        finally
        {
            setAutoscrolls(autoscrolls);
        }
    }

    /**
     * A press on the handle of a node expands or collapses it, and selects nothing.
     */
    @Override
    protected void processMouseEvent(MouseEvent e)
    {
        // The press is consumed before JTable sees it, so it neither changes the selection nor
        // starts editing.
        if (e.getID() == MouseEvent.MOUSE_PRESSED && SwingUtilities.isLeftMouseButton(e) && toggleAt(e.getPoint()))
        {
            e.consume();
            return;
        }
        super.processMouseEvent(e);
    }

    private boolean toggleAt(Point p)
    {
        TreePath path = handlePathAt(p);
        if (path == null)
        {
            return false;
        }
        if (tree.isExpanded(path))
        {
            tree.collapsePath(path);
        }
        else
        {
            tree.expandPath(path);
        }
        return true;
    }

    /**
     * @return the path of the row whose expand handle is at the point, or null when the point is
     *         on no handle
     */
    private TreePath handlePathAt(Point p)
    {
        int row = rowAtPoint(p);
        // Table rows are not reordered, so the table row index is used as the tree row.
        TreePath path = row < 0 ? null : tree.getPathForRow(row);
        return path != null && isHandle(p, row, path) ? path : null;
    }

    private boolean isHandle(Point p, int row, TreePath path)
    {
        int column = columnAtPoint(p);
        // Only the tree column, and only nodes that are not leaves, have a handle.
        if (column < 0 || getColumnModel().getColumn(column) != treeColumn
            || tree.getModel().isLeaf(path.getLastPathComponent()))
        {
            return false;
        }
        // Example: a cell at x 100 with depth 2 has its handle at points 132 to 147.
        int x = p.x - getCellRect(row, column, false).x - depth(path) * INDENT;
        return x >= 0 && x < INDENT;
    }

    private static int depth(TreePath path)
    {
        // The path count includes the hidden root; the root itself, with a count of 1, is clamped
        // to 0.
        return Math.max(0, path.getPathCount() - 2);
    }

    @Override
    public String getToolTipText(MouseEvent e)
    {
        int row = rowAtPoint(e.getPoint());
        int column = columnAtPoint(e.getPoint());
        // Outside any cell, JTable's own tool tip applies.
        return row < 0 || column < 0 ? super.getToolTipText(e) : getToolTipForCell(row, column, e);
    }

    /**
     * @param row    the view row
     * @param column the view column
     * @return the tool tip of the cell, by default its renderer's
     */
    protected String getToolTipForCell(int row, int column, MouseEvent m)
    {
        return super.getToolTipText(m);
    }

    // ----- sorting and filtering

    public SortFilterConfig getSortFilterConfig()
    {
        return sortFilterConfig;
    }

    public void setSortFilterConfig(SortFilterConfig config)
    {
        // A null configuration is replaced by an empty one sized to the model.
        sortFilterConfig = config != null ? config : new SortFilterConfig(getModel().getColumnCount());
        // A given configuration may cover fewer columns than the model has.
        sortFilterConfig.ensureColumns(getModel().getColumnCount());
        getTableHeader().repaint();
    }

    /**
     * Takes the event's configuration; the owner of the rows sorts and filters them by it.
     */
    public void handleSortFilterRequest(SortFilterEvent event)
    {
        // Only stores the configuration and repaints the header; the rows are neither sorted nor
        // filtered here.
        setSortFilterConfig(event.getSortFilterConfig());
    }

    protected void fireSortFilterEvent(SortFilterEvent event)
    {
        handleSortFilterRequest(event);
    }

    /**
     * Sorts by one column.
     *
     * @param direction 1 ascending, -1 descending, 0 unsorted
     */
    public void sortByColumn(int modelColumn, int direction)
    {
        // Widens the configuration so sortBy can index modelColumn.
        sortFilterConfig.ensureColumns(modelColumn + 1);
        sortFilterConfig.sortBy(modelColumn, direction);
        fireSortFilterEvent(new SortFilterEvent(sortFilterConfig, SortFilterEvent.SORT));
    }

    /**
     * Sorts by the column ascending, or descending where it is sorted ascending, or not at all
     * where it is sorted descending.
     */
    public void cycleSort(int modelColumn)
    {
        int[] info = sortFilterConfig.getSortInfo();
        // A column past the end of the sort info counts as unsorted.
        int current = modelColumn < info.length ? info[modelColumn] : 0;
        // Direction 0 becomes 1, positive becomes -1, and negative becomes 0.
        sortByColumn(modelColumn, current == 0 ? 1 : current > 0 ? -1 : 0);
    }

    /**
     * Removes every row condition.
     */
    public void clearFilter()
    {
        // A null filter means no row conditions; the Clear Filter item is enabled only while it is
        // set.
        sortFilterConfig.setFilter(null);
        if (quickFilterPanel != null)
        {
            quickFilterPanel.clearWidgets(false);
        }
        fireSortFilterEvent(new SortFilterEvent(sortFilterConfig, SortFilterEvent.FILTER));
    }

    /**
     * Lets the user edit the row conditions.
     */
    public void showFilterDialog()
    {
        ColumnFilterDefinition[] defs = getColumnFilterDefinitionList();
        // Without given definitions, they are built from the columns shown, on every call.
        if (defs == null)
        {
            defs = buildColumnFilterDefinitionList();
        }
        Container top = getTopLevelAncestor();
        // The dialog is owned by the enclosing dialog or frame, or by none when the table is in
        // neither.
        ETableFilterDialog dlg = top instanceof Dialog ? new ETableFilterDialog((Dialog) top, sortFilterConfig, defs)
            : new ETableFilterDialog(top instanceof Frame ? (Frame) top : null, sortFilterConfig, defs);
        Utility.centerWindow(top, dlg);
        dlg.setVisible(true);
        // A cancelled dialog fires no event.
        if (!dlg.isCancelled())
        {
            fireSortFilterEvent(new SortFilterEvent(sortFilterConfig, SortFilterEvent.FILTER));
        }
        dlg.dispose();
    }

    /**
     * Tells the user about the filters the table applies by itself; there are none here.
     */
    public void showInfoDialog()
    {
    }

    /**
     * @return the number of rows the filters let through
     */
    public int getShownRowCount()
    {
        // The table filters nothing itself, so this and getTotalRowCount give the same count.
        return getRowCount();
    }

    /**
     * @return the number of rows without the filters
     */
    public int getTotalRowCount()
    {
        return getRowCount();
    }

    /**
     * Brings the header's message up to date.
     */
    public void updateHeader()
    {
        ((ETableHeader) getTableHeader()).updateHeaderMessage();
    }

    /**
     * Adds the items that open the filter dialog, clear the filter and tell about the table's own
     * filters.
     */
    void addFilterItems(JPopupMenu menu)
    {
        JMenuItem filter = new JMenuItem(ResMgr.getMessage(CLASS, 1, "Filter..."));
        filter.addActionListener(ae -> showFilterDialog());
        JMenuItem clear = new JMenuItem(ResMgr.getMessage(CLASS, 2, "Clear Filter"));
        clear.setEnabled(sortFilterConfig.getFilter() != null);
        clear.addActionListener(ae -> clearFilter());
        menu.add(filter);
        menu.add(clear);
        // The details item is offered only while the header auto-filters.
        if (((ETableHeader) getTableHeader()).isAutoFiltering())
        {
            JMenuItem info = new JMenuItem(ResMgr.getMessage(CLASS, 3, "Auto Filter Details..."));
            info.addActionListener(ae -> showInfoDialog());
            menu.add(info);
        }
    }

    public ColumnFilterDefinition[] getColumnFilterDefinitionList()
    {
        if (columnFilterDefinitions != null)
        {
            for (ColumnFilterDefinition def : columnFilterDefinitions)
            {
                // Definitions name their columns by header text, matched ignoring case, so indexes
                // are found again on each call; no match gives -1.
                def.setColumn(modelColumnOf(def.getColumnName()));
            }
        }
        return columnFilterDefinitions;
    }

    /**
     * @param defs the columns the filter dialog offers, found by their header texts
     */
    public void setColumnFilterDefinitionList(ColumnFilterDefinition[] defs)
    {
        columnFilterDefinitions = defs;
    }

    /**
     * @return a pattern filter for the tree column and a value filter for each other filterable
     *         column shown
     */
    protected ColumnFilterDefinition[] buildColumnFilterDefinitionList()
    {
        List<ColumnFilterDefinition> defs = new ArrayList<ColumnFilterDefinition>();
        for (TableColumn column : getDisplayableColumns())
        {
            if (((ETableHeader) getTableHeader()).isColumnFilterable(column.getModelIndex()))
            {
                // A null header value becomes the text "null".
                String name = String.valueOf(column.getHeaderValue());
                // The tree column gets a pattern filter, and every other column a value filter.
                ColumnFilterDefinition def = column == treeColumn ? new LikeColumnFilterDefinition(name)
                    : new ValueColumnFilterDefinition(name);
                def.setColumn(column.getModelIndex());
                defs.add(def);
            }
        }
        return defs.toArray(new ColumnFilterDefinition[0]);
    }

    private int modelColumnOf(String header)
    {
        for (TableColumn column : allColumns)
        {
            if (String.valueOf(column.getHeaderValue()).equalsIgnoreCase(header))
            {
                return column.getModelIndex();
            }
        }
        return -1;
    }

    /**
     * Shows or hides the quick filter panel above the header.
     */
    public void setFilteringEnabled(boolean enabled)
    {
        filteringEnabled = enabled;
        if (quickFilterPanel != null)
        {
            quickFilterPanel.setVisible(enabled);
            // Relays out the column header, which holds the panel.
            quickFilterPanel.revalidate();
        }
    }

    public boolean isFilteringEnabled()
    {
        return filteringEnabled;
    }

    /**
     * Puts the quick filter panel above the header in the scroll pane's column header.
     */
    @Override
    protected void configureEnclosingScrollPane()
    {
        super.configureEnclosingScrollPane();
        // The unwrapped parent skips JLayer wrappers, so a wrapped table still finds its viewport.
        Container port = SwingUtilities.getUnwrappedParent(this);
        if (quickFilterPanel != null && port instanceof JViewport && port.getParent() instanceof JScrollPane)
        {
            // This panel replaces the header super installed, stacking the quick filter over the
            // table header.
            JPanel head = new JPanel(new BorderLayout());
            head.add(quickFilterPanel, BorderLayout.NORTH);
            head.add(getTableHeader(), BorderLayout.CENTER);
            ((JScrollPane) port.getParent()).setColumnHeaderView(head);
        }
    }

    // ----- columns

    /**
     * Takes the columns now shown as the table's columns, and hides again those the user hid.
     */
    protected void buildColumnData()
    {
        allColumns.clear();
        // Hidden columns are out of the column model, so only columns shown now, including new
        // ones, enter the list.
        allColumns.addAll(getDisplayableColumns());
        for (TableColumn column : allColumns)
        {
            String name = String.valueOf(column.getHeaderValue());
            // A column made anew under a hidden column's header takes its place in the hidden set.
            if (hiddenColumns.removeIf(hidden -> hidden == column
                || !allColumns.contains(hidden) && String.valueOf(hidden.getHeaderValue()).equals(name)))
            {
                hiddenColumns.add(column);
                // The column leaves the view but stays in allColumns, so the column menu can show
                // it again.
                removeColumn(column);
            }
        }
        sortFilterConfig.ensureColumns(getModel().getColumnCount());
    }

    /**
     * @return the columns shown, in order
     */
    public Collection<TableColumn> getDisplayableColumns()
    {
        return Collections.list(getColumnModel().getColumns());
    }

    public void setColumnHideable(TableColumn column, boolean hideable)
    {
        if (hideable)
        {
            fixedColumns.remove(column);
        }
        else
        {
            fixedColumns.add(column);
        }
    }

    private void setColumnHidden(TableColumn column, boolean hidden)
    {
        // The set's add and remove results make hiding or showing a column twice a no-op.
        if (hidden && hiddenColumns.add(column))
        {
            removeColumn(column);
        }
        else if (!hidden && hiddenColumns.remove(column))
        {
            addColumn(column);
            // Position counts the shown columns before this one in allColumns. Example: with A, B,
            // C and D, B hidden, showing D moves it to 2.
            int position = 0;
            for (TableColumn other : allColumns.subList(0, allColumns.indexOf(column)))
            {
                position += hiddenColumns.contains(other) ? 0 : 1;
            }
            // addColumn appended the column last, so it moves from there.
            moveColumn(getColumnCount() - 1, position);
        }
    }

    public void addColumnFilterListener(ColumnFilterListener listener)
    {
        // A listener added twice is told once.
        if (!columnFilterListeners.contains(listener))
        {
            columnFilterListeners.add(listener);
        }
    }

    public void removeColumnFilterListener(ColumnFilterListener listener)
    {
        columnFilterListeners.remove(listener);
    }

    /**
     * @return the header texts of the hidden columns, separated by commas
     */
    public String getColumnFilterInfo()
    {
        StringBuilder info = new StringBuilder();
        for (TableColumn column : allColumns)
        {
            if (hiddenColumns.contains(column))
            {
                // Example: hidden B and D give "B,D", in allColumns order.
                info.append(info.length() > 0 ? "," : "").append(column.getHeaderValue());
            }
        }
        return info.toString();
    }

    /**
     * Hides the hideable columns named, as {@link #getColumnFilterInfo()} gives them, and shows the
     * others.
     */
    public void setColumnFilterInfo(String info)
    {
        // Names match headers exactly, including case.
        List<String> names = Arrays.asList(info.split(","));
        for (TableColumn column : allColumns)
        {
            // Fixed columns are always shown, whatever the names.
            setColumnHidden(column, names.contains(String.valueOf(column.getHeaderValue()))
                && !fixedColumns.contains(column));
        }
    }

    private void fireColumnListChanged()
    {
        ColumnFilterEvent event = new ColumnFilterEvent(getColumnFilterInfo());
        // Iterating over a copy lets listeners add or remove themselves during the event.
        for (ColumnFilterListener listener : new ArrayList<ColumnFilterListener>(columnFilterListeners))
        {
            listener.columnListChanged(event);
        }
    }

    /**
     * @param withText whether the button shows a text as well as its mark
     * @return the button, for the scroll pane's corner, whose menu shows and hides columns and
     *         filters the rows
     */
    public Component getColumnViewerButton(boolean withText)
    {
        if (columnViewerButton == null)
        {
            // Without text the button shows only a vertical ellipsis.
            columnViewerButton = new JButton(withText ? ResMgr.getMessage(CLASS, 4, "Columns") : "\u22ee");
            // Zero margin lets the button fit a small scroll pane corner.
            columnViewerButton.setMargin(new Insets(0, 0, 0, 0));
            columnViewerButton.setToolTipText(ResMgr.getMessage(CLASS, 5, "Choose the columns shown"));
            columnViewerButton.addActionListener(ae -> showColumnMenu());
        }
        return columnViewerButton;
    }

    private void showColumnMenu()
    {
        JPopupMenu menu = new JPopupMenu();
        for (final TableColumn column : allColumns)
        {
            final JCheckBoxMenuItem item = new JCheckBoxMenuItem(String.valueOf(column.getHeaderValue()),
                !hiddenColumns.contains(column));
            // Fixed columns show in the menu but cannot be toggled.
            item.setEnabled(!fixedColumns.contains(column));
            item.addActionListener(ae ->
            {
                // The item's new check state is the column's shown state.
                setColumnHidden(column, !item.isSelected());
                fireColumnListChanged();
            });
            menu.add(item);
        }
        menu.addSeparator();
        addFilterItems(menu);
        // The menu opens just below the button.
        menu.show(columnViewerButton, 0, columnViewerButton.getHeight());
    }

    // ----- the tree column

    /**
     * Lays out a tree column cell: the indentation and handle of the row's node, then the content.
     */
    private void layoutCell(JPanel cell, JLabel handle, Component content, int row, boolean selected)
    {
        TreePath path = tree.getPathForRow(row);
        // A row with no path is drawn as a leaf at depth 0.
        boolean leaf = path == null || tree.getModel().isLeaf(path.getLastPathComponent());
        int depth = path == null ? 0 : depth(path);
        handle.setIcon(leaf ? null : UIManager.getIcon(tree.isExpanded(path) ? "Tree.expandedIcon" : "Tree.collapsedIcon"));
        // The left border pushes the icon right by the depth. Example: depth 2 gives a border of
        // 32 and a width of 48, matching isHandle.
        handle.setBorder(new EmptyBorder(0, depth * INDENT, 0, 0));
        handle.setPreferredSize(new Dimension((depth + 1) * INDENT, getRowHeight()));
        BorderLayout layout = (BorderLayout) cell.getLayout();
        Component old = layout.getLayoutComponent(BorderLayout.CENTER);
        // The content is swapped only when the renderer or editor hands back a different
        // component.
        if (old != content)
        {
            if (old != null)
            {
                cell.remove(old);
            }
            cell.add(content, BorderLayout.CENTER);
        }
        cell.setBackground(selected ? getSelectionBackground() : getBackground());
    }

    /**
     * Draws a tree column cell with the tree's cell renderer.
     */
    private final class TreeColumnRenderer extends JPanel implements TableCellRenderer
    {
        private static final long serialVersionUID = 1L;
        private final JLabel handle = new JLabel();

        TreeColumnRenderer()
        {
            super(new BorderLayout());
            add(handle, BorderLayout.WEST);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column)
        {
            TreePath path = tree.getPathForRow(row);
            Object node = path == null ? null : path.getLastPathComponent();
            // The table row is passed as the tree row; a row with no path is drawn as a leaf with
            // a null node.
            Component content = tree.getCellRenderer().getTreeCellRendererComponent(tree, node, isSelected,
                path != null && tree.isExpanded(path), node == null || tree.getModel().isLeaf(node), row, hasFocus);
            layoutCell(this, handle, content, row, isSelected);
            return this;
        }
    }

    /**
     * Edits a tree column cell with the tree's cell editor, where that is a table cell editor.
     */
    private final class TreeColumnEditor implements TableCellEditor
    {
        private final JLabel handle = new JLabel();
        private final JPanel cell = new JPanel(new BorderLayout())
        {
            private static final long serialVersionUID = 1L;

            // Focus passes to the editor component in the centre, not to the panel.
            @Override
            public void requestFocus()
            {
                ((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.CENTER).requestFocus();
            }
        };

        TreeColumnEditor()
        {
            cell.add(handle, BorderLayout.WEST);
        }

        private TableCellEditor delegate()
        {
            // Only a tree editor that is also a table cell editor is used; otherwise
            // isCellEditable makes the column read-only.
            return tree.getCellEditor() instanceof TableCellEditor ? (TableCellEditor) tree.getCellEditor() : null;
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
            int column)
        {
            Component content = delegate().getTableCellEditorComponent(table, value, isSelected, row, column);
            if (content == null)
            {
                // With no editor component, no editing panel is shown.
                return null;
            }
            layoutCell(cell, handle, content, row, isSelected);
            return cell;
        }

        public Object getCellEditorValue()
        {
            return delegate().getCellEditorValue();
        }

        public boolean isCellEditable(EventObject e)
        {
            if (delegate() == null)
            {
                return false;
            }
            // A click on a handle toggles the node instead of editing.
            if (e instanceof MouseEvent && handlePathAt(((MouseEvent) e).getPoint()) != null)
            {
                return false;
            }
            return delegate().isCellEditable(e);
        }

        public boolean shouldSelectCell(EventObject e)
        {
            return delegate().shouldSelectCell(e);
        }

        public boolean stopCellEditing()
        {
            return delegate().stopCellEditing();
        }

        public void cancelCellEditing()
        {
            delegate().cancelCellEditing();
        }

        public void addCellEditorListener(CellEditorListener l)
        {
            // With no delegate, the listener is not registered anywhere.
            if (delegate() != null)
            {
                delegate().addCellEditorListener(l);
            }
        }

        public void removeCellEditorListener(CellEditorListener l)
        {
            if (delegate() != null)
            {
                delegate().removeCellEditorListener(l);
            }
        }
    }

    /**
     * Compares rows by the sorted columns in their sort order, each by its comparator.
     */
    private final class MultiColumnComparator implements ETreeTableComparator
    {
        public int compare(Object a, Object b)
        {
            // A lower sort order value is compared first. Example: orders {2, 0, 1} check columns
            // 1, 2, then 0.
            final int[] order = sortFilterConfig.getSortOrder();
            Integer[] columns = new Integer[order.length];
            for (int i = 0; i < columns.length; i++)
            {
                columns[i] = i;
            }
            // Sorting objects is stable, so columns with equal order values keep their index
            // order.
            Arrays.sort(columns, (x, y) -> Integer.compare(order[x], order[y]));
            int[] info = sortFilterConfig.getSortInfo();
            for (int column : columns)
            {
                Comparator comparator = comparatorHash.get(column);
                // Unsorted columns and those without a comparator never decide.
                int result = info[column] == 0 || comparator == null ? 0 : comparator.compare(a, b);
                if (result != 0)
                {
                    // The direction, 1 or -1, reverses the result for descending columns.
                    return result * info[column];
                }
            }
            return 0;
        }

        public int[] getOrder()
        {
            // Gives each column's direction, not the order columns are compared in.
            return sortFilterConfig.getSortInfo();
        }

        public Comparator[] getComparatorArray()
        {
            // One entry per column; null where a column has no comparator.
            Comparator[] comparators = new Comparator[getOrder().length];
            for (int i = 0; i < comparators.length; i++)
            {
                comparators[i] = comparatorHash.get(i);
            }
            return comparators;
        }
    }
}
