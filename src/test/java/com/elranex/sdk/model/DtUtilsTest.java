/*
 * Round-trips a map of named variable groups through DtUtils' clipboard text and checks the
 * detached copies that come back. The text is XML holding a fiper_GroupedVariables element. The
 * variables are a scalar with value, range limit, unit, display name, description, mode and save
 * flag; a 2x2 integer array with one cell set; and an aggregate with a string member. Text without
 * that element must throw VariableException. The last test checks default names for new parameters
 * and properties, which count up past names already taken.
 */
package com.elranex.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.VariableException;

/**
 * The clipboard text of grouped variables and the default names of new variables.
 */
public class DtUtilsTest
{
    @Test
    public void clipboardTextGivesBackDetachedCopiesOfTheGroupedVariables() throws Exception
    {
        DtScalarVariable s = DtModelManager.createScalarVariable("s", "com.elranex.datatype.Real", 1, 2,
            "com.elranex.unit.defaults.length.Meter", null);
        s.getValueObj().setValue("2.5");
        Limit range = DtModelManager.createLimit("com.elranex.limit.Range");
        // Set as "[0,10]" but read back on the copy in its normalized form, "[0.0,10.0]".
        range.setValue("[0,10]");
        s.setLimit(range);
        s.setDisplayName("Ess");
        // The angle brackets and ampersand check that the text escapes them and reads them back
        // unchanged.
        s.setDescription("a <scalar> & more");
        s.setSaveToDB(true);
        DtArrayVariable arr = DtModelManager.createArrayVariable("arr", "com.elranex.datatype.Integer", 1, 1, new int[] { 2, 2 });
        // Only cell (1,0) is set, so reading the copy at the same index checks that the position
        // is kept, not just the value.
        arr.getValueObj(new int[] { 1, 0 }).setValue("7");
        // For an aggregate the third argument is what getRole reads back, 2.
        DtAggregateVariable agg = DtModelManager.createAggregateVariable("agg", 2, 4);
        DtScalarVariable m = DtModelManager.createScalarVariable("m", "com.elranex.datatype.String", 2, 4, null, null);
        m.getValueObj().setValue("hi");
        agg.addMember(m);
        // LinkedHashMap keeps insertion order, and the map read back must list its groups in the
        // same order.
        Map<String, List<DtVariable>> groups = new LinkedHashMap<String, List<DtVariable>>();
        groups.put("", Arrays.<DtVariable>asList(s, arr));
        groups.put("G", Arrays.<DtVariable>asList(agg));

        String text = DtUtils.groupMappedVariableListsToString(groups);
        assertTrue(text.startsWith("<?xml") && text.indexOf("<fiper_GroupedVariables>") > 0);
        Map<String, List<DtVariable>> back = DtUtils.stringToGroupMappedVariableLists(text);

        assertEquals(Arrays.asList("", "G"), Arrays.asList(back.keySet().toArray()));
        DtScalarVariable s2 = (DtScalarVariable) back.get("").get(0);
        // The copy is a distinct object attached to no parent.
        assertTrue(s2 != s && s2.getParent() == null);
        // Seven fields are compared at once as strings, with the mode turned into text by
        // Integer.toString.
        assertEquals(Arrays.asList("s", "2.5", "[0.0,10.0]", "com.elranex.unit.defaults.length.Meter", "Ess", "a <scalar> & more", "2"),
            Arrays.asList(s2.getName(), s2.getValueObj().getAsString(), s2.getLimit().getAsString(), s2.getUnitType(),
                s2.getDisplayName(), s2.getDescription(), Integer.toString(s2.getMode())));
        assertTrue(s2.isSaveToDB());
        DtArrayVariable arr2 = (DtArrayVariable) back.get("").get(1);
        assertEquals("7", arr2.getValueObj(new int[] { 1, 0 }).getAsString());
        assertEquals("[2, 2]", Arrays.toString(arr2.getDimSize()));
        DtAggregateVariable agg2 = (DtAggregateVariable) back.get("G").get(0);
        assertEquals(2, agg2.getRole());
        assertEquals("hi", ((DtScalarVariable) agg2.getMember("m")).getValueObj().getAsString());
    }

    @Test(expected = VariableException.class)
    public void textWithoutGroupedVariablesIsRefused() throws Exception
    {
        // Well-formed XML whose root is some other element is refused.
        DtUtils.stringToGroupMappedVariableLists("<?xml version=\"1.0\"?><other/>");
    }

    @Test
    public void defaultNamesAreFreeAndCountOnFromATakenName() throws Exception
    {
        DtComponent c = DtModelManager.createComponent("com.elranex.component.Script", "C");
        // With no parameters the default is Parameter1; once that name is taken, it becomes
        // Parameter2.
        assertEquals("Parameter1", DtUtils.getDefaultParameterName(c));
        c.addParameter(DtModelManager.createScalarVariable("Parameter1", "com.elranex.datatype.Real", 1, 1, null, null));
        assertEquals("Parameter2", DtUtils.getDefaultParameterName(c));
        // The two-argument form keeps a free proposed name such as "x", and falls back to the next
        // free default when the proposal is taken or null.
        assertEquals("Parameter2", DtUtils.getDefaultParameterName(c, "Parameter1"));
        assertEquals("x", DtUtils.getDefaultParameterName(c, "x"));
        assertEquals("Parameter2", DtUtils.getDefaultParameterName(c, null));
        // Properties use their own prefix and start at 1, even though Parameter1 already exists.
        assertEquals("Property1", DtUtils.getDefaultPropertyName(c));
    }
}
