/*
 * Builds and checks a form for one model variable, and then either creates a new variable from it
 * or writes the form's values back to an existing one. Each constructor fills the fields from its
 * source and then calls init, which lays out the rows and attaches listeners. It then calls
 * fieldsChanged, which enables the fields that fit the structure, runs check and publishes the
 * result. getCreatedVariable is used only with a configuration, and applyChanges only with a
 * variable. Both read the same fields, and both change the model inside a model-manager
 * transaction.
 */
package com.elranex.common.gui.beans;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.elranex.common.Util;
import com.elranex.common.gui.EComboBox;
import com.elranex.common.gui.ETextField;
import com.elranex.common.i18n.IString;
import com.elranex.desktop.sdk.gui.NewVariableConfiguration;
import com.elranex.desktop.sdk.gui.events.VariableAddedEvent;
import com.elranex.desktop.sdk.gui.events.VariableAddedListener;
import com.elranex.sdk.gui.ExceptionHandler;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelElement;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;
import com.elranex.system.sdk.model.ValueImpl;

/**
 * The fields of a variable: name, display name, structure, data type, mode, unit, array sizes,
 * value, allowed values, description and save-to-database. Built from a
 * {@link NewVariableConfiguration} it creates a variable and adds it to its parent; built from a
 * variable it changes that variable. Each change of the fields fires the property "is_consistent"
 * with whether they describe a valid variable; the reason they do not is shown in the bean.
 * Allowed values are a range such as "[0,10]" or "&gt;0", or a comma-separated list.
 */
public class NewVariableBean extends JPanel
{
    private static final long serialVersionUID = 1L;
    private static final Class<?> CLASS = NewVariableBean.class;
    private static final String REAL = "com.elranex.datatype.Real";
    private static final String INTEGER = "com.elranex.datatype.Integer";

    /**
     * Exactly one of config and variable is non-null, and this decides the mode: config is set
     * when creating, variable when changing.
     */
    private final NewVariableConfiguration config;
    private final DtVariable variable;
    /**
     * Set from outside before getCreatedVariable; addToParent uses it only when parentVariable is
     * null.
     */
    private DtComponent parentComponent;
    private VariableReference parentVariable;
    private final List<VariableAddedListener> listeners = new ArrayList<VariableAddedListener>();
    /**
     * Result of the last check, refreshed by every fieldsChanged call.
     */
    private boolean consistent;

    private final ETextField txtName = new ETextField();
    private final ETextField txtDisplayName = new ETextField();
    private final EComboBox cbStructure = new EComboBox();
    private final VariableTypeBean typeBean = new VariableTypeBean();
    private final VariableModeBean modeBean = new VariableModeBean();
    private final VariableUnitBean unitBean = new VariableUnitBean();
    private final ArrayConfigPanel arrayConfigPanel = new ArrayConfigPanel();
    private final ETextField txtValue = new ETextField();
    private final ETextField txtLimit = new ETextField();
    private final ETextField txtDescription = new ETextField();
    private final JCheckBox chkSaveToDB = new JCheckBox();
    private final JLabel lblMessage = new JLabel(" ");
    /**
     * Next free GridBagLayout row; addRow increments it, and the message label goes in the row
     * after the last field.
     */
    private int rows;

    /**
     * A bean that creates a variable as the configuration describes.
     */
    public NewVariableBean(NewVariableConfiguration config)
    {
        this.config = config;
        this.variable = null;
        typeBean.setAllowedTypes(config.getAllowedDatatypes());
        modeBean.setAllowedModes(config.getAllowedModes());
        // With no structures configured, all three are offered: scalar (1), array (2) and
        // aggregate (3), matching the cases in getCreatedVariable.
        int[] structures = config.getAllowedStrucures() != null ? config.getAllowedStrucures() : new int[] { 1, 2, 3 };
        for (int structure : structures)
        {
            cbStructure.addItem(VariableUtil.getStructDesc(structure), Integer.valueOf(structure));
        }
        cbStructure.setSelectedAppData(Integer.valueOf(config.getStructure()));
        txtName.setText(config.getName());
        txtDisplayName.setText(config.getDisplayName());
        typeBean.setSelectedItem(config.getDatatype());
        modeBean.setSelectedValue(config.getMode());
        unitBean.setSelectedUnit(config.getUnitType());
        int[] dims = config.getDefaultArrayDimSizes();
        // Without configured default sizes, the array starts as one dimension of size 1.
        arrayConfigPanel.dims.setText(dims != null ? VariableUtil.indexesToString(dims) : "1");
        arrayConfigPanel.resizable.setSelected(config.isArrayResizable());
        arrayConfigPanel.resizable.setVisible(config.isArrayResizeAllowed());
        chkSaveToDB.setSelected(config.getSaveToDB());
        txtName.setEditable(config.isNameEditable());
        txtDisplayName.setEditable(config.isDisplayNameEditable());
        cbStructure.setEnabled(config.isStructureEditable());
        modeBean.setEnabled(config.isModeEditable());
        // init must run before the show calls, because show finds a field's label through the
        // field's parent, which is only set once addRow has added the field.
        init();
        show(config.getShowDisplayName(), txtDisplayName);
        show(config.getShowStructure(), cbStructure);
        show(config.getShowType(), typeBean);
        show(config.getShowMode(), modeBean);
        show(config.getShowUnit(), unitBean);
        show(config.getShowSaveToDB(), chkSaveToDB);
        // Validates the initial values so that isConsistent and the message are correct before the
        // user types.
        fieldsChanged();
    }

    /**
     * A bean that changes the variable.
     */
    public NewVariableBean(DtVariable variable)
    {
        this.config = null;
        this.variable = variable;
        try
        {
            // Only the existing structure is offered, and the combo is disabled, so the structure
            // cannot change here.
            int structure = variable.getStructure();
            cbStructure.addItem(VariableUtil.getStructDesc(structure), Integer.valueOf(structure));
            cbStructure.setEnabled(false);
            txtName.setText(variable.getName());
            txtDisplayName.setText(variable.getDisplayName());
            txtDescription.setText(variable.getDescription());
            // Aggregates (3) have no data type or unit; a variable with no unit is shown as the
            // unitless unit.
            if (structure != 3)
            {
                typeBean.setSelectedItem(variable.getType());
                unitBean.setSelectedUnit(variable.getUnitType() != null ? variable.getUnitType()
                    : "com.elranex.unit.defaults.unitless.Unitless");
            }
            modeBean.setSelectedValue(variable.getMode());
            // Members of another variable take their mode from it, so the mode is locked;
            // applyChanges then skips the mode.
            modeBean.setEnabled(!(variable.getParent() instanceof DtVariable));
            if (structure == 2)
            {
                arrayConfigPanel.dims.setText(VariableUtil.indexesToString(((ArrayVariable) variable).getDimSize()));
            }
            if (structure == 1)
            {
                txtValue.setText(((ScalarVariable) variable).getValueObj().getAsString());
                txtLimit.setText(((ScalarVariable) variable).getLimit().getAsString());
            }
            chkSaveToDB.setSelected(variable.isSaveToDB());
        }
        catch (Exception e)
        {
            ExceptionHandler.showSystemError(this, e, new IString(CLASS, 1, "The parameter could not be read"));
        }
        // The resizable flag is only offered when creating a variable.
        arrayConfigPanel.resizable.setVisible(false);
        init();
        fieldsChanged();
    }

    private void init()
    {
        setLayout(new GridBagLayout());
        addRow(ResMgr.getMessage(CLASS, 2, "Name:"), txtName);
        addRow(ResMgr.getMessage(CLASS, 3, "Display Name:"), txtDisplayName);
        addRow(ResMgr.getMessage(CLASS, 4, "Structure:"), cbStructure);
        addRow(ResMgr.getMessage(CLASS, 5, "Type:"), typeBean);
        addRow(ResMgr.getMessage(CLASS, 6, "Mode:"), modeBean);
        addRow(ResMgr.getMessage(CLASS, 7, "Unit:"), unitBean);
        addRow(ResMgr.getMessage(CLASS, 8, "Sizes:"), arrayConfigPanel);
        addRow(ResMgr.getMessage(CLASS, 9, "Value:"), txtValue);
        addRow(ResMgr.getMessage(CLASS, 10, "Allowed Values:"), txtLimit);
        addRow(ResMgr.getMessage(CLASS, 11, "Description:"), txtDescription);
        addRow(ResMgr.getMessage(CLASS, 12, "Save to DB:"), chkSaveToDB);
        lblMessage.setForeground(Color.RED);
        // Spans both columns so that long messages are not cut to the label column's width.
        add(lblMessage, new GridBagConstraints(0, rows, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(4, 5, 2, 5), 0, 0));
        txtLimit.setToolTipText(ResMgr.getMessage(CLASS, 13, "A range such as [0,10] or >0, or values separated by commas"));
        arrayConfigPanel.dims.setToolTipText(ResMgr.getMessage(CLASS, 14, "The size of each dimension, separated by commas"));
        DocumentListener docListener = new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                fieldsChanged();
            }

            public void removeUpdate(DocumentEvent e)
            {
                fieldsChanged();
            }

            // Plain text documents fire this only for attribute changes, which do not alter the
            // text being checked.
            public void changedUpdate(DocumentEvent e)
            {
            }
        };
        // The display name and description have no listener because check does not look at them.
        for (JTextField field : new JTextField[] { txtName, txtValue, txtLimit, arrayConfigPanel.dims })
        {
            field.getDocument().addDocumentListener(docListener);
        }
        cbStructure.addActionListener(ae -> fieldsChanged());
        typeBean.addActionListener(ae -> fieldsChanged());
    }

    private void addRow(String label, JComponent field)
    {
        JLabel jLabel = new JLabel(label);
        jLabel.setLabelFor(field);
        // The component name is the label without its colon, e.g. "Name:" gives "Name".
        field.setName(label.replace(":", ""));
        if (field instanceof JTextField)
        {
            ((JTextField) field).setColumns(16);
        }
        add(jLabel, new GridBagConstraints(0, rows, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(2, 5, 2, 5), 0, 0));
        add(field, new GridBagConstraints(1, rows, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 5), 0, 0));
        rows++;
    }

    /**
     * Hides or shows a field together with each label whose labelFor is that field; the field must
     * already have a parent.
     */
    private static void show(boolean visible, JComponent field)
    {
        field.setVisible(visible);
        for (Component c : field.getParent().getComponents())
        {
            if (c instanceof JLabel && ((JLabel) c).getLabelFor() == field)
            {
                c.setVisible(visible);
            }
        }
    }

    private int getStructure()
    {
        Object structure = cbStructure.getSelectedAppData();
        // With nothing selected, the structure counts as scalar.
        return structure instanceof Integer ? (Integer) structure : 1;
    }

    private String getType()
    {
        MetaModel type = typeBean.getSelectedValue();
        // With no type selected, the form is checked and built as Real.
        return type == null ? REAL : type.getName();
    }

    /**
     * Enables the fields that apply to the structure and type, and checks them.
     */
    private void fieldsChanged()
    {
        int structure = getStructure();
        // Units only apply to Real and Integer; for other types the unit combo is disabled, and
        // getCreatedVariable then passes no unit.
        boolean numeric = REAL.equals(getType()) || INTEGER.equals(getType());
        boolean editable = config == null || config.isDatatypeEditable();
        typeBean.setEnabled(structure != 3 && editable);
        unitBean.setEnabled(structure != 3 && numeric && (config == null || config.isUnitEditable()));
        // The sizes row and its label appear only for arrays.
        show(structure == 2, arrayConfigPanel);
        txtValue.setEnabled(structure == 1);
        txtLimit.setEnabled(structure != 3);
        String problem = check();
        // A single space keeps the label's height when there is no message.
        lblMessage.setText(problem == null ? " " : problem);
        consistent = problem == null;
        // Passing the negation as the old value makes old and new always differ, so the event
        // fires on every call, even when the state has not changed.
        firePropertyChange("is_consistent", !consistent, consistent);
        revalidate();
    }

    /**
     * @return why the fields describe no valid variable, or null where they do
     */
    private String check()
    {
        // Checks run from cheapest to costliest, and only the first problem found is reported.
        String name = txtName.getText().trim();
        if (name.isEmpty())
        {
            return ResMgr.getMessage(CLASS, 15, "No variable name was entered.");
        }
        if (!Util.isAllowedNameTerm(name))
        {
            return ResMgr.getMessage(CLASS, 16, "\"{0}\" is not a legal variable name.", name);
        }
        if (getStructure() == 2 && parseDims() == null)
        {
            return ResMgr.getMessage(CLASS, 17, "The sizes must be whole numbers separated by commas.");
        }
        try
        {
            if (getStructure() == 1 && !txtValue.getText().trim().isEmpty())
            {
                // Parses the value into a throwaway ValueImpl of the chosen type; a bad value
                // throws, and its message becomes the problem, without touching the model.
                new ValueImpl(getType()).setValue(txtValue.getText());
            }
            if (getStructure() != 3)
            {
                // Built only to validate; a malformed limit throws VariableException or
                // MetaModelException, which are caught below.
                getLimit();
            }
        }
        catch (VariableException | MetaModelException e)
        {
            return e.getMessage();
        }
        return null;
    }

    private int[] parseDims()
    {
        try
        {
            // split drops trailing empty parts, so "3,4," gives {3,4}; "3,,4" has an empty middle
            // part, which fails parseInt.
            String[] parts = arrayConfigPanel.dims.getText().split(",");
            int[] dims = new int[parts.length];
            for (int i = 0; i < parts.length; i++)
            {
                // Text that is not a number, is empty, or exceeds int range throws
                // NumberFormatException, and null is returned.
                dims[i] = Integer.parseInt(parts[i].trim());
                // Every size must be at least 1, e.g. "2,0" gives null.
                if (dims[i] < 1)
                {
                    return null;
                }
            }
            return dims;
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    /**
     * @return the limit the allowed values describe, null where there are none
     */
    private Limit getLimit() throws VariableException, MetaModelException
    {
        String text = txtLimit.getText().trim();
        if (text.isEmpty())
        {
            return null;
        }
        // A leading bracket, parenthesis or comparison sign selects a range, e.g. "[0,10]" or
        // ">0"; anything else, such as "1,2,3", is a discrete list.
        boolean range = "[(<>\u2264\u2265".indexOf(text.charAt(0)) >= 0;
        Limit limit = DtModelManager.createLimit(range ? "com.elranex.limit.Range" : "com.elranex.limit.Discrete");
        // The value type must be set before the text, so the bounds or items are parsed as the
        // chosen data type.
        limit.setValueType(getType());
        limit.setValue(text);
        return limit;
    }

    public boolean isConsistent()
    {
        return consistent;
    }

    public void setVariableName(String name)
    {
        txtName.setText(name);
    }

    public void setParentComponent(DtComponent component)
    {
        parentComponent = component;
    }

    /**
     * @param aggregate the aggregate the new variable becomes a member of
     */
    public void setParentVariable(VariableReference aggregate)
    {
        parentVariable = aggregate;
    }

    /**
     * Takes the structure, type, mode and unit of a variable as those of the new one.
     */
    public void setCurrentVariable(Variable var)
    {
        // Errors from reading var are shown; any selections already made stay as they were.
        try
        {
            cbStructure.setSelectedAppData(Integer.valueOf(var.getStructure()));
            typeBean.setSelectedItem(var.getType());
            modeBean.setSelectedValue(var.getMode());
            if (var instanceof DtVariable && ((DtVariable) var).getUnitType() != null)
            {
                unitBean.setSelectedUnit(((DtVariable) var).getUnitType());
            }
        }
        catch (VariableException e)
        {
            ExceptionHandler.showSystemError(this, e, new IString(CLASS, 1, "The parameter could not be read"));
        }
    }

    /**
     * @param typeNames the data types offered, by name
     */
    public void setAllowedTypes(List<String> typeNames)
    {
        // Keeps the current selection by name when the offered types are replaced.
        String type = getType();
        typeBean.setAllowedTypes(typeNames);
        typeBean.setSelectedItem(type);
    }

    public ArrayConfigPanel getArrayConfigPanel()
    {
        return arrayConfigPanel;
    }

    public void addVariableAddedListener(VariableAddedListener listener)
    {
        listeners.add(listener);
    }

    public void removeVariableAddedListener(VariableAddedListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Creates the variable the fields describe and adds it to the parent aggregate, or else to the
     * parent component as a parameter or property by the configuration's role; then tells the
     * listeners.
     *
     * @return the new variable
     * @throws DtModelException a {@link com.elranex.sdk.model.exceptions.DtDuplicateNameException}
     *         if the parent has a variable of the name
     */
    public Variable getCreatedVariable() throws DtModelException, VariableException, MetaModelException
    {
        // Rechecks the fields so that inconsistent input throws instead of building a variable.
        String problem = check();
        if (problem != null)
        {
            throw new VariableException(new IString(CLASS, 18, problem));
        }
        String name = txtName.getText().trim();
        String type = getType();
        // Takes the unit only where fieldsChanged enabled the combo, i.e. a non-aggregate Real or
        // Integer with an editable unit.
        String unit = unitBean.isEnabled() ? unitBean.getSelectedValue() : null;
        // Requires the configuration, so this applies only to a bean built from one.
        int role = config.getRole();
        int mode = modeBean.getSelectedValue();
        DtVariable var;
        switch (getStructure())
        {
            case 2:
                DtArrayVariable array = DtModelManager.createArrayVariable(name, type, role, mode, unit, parseDims());
                array.setSizeable(arrayConfigPanel.resizable.isSelected());
                var = array;
                break;
            case 3:
                var = DtModelManager.createAggregateVariable(name, role, mode);
                break;
            default:
                // Scalars are created without a value and given the field's text only when it is
                // not blank; otherwise the new value object keeps its initial state.
                var = DtModelManager.createScalarVariable(name, type, role, mode, unit, null);
                if (!txtValue.getText().trim().isEmpty())
                {
                    ((DtScalarVariable) var).getValueObj().setValue(txtValue.getText());
                }
                break;
        }
        // Display name, description and save-to-database are set before the limit and before the
        // variable is moved to its parent.
        setDetails(var);
        if (getStructure() != 3)
        {
            var.setLimit(getLimit());
        }
        // The reference must resolve to an aggregate variable, or the cast fails.
        DtAggregateVariable aggregate = parentVariable == null ? null : (DtAggregateVariable) parentVariable.getVariable();
        addToParent(var, aggregate, parentComponent);
        VariableAddedEvent event = new VariableAddedEvent(VariableReference.create(var));
        // Iterates over a copy so that a listener may add or remove listeners while being
        // notified.
        for (VariableAddedListener listener : new ArrayList<VariableAddedListener>(listeners))
        {
            listener.variableAdded(event);
        }
        return var;
    }

    /**
     * Adds a new variable to the aggregate, or else to the component as a parameter or property by
     * the variable's role, in one transaction of the parent's model manager. With neither parent
     * it adds nothing.
     */
    static void addToParent(DtVariable var, DtAggregateVariable aggregate, DtComponent component)
        throws DtModelException, VariableException
    {
        // The aggregate takes precedence over the component.
        DtModelElement target = aggregate != null ? aggregate : component;
        if (target == null)
        {
            return;
        }
        DtModelManager manager = target.getModelManager();
        // Elements without a model manager are moved without a transaction.
        if (manager != null)
        {
            manager.startTransaction();
        }
        try
        {
            var.moveTo(target);
        }
        finally
        {
            if (manager != null)
            {
                // The finally block closes the transaction even when moveTo throws.
                manager.endTransaction(false);
            }
        }
    }

    private void setDetails(DtVariable var) throws DtModelException
    {
        String displayName = txtDisplayName.getText().trim();
        // The display name is only stored when it is set and differs from the name, e.g. name "x"
        // with display name "x" stores nothing.
        if (!displayName.isEmpty() && !displayName.equals(var.getName()))
        {
            var.setDisplayName(displayName);
        }
        // Compared with nullToEmpty, so an empty field and a null description count as equal and
        // cause no change.
        if (!txtDescription.getText().equals(nullToEmpty(var)))
        {
            var.setDescription(txtDescription.getText());
        }
        if (var.isSaveToDB() != chkSaveToDB.isSelected())
        {
            var.setSaveToDB(chkSaveToDB.isSelected());
        }
    }

    /**
     * Returns the description, or "" when it is null or cannot be read.
     */
    private static String nullToEmpty(DtVariable var)
    {
        try
        {
            return var.getDescription() == null ? "" : var.getDescription();
        }
        catch (VariableException e)
        {
            return "";
        }
    }

    /**
     * Gives the variable being changed the values of the fields, in one transaction of its model;
     * a change that fails is shown and undoes them all.
     */
    public void applyChanges()
    {
        DtModelManager manager = null;
        // Stays true until every step has passed, so any exception makes endTransaction roll back
        // all earlier changes.
        boolean failed = true;
        try
        {
            manager = variable.getModelManager();
            if (manager != null)
            {
                manager.startTransaction();
            }
            String name = txtName.getText().trim();
            if (!name.equals(variable.getName()))
            {
                variable.setName(name);
            }
            setDetails(variable);
            // Skipped when the mode combo was disabled for members of another variable.
            if (modeBean.isEnabled() && modeBean.getSelectedValue() != variable.getMode())
            {
                variable.setMode(modeBean.getSelectedValue());
            }
            int structure = variable.getStructure();
            // Aggregates have no type, unit, sizes, value or limit to apply.
            if (structure != 3)
            {
                applyTypeAndLimit(structure);
            }
            failed = false;
        }
        catch (Exception e)
        {
            ExceptionHandler.showSystemError(this, e, new IString(CLASS, 19, "The parameter could not be changed"));
        }
        finally
        {
            endTransaction(manager, failed);
        }
    }

    /**
     * Writes only the values that differ from the model, so unchanged fields cause no model
     * changes inside the transaction.
     */
    private void applyTypeAndLimit(int structure) throws Exception
    {
        if (!getType().equals(variable.getType()))
        {
            variable.setType(getType());
        }
        if (unitBean.isEnabled() && !unitBean.getSelectedValue().equals(variable.getUnitType()))
        {
            variable.setUnitType(unitBean.getSelectedValue());
        }
        // Sizes are compared element by element, e.g. field "3,4" against the existing {3,4} does
        // nothing.
        if (structure == 2 && !Arrays.equals(parseDims(), ((ArrayVariable) variable).getDimSize()))
        {
            ((DtArrayVariable) variable).setDimSize(parseDims());
        }
        if (structure == 1 && !txtValue.getText().equals(((ScalarVariable) variable).getValueObj().getAsString()))
        {
            ((ScalarVariable) variable).getValueObj().setValue(txtValue.getText());
        }
        String limit = txtLimit.getText().trim();
        // For scalars the text is compared with the current limit, so clearing it sets a null
        // limit. Other structures are only updated when the text is non-empty.
        if (structure == 1 ? !limit.equals(((ScalarVariable) variable).getLimit().getAsString()) : !limit.isEmpty())
        {
            variable.setLimit(getLimit());
        }
    }

    /**
     * Ends the transaction, rolling back when asked; a failure while ending is shown rather than
     * thrown.
     */
    private void endTransaction(DtModelManager manager, boolean rollback)
    {
        try
        {
            if (manager != null)
            {
                manager.endTransaction(rollback);
            }
        }
        catch (DtModelException e)
        {
            ExceptionHandler.showSystemError(this, e, new IString(CLASS, 19, "The parameter could not be changed"));
        }
    }

    public void dispose()
    {
        // Drops all listeners so that later creations notify no one.
        listeners.clear();
    }

    /**
     * The array sizes, and whether the array may be resized while the model runs.
     */
    public static class ArrayConfigPanel extends JPanel
    {
        private static final long serialVersionUID = 1L;

        private final DimsField dims = new DimsField();
        private final JCheckBox resizable = new JCheckBox(ResMgr.getMessage(CLASS, 20, "Resizable"));

        ArrayConfigPanel()
        {
            super(new GridBagLayout());
            // The sizes field takes the spare width, and the checkbox stays at its preferred size
            // on the right.
            add(dims, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
            add(resizable, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        }

        /**
         * @return the field of the sizes, of any number of dimensions
         */
        public DimsField get5PlusDimsField()
        {
            return dims;
        }
    }

    /**
     * The sizes of an array, separated by commas. It keeps the focus while they are not valid,
     * unless the focus goes to the dialog's Cancel button.
     */
    public static class DimsField extends ETextField
    {
        private static final long serialVersionUID = 1L;

        private JButton cancelButton;

        DimsField()
        {
            addFocusListener(new FocusAdapter()
            {
                @Override
                public void focusLost(FocusEvent e)
                {
                    // Accepts positive whole numbers without leading zeros, separated by commas,
                    // with spaces allowed: "2, 3" is valid, while "0", "02" and "2,,3" are not.
                    boolean valid = getText().matches("\\s*[1-9]\\d*(\\s*,\\s*[1-9]\\d*)*\\s*");
                    // Checked only while the field is showing, so the hidden sizes row of a
                    // non-array does not hold the focus. Moving to the cancel button is always
                    // allowed.
                    if (isShowing() && !valid && e.getOppositeComponent() != cancelButton)
                    {
                        Toolkit.getDefaultToolkit().beep();
                        requestFocusInWindow();
                    }
                }
            });
        }

        /**
         * @param cancel the button that leaves the dialog without checking the sizes
         */
        public void setVarEditDlgCnclBtn(JButton cancel)
        {
            cancelButton = cancel;
        }
    }
}
