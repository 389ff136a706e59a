package com.elranex.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.model.exceptions.DtIllegalArgumentException;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.ResMgr;

/**
 * A script: its language and its text. The text names parameters as {var NAME}.
 */
public class Script
{
    private static final Class<?> CLASS = Script.class;

    /**
     * The languages scripts are written in.
     */
    public enum Language
    {
        /** Python, run by Jython. */
        JYTHON("text/jython", 1, "Jython"),
        /** Java syntax, run by BeanShell. */
        DYNAMICJAVA("text/dynamicjava", 2, "Java");

        private final String name;
        private final int messageId;
        private final String displayString;

        Language(String name, int messageId, String displayString)
        {
            this.name = name;
            this.messageId = messageId;
            this.displayString = displayString;
        }

        /**
         * @return the key of the language's syntax style in an editor
         */
        public String getName()
        {
            return name;
        }

        /**
         * @return the language's name as shown to users
         */
        public String getDisplayString()
        {
            return ResMgr.getMessage(CLASS, messageId, displayString);
        }
    }

    private final Language language;
    private final String text;

    /**
     * @param text the text, null for none
     * @throws DtModelException if the language is null
     */
    public Script(Language language, String text) throws DtModelException
    {
        // Checked before any field is set, so every Script has a language.
        if (language == null)
        {
            throw new DtIllegalArgumentException(new IString(CLASS, 3, "A script needs a language"));
        }
        this.language = language;
        // A null text is kept as empty, so getText never returns null.
        this.text = text == null ? "" : text;
    }

    public Language getLanguage()
    {
        return language;
    }

    public String getText()
    {
        return text;
    }

    /**
     * @param log receives what the script prints
     * @return an evaluator of scripts in this script's language
     */
    public ScriptEvaluator createEvaluator(Log log)
    {
        // Every language other than JYTHON gets a BeanShell evaluator, so a new constant in
        // Language also needs a case here.
        return language == Language.JYTHON ? new JythonEvaluator(log) : new BeanShellEvaluator(log);
    }

    /**
     * @param name a parameter's name or path
     * @return the parameter as a script's text names it
     */
    public static String asParameterSubstitution(String name)
    {
        // Must stay in step with ScriptEvaluator.PARAM_PATTERN. A name holding '}' or a line break
        // gives text that the pattern does not match whole.
        return "{var " + name + "}";
    }
}
