/*
 * Adds a localized "Unit" column, 80 wide, whose cells show and edit the unit of Real and Integer
 * variables and array elements through a VariableUnitBean combo box. hasUnit decides whether a row
 * has a unit at all, and getText and getChoice both test it first, so other rows give null text
 * and no choice. In this file getUnit is called only after that test has passed. The choice from
 * getChoice is handed to the combo by select as a unit name.
 */
package com.elranex.common.gui.helpers;

import com.elranex.common.gui.EComboBox;
import com.elranex.common.gui.beans.VariableUnitBean;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableReference;

/**
 * The unit of the Real and Integer variables and array elements, changed with a
 * {@link VariableUnitBean}.
 */
public class VariableBeanUnitColumn extends VariableBeanAttributeColumn
{
    private static final long serialVersionUID = 1L;

    public VariableBeanUnitColumn()
    {
        super(ResMgr.getMessage(VariableBeanUnitColumn.class, 1, "Unit"), 80, new UnitRendererEditor());
    }

    /**
     * @return whether the variable or element the reference points to is a Real or an Integer,
     *         which have units
     */
    static boolean hasUnit(VariableReference ref) throws Exception
    {
        Variable var = ref.getElementVariable();
        String type = var.getType();
        // The instanceof test comes first, so a variable of another kind never counts, whatever
        // its type name. The element variable is tested, so an element of a Real array counts too.
        return var instanceof DtVariable
            && ("com.elranex.datatype.Real".equals(type) || "com.elranex.datatype.Integer".equals(type));
    }

    static String getUnit(VariableReference ref) throws Exception
    {
        return ((DtVariable) ref.getElementVariable()).getUnitType();
    }

    private static final class UnitRendererEditor extends ChoiceRendererEditor
    {
        private static final long serialVersionUID = 1L;

        UnitRendererEditor()
        {
            super(new VariableUnitBean());
        }

        @Override
        protected String getText(VariableReference ref) throws Exception
        {
            return hasUnit(ref) ? VariableUnitBean.getDisplayName(getUnit(ref)) : null;
        }

        @Override
        protected Object getChoice(VariableReference ref) throws Exception
        {
            if (!hasUnit(ref))
            {
                return null;
            }
            String unit = getUnit(ref);
            // A Real or Integer with no unit set is offered to the combo as the unitless unit, so
            // the combo still has an entry to select.
            return unit != null ? unit : "com.elranex.unit.defaults.unitless.Unitless";
        }

        @Override
        protected void select(EComboBox combo, Object choice)
        {
            ((VariableUnitBean) combo).setSelectedUnit((String) choice);
        }
    }
}
