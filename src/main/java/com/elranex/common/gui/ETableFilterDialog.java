/*
 * The dialog builds one grid row of label, operator box and value field for each column definition
 * with a column index of zero or more, and fills each row from the configuration's current
 * condition for that column. Three parallel lists keep, at the same index, a row's definition,
 * operator box and value field, so OK can turn each row back into a FilterInfo. OK replaces the
 * configuration's filter with a new TableFilter holding only the rows that have a value, then
 * hides the dialog. Clear only empties the fields, and Cancel only hides the dialog.
 */
package com.elranex.common.gui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.elranex.common.gui.helpers.ColumnFilterDefinition;
import com.elranex.common.gui.helpers.FilterInfo;
import com.elranex.common.gui.helpers.SortFilterConfig;
import com.elranex.common.gui.helpers.TableFilter;
import com.elranex.sdk.resmgr.ResMgr;

/**
 * A modal dialog that edits the row filter of a sort and filter configuration: one line per
 * filterable column, with an operator and a value; a line with no value sets no condition. OK
 * puts the conditions into the configuration, Cancel leaves it as it was.
 */
public class ETableFilterDialog extends JDialog
{
    private static final long serialVersionUID = 1L;
    private static final Class<?> CLASS = ETableFilterDialog.class;

    private final SortFilterConfig config;
    /**
     * The same index in defs, operators and values always refers to one row; init appends to all
     * three together, and apply depends on this.
     */
    private final List<ColumnFilterDefinition> defs = new ArrayList<ColumnFilterDefinition>();
    private final List<JComboBox<String>> operators = new ArrayList<JComboBox<String>>();
    private final List<JComponent> values = new ArrayList<JComponent>();
    /**
     * Starts true, so closing by Cancel or by the window's close box reports cancelled; only apply
     * sets it to false.
     */
    private boolean cancelled = true;

    public ETableFilterDialog(Frame owner, SortFilterConfig config, ColumnFilterDefinition[] definitions)
    {
        super(owner, ResMgr.getMessage(CLASS, 1, "Filter"), true);
        this.config = config;
        init(definitions);
    }

    public ETableFilterDialog(Dialog owner, SortFilterConfig config, ColumnFilterDefinition[] definitions)
    {
        super(owner, ResMgr.getMessage(CLASS, 1, "Filter"), true);
        this.config = config;
        init(definitions);
    }

    private void init(ColumnFilterDefinition[] definitions)
    {
        JPanel lines = new JPanel(new GridBagLayout());
        for (ColumnFilterDefinition def : definitions)
        {
            // A negative column index skips the definition entirely: it gets no row and takes no
            // index in the parallel lists.
            if (def.getColumn() < 0)
            {
                continue;
            }
            // Null where the column has no condition yet, which leaves the first operator and an
            // empty value selected.
            FilterInfo current = config.getCondition(def.getColumn());
            JComboBox<String> operator = new JComboBox<String>();
            for (int op : def.getOperators())
            {
                operator.addItem(FilterInfo.getOperatorText(op));
                if (current != null && current.getOperator() == op)
                {
                    // The item just added sits at the same index as op in getOperators(), which is
                    // what lets apply map the selected index back to the operator.
                    operator.setSelectedIndex(operator.getItemCount() - 1);
                }
            }
            JComponent value;
            // A definition with a value list gets a choice box whose extra first entry, the empty
            // string, means no condition; any other definition gets a free text field 15 columns
            // wide.
            if (def.getValues() != null)
            {
                JComboBox<String> choices = new JComboBox<String>();
                choices.addItem("");
                for (String choice : def.getValues())
                {
                    choices.addItem(choice);
                }
                choices.setSelectedItem(current == null ? "" : current.getValue());
                value = choices;
            }
            else
            {
                value = new JTextField(current == null ? "" : current.getValue(), 15);
            }
            // Counts only the rows already added, so skipped definitions leave no empty row in the
            // grid.
            int row = defs.size();
            lines.add(new JLabel(def.getColumnName()), constraints(0, row));
            lines.add(operator, constraints(1, row));
            lines.add(value, constraints(2, row));
            defs.add(def);
            operators.add(operator);
            values.add(value);
        }
        JButton ok = new JButton(ResMgr.getMessage(CLASS, 2, "OK"));
        JButton clear = new JButton(ResMgr.getMessage(CLASS, 3, "Clear"));
        JButton cancel = new JButton(ResMgr.getMessage(CLASS, 4, "Cancel"));
        ok.addActionListener(ae -> apply());
        clear.addActionListener(ae -> clear());
        cancel.addActionListener(ae -> setVisible(false));
        Utility.sizeButtons(new JButton[] { ok, clear, cancel });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(clear);
        buttons.add(cancel);
        getContentPane().add(lines, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter anywhere in the dialog presses OK.
        getRootPane().setDefaultButton(ok);
        pack();
    }

    private static GridBagConstraints constraints(int x, int y)
    {
        // Only the value column (x == 2) gets a horizontal weight, so all extra width goes to the
        // value fields while the label and operator columns keep their preferred widths.
        return new GridBagConstraints(x, y, 1, 1, x == 2 ? 1.0 : 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(4, 5, 4, 5), 0, 0);
    }

    /**
     * Empties every value field without touching the configuration or closing the dialog; the user
     * still has to press OK for the cleared rows to remove their conditions.
     */
    private void clear()
    {
        for (JComponent value : values)
        {
            if (value instanceof JTextField)
            {
                ((JTextField) value).setText("");
            }
            else
            {
                ((JComboBox<?>) value).setSelectedIndex(0);
            }
        }
    }

    /**
     * Puts the lines with a value into the configuration as its filter.
     */
    private void apply()
    {
        List<FilterInfo> list = new ArrayList<FilterInfo>();
        for (int i = 0; i < defs.size(); i++)
        {
            JComponent field = values.get(i);
            String value = field instanceof JTextField ? ((JTextField) field).getText()
                : String.valueOf(((JComboBox<?>) field).getSelectedItem());
            // A value of blanks only counts as empty, so that row adds no condition.
            if (!value.trim().isEmpty())
            {
                FilterInfo info = new FilterInfo();
                info.setColumn(defs.get(i).getColumn());
                // Example: operators {A, B} with the second item selected gives index 1, so the
                // condition gets B.
                info.setOperator(defs.get(i).getOperators()[operators.get(i).getSelectedIndex()]);
                info.setValue(value.trim());
                list.add(info);
            }
        }
        // The new filter holds only the conditions listed here, and it replaces the
        // configuration's previous filter as a whole.
        TableFilter filter = new TableFilter();
        filter.setFilterList(list.toArray(new FilterInfo[0]));
        config.setFilter(filter);
        cancelled = false;
        // Hiding the modal dialog makes the caller's setVisible(true) return, after which
        // isCancelled tells the outcome.
        setVisible(false);
    }

    /**
     * @return whether the dialog closed without OK
     */
    public boolean isCancelled()
    {
        return cancelled;
    }
}
