package com.elranex.common.gui.helpers;

import com.elranex.common.gui.ECheckBox;
import com.elranex.common.gui.EComboBox;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Asks what a component dropped onto another one is to do: wrap the target in the new process,
 * change the target into the new component's type, or join the target as a child.
 */
public class DropOnComponentQuestionPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    private static final Class<?> CLASS = DropOnComponentQuestionPanel.class;

    /** The choices {@link #getChoice()} returns. */
    private static final int CHANGE_TYPE = 0, WRAP = 1, ADD_AS_CHILD = 2;

    private final JRadioButton wrap = new JRadioButton();
    private final JRadioButton changeTo = new JRadioButton();
    private final JRadioButton addAsChild = new JRadioButton();
    private final ECheckBox copyParms = new ECheckBox();
    private final ECheckBox deleteComp = new ECheckBox();
    private final EComboBox location = new EComboBox();

    /**
     * @param target  the component dropped on
     * @param dropped the new component
     */
    public DropOnComponentQuestionPanel(DtComponent target, DtComponent dropped) throws DtModelException
    {
        super(new GridBagLayout());
        String name = target.getName();
        String type = dropped.getMetaModel().getDisplayName();
        wrap.setText(ResMgr.getMessage(CLASS, 1, "Put {0} into a new {1}", name, type));
        changeTo.setText(ResMgr.getMessage(CLASS, 2, "Change {0} into a {1}", name, type));
        copyParms.setText(ResMgr.getMessage(CLASS, 3, "Copy the parameters of {0}", name));
        deleteComp.setText(ResMgr.getMessage(CLASS, 4, "Delete {0}", name));
        addAsChild.setText(ResMgr.getMessage(CLASS, 5, "Add the {0} to {1}", type, name));
        // The ints are what getAddAsChildLocation returns. The order of adding is the order shown.
        location.addItem(ResMgr.getMessage(CLASS, 6, "between its start and end"), 1);
        location.addItem(ResMgr.getMessage(CLASS, 7, "at the end of its workflow"), 2);
        location.addItem(ResMgr.getMessage(CLASS, 8, "at the start of its workflow"), 3);
        copyParms.setSelected(true);
        deleteComp.setSelected(true);
        ButtonGroup group = new ButtonGroup();
        for (JRadioButton b : new JRadioButton[] { wrap, changeTo, addAsChild })
        {
            group.add(b);
            // Each button fires on both select and deselect. enableOptions reads the current state
            // either way.
            b.addItemListener(e -> enableOptions());
        }
        addAsChild.setSelected(true);
        add(wrap, 0, 0);
        add(changeTo, 0, 1);
        add(copyParms, 1, 2);
        add(deleteComp, 1, 3);
        add(addAsChild, 0, 4);
        add(location, 1, 5);
        // This sets which options are enabled so they match the selection before the panel shows.
        enableOptions();
    }

    private void add(JComponent c, int indent, int row)
    {
        // Indent 1 moves a sub-option 20 further in, giving a left inset of 24, so it sits under
        // its choice. A weight of 1 with NONE keeps each control at its own size, on the left.
        add(c, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(2, 4 + 20 * indent, 2, 4), 0, 0));
    }

    private void enableOptions()
    {
        // Copy and delete apply only to a change of type. The location applies only to adding a
        // child.
        copyParms.setEnabled(changeTo.isSelected());
        deleteComp.setEnabled(changeTo.isSelected());
        location.setEnabled(addAsChild.isSelected());
    }

    /**
     * Offers the change of type alone.
     *
     * @param changeToOnly whether only the change of type is offered
     */
    public void showChangeToOnly(boolean changeToOnly)
    {
        wrap.setVisible(!changeToOnly);
        addAsChild.setVisible(!changeToOnly);
        // copyParms and deleteComp stay visible because they belong to the change of type.
        location.setVisible(!changeToOnly);
        (changeToOnly ? changeTo : addAsChild).setSelected(true);
    }

    /**
     * Offers the addition as a child alone.
     */
    public void showAddChildOnly()
    {
        // The location stays visible because it belongs to adding a child.
        for (JComponent c : new JComponent[] { wrap, changeTo, copyParms, deleteComp })
        {
            c.setVisible(false);
        }
        addAsChild.setSelected(true);
    }

    /**
     * @return 1 to wrap the target, 0 to change its type, 2 to add a child
     */
    public int getChoice()
    {
        // A button group with one button selected from the start keeps exactly one of the three
        // selected.
        return wrap.isSelected() ? WRAP : changeTo.isSelected() ? CHANGE_TYPE : ADD_AS_CHILD;
    }

    public boolean isCopyParmsSelected()
    {
        return copyParms.isSelected();
    }

    public boolean isDeleteCompSelected()
    {
        return deleteComp.isSelected();
    }

    /**
     * @return where a new child goes: 1 between the target's start and end, 2 at the end of its
     *         workflow (the right hanger), 3 at its start (the left hanger)
     */
    public int getAddAsChildLocation()
    {
        return (Integer) location.getSelectedAppData();
    }
}
