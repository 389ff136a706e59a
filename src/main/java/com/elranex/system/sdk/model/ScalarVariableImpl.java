/*
 * Implements a scalar variable: either a stand-alone variable with its own value and optional
 * limit, or one element of an array. An element keeps a reference to its array and its indexes. It
 * reads name, mode, role and type from the array, uses its own unit when one is set, and passes
 * limit changes to the array. Its value is created against the array and the indexes. clone turns
 * an element into a stand-alone scalar; copyFor binds a copy to a new array.
 */
package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.DtElementEvent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VarUnsupportedOperationException;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableUtil;

/**
 * A scalar variable, or an element of an array variable. An element takes its name, mode, role
 * and type from its array and reports its changes through the array.
 */
public class ScalarVariableImpl extends DtVariableImpl implements DtScalarVariable
{
    private static final Class<?> CLASS = ScalarVariableImpl.class;

    /**
     * Bound to this variable for a scalar, or to the array plus indexes for an element.
     */
    private ValueImpl value;
    /**
     * Null means no limit; the getter then returns VariableUtil.LIMITLESS.
     */
    private Limit limit;
    private ArrayVariableImpl array;
    private int[] indexes;
    /**
     * Overrides the array's unit for this element only; null falls back to the array's unit.
     */
    private String elementUnit;

    /**
     * @param unit      the unit, or null
     * @param limitType the limit kind the variable starts with (undefined), or null for none
     */
    public ScalarVariableImpl(String name, int mode, int role, String type, String unit, String limitType)
        throws VariableException
    {
        super(name, mode, role, type);
        // Null indexes mark the value as a scalar's own.
        value = ValueImpl.create(type, this, null);
        super.initUnit(unit);
        if (limitType != null)
        {
            try
            {
                limit = DtModelManager.createLimit(limitType);
                // A new limit takes the variable's data type before it is stored; an unknown limit
                // type ends construction with a VariableException.
                limit.setValueType(type);
            }
            catch (MetaModelException e)
            {
                throw new VariableException(e, new IString(CLASS, 1, "Unknown limit type {0}", limitType));
            }
        }
    }

    ScalarVariableImpl(ArrayVariableImpl array, int[] indexes) throws VariableException
    {
        super(array.getName(), array.getMode(), array.getRole(), array.getType());
        this.array = array;
        this.indexes = indexes;
        value = ValueImpl.create(array.getType(), array, indexes);
        // The parent is set directly, so creating an element reports no change.
        setParent(array);
    }

    @Override
    public String getName()
    {
        return array != null ? array.getName() : super.getName();
    }

    @Override
    public int getMode()
    {
        return array != null ? array.getMode() : super.getMode();
    }

    @Override
    public int getRole()
    {
        return array != null ? array.getRole() : super.getRole();
    }

    @Override
    public String getType()
    {
        return array != null ? array.getType() : super.getType();
    }

    @Override
    public String getUnitType()
    {
        return array != null ? (elementUnit != null ? elementUnit : array.getUnitType()) : super.getUnitType();
    }

    void setElementUnit(String unit)
    {
        elementUnit = unit;
    }

    String getElementUnit()
    {
        return elementUnit;
    }

    @Override
    public int getStructure()
    {
        return 1;
    }

    @Override
    public Value getValueObj()
    {
        return value;
    }

    ValueImpl getValue()
    {
        return value;
    }

    @Override
    public Limit getLimit()
    {
        // Returns a clone, so a caller editing the result does not change the stored limit.
        return limit == null ? VariableUtil.LIMITLESS : limit.clone();
    }

    Limit getStoredLimit()
    {
        return limit;
    }

    void setStoredLimit(Limit newLimit)
    {
        // LIMITLESS and null both clear the limit. Any other limit is cloned, so the caller's
        // object is not held.
        limit = newLimit == null || newLimit == VariableUtil.LIMITLESS ? null : newLimit.clone();
    }

    /**
     * Sets the limit; null removes it. An element sets its own limit in its array.
     */
    @Override
    public void setLimit(Limit newLimit) throws VariableException
    {
        if (array != null)
        {
            // An element's limit is stored and reported through its array at its indexes, not in
            // this object.
            array.setLimit(indexes, newLimit);
            return;
        }
        final Limit old = limit;
        setStoredLimit(newLimit);
        // The undo puts the old limit object back as it was, without cloning it.
        changed(DtElementEvent.ELEMENT_CHANGED, DtElementEvent.LIMIT, null, () -> limit = old);
    }

    @Override
    public void assignFrom(Variable source) throws VariableException
    {
        if (!(source instanceof ScalarVariable))
        {
            throw new VarUnsupportedOperationException(new IString(CLASS, 2, "{0} is not a scalar", source.getName()));
        }
        // Only scalar sources are accepted; the value copies from the source's value object.
        value.assignFrom(((ScalarVariable) source).getValueObj());
    }

    @Override
    protected Runnable retype(String newType)
    {
        return value.retype(newType);
    }

    @Override
    public ScalarVariableImpl clone()
    {
        ScalarVariableImpl copy = (ScalarVariableImpl) super.clone();
        // The value is rebound to the copy with no indexes, which makes the copy a scalar.
        copy.value = value.copyFor(copy, null);
        copy.limit = limit == null ? null : limit.clone();
        if (array != null)
        {
            copy.array = null;
            copy.indexes = null;
            // These read the array while this object still has it, so the copy keeps the element's
            // effective unit, name, mode, role and type in its own fields.
            copy.initUnit(getUnitType());
            copy.initAs(getName(), getMode(), getRole(), getType());
        }
        return copy;
    }

    /**
     * @return a copy of this element for a copy of its array
     */
    ScalarVariableImpl copyFor(ArrayVariableImpl newArray)
    {
        // clone first makes a stand-alone copy. Then array, indexes, value and parent are bound to
        // the new array, replacing the scalar value clone created.
        ScalarVariableImpl copy = clone();
        copy.array = newArray;
        copy.indexes = indexes;
        copy.value = value.copyFor(newArray, indexes);
        copy.setParent(newArray);
        return copy;
    }
}
