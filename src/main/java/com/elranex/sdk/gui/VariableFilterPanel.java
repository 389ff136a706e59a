package com.elranex.sdk.gui;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableFilter;
import com.elranex.sdk.vars.VariableUtil;

/**
 * A quick filter on variables: a name pattern and a mode. Each change is sent to the filter
 * listeners as a {@link VariableFilterImpl}.
 */
public class VariableFilterPanel extends JPanel
{
    private static final long serialVersionUID = 1L;
    private static final Class<?> CLASS = VariableFilterPanel.class;

    private final JTextField nameField = new JTextField(12);
    private final JComboBox<String> modeBox = new JComboBox<String>();
    private final List<VariableFilterListener> listeners = new ArrayList<VariableFilterListener>();
    /**
     * Set while code changes the fields, so those changes do not fire; the setters then fire at
     * most once, if asked.
     */
    private boolean quiet;

    /**
     * A panel with labels.
     */
    public VariableFilterPanel()
    {
        this(true);
    }

    /**
     * @param showLabels whether the fields have labels; without them they have tool tips
     */
    public VariableFilterPanel(boolean showLabels)
    {
        super(new FlowLayout(FlowLayout.LEFT, 4, 2));
        // Index 0 is the blank "any mode" item. Modes 1 to 4 follow in order, so the selected
        // index is the mode number VariableFilterImpl expects.
        modeBox.addItem("");
        for (int mode = 1; mode <= 4; mode++)
        {
            modeBox.addItem(VariableUtil.getModeDesc(mode));
        }
        String nameText = ResMgr.getMessage(CLASS, 1, "Name:");
        String modeText = ResMgr.getMessage(CLASS, 2, "Mode:");
        if (showLabels)
        {
            add(new JLabel(nameText));
        }
        add(nameField);
        if (showLabels)
        {
            add(new JLabel(modeText));
        }
        add(modeBox);
        nameField.setToolTipText(ResMgr.getMessage(CLASS, 3, "Show the variables whose names hold this text; * stands for any text"));
        modeBox.setToolTipText(ResMgr.getMessage(CLASS, 4, "Show the variables of this mode"));
        nameField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                fireFilterChanged();
            }

            public void removeUpdate(DocumentEvent e)
            {
                fireFilterChanged();
            }

            // Attribute changes leave the text as it is, so they do not fire.
            public void changedUpdate(DocumentEvent e)
            {
            }
        });
        // The combo box also fires when its selection is set in code; quiet holds that back in the
        // setters.
        modeBox.addActionListener(ae -> fireFilterChanged());
    }

    public void addFilterListener(VariableFilterListener listener)
    {
        // A listener added twice is told only once.
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    /**
     * @return the filter the fields set
     */
    public VariableFilterImpl getFilter()
    {
        VariableFilterImpl filter = new VariableFilterImpl();
        filter.setNameFilter(getNameText());
        filter.setModeFilter(modeBox.getSelectedIndex());
        return filter;
    }

    private void fireFilterChanged()
    {
        if (!quiet)
        {
            VariableFilterImpl filter = getFilter();
            // Iterates a copy, so a listener may add listeners while it is being told.
            for (VariableFilterListener listener : new ArrayList<VariableFilterListener>(listeners))
            {
                listener.variableFilterChanged(filter);
            }
        }
    }

    /**
     * Empties the fields.
     *
     * @param fire whether the listeners are told
     */
    public void clearWidgets(boolean fire)
    {
        // Both changes would fire separately; quiet holds them back, so at most one event follows.
        quiet = true;
        nameField.setText("");
        modeBox.setSelectedIndex(0);
        quiet = false;
        if (fire)
        {
            fireFilterChanged();
        }
    }

    public String getNameText()
    {
        return nameField.getText();
    }

    public void setNameText(String text, boolean fire)
    {
        quiet = true;
        nameField.setText(text);
        quiet = false;
        if (fire)
        {
            fireFilterChanged();
        }
    }

    /**
     * @return the mode's text, as {@link VariableUtil#getModeDesc} gives it, or "" for any mode
     */
    public String getSelectedModeItem()
    {
        return String.valueOf(modeBox.getSelectedItem());
    }

    public void setSelectedModeItem(String modeText, boolean fire)
    {
        quiet = true;
        // A text that is not among the items leaves the mode as it was.
        modeBox.setSelectedItem(modeText);
        quiet = false;
        if (fire)
        {
            fireFilterChanged();
        }
    }

    /**
     * Told when the quick filter changes.
     */
    public interface VariableFilterListener
    {
        void variableFilterChanged(VariableFilter filter);
    }

    /**
     * Accepts the variables whose names match a pattern and whose mode is the one chosen. A
     * pattern without * matches names that hold it; with *, names it matches as a whole, * standing
     * for any text. Case is ignored.
     */
    public static class VariableFilterImpl implements VariableFilter
    {
        private Pattern namePattern;
        private int mode;

        /**
         * @param filter the pattern, empty or null for any name
         */
        public void setNameFilter(String filter)
        {
            // Surrounding spaces are dropped, so a blank pattern means any name.
            String text = filter == null ? "" : filter.trim();
            if (text.isEmpty())
            {
                namePattern = null;
                return;
            }
            // Limit -1 keeps empty parts, so a trailing * still counts. For example, "a*" gives
            // ["a", ""] and the regex \Qa\E.*\Q\E.
            String[] parts = text.split("\\*", -1);
            StringBuilder regex = new StringBuilder();
            for (int i = 0; i < parts.length; i++)
            {
                // Each literal part is quoted, so characters such as . or ( match themselves.
                regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
            }
            // Without *, the pattern matches names that contain it: "ab" becomes .*\Qab\E.*, which
            // matches "xaby".
            if (parts.length == 1)
            {
                regex.insert(0, ".*").append(".*");
            }
            // DOTALL lets .* match across line breaks in names.
            namePattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        }

        /**
         * @param mode 1 input, 2 output, 3 in/out, 4 local, 0 any
         */
        public void setModeFilter(int mode)
        {
            this.mode = mode;
        }

        public boolean accept(Variable variable) throws VariableException
        {
            // matches() needs the whole name to match, which is why .* is added around a pattern
            // without *.
            return (namePattern == null || namePattern.matcher(variable.getName()).matches())
                && (mode == 0 || variable.getMode() == mode);
        }
    }
}
