/*
 * Compiles and runs script source with Jython, giving each call a fresh interpreter from
 * newInterpreter, which sets up the Jython runtime only on its first call. run binds the given
 * values as script variables, executes the source, then reads back the same names as Java objects.
 * Any PyException from compiling or running goes through translate, which turns it into a
 * ScriptException with a message, line and column.
 */
package com.elranex.sdk.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.python.core.Py;
import org.python.core.PyException;
import org.python.core.PyObject;
import org.python.core.PySystemState;
import org.python.core.PyTraceback;
import org.python.util.PythonInterpreter;

import com.elranex.sdk.log.Log;
import com.elranex.sdk.model.exceptions.ScriptException;

/**
 * Checks and runs JYTHON scripts in Jython.
 */
final class JythonEvaluator extends ScriptEvaluator
{
    /**
     * Guarded by the class lock in newInterpreter, so the process-wide initialize runs once.
     */
    private static boolean initialized;

    JythonEvaluator(Log log)
    {
        super(log);
    }

    private static synchronized PythonInterpreter newInterpreter()
    {
        if (!initialized)
        {
            // Scripts start without the site module, which only sets up the Python library paths.
            Properties properties = new Properties();
            properties.setProperty("python.import.site", "false");
            PythonInterpreter.initialize(System.getProperties(), properties, new String[0]);
            initialized = true;
        }
        // Each script gets its own sys module, so its output streams are its own.
        return new PythonInterpreter(null, new PySystemState());
    }

    @Override
    protected void check(String source) throws ScriptException
    {
        try (PythonInterpreter interpreter = newInterpreter())
        {
            interpreter.compile(source);
        }
        catch (PyException e)
        {
            throw translate(e);
        }
    }

    @Override
    protected Map<String, Object> run(String source, Map<String, Object> values) throws ScriptException
    {
        try (PythonInterpreter interpreter = newInterpreter(); Output out = new Output(1); Output err = new Output(2))
        {
            interpreter.setOut(out);
            interpreter.setErr(err);
            for (Map.Entry<String, Object> entry : values.entrySet())
            {
                interpreter.set(entry.getKey(), entry.getValue());
            }
            interpreter.exec(interpreter.compile(source));
            Map<String, Object> results = new HashMap<String, Object>();
            // Only names passed in are read back, so variables the script creates are dropped; a
            // name the script deleted maps to null.
            for (String name : values.keySet())
            {
                PyObject result = interpreter.get(name);
                // __tojava__ gives the Java form of the Python value, for example a Python int as
                // a Java number.
                results.put(name, result == null ? null : result.__tojava__(Object.class));
            }
            return results;
        }
        catch (PyException e)
        {
            throw translate(e);
        }
    }

    private ScriptException translate(PyException e)
    {
        e.normalize();
        // For a syntax error the line falls back to 0 and the column to -1 when the error omits
        // them.
        if (e.match(Py.SyntaxError))
        {
            PyObject line = e.value.__findattr__("lineno");
            PyObject offset = e.value.__findattr__("offset");
            return error(e, String.valueOf(e.value.__findattr__("msg")), line == null ? 0 : line.asInt(),
                offset == null || offset == Py.None ? -1 : offset.asInt());
        }
        // The innermost frame is where the script failed.
        PyTraceback traceback = e.traceback;
        // Following tb_next to the end gives the deepest frame, so an error raised inside a
        // function the script calls reports that function's line.
        while (traceback != null && traceback.tb_next instanceof PyTraceback)
        {
            traceback = (PyTraceback) traceback.tb_next;
        }
        // A Java exception thrown through the script keeps its own toString; otherwise the message
        // is the Python type name and text.
        Object thrown = e.value.__tojava__(Throwable.class);
        String message = thrown instanceof Throwable ? thrown.toString()
            : e.type.__findattr__("__name__") + ": " + e.value.__str__();
        return error(e, message, traceback == null ? 0 : traceback.tb_lineno, -1);
    }
}
