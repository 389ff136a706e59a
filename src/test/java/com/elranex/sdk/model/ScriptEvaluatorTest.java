/*
 * Tests ScriptEvaluator through Script on a Task component's parameters. Scripts name parameters
 * as {var NAME}. Each run uses an RtVariableCollection copy whose variables record "NAME=value" on
 * every change, and it runs in JYTHON or DYNAMICJAVA. A Log collects every logged message, so
 * printed output can be checked. The tests cover finding the substituted names, writes that reach
 * only the copies, names that are not identifiers, array element writes, script types kept as app
 * data under APP, and the line and column of syntax and run errors.
 */
package com.elranex.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.elranex.common.AbstractLog;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.model.Script.Language;
import com.elranex.sdk.model.exceptions.ScriptException;
import com.elranex.sdk.resmgr.IStringIfc;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.FileUtil;
import com.elranex.sdk.vars.Variable;
import com.elranex.system.sdk.runtime.RtVariableCollection;

/**
 * The rules the script editor's checks and test runs rest on: parameters named as {var NAME},
 * their script types kept as application data, runs in Jython and BeanShell on copies of the
 * parameters, and the places of errors in the script's text.
 */
public class ScriptEvaluatorTest
{
    /**
     * The application name passed to every eval and validateScript call and used as the app-data
     * key for script types.
     */
    private static final String APP = "ScriptEditor";
    private static final String INTEGER = "com.elranex.datatype.Integer";

    private final List<String> logged = new ArrayList<String>();
    /**
     * Keeps only each message's text; severity and throwable are ignored, and a script's print
     * shows up here.
     */
    private final Log log = new AbstractLog()
    {
        @Override
        public void log(int severity, Throwable throwable, IStringIfc message)
        {
            logged.add(message.getMessage());
        }
    };
    /**
     * A new Task per test, to which param and the tests add parameters.
     */
    private DtComponent component;

    @Before
    public void setUp() throws Exception
    {
        component = DtModelManager.createComponent("com.elranex.component.Task", "Task");
    }

    /**
     * Sets a value only when one is given, so c, created with null, keeps its default; the tests
     * use mode 1 for values a script reads and mode 2 for c, which it writes.
     */
    private DtScalarVariable param(String name, String type, int mode, String value) throws Exception
    {
        DtScalarVariable var = DtModelManager.createScalarVariable(name, type, 1, mode, null, null);
        if (value != null)
        {
            var.getValueObj().setValue(value);
        }
        component.addParameter(var);
        return var;
    }

    /**
     * The collection's variables are separate from the originals, as the Jython test shows with c
     * staying 0, and each gets a listener that writes "name=value" into changes.
     */
    private RtVariableCollection copies(final List<String> changes) throws Exception
    {
        RtVariableCollection copies = new RtVariableCollection(component.getParameterList());
        for (Variable copy : copies.getList())
        {
            copy.addVariableChangeListener(e -> changes.add(e.getVariable().getName() + "=" + e.getValueObj().getAsString()));
        }
        return copies;
    }

    /**
     * Returns the ScriptException the run must throw; assertThrows fails the test if none is
     * thrown.
     */
    private ScriptException failure(Language language, String text, RtVariableCollection params)
    {
        return assertThrows(ScriptException.class,
            () -> new Script(language, text).createEvaluator(log).eval(text, null, params, APP));
    }

    @Test
    public void findsEachParameterOfATextOnce()
    {
        // The name given to asParameterSubstitution appears again as {var speed (m/s)}, yet the
        // result holds it once, before agg.m1, in order of first appearance.
        String text = "x = " + Script.asParameterSubstitution("speed (m/s)") + " + {var agg.m1} * {var speed (m/s)}\n";
        assertEquals(Arrays.asList("speed (m/s)", "agg.m1"), new ArrayList<String>(FileUtil.getSubstitutedParameters(text)));
    }

    @Test
    public void jythonRunWritesTheOutputsOfTheCopies() throws Exception
    {
        param("a", INTEGER, 1, "2");
        param("b", INTEGER, 1, "3");
        DtScalarVariable c = param("c", INTEGER, 2, null);
        List<String> changes = new ArrayList<String>();
        RtVariableCollection copies = copies(changes);
        // a is used by its bare name and b through {var b}; both reach the parameter, so c = 2 + 3
        // = 5.
        Script script = new Script(Language.JYTHON, "c = a + {var b}\nprint('done')\n");

        script.createEvaluator(log).eval(script.getText(), null, copies, APP);

        // Only c's copy changes, to 5; the original c keeps its default "0".
        assertEquals(Collections.singletonList("c=5"), changes);
        assertEquals("0", c.getValueObj().getAsString());
        assertTrue(logged.contains("done"));
    }

    @Test
    public void beanShellRunReachesParametersWhoseNamesAreNoIdentifiers() throws Exception
    {
        // A name with spaces, parentheses and a slash can be reached only through {var ...}.
        param("speed (m/s)", "com.elranex.datatype.Real", 1, "1.5");
        component.addParameter(DtModelManager.createArrayVariable("arr", INTEGER, 1, 2, new int[] {3}));
        List<String> changes = new ArrayList<String>();
        // 1.5 * 2 = 3.0, which the cast turns into 3 and stores in element 1; the array's change
        // event carries that value, so changes holds only "arr=3".
        String text = "{var arr}[1] = (int) ({var speed (m/s)} * 2);\n";

        new Script(Language.DYNAMICJAVA, text).createEvaluator(log).eval(text, null, copies(changes), APP);

        assertEquals(Collections.singletonList("arr=3"), changes);
    }

    @Test
    public void aChangeThroughTheArrayStaysWhenTheTextAlsoNamesTheElement() throws Exception
    {
        component.addParameter(DtModelManager.createArrayVariable("arr", INTEGER, 1, 3, new int[] {3}));
        RtVariableCollection copies = copies(new ArrayList<String>());
        // Element 1 is read through {var arr[1]} and then written through {var arr}[1]; the write
        // of 9 must still be there after the run.
        String text = "x = {var arr[1]}\n{var arr}[1] = 9\n";

        new Script(Language.JYTHON, text).createEvaluator(log).eval(text, null, copies, APP);

        assertEquals("9", ((ArrayVariable) copies.get("arr")).getValueObj(1).getAsString());
    }

    @Test
    public void scriptTypesKeptAsAppDataDecideWhatAScriptGets() throws Exception
    {
        // Marks a, with mode 3, as script type "value" in its app data under APP.
        param("a", INTEGER, 3, "2").setAppData(APP, ScriptEvaluator.SCRIPT_TYPE_KEY, "value");
        DtAggregateVariable agg = DtModelManager.createAggregateVariable("agg", 1, 3);
        agg.addMember(DtModelManager.createScalarVariable("m", "com.elranex.datatype.String", 1, 3, null, null));
        component.addParameter(agg);
        // Only stored types are read back, so the map holds just a; the aggregate and its member
        // have none yet.
        Map<String, String> types = ScriptEvaluator.getParamScriptTypes(component, APP);
        assertEquals(Collections.singletonMap("a", "value"), types);
        // A member is keyed by its dotted path, and storeScriptType writes this entry onto the
        // member of the copies.
        types.put("agg.m", "variable");
        List<String> changes = new ArrayList<String>();
        RtVariableCollection copies = copies(changes);
        Variable member = ((AggregateVariable) copies.get("agg")).getMember("m");
        // The member is not in the copies' top-level list, so it needs its own listener.
        member.addVariableChangeListener(e -> changes.add("m=" + e.getValueObj().getAsString()));

        ScriptEvaluator.storeScriptType(copies, APP, types);
        // As "value", a is a value object and takes setValue directly; as "variable", the member
        // is a variable and goes through getValueObj first.
        String text = "a.setValue('7')\n{var agg.m}.getValueObj().setValue('x')\n";
        new Script(Language.JYTHON, text).createEvaluator(log).eval(text, null, copies, APP);

        assertEquals("variable", ((DtVariable) member).getAppData(APP, ScriptEvaluator.SCRIPT_TYPE_KEY));
        assertEquals(Arrays.asList("a=7", "m=x"), changes);
    }

    @Test
    public void syntaxErrorsGiveTheirPlaceInTheStoredText() throws Exception
    {
        // Lines count from 1, and the column is the 0-based index of the offending character in
        // the line as stored, with {var speed (m/s)} still in it.
        String jython = "x = 1\ny = {var speed (m/s)} +* 2\n";
        ScriptException e = assertThrows(ScriptException.class,
            () -> new Script(Language.JYTHON, jython).createEvaluator(log).validateScript(jython, null, null, APP));
        assertEquals(2, e.getLine());
        assertEquals("y = {var speed (m/s)} +* 2".indexOf('*'), e.getCol());

        String java = "int x = 1;\nint y = (2 + ;\n";
        e = assertThrows(ScriptException.class,
            () -> new Script(Language.DYNAMICJAVA, java).createEvaluator(log).validateScript(java, null, null, APP));
        assertEquals(2, e.getLine());
        assertEquals("int y = (2 + ;".indexOf(';'), e.getCol());
    }

    @Test
    public void runErrorsGiveTheLineAndNameParametersAsTheyAre() throws Exception
    {
        param("speed (m/s)", "com.elranex.datatype.Real", 1, "1.5");
        RtVariableCollection copies = copies(new ArrayList<String>());
        String text = "x = 1\ndel {var speed (m/s)}\nprint({var speed (m/s)})\n";
        ScriptEvaluator evaluator = new Script(Language.JYTHON, text).createEvaluator(log);
        ScriptException e = assertThrows(ScriptException.class, () -> evaluator.eval(text, null, copies, APP));
        assertEquals(3, e.getLine());
        // undoNameMangling must turn the message's name back into the parameter's own name, in
        // quotes.
        assertTrue(e.getMessage(), evaluator.undoNameMangling(e.getMessage()).contains("'speed (m/s)'"));

        e = failure(Language.DYNAMICJAVA, "x = 1;\ny = {var nope} + 1;\n", copies);
        assertEquals(2, e.getLine());
        assertEquals(4, e.getCol());

        // Assigning text to the Real parameter fails, and the message names the parameter as
        // written.
        e = failure(Language.JYTHON, "x = 'text'\n{var speed (m/s)} = x\n", copies);
        assertTrue(e.getMessage(), e.getMessage().contains("speed (m/s)"));
    }
}
