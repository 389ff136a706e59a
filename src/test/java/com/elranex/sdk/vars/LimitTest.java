/*
 * Sets texts on a Range limit and a Discrete limit and compares the normalized text that
 * getAsString gives back. Range accepts one-sided bounds, the ≤ sign included, and intervals with
 * open or closed ends, writing numbers as decimals. An interval with an empty lower end reduces to
 * a bound. Bad text throws VariableException and leaves the previous value in place, and empty
 * text makes the limit undefined. Discrete trims a comma list of its value type and keeps the
 * earlier list when one entry fails.
 */
package com.elranex.sdk.vars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.elranex.sdk.model.DtModelManager;

/**
 * The limit texts the allowed-values editor reads: bounds, intervals and lists of values.
 */
public class LimitTest
{
    @Test
    public void rangeReadsBoundsAndIntervalsAndRefusesOtherText() throws Exception
    {
        Limit range = DtModelManager.createLimit("com.elranex.limit.Range");
        // Each pair holds an input and its expected output, and the input is also the assert
        // message; for example, "(,3]" has no lower end and becomes "<=3.0".
        String[][] cases = { { "<10", "<10.0" }, { ">=0", ">=0.0" }, { "\u2264 5", "<=5.0" }, { "[0, 10)", "[0.0,10.0)" },
            { "(,3]", "<=3.0" } };
        for (String[] c : cases)
        {
            range.setValue(c[0]);
            assertEquals(c[0], c[1], range.getAsString());
        }
        // "[10,0]" has its ends reversed and "1,2" has no brackets; each must throw and leave
        // "<=3.0", the last good value.
        for (String bad : new String[] { "abc", "[10,0]", "1,2" })
        {
            try
            {
                range.setValue(bad);
                fail(bad);
            }
            catch (VariableException e)
            {
                assertEquals("<=3.0", range.getAsString());
            }
        }
        // An empty text clears the limit instead of throwing.
        range.setValue("");
        assertFalse(range.isDefined());
    }

    @Test
    public void discreteReadsValuesOfItsType() throws Exception
    {
        Limit discrete = DtModelManager.createLimit("com.elranex.limit.Discrete");
        // The value type is set first, so the values are read as integers.
        discrete.setValueType("com.elranex.datatype.Integer");
        discrete.setValue(" 1, 2 ,5");
        assertEquals("1,2,5", discrete.getAsString());
        try
        {
            // "x" is no integer, so the whole text is refused and the earlier three values stay.
            discrete.setValue("1, x");
            fail();
        }
        catch (VariableException e)
        {
            assertEquals("[1, 2, 5]", discrete.getAllowedValueDisplayList().toString());
        }
    }
}
