/*
 * Parses and runs Java-syntax scripts with BeanShell, turning its parse, lexical and evaluation
 * errors into ScriptExceptions with a cleaned message, a line and a zero-based column. check only
 * parses, run evaluates in a fresh interpreter seeded with the given values, and both hand their
 * failures to translate.
 */
package com.elranex.sdk.model;

import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.ParseException;
import bsh.Parser;
import bsh.TargetError;
import bsh.TokenMgrError;

import com.elranex.sdk.log.Log;
import com.elranex.sdk.model.exceptions.ScriptException;

/**
 * Checks and runs DYNAMICJAVA (Java syntax) scripts in BeanShell.
 */
final class BeanShellEvaluator extends ScriptEvaluator
{
    private static final Pattern LOCATION = Pattern.compile(" at line (\\d+), column (\\d+)");

    BeanShellEvaluator(Log log)
    {
        super(log);
    }

    @Override
    protected void check(String source) throws ScriptException
    {
        Parser parser = new Parser(new StringReader(source));
        try
        {
            // Line() parses one statement and returns true at end of input; popping each finished
            // node keeps the parser's node stack from growing, and nothing is evaluated.
            while (!parser.Line())
            {
                parser.popNode();
            }
        }
        catch (ParseException | TokenMgrError e)
        {
            throw translate(e);
        }
    }

    @Override
    protected Map<String, Object> run(String source, Map<String, Object> values) throws ScriptException
    {
        // Each call gets a new interpreter, so no variables carry over between runs; the script's
        // output and error streams go to the two Output sinks, which try-with-resources closes.
        try (Output out = new Output(1); Output err = new Output(2))
        {
            Interpreter interpreter = new Interpreter();
            interpreter.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
            interpreter.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
            for (Map.Entry<String, Object> entry : values.entrySet())
            {
                interpreter.set(entry.getKey(), entry.getValue());
            }
            interpreter.eval(source);
            Map<String, Object> results = new HashMap<String, Object>();
            // Only the names passed in are read back, so variables the script declares itself are
            // not returned.
            for (String name : values.keySet())
            {
                results.put(name, interpreter.get(name));
            }
            return results;
        }
        catch (EvalError | TokenMgrError e)
        {
            throw translate(e);
        }
    }

    private ScriptException translate(Throwable e)
    {
        String message = String.valueOf(e.getMessage());
        int line = e instanceof EvalError ? ((EvalError) e).getErrorLineNumber() : 0;
        int col = -1;
        if (e instanceof ParseException && ((ParseException) e).currentToken != null)
        {
            col = ((ParseException) e).currentToken.next.beginColumn - 1;
        }
        Matcher m = LOCATION.matcher(message);
        if (m.find())
        {
            // The parser's own location, columns from 1; it also holds for lexical errors.
            line = Integer.parseInt(m.group(1));
            col = Math.max(0, Integer.parseInt(m.group(2)) - 1);
            message = message.substring(0, m.start()) + message.substring(m.end());
        }
        // Drops the interpreter's account of the source, such as "Sourced file: ... : ".
        if (e instanceof TargetError)
        {
            message = String.valueOf(((TargetError) e).getTarget());
        }
        else if (e instanceof ParseException && message.contains("Encountered"))
        {
            message = message.substring(message.indexOf("Encountered"));
        }
        else if (message.contains("'' : "))
        {
            // Keeps the text after the last "'' : "; 5 is that marker's length.
            message = message.substring(message.lastIndexOf("'' : ") + 5);
        }
        return error(e, message.trim(), line, col);
    }
}
