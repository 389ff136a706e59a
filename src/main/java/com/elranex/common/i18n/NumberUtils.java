package com.elranex.common.i18n;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Formats numbers for display in the user's locale.
 */
public final class NumberUtils
{
    private NumberUtils()
    {
    }

    /**
     * Formats a real number for display: plain notation with up to 15 significant decimals for
     * ordinary magnitudes, scientific notation for very small or very large ones.
     *
     * @param value a real number as text, e.g. "1.5E-3"
     * @return the display text, or the value unchanged where it is not a number
     */
    public static String getFormattedDisplayString(String value)
    {
        double d;
        try
        {
            // Text that does not parse, or null (trim throws), is returned as it is.
            d = Double.parseDouble(value.trim());
        }
        catch (RuntimeException e)
        {
            return value;
        }
        if (Double.isNaN(d) || Double.isInfinite(d))
        {
            return value;
        }
        double abs = Math.abs(d);
        // Zero and magnitudes from 1e-4 up to below 1e15 use plain notation: 0.00015 stays
        // 0.00015, while 0.000015 shows as 1.5E-5.
        String pattern = abs == 0 || (abs >= 1e-4 && abs < 1e15) ? "0.###############" : "0.##############E0";
        // The default locale's symbols decide the decimal separator.
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance()).format(d);
    }
}
