/*
 * Checks that history mappings go to and come back from the rows of the ArrayMappings property.
 * The setup is a Loop with a Real array parameter yHistory, an aggregate results holding y, and a
 * String array ArrayMappings of 2 rows by 3 columns. A mapping is stored into row 1 as array name,
 * subflow parameter path and number, then read back against the loop's parameters; it must find
 * the same array object and path and compare equal. A row naming an array the loop lacks must
 * throw VariableException. The second test orders mappings by array first, then subflow parameter.
 */
package com.elranex.system.sdk.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.elranex.sdk.model.DtAggregateVariable;
import com.elranex.sdk.model.DtArrayVariable;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;

/**
 * History mappings go to and come back from the rows of the ArrayMappings property.
 */
public class SubflowParmHistoryMappingTest
{
    private static final String REAL = "com.elranex.datatype.Real";

    @Test
    public void rowsRoundTripAndNameAnArrayOfTheComponent() throws Exception
    {
        DtComponent loop = DtModelManager.createComponent("com.elranex.component.Loop", "Loop");
        DtArrayVariable history = DtModelManager.createArrayVariable("yHistory", REAL, 1, 2, new int[] { 0 });
        loop.addParameter(history);
        DtAggregateVariable sub = DtModelManager.createAggregateVariable("results", 1, 2);
        sub.addMember(DtModelManager.createScalarVariable("y", REAL, 1, 2, null, null));
        // Each row holds one mapping; its three columns are the array name, the subflow parameter
        // path and the number.
        DtArrayVariable rows = DtModelManager.createArrayVariable("ArrayMappings", "com.elranex.datatype.String", 2, 4,
            new int[] { 2, 3 });

        // The 2 is written as the text of the third column.
        SubflowParmHistoryMapping mapping = new SubflowParmHistoryMapping(history,
            new VariableReference(sub.getMember("y")), 2);
        // Writes row 1 only, leaving row 0 for the failing case below.
        mapping.store(rows, 1);
        assertEquals("yHistory results.y 2", rows.getValueObj(new int[] { 1, 0 }).getAsString() + " "
            + rows.getValueObj(new int[] { 1, 1 }).getAsString() + " " + rows.getValueObj(new int[] { 1, 2 }).getAsString());

        // The array name is resolved against the loop's parameters, so getArray must return
        // yHistory itself.
        SubflowParmHistoryMapping read = new SubflowParmHistoryMapping(loop.getParameterVarCollection(), rows, 1);
        assertSame(history, read.getArray());
        assertEquals("results.y", read.getSubflowParmPath());
        // A result of 0 means the read mapping sorts level with the one it was stored from.
        assertEquals(0, read.compareTo(mapping));

        // "gone" is no parameter of the loop.
        rows.getValueObj(new int[] { 0, 0 }).setValue("gone");
        rows.getValueObj(new int[] { 0, 1 }).setValue("x");
        rows.getValueObj(new int[] { 0, 2 }).setValue("2");
        try
        {
            new SubflowParmHistoryMapping(loop.getParameterVarCollection(), rows, 0);
            fail();
        }
        catch (VariableException e)
        {
            // the row names no array of the component
        }
    }

    @Test
    public void mappingsSortByArrayThenSubflowParameter() throws Exception
    {
        DtArrayVariable a = DtModelManager.createArrayVariable("a", REAL, 1, 2, new int[] { 0 });
        DtArrayVariable b = DtModelManager.createArrayVariable("b", REAL, 1, 2, new int[] { 0 });
        VariableReference x = new VariableReference(DtModelManager.createScalarVariable("x", REAL, 1, 2, null, null));
        VariableReference z = new VariableReference(DtModelManager.createScalarVariable("z", REAL, 1, 2, null, null));
        // The array decides first: a comes before b even though a's subflow parameter z sorts
        // after x.
        assertTrue(new SubflowParmHistoryMapping(a, z, 2).compareTo(new SubflowParmHistoryMapping(b, x, 2)) < 0);
        // With the same array, the subflow parameter decides, and z sorts after x.
        assertTrue(new SubflowParmHistoryMapping(a, z, 2).compareTo(new SubflowParmHistoryMapping(a, x, 2)) > 0);
    }
}
