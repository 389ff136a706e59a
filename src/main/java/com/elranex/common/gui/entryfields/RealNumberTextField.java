package com.elranex.common.gui.entryfields;

import java.util.regex.Pattern;

import javax.swing.JTextField;

/**
 * A text field for a real number.
 */
public class RealNumberTextField extends JTextField
{
    private static final long serialVersionUID = 1L;

    /**
     * A digit is needed before or after the point. "5." and ".5" match, but a lone "." or "e3"
     * does not.
     */
    private static final Pattern REAL = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

    /**
     * @return whether the text is a real number, e.g. "-1.5", ".5" or "2e-3"
     */
    public boolean isEntryValid()
    {
        return REAL.matcher(getText().trim()).matches();
    }
}
