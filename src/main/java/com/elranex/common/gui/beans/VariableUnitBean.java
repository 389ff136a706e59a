package com.elranex.common.gui.beans;

import com.elranex.common.gui.EComboBox;

/**
 * Chooses a unit of measure, given by its type name, e.g.
 * com.elranex.unit.defaults.unitless.Unitless; each item shows the unit's last name part.
 */
public class VariableUnitBean extends EComboBox
{
    private static final long serialVersionUID = 1L;

    /** The units offered for choice; a variable's own unit is added where it is not among them. */
    private static final String[] UNITS = { "unitless.Unitless", "length.Meter", "length.Millimeter", "length.Inch",
        "mass.Kilogram", "time.Second", "temperature.Kelvin", "force.Newton", "pressure.Pascal" };

    public VariableUnitBean()
    {
        for (String unit : UNITS)
        {
            // Each entry is a unit type name without this common prefix, e.g. "length.Meter".
            addUnit("com.elranex.unit.defaults." + unit);
        }
    }

    private void addUnit(String unit)
    {
        addItem(getDisplayName(unit), unit);
    }

    /**
     * @return the last name part of a unit type name, "" for none
     */
    public static String getDisplayName(String unit)
    {
        // For example, "com.elranex.unit.defaults.length.Meter" gives "Meter".
        return unit == null ? "" : unit.substring(unit.lastIndexOf('.') + 1);
    }

    /**
     * Selects a unit; one not offered yet is added.
     */
    public void setSelectedUnit(String unit)
    {
        setSelectedAppData(unit);
        // A unit not among the items is appended and selected, so a variable's own unit is always
        // shown. A null unit adds nothing.
        if (unit != null && !unit.equals(getSelectedAppData()))
        {
            addUnit(unit);
            // The unit just added is the last item.
            setSelectedIndex(getItemCount() - 1);
        }
    }

    /**
     * @return the type name of the chosen unit
     */
    public String getSelectedValue()
    {
        return (String) getSelectedAppData();
    }
}
