package com.elranex.sdk.model;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.lang.model.SourceVersion;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.model.exceptions.ScriptException;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Value;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableUtil;

/**
 * Checks and runs scripts in an interpreter. A script's text names parameters as {var NAME},
 * where NAME is a parameter's name, a member path ("agg.member") or an array element ("arr[1,2]").
 * In the text handed to the interpreter each one becomes a script variable: the name itself where
 * it is an identifier, else a made-up identifier that {@link #undoNameMangling(String)} turns back.
 * Every parameter, and every member or element the text names, goes in as its script type says,
 * kept as application data on the variable: "primitive" (the value as double, int, boolean,
 * String or File; an array as a Java array), "value" (the Value objects) or "variable" (the
 * variable itself). Primitive values that the script changes are written back after the run.
 */
public abstract class ScriptEvaluator
{
    /**
     * Scope of the message ids given to IString.
     */
    private static final Class<?> CLASS = ScriptEvaluator.class;

    /**
     * A parameter in a script's text; group 1 is its name or path.
     */
    public static final Pattern PARAM_PATTERN = Pattern.compile("\\{var ([^}\n]+)\\}");

    /**
     * The application-data key of a parameter's script type: primitive, value or variable.
     */
    public static final String SCRIPT_TYPE_KEY = "scriptVarType";

    /**
     * Only ASCII identifiers can be used unchanged as script variables; scriptName gives every
     * other path a made-up name.
     */
    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    /** Python's reserved words; Java's come from SourceVersion. */
    private static final Set<String> PYTHON_WORDS = new HashSet<String>(Arrays.asList("and", "as", "assert",
        "break", "class", "continue", "def", "del", "elif", "else", "except", "exec", "finally", "for", "from",
        "global", "if", "import", "in", "is", "lambda", "not", "or", "pass", "print", "raise", "return", "try",
        "while", "with", "yield", "None", "True", "False"));

    /** Receives what scripts print. */
    protected final Log log;

    /** The script variable of each parameter path. */
    private final Map<String, String> scriptNames = new LinkedHashMap<String, String>();

    /** The text last prepared, and the source made of it for the interpreter. */
    private String storedText = "";
    /**
     * The text, source and substitutions always describe the last prepare call, and error and bind
     * read them afterwards. One evaluator must therefore not prepare two scripts at once.
     */
    private String source = "";

    /** Each replaced {var NAME}: start and end in the source, start and end in the text. */
    private final List<int[]> substitutions = new ArrayList<int[]>();

    protected ScriptEvaluator(Log log)
    {
        this.log = log;
    }

    /**
     * @return the text as a literal replacement for {@link Matcher#appendReplacement}
     */
    public static String quoteReplacement(String text)
    {
        return Matcher.quoteReplacement(text);
    }

    /**
     * @param application the application that keeps the script types
     * @return the script type of each parameter (and member) of the component that has one, by
     *         the variable's path
     */
    public static Map<String, String> getParamScriptTypes(DtComponent component, String application)
        throws DtModelException, VariableException
    {
        Map<String, String> types = new HashMap<String, String>();
        // Reading mode: a variable with no kept type is left out of the map.
        scriptTypes(component.getParameterList(), application, types, false);
        return types;
    }

    /**
     * Keeps script types as application data on the variables (and their members).
     *
     * @param types the script types by variable path; null keeps none
     */
    public static void storeScriptType(VariableCollection variables, String application, Map<String, String> types)
        throws DtModelException, VariableException
    {
        if (types != null)
        {
            // Storing mode: only types that differ from the kept ones are written, and a variable
            // the map leaves out keeps its type.
            scriptTypes(variables.getList(), application, types, true);
        }
    }

    /**
     * Reads the script types into the map, or stores those of the map that differ.
     */
    private static void scriptTypes(Collection<? extends Variable> variables, String application,
        Map<String, String> types, boolean store) throws DtModelException, VariableException
    {
        for (Variable variable : variables)
        {
            if (variable instanceof DtVariable)
            {
                DtVariable dtVariable = (DtVariable) variable;
                String path = VariableUtil.getVariablePathAsString(variable);
                String kept = dtVariable.getAppData(application, SCRIPT_TYPE_KEY);
                String type = types.get(path);
                // When reading, the kept type replaces any entry already in the map for that path.
                // When storing, a kept type is never cleared, because a path with no entry in the
                // map is skipped.
                if (!store && kept != null)
                {
                    types.put(path, kept);
                }
                else if (store && type != null && !type.equals(kept))
                {
                    dtVariable.setAppData(application, SCRIPT_TYPE_KEY, type);
                }
            }
            // Members are walked whether or not the aggregate is a DtVariable, and their paths
            // keep them apart from top-level names.
            if (variable instanceof AggregateVariable)
            {
                scriptTypes(((AggregateVariable) variable).getMemberList(), application, types, store);
            }
        }
    }

    /**
     * Checks the script's syntax.
     *
     * @throws ScriptException at the first error
     */
    public void validateScript(String text, Map<String, Object> globals, VariableCollection params,
        String application) throws ScriptException
    {
        // Only the syntax is checked. A {var NAME} that names no parameter passes here and is
        // reported by eval.
        check(prepare(text));
    }

    /**
     * Runs the script with the globals and parameters as its variables, and writes back the
     * primitive values it changes.
     *
     * @param params      the parameters, or null
     * @param application the application that keeps the script types, or null for the defaults
     * @throws ScriptException if the script fails, names a parameter that is not there, or leaves
     *         a value that is not one of its parameter's type
     */
    public void eval(String text, Map<String, Object> globals, VariableCollection params, String application)
        throws ScriptException
    {
        // prepare must run before bind, because bind reads the text and the substitutions that
        // prepare records.
        String prepared = prepare(text);
        List<Binding> bindings = bind(params, application);
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        if (globals != null)
        {
            values.putAll(globals);
        }
        // Bindings are added after the globals, so a parameter replaces a global of the same name.
        for (Binding binding : bindings)
        {
            values.put(binding.name, binding.value);
        }
        Map<String, Object> results = run(prepared, values);
        for (Binding binding : bindings)
        {
            try
            {
                // A null result, for a variable the script removed, leaves the parameter as it
                // was.
                binding.store(results.get(binding.name));
            }
            catch (VariableException | RuntimeException e)
            {
                throw new ScriptException(e, new IString(CLASS, 1, "The value of {0} cannot be stored: {1}",
                    binding.variable.getName(), e.getMessage()), 0, -1);
            }
        }
    }

    /**
     * @return the message with the made-up script variables named as their parameters
     */
    public String undoNameMangling(String message)
    {
        if (message == null)
        {
            return null;
        }
        for (Map.Entry<String, String> entry : scriptNames.entrySet())
        {
            // Paths used unchanged as identifiers need no replacing.
            if (!entry.getKey().equals(entry.getValue()))
            {
                // \b stops "_var_a" from matching inside "_var_a_2". Names are replaced in the
                // order they were first made.
                message = message.replaceAll("\\b" + Pattern.quote(entry.getValue()) + "\\b",
                    Matcher.quoteReplacement(entry.getKey()));
            }
        }
        return message;
    }

    /**
     * Checks the syntax of the source.
     *
     * @throws ScriptException from {@link #error}
     */
    protected abstract void check(String source) throws ScriptException;

    /**
     * Runs the source with the values as its variables.
     *
     * @return the variables' values after the run, by name; null where a variable is gone
     * @throws ScriptException from {@link #error}
     */
    protected abstract Map<String, Object> run(String source, Map<String, Object> values) throws ScriptException;

    /**
     * @param line the line in the source, from 1; 0 or less where it is not known
     * @param col  the column in the source, from 0; less than 0 where it is not known
     * @return the failure, placed in the script's text
     */
    protected ScriptException error(Throwable cause, String message, int line, int col)
    {
        if (line > 0 && col >= 0)
        {
            // Names hold no line breaks, so only columns differ between the source and the text.
            int offset = lineStart(source, line) + col;
            // Example: the text "x = {var a.b} + y" becomes the source "x = _var_a_b + y". The
            // substitution is {4, 12, 4, 13}, so 'y' at source offset 15 maps to 15 + (9 - 8) = 16
            // in the text.
            int stored = offset;
            for (int[] substitution : substitutions)
            {
                // Substitutions are in increasing order, so none further on can lie before the
                // offset.
                if (offset < substitution[0])
                {
                    break;
                }
                // An offset inside a script variable name points at the '{' of its {var NAME}.
                if (offset < substitution[1])
                {
                    stored = substitution[2];
                    break;
                }
                stored += substitution[3] - substitution[2] - (substitution[1] - substitution[0]);
            }
            // The column is clamped to 0, so it is never negative even if the two line starts
            // disagree.
            col = Math.max(0, stored - lineStart(storedText, line));
        }
        // With no known line, the message goes out with no line prefix.
        IString text = line > 0 ? new IString(CLASS, 2, "Line {0}: {1}", String.valueOf(line), message)
            : new IString(CLASS, 3, "{0}", message);
        return new ScriptException(cause, text, line, col);
    }

    /**
     * @return the offset where the line (from 1) starts, or the text's length past its end
     */
    private static int lineStart(String text, int line)
    {
        int start = 0;
        // A negative start ends the loop once the text has fewer lines than asked for.
        for (int i = 1; i < line && start >= 0; i++)
        {
            int end = text.indexOf('\n', start);
            start = end < 0 ? -1 : end + 1;
        }
        return start < 0 ? text.length() : start;
    }

    /**
     * @return the source for the interpreter: the text with each {var NAME} replaced by its
     *         script variable
     */
    private String prepare(String text)
    {
        // scriptNames is not cleared here, so a path keeps the same script variable across calls
        // and made-up names stay unique.
        storedText = text;
        substitutions.clear();
        StringBuilder sb = new StringBuilder(text.length());
        Matcher m = PARAM_PATTERN.matcher(text);
        int last = 0;
        while (m.find())
        {
            sb.append(text, last, m.start());
            int start = sb.length();
            sb.append(scriptName(m.group(1)));
            // The offsets are the start and end of the name in the source, then the start and end
            // of "{var NAME}" in the text, end exclusive.
            substitutions.add(new int[] {start, sb.length(), m.start(), m.end()});
            last = m.end();
        }
        source = sb.append(text.substring(last)).toString();
        return source;
    }

    private String scriptName(String path)
    {
        String name = scriptNames.get(path);
        if (name == null)
        {
            // The reserved words of both Python and Java are avoided, whichever interpreter runs
            // the source.
            if (IDENTIFIER.matcher(path).matches() && !PYTHON_WORDS.contains(path) && !SourceVersion.isKeyword(path))
            {
                name = path;
            }
            else
            {
                // Example: "arr[1,2]" becomes "_var_arr_1_2_".
                String base = "_var_" + path.replaceAll("[^A-Za-z0-9_]", "_");
                name = base;
                // Different paths can clean to the same base: "a.b" gives "_var_a_b" and then
                // "a-b" gives "_var_a_b_2".
                for (int i = 2; scriptNames.containsValue(name); i++)
                {
                    name = base + "_" + i;
                }
            }
            scriptNames.put(path, name);
        }
        return name;
    }

    /**
     * @return the bindings of all parameters and of the members and elements the text names
     * @throws ScriptException if the text names a parameter that is not there
     */
    private List<Binding> bind(VariableCollection params, String application) throws ScriptException
    {
        Map<String, Variable> variables = new LinkedHashMap<String, Variable>();
        if (params != null)
        {
            for (Variable variable : params.getList())
            {
                // Every parameter is bound, whether or not the text names it.
                variables.put(variable.getName(), variable);
            }
        }
        List<Binding> bindings = new ArrayList<Binding>();
        try
        {
            for (int[] substitution : substitutions)
            {
                // Skips "{var " and drops the closing '}', giving the same name as group 1 of
                // PARAM_PATTERN.
                String path = storedText.substring(substitution[2] + "{var ".length(), substitution[3] - 1);
                // With no params the map is empty, so every {var NAME} fails as an unknown
                // parameter.
                Variable variable = variables.containsKey(path) || params == null ? variables.get(path)
                    : resolve(params, path);
                if (variable == null)
                {
                    // Lines count from 1. split with -1 keeps empty pieces, so a '{' right after a
                    // line break still counts that break. The column is reported in the text, not
                    // in the source.
                    int line = storedText.substring(0, substitution[2]).split("\n", -1).length;
                    throw new ScriptException(null, new IString(CLASS, 4, "Line {0}: There is no parameter \"{1}\"",
                        String.valueOf(line), path), line, substitution[2] - lineStart(storedText, line));
                }
                // A path named twice maps to one entry, so it is bound only once.
                variables.put(path, variable);
            }
            // The sort is stable, so paths of equal length keep parameter order. A member path or
            // element is always longer than the name of its root.
            List<Map.Entry<String, Variable>> entries = new ArrayList<Map.Entry<String, Variable>>(variables.entrySet());
            // A variable is stored before the members and elements the text names, so that one the
            // script left unchanged does not undo a change made through the other.
            entries.sort(Comparator.comparingInt(entry -> entry.getKey().length()));
            for (Map.Entry<String, Variable> entry : entries)
            {
                bindings.add(new Binding(scriptName(entry.getKey()), entry.getValue(), application));
            }
        }
        catch (VariableException | DtModelException | NumberFormatException e)
        {
            // A value that does not parse as its type, such as "1.5" for an Integer, arrives here
            // as a NumberFormatException.
            throw new ScriptException(e, new IString(CLASS, 5, "The parameters cannot be handed to the script: {0}",
                e.getMessage()), 0, -1);
        }
        return bindings;
    }

    /**
     * @param path a member path or an element such as "arr[1,2]"
     * @return the variable at the path, or null
     */
    private static Variable resolve(VariableCollection params, String path)
    {
        String[] parts = VariableUtil.splitVariablePath(path);
        // A path that cannot be split cannot name a variable.
        if (parts == null)
        {
            return null;
        }
        // The index text is taken from parts before extractArrayIndexes is given them.
        String last = parts[parts.length - 1];
        int bracket = last.indexOf('[');
        VariableUtil.extractArrayIndexes(parts);
        Variable root = params.get(parts[0]);
        Variable variable = root == null ? null : VariableUtil.resolveMemberPath(root, parts);
        // A bracketed path resolves only to an element of an array variable that ends in ']'. A
        // path without brackets resolves to whatever resolveMemberPath gives.
        if (bracket < 0 || !(variable instanceof ArrayVariable) || !last.endsWith("]"))
        {
            return bracket < 0 ? variable : null;
        }
        try
        {
            // "arr[1, 2]" gives the indexes {1, 2}, with spaces trimmed.
            String[] texts = last.substring(bracket + 1, last.length() - 1).split(",");
            int[] indexes = new int[texts.length];
            for (int i = 0; i < texts.length; i++)
            {
                indexes[i] = Integer.parseInt(texts[i].trim());
            }
            return ((ArrayVariable) variable).getElement(indexes);
        }
        catch (VariableException | NumberFormatException e)
        {
            // A bad index is reported to the caller as a missing parameter.
            return null;
        }
    }

    /**
     * @return the Java class of a primitive value of the data type
     */
    private static Class<?> javaClass(String type)
    {
        switch (type)
        {
            case "com.elranex.datatype.Real":
                return double.class;
            case "com.elranex.datatype.Integer":
                return int.class;
            case "com.elranex.datatype.Bool":
                return boolean.class;
            case "com.elranex.datatype.File":
                return File.class;
            default:
                // Every other type, including unknown ones, is handled as String.
                return String.class;
        }
    }

    private static Object toJava(String type, String text)
    {
        switch (type)
        {
            case "com.elranex.datatype.Real":
                return Double.valueOf(text);
            case "com.elranex.datatype.Integer":
                return Integer.valueOf(text);
            case "com.elranex.datatype.Bool":
                // Never throws: any text other than "true", in any case, gives false.
                return Boolean.valueOf(text);
            case "com.elranex.datatype.File":
                // An empty path gives null rather than a File.
                return text.isEmpty() ? null : new File(text);
            default:
                return text;
        }
    }

    /**
     * @return the element at the indexes of a Java array or list, nested for each dimension
     */
    private static Object element(Object array, int[] indexes, int count)
    {
        Object element = array;
        for (int i = 0; i < count; i++)
        {
            // Each level may be a List or a Java array. Any other object makes Array.get throw,
            // and eval reports that as a value that cannot be stored.
            element = element instanceof List ? ((List<?>) element).get(indexes[i]) : Array.get(element, indexes[i]);
        }
        return element;
    }

    /**
     * A variable as it goes into a script, under its script variable's name.
     */
    private static final class Binding
    {
        final String name;
        final Variable variable;
        final boolean primitive;
        final Object value;

        Binding(String name, Variable variable, String application) throws VariableException, DtModelException
        {
            this.name = name;
            this.variable = variable;
            Variable parent = variable.getParentVariable();
            // An element takes the script type of its array.
            Variable holder = parent instanceof ArrayVariable ? parent : variable;
            String type = holder instanceof DtVariable && application != null
                ? ((DtVariable) holder).getAppData(application, SCRIPT_TYPE_KEY) : null;
            boolean asValue = "value".equals(type);
            // Without a kept type a variable goes in as primitive, unless its structure is 3.
            primitive = !asValue && !"variable".equals(type) && variable.getStructure() != 3;
            if (variable instanceof ScalarVariable && (primitive || asValue))
            {
                Value v = ((ScalarVariable) variable).getValueObj();
                // Kept so that store can tell whether the script changed the scalar.
                value = asValue ? v : toJava(variable.getType(), v.getAsString());
            }
            else if (variable instanceof ArrayVariable && (primitive || asValue))
            {
                ArrayVariable array = (ArrayVariable) variable;
                // getDimSize gives one size per dimension, so newInstance makes a nested array;
                // sizes {2, 3} give a double[2][3].
                Object values = Array.newInstance(asValue ? Value.class : javaClass(array.getType()),
                    array.getDimSize());
                for (int i = 0; i < array.getSize(); i++)
                {
                    int[] indexes = array.mapToIndexes(i);
                    Value v = array.getValueObj(i);
                    // The first n-1 indexes reach the innermost array, and the last index sets the
                    // value in it.
                    Array.set(element(values, indexes, indexes.length - 1), indexes[indexes.length - 1],
                        asValue ? v : toJava(array.getType(), v.getAsString()));
                }
                value = values;
            }
            else
            {
                // The script receives the variable itself and changes it directly; store writes
                // nothing back for it.
                value = variable;
            }
        }

        /**
         * Writes back the primitive values that the script changed.
         *
         * @param result the script variable's value after the run
         */
        void store(Object result) throws VariableException
        {
            // Only primitive bindings are written back. A null result leaves the variable as it
            // was.
            if (!primitive || result == null)
            {
                return;
            }
            if (variable instanceof ArrayVariable)
            {
                ArrayVariable array = (ArrayVariable) variable;
                for (int i = 0; i < array.getSize(); i++)
                {
                    int[] indexes = array.mapToIndexes(i);
                    // Every element is offered, but store(Value, Object) skips those whose text is
                    // unchanged.
                    store(array.getValueObj(i), element(result, indexes, indexes.length));
                }
            }
            else if (!result.equals(value))
            {
                // An unchanged scalar is skipped, so it cannot overwrite a change made through a
                // member or element binding.
                store(((ScalarVariable) variable).getValueObj(), result);
            }
        }

        private static void store(Value value, Object result) throws VariableException
        {
            if (result != null)
            {
                // A File is written as its path, anything else as String.valueOf; an int result
                // for a Real is written as "2".
                String text = result instanceof File ? ((File) result).getPath() : String.valueOf(result);
                if (!text.equals(value.getAsString()))
                {
                    value.setValue(text);
                }
            }
        }
    }

    /**
     * A stream of what a script prints, logged a line at a time.
     */
    protected class Output extends OutputStream
    {
        private final int severity;
        /**
         * Bytes are gathered per line, so a multi-byte UTF-8 character is decoded whole.
         */
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();

        /**
         * @param severity the severity the lines are logged with
         */
        protected Output(int severity)
        {
            this.severity = severity;
        }

        @Override
        public void write(int b)
        {
            // '\r' is dropped, so CRLF output is logged the same as LF.
            if (b == '\n')
            {
                logLine();
            }
            else if (b != '\r')
            {
                line.write(b);
            }
        }

        /**
         * Logs the last line, if it has no line break.
         */
        @Override
        public void close()
        {
            // An unfinished last line is logged here. An empty line between two breaks is still
            // logged by write.
            if (line.size() > 0)
            {
                logLine();
            }
        }

        private void logLine()
        {
            log.log(severity, new String(line.toByteArray(), StandardCharsets.UTF_8));
            line.reset();
        }
    }
}
