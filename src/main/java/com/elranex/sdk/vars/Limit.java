package com.elranex.sdk.vars;

import java.util.ArrayList;
import java.util.List;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.system.sdk.model.ValueImpl;

/**
 * The allowed values of a variable. Its metamodel gives the kind:
 * <ul>
 * <li>com.elranex.limit.Range (category 2): an interval such as "[0,10]", "(0,10]", "[0,)",
 * or a bound such as "&lt;10", "&lt;=10", "&gt;0", "&gt;=0" (also written with \u2264 and \u2265);</li>
 * <li>com.elranex.limit.Discrete (category 1): a comma-separated list of values, e.g. "1,2,5";</li>
 * <li>com.elranex.limit.Limitless (category 0): no limit, see {@link VariableUtil#LIMITLESS}.</li>
 * </ul>
 * Values are read in the limit's value type (a data type name; a Range takes Real when none is
 * set). Empty text leaves the limit undefined.
 */
public class Limit implements Cloneable
{
    private static final Class<?> CLASS = Limit.class;

    private final MetaModel metaModel;
    private final int category;
    private String valueType;
    private String lower;
    private String upper;
    private boolean lowerIncluded;
    private boolean upperIncluded;
    private List<String> values = new ArrayList<String>();

    /**
     * @param metaModel the limit kind
     */
    public Limit(MetaModel metaModel)
    {
        this.metaModel = metaModel;
        String name = metaModel.getName();
        // Any metamodel name other than Range or Discrete gives category 0, which accepts only
        // empty text.
        category = name.equals("com.elranex.limit.Range") ? 2 : name.equals("com.elranex.limit.Discrete") ? 1 : 0;
    }

    public MetaModel getMetaModel()
    {
        return metaModel;
    }

    /**
     * @return 2 range, 1 discrete, 0 no limit
     */
    public int getCategory()
    {
        return category;
    }

    public String getValueType()
    {
        return valueType;
    }

    public void setValueType(String valueType)
    {
        this.valueType = valueType;
    }

    /**
     * @return whether the limit restricts anything
     */
    public boolean isDefined()
    {
        // A Limitless limit never gets values, so it is never defined. A Range counts as defined
        // with only one bound.
        return category == 2 ? lower != null || upper != null : !values.isEmpty();
    }

    /**
     * Reads the limit from its text.
     *
     * @throws VariableException if the text is not a limit of this kind, the limit is unchanged
     */
    public void setValue(String text) throws VariableException
    {
        String s = text == null ? "" : text.trim().replace("\u2264", "<=").replace("\u2265", ">=");
        if (category == 1)
        {
            List<String> list = new ArrayList<String>();
            // Empty text gives an empty list, not one empty item, since "".split(",") yields [""].
            // Items are trimmed, so "1, 2" reads as "1" and "2".
            for (String item : s.isEmpty() ? new String[0] : s.split(","))
            {
                list.add(ValueImpl.normalize(valueType == null ? "com.elranex.datatype.String" : valueType, item.trim()));
            }
            // The field is replaced only after every item has been normalized, so a failing item
            // leaves the previous values in place.
            values = list;
        }
        else if (category == 2)
        {
            setRange(s);
        }
        else if (!s.isEmpty())
        {
            throw invalid(text);
        }
    }

    private void setRange(String s) throws VariableException
    {
        String lo = null;
        String hi = null;
        boolean loIn = false;
        boolean hiIn = false;
        // The two-character operators are tested before "<" and ">" so that "<=10" is not read as
        // "<" followed by "=10".
        if (s.startsWith("<=") || s.startsWith(">="))
        {
            String bound = number(s.substring(2));
            if (s.charAt(0) == '<')
            {
                hi = bound;
                hiIn = true;
            }
            else
            {
                lo = bound;
                loIn = true;
            }
        }
        else if (s.startsWith("<"))
        {
            hi = number(s.substring(1));
        }
        else if (s.startsWith(">"))
        {
            lo = number(s.substring(1));
        }
        else if (s.length() > 1 && "[(".indexOf(s.charAt(0)) >= 0 && "])".indexOf(s.charAt(s.length() - 1)) >= 0)
        {
            // The limit of -1 keeps a trailing empty part, so "[0,)" splits into ["0", ""].
            // Without it the split gives one part and is rejected.
            String[] parts = s.substring(1, s.length() - 1).split(",", -1);
            if (parts.length != 2)
            {
                throw invalid(s);
            }
            // An empty side means no bound, yet its bracket still sets the inclusion flag.
            lo = parts[0].trim().isEmpty() ? null : number(parts[0]);
            hi = parts[1].trim().isEmpty() ? null : number(parts[1]);
            loIn = s.charAt(0) == '[';
            hiIn = s.charAt(s.length() - 1) == ']';
            // Equal bounds such as "[5,5]" are allowed. Only lower > upper is rejected.
            if (lo != null && hi != null && Double.parseDouble(lo) > Double.parseDouble(hi))
            {
                throw invalid(s);
            }
        }
        else if (!s.isEmpty())
        {
            throw invalid(s);
        }
        // Fields change only here, after all checks, so a thrown error leaves the limit as it was.
        // Empty text clears both bounds.
        lower = lo;
        upper = hi;
        lowerIncluded = loIn;
        upperIncluded = hiIn;
    }

    private String number(String text) throws VariableException
    {
        // Bounds are read as Integer only when that is the value type; any other type, or none,
        // reads them as Real.
        String type = "com.elranex.datatype.Integer".equals(valueType) ? valueType : "com.elranex.datatype.Real";
        return ValueImpl.normalize(type, text);
    }

    private VariableException invalid(String text)
    {
        return new VariableException(new IString(CLASS, 1, "\"{0}\" is not a valid {1} limit", text, metaModel.getName()));
    }

    /**
     * @return the limit as text, in the form {@link #setValue(String)} reads
     */
    public String getAsString() throws VariableException
    {
        return toString();
    }

    /**
     * @return the limit as text
     */
    @Override
    public String toString()
    {
        if (category == 1)
        {
            return String.join(",", values);
        }
        // An interval is written only when both bounds are set. One-sided ranges come out as
        // operators, so "[0,)" reads back as ">=0".
        if (lower != null && upper != null)
        {
            return (lowerIncluded ? "[" : "(") + lower + "," + upper + (upperIncluded ? "]" : ")");
        }
        if (upper != null)
        {
            return (upperIncluded ? "<=" : "<") + upper;
        }
        return lower != null ? (lowerIncluded ? ">=" : ">") + lower : "";
    }

    /**
     * @return the values of a Discrete limit, empty for other kinds
     */
    public List<Value> getAllowedValueList() throws VariableException
    {
        List<Value> list = new ArrayList<Value>();
        for (String text : values)
        {
            // Values are held as normalized text and parsed into new Value objects on each call. A
            // Discrete limit without a value type uses String.
            Value value = new ValueImpl(valueType == null ? "com.elranex.datatype.String" : valueType);
            value.setValue(text);
            list.add(value);
        }
        return list;
    }

    /**
     * @return the display texts of the values of a Discrete limit
     */
    public List<String> getAllowedValueDisplayList()
    {
        return new ArrayList<String>(values);
    }

    @Override
    public Limit clone()
    {
        try
        {
            Limit copy = (Limit) super.clone();
            // super.clone would share the list, so the copy gets its own. The metamodel stays
            // shared.
            copy.values = new ArrayList<String>(values);
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            // Cannot happen, since Limit implements Cloneable.
            throw new IllegalStateException(e);
        }
    }
}
