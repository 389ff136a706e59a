/*
 * Builds a two-column form for bulk-editing a set of variable references, where each left-hand
 * checkbox unlocks the matching editor on the right. Construction first builds one value editor
 * and one limits editor per datatype, each bound to a throwaway variable. It then sorts the
 * references into root variables (whose mode can change) and leaf references (whose type, value,
 * units, limits and DB-save flag can change). Ticking checkboxes or switching the type re-runs
 * checkAllowApply, which fires an "is_consistent" property change. Client code must call
 * applyChanges to copy the chosen settings onto every collected variable inside one model
 * transaction.
 */
package com.elranex.desktop.sdk.gui;

import com.elranex.common.gui.EPanel;
import com.elranex.common.gui.beans.VariableModeBean;
import com.elranex.common.gui.beans.VariableTypeBean;
import com.elranex.common.gui.beans.VariableUnitBean;
import com.elranex.common.gui.helpers.VariableSaveDBLookupWarning;
import com.elranex.common.i18n.IString;
import com.elranex.common.model.ArraySliceIterator;
import com.elranex.desktop.sdk.LimitEditor;
import com.elranex.desktop.sdk.ValueEditor;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableReference;
import com.elranex.sdk.vars.VariableUtil;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * <p>A bean for editing common parameters of a list of VariableReferences.</p>
 */

public class VariableReferenceListEditBean extends EPanel {
    /**
     * Owner class passed with every message key, so localized strings are looked up under this
     * bean.
     */
    private static final transient Class CLASS = VariableReferenceListEditBean.class;

    /**
     * Gate checkboxes: each one enables its editor in the right column, and applyChanges touches a
     * feature only when its gate is ticked. All start unticked, so nothing changes until the user
     * opts in.
     */
    private JCheckBox cbAllowEditMode =
            new JCheckBox(ResMgr.getMessage(CLASS, 56996, "Mode:"), false);
    private JCheckBox cbAllowEditType =
            new JCheckBox(ResMgr.getMessage(CLASS, 52118, "Type:"), false);
    private JCheckBox cbAllowEditValue =
            new JCheckBox(ResMgr.getMessage(CLASS, 15014, "Value:"), false);
    private JCheckBox cbAllowEditUnits =
            new JCheckBox(ResMgr.getMessage(CLASS, 53876, "Units:"), false);
    private JCheckBox cbAllowEditLimits =
            new JCheckBox(ResMgr.getMessage(CLASS, 54684, "Allowed Values:"), false);
    private JCheckBox cbAllowEditSaveToDB =
            new JCheckBox(ResMgr.getMessage(CLASS, 15679, "Save to DB:"), false);

    /**
     * Editors in the right column; they stay disabled until the matching gate checkbox is ticked.
     */
    private VariableModeBean vmbEditMode = new VariableModeBean();
    private VariableTypeBean vmbEditType = new VariableTypeBean();
    /**
     * Holds one card per datatype name, so switching type swaps which value editor is visible.
     */
    private EPanel epEditValue = new EPanel();
    private CardLayout clEditValue = new CardLayout();
    private VariableUnitBean vmbEditUnits = new VariableUnitBean();
    /**
     * Same per-type card scheme as epEditValue, but for limit editors.
     */
    private EPanel epEditLimits = new EPanel();
    private CardLayout clEditLimits = new CardLayout();
    /**
     * The save-to-DB value itself, as opposed to cbAllowEditSaveToDB, which only decides whether
     * that value is applied.
     */
    private JCheckBox cbEditSaveToDB = new JCheckBox();

    /**
     * Shared by all six gate checkboxes; setAllowEdit works out which one fired by comparing
     * identities.
     */
    private ItemListener allowEditListener =
            new ItemListener() {
                public void itemStateChanged(ItemEvent ie) {
                    setAllowEdit((JCheckBox) ie.getSource());
                }
            };
    /**
     * Keeps the visible value and limits cards in step with the chosen type.
     */
    private ItemListener typeListener =
            new ItemListener() {
                public void itemStateChanged(ItemEvent ie) {
                    typeChanged();
                }
            };

    /**
     * Only variables that were the root of their reference land here, so applyChanges sets mode on
     * these and never on anything reached through a member path.
     */
    private HashSet/*DtVariable*/ variablesToEditMode = new HashSet(); // Can't edit mode of members
    /**
     * Leaf references whose type, value, units, limits and DB flag may be edited. Aggregates
     * appear here only as their flattened members. Being a set, references equal by equals are
     * kept once.
     */
    private HashSet/*VariableReference*/ referencesToEditOther = new HashSet();
    private boolean showSaveToDB = true;
    /**
     * Cleared when the owning component carries the noPermitParamSaveToDB property; it then keeps
     * the DB gate disabled.
     */
    private boolean enableSaveToDB = true;
    /**
     * Set to false if editor construction fails; every later step then treats the bean as having
     * nothing editable.
     */
    private boolean configured = true;
    /**
     * True when all leaf references share one type (compared ignoring case). Value, units and
     * limits editing need this, or else a forced new type.
     */
    private boolean sameDataType = true;
    private HashMap typeToValueObj = new HashMap();        // dataType->value object
    private HashMap typeToLimitsObj = new HashMap();    // dataType->limits editor
    /**
     * Taken from the first reference's parent component. When null, applyChanges runs without a
     * transaction and skips the DB warning.
     */
    private DtModelManager mgr = null;
    private DtComponent comp = null;

    /**
     * Constructor
     **/
    public VariableReferenceListEditBean() {
        // Editors and type cards must exist before identifyEditableFeatures reads the type list.
        jbInit();
        // With no references collected, this leaves every gate disabled except Type's dependents,
        // which stay off anyway because hasVariables is false.
        identifyEditableFeatures();
    }

    /**
     * Constructor
     *
     * @param refs         list of VariableReferences to edit
     * @param showSaveToDB true to show the Save Data to DB option
     **/
    public VariableReferenceListEditBean(VariableReference[] refs, boolean showSaveToDB) {
        this();
        // Runs while showSaveToDB still holds its default true, so enableSaveToDB is read from the
        // component regardless of the argument.
        processReferences(refs);
        this.showSaveToDB = showSaveToDB;
        // Second pass now that the references and the visibility flag are known. It re-enables
        // gates to fit this particular selection.
        identifyEditableFeatures();
    }


    /**
     * The layout builder
     **/
    private void jbInit() {
        try {
            // Fills the type selector with every registered datatype name.
            Iterator iter = MetaModelManager.instance().getDatatypeList().iterator();
            ArrayList typeList = new ArrayList();
            while (iter.hasNext()) {
                String typeName = ((MetaModel) iter.next()).getName();
                // The File datatype is left out of the selectable types.
                if (!typeName.equals("com.elranex.datatype.File"))
                    typeList.add(typeName);
            }
            vmbEditType.setAllowedTypes(typeList);
        } catch (Exception e) {
            SysLog.getLog().logWarn(e, new IString(CLASS, 85367, "Problem initializing VariableReferenceListEditBean"));
        }
        // Real is the default type, matching the card shown further down.
        vmbEditType.setSelectedItem("com.elranex.datatype.Real");
        epEditValue.setLayout(clEditValue);
        epEditLimits.setLayout(clEditLimits);
        try {
            int j = vmbEditType.getItemCount();
            // Walks the selector from last entry to first, building one value card and one limits
            // card per type.
            while (--j >= 0) {
                JComponent valueEdit = null;
                JComponent limitEdit = null;
                MetaModel mm = vmbEditType.getAppDataAt(j);
                String typeName = mm.getName();
                ValueEditor ve = mm.getEditorClassInstance(ValueEditor.class);
                if (ve != null) {
                    // Each type gets a throwaway scalar variable with a Range limit, so its
                    // editors have a concrete Value and Limit to bind to.
                    DtScalarVariable dummyVar = DtModelManager.createScalarVariable(
                            mm.getDisplayName(), typeName, 1, 3, null,
                            "com.elranex.limit.Range");
                    Value dummyValue = dummyVar.getValueObj();
                    valueEdit = ve.getEditorUI(dummyValue, dummyVar);
                    if (valueEdit != null) {
                        // The editor is bound to this dummy Value. applyChanges later copies this
                        // same object into each target, so whatever the editor holds here is what
                        // gets assigned.
                        typeToValueObj.put(typeName, dummyValue);
                    }
                    VariableReference dummyRef = new VariableReference(dummyVar);
                    Limit dummyLimit = dummyVar.getLimit();
                    // The limit must know its value type before its editor UI is built.
                    dummyLimit.setValueType(dummyVar.getType()); // Initialize based on type
                    LimitEditor le = dummyLimit.getMetaModel().
                            getEditorClassInstance(LimitEditor.class);
                    if (le != null) {
                        limitEdit = le.getEditorUI(dummyLimit, dummyRef);
                        if (limitEdit != null) {
                            // Stored only when a UI was produced; applyChanges and checkAllowApply
                            // treat a type without an entry as having no limits editing.
                            typeToLimitsObj.put(typeName, le);
                        }
                    }
                }
                // Types without an editor still get a card, a placeholder label, so showing their
                // card by name works.
                if (valueEdit == null) {
                    valueEdit = new JLabel(ResMgr.getMessage(CLASS, 81502, "No editor for {0}",
                            mm.getDisplayName()));
                }
                // The card name is the datatype name, which is what typeChanged passes to show.
                epEditValue.add(typeName, valueEdit);
                if (limitEdit == null) {
                    limitEdit = new JLabel(ResMgr.getMessage(CLASS, 94133, "No limits editor for {0}",
                            mm.getDisplayName()));
                }
                epEditLimits.add(typeName, limitEdit);
            }
            // Shows the Real cards to match the type selected above.
            clEditValue.show(epEditValue, "com.elranex.datatype.Real");
            clEditLimits.show(epEditLimits, "com.elranex.datatype.Real");
        } catch (Exception e) {
            SysLog.getLog().logSysError(e, new IString(CLASS, 85367, "Problem initializing VariableReferenceListEditBean"));
            // An exception while building any editor disables the whole bean, not just that type.
            configured = false;
        }
        vmbEditUnits.setSelectedUnit("com.elranex.unit.defaults.unitless.Unitless");
        cbEditSaveToDB.setBorderPainted(true);
        cbEditSaveToDB.setOpaque(false);
        cbEditSaveToDB.setHorizontalAlignment(JLabel.CENTER);
        cbEditSaveToDB.setVerticalAlignment(JLabel.CENTER);
        // Starts ticked, so enabling the DB gate without touching it marks variables for saving.
        cbEditSaveToDB.setSelected(true); // show what will be saved
        // Column 0 holds the gate checkboxes and column 1 the editors, one feature per row 0 to 5.
        setLayout(new GridBagLayout());
        add(cbAllowEditMode, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));
        add(cbAllowEditType, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));
        add(cbAllowEditValue, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));
        add(cbAllowEditUnits, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));
        add(cbAllowEditLimits, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));
        add(cbAllowEditSaveToDB, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));
        add(vmbEditMode, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));
        add(vmbEditType, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));
        add(epEditValue, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));
        add(vmbEditUnits, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));
        add(epEditLimits, new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));
        add(cbEditSaveToDB, new GridBagConstraints(1, 5, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 2), 0, 0));
        // All editors start disabled; setAllowEdit enables each one only while its gate is ticked.
        vmbEditMode.setEnabled(false);
        vmbEditType.setEnabled(false);
        epEditValue.setEnabled(false);
        vmbEditUnits.setEnabled(false);
        epEditLimits.setEnabled(false);
        cbEditSaveToDB.setEnabled(false);
        cbAllowEditMode.addItemListener(allowEditListener);
        cbAllowEditType.addItemListener(allowEditListener);
        cbAllowEditValue.addItemListener(allowEditListener);
        cbAllowEditUnits.addItemListener(allowEditListener);
        cbAllowEditLimits.addItemListener(allowEditListener);
        cbAllowEditSaveToDB.addItemListener(allowEditListener);
        // Registered last, so the type selection made above does not trigger typeChanged during
        // setup.
        vmbEditType.addItemListener(typeListener);
        // Announces the bean as not yet ready to apply.
        firePropertyChange("is_consistent", true, false);
    }


    /**
     * Releases references
     **/
    public void dispose() {
        // Empties the collected targets and per-type editors and detaches the listeners. After
        // this, applyChanges finds nothing to edit.
        variablesToEditMode.clear();
        referencesToEditOther.clear();
        typeToValueObj.clear();
        typeToLimitsObj.clear();
        cbAllowEditMode.removeItemListener(allowEditListener);
        cbAllowEditType.removeItemListener(allowEditListener);
        cbAllowEditValue.removeItemListener(allowEditListener);
        cbAllowEditUnits.removeItemListener(allowEditListener);
        cbAllowEditLimits.removeItemListener(allowEditListener);
        cbAllowEditSaveToDB.removeItemListener(allowEditListener);
        vmbEditType.removeItemListener(typeListener);
    }


    /**
     * Creates the list of VariableReference objects to act on based on the given list
     *
     * @param refs the list of VariableReferences
     **/
    private void processReferences(VariableReference[] refs) {
        try {
            // Does nothing when setup failed or no references were given, which leaves both target
            // sets empty.
            if (configured && refs != null && refs.length > 0) {
                // The first reference decides the component, model manager and DB permission for
                // the whole batch.
                comp = ((DtVariable) refs[0].getVariable()).getParentComponent();
                if (comp != null) {
                    mgr = comp.getModelManager();
                    if (showSaveToDB) {
                        try {
                            // A failed property lookup is only logged, and enableSaveToDB keeps
                            // its default true.
                            enableSaveToDB = !comp.hasProperty("noPermitParamSaveToDB");
                        } catch (DtModelException dme2) {
                            SysLog.logDebug("Failed to retrieve the component property " +
                                    "noPermitParamSaveToDB in VariableReferenceListEditBean");
                        }
                    }
                }
                boolean askAboutMembers = true;
                boolean includeMembers = false;
                for (int j = 0; j < refs.length; j++) {
                    VariableReference vr = refs[j];
                    Variable var = vr.getVariable();
                    // A reference pointing at its own root variable is a whole variable, not a
                    // member, so its mode may be edited.
                    if (var == vr.getRootVariable()) {
                        variablesToEditMode.add(var);
                    }
                    if (var instanceof AggregateVariable) {
                        if (askAboutMembers) {
                            // Asked once per batch, at the first aggregate; that answer then
                            // applies to every later aggregate.
                            int rval = JOptionPane.showConfirmDialog(this,
                                    ResMgr.getMessage(CLASS, 41276,
                                            "Do you wish to edit scalar and array members of selected aggregates?"),
                                    ResMgr.getMessage(CLASS, 49512, "Edit Parameters"),
                                    JOptionPane.YES_NO_OPTION);
                            // Any answer other than No counts as yes, so closing the dialog
                            // includes the members.
                            includeMembers = rval != JOptionPane.NO_OPTION;
                            askAboutMembers = false;
                        }
                        if (includeMembers) {
                            // The aggregate itself is not added; only its flattened member
                            // references are. If members are declined, the aggregate contributes
                            // only mode editing.
                            referencesToEditOther.addAll(VariableUtil.flattenVariableToVariableReferenceList(var, false));
                        }
                    } else {
                        // Non-aggregates are edited directly through their own reference, array
                        // element slices included.
                        referencesToEditOther.add(vr);
                    }
                }
            }
        } catch (Exception e) {
            SysLog.getLog().logSysError(e, new IString(CLASS, 85367, "Problem initializing VariableReferenceListEditBean"));
        }
    }


    /**
     * Configures this component enabling or disabling options based on the list of VariableReferences
     **/
    private void identifyEditableFeatures() {
        boolean hasVariables = false;
        try {
            // Example: for types Real, Real, Integer the loop sets sameDataType false at Integer
            // and stops. For Real, Real it stays true and Real is selected in the type list.
            if (configured && !referencesToEditOther.isEmpty()) {
                hasVariables = true;
                String dataType = null;
                sameDataType = true;
                Iterator iter = referencesToEditOther.iterator();
                while (iter.hasNext()) {
                    VariableReference vr = (VariableReference) iter.next();
                    String typeName = vr.getVariable().getType();
                    if (dataType == null) {
                        dataType = typeName;
                    } else if (!typeName.equalsIgnoreCase(dataType)) {
                        sameDataType = false;
                        break;
                    }
                }
                // Preselecting the shared type makes the value and limits cards match the
                // variables being edited.
                if (sameDataType && dataType != null) {
                    int j = vmbEditType.getItemCount();
                    while (--j >= 0) {
                        MetaModel mm = vmbEditType.getAppDataAt(j);
                        if (mm.getName().equals(dataType)) {
                            vmbEditType.setSelectedIndex(j);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            SysLog.getLog().logSysError(e, new IString(CLASS, 85367, "Problem initializing VariableReferenceListEditBean"));
        }
        // Mode editing depends only on root variables, so a batch of members alone leaves it
        // disabled.
        cbAllowEditMode.setEnabled(configured && variablesToEditMode.size() > 0);
        cbAllowEditType.setEnabled(hasVariables);
        // With mixed types, value, units and limits start disabled; setAllowEdit opens them once
        // Type is ticked.
        cbAllowEditValue.setEnabled(hasVariables && sameDataType);
        cbAllowEditUnits.setEnabled(hasVariables && sameDataType);
        cbAllowEditLimits.setEnabled(hasVariables && sameDataType);
        // When hidden, the DB row disappears in both columns, and its gate is also kept disabled.
        cbAllowEditSaveToDB.setVisible(showSaveToDB);
        cbEditSaveToDB.setVisible(showSaveToDB);
        cbAllowEditSaveToDB.setEnabled(showSaveToDB && hasVariables && enableSaveToDB);
        checkAllowApply();
    }


    /**
     * Applies any changes requested by the user to all selected variables
     * This method must be explicitly called by client code
     **/
    public void applyChanges() {
        // Reads every gate again, so a gate ticked without any leaf references has no effect.
        if (configured) {
            boolean hasVariables = !(referencesToEditOther.isEmpty());
            boolean editType = hasVariables && cbAllowEditType.isSelected();
            boolean editValue = hasVariables && cbAllowEditValue.isSelected();
            boolean editUnits = hasVariables && cbAllowEditUnits.isSelected();
            boolean editLimits = hasVariables && cbAllowEditLimits.isSelected();
            boolean editSaveToDB = hasVariables && cbAllowEditSaveToDB.isSelected();
            // The selected type decides which dummy value and limits editor are used, whether or
            // not Type editing is ticked.
            String typeName = vmbEditType.getSelectedValue().getName();
            Value typeValue = null;
            // No stored value for this type means no editor exists, so value editing is silently
            // dropped.
            if (typeToValueObj.containsKey(typeName)) {
                typeValue = (Value) typeToValueObj.get(typeName);
            } else {
                editValue = false;
            }
            // A null unit selection drops units editing rather than clearing units.
            String typeUnits = vmbEditUnits.getSelectedValue();
            if (typeUnits == null) {
                editUnits = false;
            }
            Limit typeLimits = null;
            if (typeToLimitsObj.containsKey(typeName)) {
                LimitEditor le = (LimitEditor) typeToLimitsObj.get(typeName);
                // Commits the editor's pending input into its Limit before the Limit is read and
                // cloned per target.
                le.apply();
                typeLimits = le.getLimit();
            } else {
                editLimits = false;
            }
            // Read once here, so every target receives the same flag.
            boolean saveToDB = cbEditSaveToDB.isSelected();
            ArrayList dtVarsToEdit = new ArrayList();
            if (mgr != null) {
                // All edits below share one transaction, ended after the loop even when an edit
                // throws, because the catch absorbs every Exception.
                mgr.startTransaction();
            }
            try {
                // Mode is set only where it differs, sparing unneeded setMode calls.
                if (cbAllowEditMode.isSelected()) {
                    int newModeValue = vmbEditMode.getSelectedValue();
                    Iterator iter = variablesToEditMode.iterator();
                    while (iter.hasNext()) {
                        DtVariable dtVar = (DtVariable) iter.next();
                        // Mode is applied even when no leaf references exist, since it uses its
                        // own set.
                        if (newModeValue != dtVar.getMode())
                            dtVar.setMode(newModeValue);
                    }
                }
                // Skips the whole pass when only mode was requested.
                if (editType || editValue || editUnits || editLimits || editSaveToDB) {
                    Iterator iter = referencesToEditOther.iterator();
                    while (iter.hasNext()) {
                        VariableReference vr = (VariableReference) iter.next();
                        DtVariable dtVar = (DtVariable) vr.getVariable();
                        // Aggregates are never edited directly; their members were flattened in
                        // earlier if the user agreed.
                        if (dtVar instanceof AggregateVariable) {
                            continue;
                        }
                        if (editType) {
                            if (!typeName.equals(dtVar.getType())) {
                                dtVar.setType(typeName);
                            }
                        }
                        // Non-null indexes mean the reference names an array element or slice.
                        // ArraySliceIterator visits every concrete index in it, and each index
                        // gets its own copy of value, units and limits.
                        int[] index = vr.getIndexes();
                        if (index != null) { // array element
                            DtArrayVariable dtArrayVar = (DtArrayVariable) dtVar;
                            ArraySliceIterator asi = new ArraySliceIterator(dtArrayVar.getDimSize(), index);
                            while (asi.hasNext()) {
                                index = asi.nextIndex();
                                if (editValue) {
                                    dtArrayVar.getValueObj(index).assignFrom(typeValue);
                                }
                                if (editUnits) {
                                    dtArrayVar.setUnitType(typeUnits, index);
                                }
                                if (editLimits) {
                                    // Each element gets its own clone, so later edits to one
                                    // element's limit do not affect another.
                                    dtArrayVar.setLimit(index, typeLimits.clone());
                                }
                            }
                        } else { // Scalar
                            if (editValue && dtVar instanceof DtScalarVariable) {
                                ((DtScalarVariable) dtVar).getValueObj().assignFrom(typeValue);
                            }
                            if (editUnits) {
                                dtVar.setUnitType(typeUnits);
                            }
                            if (editLimits) {
                                // An undefined limit from the editor removes the scalar's limit
                                // instead of storing an empty one.
                                if (typeLimits.isDefined()) {
                                    dtVar.setLimit(typeLimits.clone());
                                } else {
                                    dtVar.setLimit(null);
                                }
                            }
                        }
                        // Only variables whose flag actually changes are collected, and those are
                        // passed to the lookup-warning check below.
                        if (editSaveToDB && saveToDB != dtVar.isSaveToDB()) {
                            dtVar.setSaveToDB(saveToDB);
                            dtVarsToEdit.add(dtVar);
                        }
                    }
                }
            } catch (Exception e) {
                SysLog.getLog().logSysError(e,
                        new IString(CLASS, 87882, "Problem applying changes in VariableReferenceListEditBean"));
            }
                // Reached whether or not the edit loop failed, so a started transaction is always
                // ended.
                if (mgr != null) {
                    try {
                        mgr.endTransaction();
                    } catch (Exception e) {
                        SysLog.getLog().logSysError(e,
                                new IString(CLASS, 65705, "Problem ending transaction while applying changes in VariableReferenceListEditBean"));
                    }
                }
            try {
                // Runs after the transaction closes, so the warning reflects the committed flags.
                if (editSaveToDB && comp != null && VariableSaveDBLookupWarning.isWarningNeeded(comp, dtVarsToEdit)) {
                    VariableSaveDBLookupWarning.showWarning(this);
                }
            } catch (Exception e) {
                SysLog.getLog().logSysError(e,
                        new IString(CLASS, 90762, "Problem checking if DB-Save warning needed while applying changes in VariableReferenceListEditBean"));
            }
        }
    }


    /**
     * Sets the enabled of a selected_edit component based on its checkbox
     *
     * @param cb a checkbox in this bean
     **/
    private void setAllowEdit(JCheckBox cb) {
        JComponent comp = null;
        if (cb == cbAllowEditMode) {
            comp = vmbEditMode;
        } else if (cb == cbAllowEditType) {
            comp = vmbEditType;
            // Ticking Type lets mixed-type batches edit value, units and limits, because all
            // targets will share the new type. Unticking it with mixed types clears those gates
            // again.
            boolean allowDependent = cbAllowEditType.isSelected() || sameDataType;
            cbAllowEditValue.setEnabled(allowDependent);
            cbAllowEditUnits.setEnabled(allowDependent);
            cbAllowEditLimits.setEnabled(allowDependent);
            if (!allowDependent) {
                cbAllowEditValue.setSelected(false);
                cbAllowEditUnits.setSelected(false);
                cbAllowEditLimits.setSelected(false);
            }
        } else if (cb == cbAllowEditValue) {
            comp = epEditValue;
        } else if (cb == cbAllowEditUnits) {
            comp = vmbEditUnits;
        } else if (cb == cbAllowEditLimits) {
            comp = epEditLimits;
        } else if (cb == cbAllowEditSaveToDB) {
            comp = cbEditSaveToDB;
        } else {
            // Events from any other source are ignored.
            return;
        }
        // The editor follows its gate, and validity is then rechecked.
        comp.setEnabled(cb.isSelected());
        checkAllowApply();
    }


    /**
     * Updates editors when the Type selector changes
     **/
    private void typeChanged() {
        String typeName = vmbEditType.getSelectedValue().getName();
        clEditValue.show(epEditValue, typeName);
        clEditLimits.show(epEditLimits, typeName);
        // Units are offered only for the Real and Integer types; any other type unticks and
        // disables the units gate.
        boolean allowUnits = configured &&
                ("com.elranex.datatype.Real".equals(typeName) ||
                        "com.elranex.datatype.Integer".equals(typeName));
        if (!allowUnits) {
            cbAllowEditUnits.setSelected(false);
        }
        // Runs on every type change, so picking Real again re-enables units.
        cbAllowEditUnits.setEnabled(allowUnits);
        checkAllowApply();
    }


    /**
     * Determines if changes to save to the variables are valid
     **/
    private void checkAllowApply() {
        boolean canSave = false;
        if (configured) {
            // Any ticked gate makes the bean appliable.
            canSave |= cbAllowEditMode.isSelected();
            canSave |= cbAllowEditType.isSelected();
            canSave |= cbAllowEditValue.isSelected();
            canSave |= cbAllowEditUnits.isSelected();
            canSave |= cbAllowEditLimits.isSelected();
            canSave |= cbAllowEditSaveToDB.isSelected();
            String typeName = vmbEditType.getSelectedValue().getName();
            // A ticked value or limits gate blocks applying when the selected type has no such
            // editor. Example: value ticked on a type with only a placeholder label gives false.
            if (cbAllowEditValue.isSelected()) {
                canSave &= typeToValueObj.containsKey(typeName);
            }
            if (cbAllowEditLimits.isSelected()) {
                canSave &= typeToLimitsObj.containsKey(typeName);
            }
        }
        // Old and new values always differ, so the event is always delivered to listeners.
        firePropertyChange("is_consistent", !canSave, canSave);
    }
}
