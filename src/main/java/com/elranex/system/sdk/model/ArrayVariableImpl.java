/*
 * Models an n-dimensional array as a flat list of scalar element variables, and dims gives the
 * size of each dimension. flatIndex turns an index array into a list position and toIndexes turns
 * a position back into an index array. resized builds a new element list for new sizes and reuses
 * each element whose indexes still fit the old sizes. The setters for sizes, limits and units
 * change the state first, then pass changed a lambda that puts the old state back. elements.size()
 * always equals the product of dims.
 */
package com.elranex.system.sdk.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtElementEvent;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VariableException;

/**
 * An array variable. Its elements are scalar variables numbered row by row (the last index
 * varies fastest); each keeps its value, limit and unit.
 */
public class ArrayVariableImpl extends DtVariableImpl implements DtArrayVariable
{
    private static final Class<?> CLASS = ArrayVariableImpl.class;

    private int[] dims;
    /**
     * Kept in step with dims: position i holds the element whose indexes are toIndexes(dims, i).
     */
    private List<ScalarVariableImpl> elements = new ArrayList<ScalarVariableImpl>();
    private boolean sizeable;

    public ArrayVariableImpl(String name, int mode, int role, String type, int[] dims) throws VariableException
    {
        this(name, mode, role, type, null, dims);
    }

    /**
     * @param unit the unit, or null
     */
    public ArrayVariableImpl(String name, int mode, int role, String type, String unit, int[] dims)
        throws VariableException
    {
        super(name, mode, role, type);
        initUnit(unit);
        // dims is emptied before resized runs because resized maps indexes through the current
        // dims. With zero dimensions every non-empty index array is outside, so every element is
        // created new. dims is set only afterwards.
        this.dims = new int[0];
        elements = resized(dims);
        this.dims = dims.clone();
    }

    /**
     * @return the elements for new sizes; elements inside the old sizes are kept
     */
    private List<ScalarVariableImpl> resized(int[] newDims) throws VariableException
    {
        // The product of the sizes gives the element count, e.g. [2, 3] gives 6. Any zero size
        // gives an empty list, and an empty dims array gives one element.
        int size = 1;
        for (int dim : newDims)
        {
            if (dim < 0)
            {
                throw new VariableException(new IString(CLASS, 1, "Invalid array size {0}", Arrays.toString(newDims)));
            }
            size *= dim;
        }
        List<ScalarVariableImpl> list = new ArrayList<ScalarVariableImpl>(size);
        for (int i = 0; i < size; i++)
        {
            int[] indexes = toIndexes(newDims, i);
            // flatIndex still sees the old dims here, because callers assign dims after resized
            // returns. Example: going from [2, 3] to [3, 2], new position 1 is [0, 1], which maps
            // to old position 1 and is reused. New position 4 is [2, 0], which lies outside the
            // old first size of 2, so it gets -1 and a new element.
            int old = flatIndex(indexes, false);
            list.add(old >= 0 && old < elements.size() ? elements.get(old) : new ScalarVariableImpl(this, indexes));
        }
        return list;
    }

    private static int[] toIndexes(int[] sizes, int index)
    {
        int[] indexes = new int[sizes.length];
        // Peels off the last dimension first, because the last index varies fastest. Example:
        // sizes [2, 3] and index 4 give 4 % 3 = 1 and then 1 % 2 = 1, so the result is [1, 1].
        for (int d = sizes.length - 1; d >= 0; d--)
        {
            indexes[d] = index % sizes[d];
            index /= sizes[d];
        }
        return indexes;
    }

    /**
     * @return the element number, or -1 for indexes outside the array
     */
    private int flatIndex(int[] indexes, boolean check) throws VariableException
    {
        int index = 0;
        // An index array of the wrong length or a null array counts as outside, and so does any
        // negative or too-large index.
        boolean inside = indexes != null && indexes.length == dims.length;
        for (int d = 0; inside && d < dims.length; d++)
        {
            inside = indexes[d] >= 0 && indexes[d] < dims[d];
            // Row-major accumulation. Example: [1, 1] in dims [2, 3] gives 0 * 2 + 1 = 1, then 1 *
            // 3 + 1 = 4. Once inside turns false, the loop stops, and the partial sum is discarded
            // because -1 is returned.
            index = index * dims[d] + indexes[d];
        }
        if (!inside && check)
        {
            throw new VariableException(new IString(CLASS, 2, "No element [{0}] in {1}",
                indexes == null ? "" : Arrays.toString(indexes), getName()));
        }
        return inside ? index : -1;
    }

    private ScalarVariableImpl element(int index) throws VariableException
    {
        // The position-based accessors come here directly, and the index-array ones come here
        // after flatIndex has already checked the indexes.
        if (index < 0 || index >= elements.size())
        {
            throw new VariableException(new IString(CLASS, 3, "No element {0} in {1}", index, getName()));
        }
        return elements.get(index);
    }

    @Override
    public int getStructure()
    {
        return 2;
    }

    @Override
    public int[] getDimSize()
    {
        return dims.clone();
    }

    @Override
    public int getDimSize1(int dim)
    {
        // Dimensions are numbered from 1 here, so getDimSize1(1) returns dims[0].
        return dims[dim - 1];
    }

    @Override
    public int getNumDims()
    {
        return dims.length;
    }

    @Override
    public int getSize()
    {
        return elements.size();
    }

    @Override
    public void setDimSize(int[] newDims) throws VariableException
    {
        final int[] oldDims = dims;
        final List<ScalarVariableImpl> oldElements = elements;
        // resized runs before dims is replaced, since it reads the old dims. If it throws for a
        // negative size, neither field has changed.
        elements = resized(newDims);
        dims = newDims.clone();
        // The old dims array goes with the event, and the lambda restores both the old dims and
        // the old element list together.
        changed(DtElementEvent.ELEMENT_CHANGED, DtElementEvent.ARRAY_RESIZED, oldDims, () ->
        {
            dims = oldDims;
            elements = oldElements;
        });
    }

    @Override
    public void setSizeable(boolean sizeable)
    {
        this.sizeable = sizeable;
    }

    @Override
    public Value getValueObj(int[] indexes) throws VariableException
    {
        return element(flatIndex(indexes, true)).getValueObj();
    }

    @Override
    public Value getValueObj(int index) throws VariableException
    {
        return element(index).getValueObj();
    }

    @Override
    public boolean isValueInitialized(int index) throws VariableException
    {
        return element(index).getValue().isInitialized();
    }

    @Override
    public int[] mapToIndexes(int index)
    {
        return toIndexes(dims, index);
    }

    @Override
    public ScalarVariable getElement(int index) throws VariableException
    {
        return element(index);
    }

    @Override
    public ScalarVariable getElement(int[] indexes) throws VariableException
    {
        return element(flatIndex(indexes, true));
    }

    /**
     * Sets the limit of every element; null removes them.
     */
    @Override
    public void setLimit(Limit limit)
    {
        // Every element's previous limit is saved by position, so the restoring lambda can put
        // each one back.
        final Limit[] old = new Limit[elements.size()];
        for (int i = 0; i < old.length; i++)
        {
            old[i] = elements.get(i).getStoredLimit();
            elements.get(i).setStoredLimit(limit);
        }
        // The lambda captures the current list, so a later resize that replaces elements does not
        // redirect the restore onto other objects.
        final List<ScalarVariableImpl> changedElements = elements;
        changed(DtElementEvent.ELEMENT_CHANGED, DtElementEvent.LIMIT, null, () ->
        {
            for (int i = 0; i < old.length; i++)
            {
                changedElements.get(i).setStoredLimit(old[i]);
            }
        });
    }

    @Override
    public void setLimit(int[] indexes, Limit limit) throws VariableException
    {
        final ScalarVariableImpl element = element(flatIndex(indexes, true));
        final Limit old = element.getStoredLimit();
        element.setStoredLimit(limit);
        changed(DtElementEvent.ELEMENT_CHANGED, DtElementEvent.LIMIT, indexes, () -> element.setStoredLimit(old));
    }

    /**
     * Sets the unit of the array and of all its elements.
     */
    @Override
    public void setUnitType(String unit) throws VariableException
    {
        final String[] old = new String[elements.size()];
        final List<ScalarVariableImpl> changedElements = elements;
        for (int i = 0; i < old.length; i++)
        {
            old[i] = elements.get(i).getElementUnit();
            // Each element's own unit is cleared, and the array unit is then set through initUnit.
            // Both are restored together.
            elements.get(i).setElementUnit(null);
        }
        final String oldUnit = getUnitType();
        initUnit(unit);
        changed(DtElementEvent.ELEMENT_CHANGED, DtElementEvent.UNIT, null, () ->
        {
            initUnit(oldUnit);
            for (int i = 0; i < old.length; i++)
            {
                changedElements.get(i).setElementUnit(old[i]);
            }
        });
    }

    @Override
    public void setUnitType(String unit, int[] indexes) throws VariableException
    {
        final ScalarVariableImpl element = element(flatIndex(indexes, true));
        final String old = element.getElementUnit();
        element.setElementUnit(unit);
        changed(DtElementEvent.ELEMENT_CHANGED, DtElementEvent.UNIT, indexes, () -> element.setElementUnit(old));
    }

    @Override
    protected Runnable retype(String newType)
    {
        // Each element's value returns its own restoring action. The combined action runs them in
        // the order the elements are listed.
        final List<Runnable> restores = new ArrayList<Runnable>();
        for (ScalarVariableImpl element : elements)
        {
            restores.add(element.getValue().retype(newType));
        }
        return () -> restores.forEach(Runnable::run);
    }

    @Override
    public ArrayVariableImpl clone()
    {
        ArrayVariableImpl copy = (ArrayVariableImpl) super.clone();
        copy.dims = dims.clone();
        copy.elements = new ArrayList<ScalarVariableImpl>();
        for (ScalarVariableImpl element : elements)
        {
            // copyFor gives the copy its own elements bound to it, and dims is cloned so the two
            // arrays never share sizes.
            copy.elements.add(element.copyFor(copy));
        }
        return copy;
    }
}
