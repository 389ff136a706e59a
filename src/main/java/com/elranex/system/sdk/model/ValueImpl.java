package com.elranex.system.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.vars.FileValueType;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.VarUnsupportedOperationException;
import com.elranex.sdk.vars.VariableException;

/**
 * A value of one of the data types Real, Integer, Bool, String or File, kept as its canonical
 * text. A value held by a variable tells the variable when it changes.
 */
public class ValueImpl implements Value
{
    /**
     * The class is the source for the message keys of the IString messages below.
     */
    private static final Class<?> CLASS = ValueImpl.class;

    private String type;
    private String text;
    private boolean initialized;
    private DtVariableImpl owner;
    private int[] indexes;

    /**
     * Creates a detached value holding the type's default.
     *
     * @param type the data type name
     */
    public ValueImpl(String type)
    {
        this.type = type;
        this.text = defaultText(type);
    }

    /**
     * @param owner   the variable the value belongs to and tells of its changes
     * @param indexes the indexes of the array element, or null
     */
    protected ValueImpl(String type, DtVariableImpl owner, int[] indexes)
    {
        this(type);
        this.owner = owner;
        this.indexes = indexes;
    }

    /**
     * @return a value of a variable: a {@link FileValueType} for the File data type
     */
    static ValueImpl create(String type, DtVariableImpl owner, int[] indexes)
    {
        return "com.elranex.datatype.File".equals(type) ? new FileValueType(owner, indexes) : new ValueImpl(type, owner, indexes);
    }

    /**
     * @return the canonical text of the value in the data type
     * @throws VariableException if the text is not a value of the type
     */
    public static String normalize(String type, String text) throws VariableException
    {
        // A null text counts as empty. An empty text fails for Real and Integer and becomes "" for
        // every other type.
        String trimmed = text == null ? "" : text.trim();
        try
        {
            if ("com.elranex.datatype.Real".equals(type))
            {
                // Any text Double accepts is turned into Java's own form. " 1e2 " becomes "100.0"
                // and "3" becomes "3.0".
                return Double.toString(Double.parseDouble(trimmed));
            }
            if ("com.elranex.datatype.Integer".equals(type))
            {
                // Leading zeros and a plus sign are dropped, so "+007" becomes "7". Text beyond
                // the int range, such as "3000000000", is refused.
                return Integer.toString(Integer.parseInt(trimmed));
            }
        }
        catch (NumberFormatException e)
        {
            // Both number types share this catch. The message shows the text as given, not the
            // trimmed text.
            throw new VariableException(e, new IString(CLASS, 1, "\"{0}\" is not a value of type {1}", text, type));
        }
        if ("com.elranex.datatype.Bool".equals(type))
        {
            // Case does not matter here, so "TRUE" is stored as "true". A Bool set through
            // setValue therefore always holds "true" or "false".
            if (!trimmed.equalsIgnoreCase("true") && !trimmed.equalsIgnoreCase("false"))
            {
                throw new VariableException(new IString(CLASS, 1, "\"{0}\" is not a value of type {1}", text, type));
            }
            return trimmed.toLowerCase();
        }
        // String, File and all other types keep their text untrimmed, because spaces are part of
        // the value.
        return text == null ? "" : text;
    }

    /**
     * Each default is already in canonical form, so normalize leaves it unchanged: "0.0", "0",
     * "false" or "".
     */
    static String defaultText(String type)
    {
        if ("com.elranex.datatype.Real".equals(type))
        {
            return "0.0";
        }
        if ("com.elranex.datatype.Integer".equals(type))
        {
            return "0";
        }
        return "com.elranex.datatype.Bool".equals(type) ? "false" : "";
    }

    @Override
    public String getAsString()
    {
        return text;
    }

    @Override
    public boolean getAsBoolean() throws VariableException
    {
        if (!"com.elranex.datatype.Bool".equals(type))
        {
            throw new VarUnsupportedOperationException(new IString(CLASS, 2, "A value of type {0} is not a boolean", type));
        }
        return Boolean.parseBoolean(text);
    }

    /**
     * normalize throws before set runs, so an invalid text leaves the value and its owner
     * unchanged.
     */
    @Override
    public void setValue(String value) throws VariableException
    {
        set(normalize(type, value), true);
    }

    @Override
    public void setValue(boolean value) throws VariableException
    {
        // On a type other than Bool this passes "true" or "false" through that type's rules. Real
        // and Integer refuse it, and String stores it as text.
        setValue(Boolean.toString(value));
    }

    @Override
    public void assignFrom(Value value) throws VariableException
    {
        // The other value is copied through its text, so it is converted to this type and can fail
        // like setValue.
        setValue(value.getAsString());
    }

    boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Sets the text, tells the owner and lets the owner's model undo it.
     */
    protected void set(String newText, boolean newInitialized)
    {
        // The old state is saved before it is overwritten, so that undo restores the text and the
        // initialized flag together.
        final String oldText = text;
        final boolean oldInitialized = initialized;
        text = newText;
        initialized = newInitialized;
        // A detached value changes without telling anyone.
        if (owner != null)
        {
            // Undo writes the fields directly, without going through set, so it reports no change
            // to the owner.
            owner.valueChanged(this, indexes, () ->
            {
                text = oldText;
                initialized = oldInitialized;
            });
        }
    }

    /**
     * Changes the data type, keeping the text where it is a value of the new type.
     *
     * @return restores the type and text
     */
    Runnable retype(String newType)
    {
        // The initialized flag is left unchanged, and the owner is not told of the new type.
        final String oldType = type;
        final String oldText = text;
        type = newType;
        try
        {
            text = normalize(newType, text);
        }
        catch (VariableException e)
        {
            // Text that the new type refuses falls back to the default. A Real "2.5" retyped to
            // Integer becomes "0", while an Integer "3" retyped to Real becomes "3.0".
            text = defaultText(newType);
        }
        return () ->
        {
            type = oldType;
            text = oldText;
        };
    }

    /**
     * @return a copy held by another variable
     */
    ValueImpl copyFor(DtVariableImpl newOwner, int[] newIndexes)
    {
        // clone detaches the copy first. Only the owner and indexes given here attach it again.
        ValueImpl copy = (ValueImpl) clone();
        copy.owner = newOwner;
        copy.indexes = newIndexes;
        return copy;
    }

    @Override
    public Object clone()
    {
        try
        {
            // super.clone is shallow. Clearing owner and indexes keeps the copy from reporting to
            // the original's variable or sharing its index array.
            ValueImpl copy = (ValueImpl) super.clone();
            copy.owner = null;
            copy.indexes = null;
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString()
    {
        return text;
    }
}
