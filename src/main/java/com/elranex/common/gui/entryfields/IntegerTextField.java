package com.elranex.common.gui.entryfields;

import javax.swing.JTextField;

/**
 * A text field for a whole number.
 */
public class IntegerTextField extends JTextField
{
    private static final long serialVersionUID = 1L;

    /**
     * The field starts empty, so getValue returns null until text is set.
     */
    public IntegerTextField()
    {
    }

    public IntegerTextField(int value)
    {
        setValue(value);
    }

    /**
     * @return whether the text is a whole number (in the range of a long)
     */
    public boolean isEntryValid()
    {
        try
        {
            // Leading and trailing blanks are ignored. Empty or blank text is not valid.
            Long.parseLong(getText().trim());
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    /**
     * @return the number, or null where the text is not an int
     */
    public Integer getValue()
    {
        try
        {
            // A sign is accepted, so " -12 " gives -12. Empty text gives null.
            return Integer.valueOf(getText().trim());
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    public void setValue(int value)
    {
        setText(Integer.toString(value));
    }
}
