package com.elranex.desktop.sdk.gui;

import javax.swing.text.Segment;

import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rsyntaxtextarea.modes.JavaTokenMaker;

/**
 * Lexes DYNAMICJAVA scripts in a {@link ScriptEditorPanel}: Java's lexing, with the editor's
 * parameters, globals and error location applied as {@link ScriptPythonTokenMaker} does.
 */
public class ScriptJavaTokenMaker extends JavaTokenMaker
{
    private final ScriptEditorPanel panel;

    public ScriptJavaTokenMaker(ScriptEditorPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public Token getTokenList(Segment text, int initialTokenType, int startOffset)
    {
        Token first = super.getTokenList(text, initialTokenType, startOffset);
        // When retype rebuilt the list through resetTokenList and addToken, its head is this
        // maker's firstToken; otherwise the superclass's list stands.
        return ScriptPythonTokenMaker.retype(this, panel, first, text, startOffset, this::resetTokenList) ? firstToken
            : first;
    }
}
