package com.elranex.desktop.sdk.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

import javax.swing.text.Segment;

import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rsyntaxtextarea.TokenMaker;
import org.fife.ui.rsyntaxtextarea.modes.PythonTokenMaker;

/**
 * Lexes JYTHON scripts in a {@link ScriptEditorPanel}: Python's lexing, except that each parameter
 * between the editor's markers is one token (VARIABLE where the editor has the parameter,
 * ERROR_IDENTIFIER where not), identifiers the editor has as globals are PREPROCESSOR tokens
 * (shown underlined), and tokens at the editor's error location are error tokens.
 */
public class ScriptPythonTokenMaker extends PythonTokenMaker
{
    private final ScriptEditorPanel panel;

    public ScriptPythonTokenMaker(ScriptEditorPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public Token getTokenList(Segment text, int initialTokenType, int startOffset)
    {
        Token first = super.getTokenList(text, initialTokenType, startOffset);
        return retype(this, panel, first, text, startOffset, this::resetTokenList) ? firstToken : first;
    }

    /**
     * Applies the editor's parameters, globals and error location to the tokens a lexer made
     * for a line, where they change them.
     *
     * @param maker the lexer, whose tokens for the line start at first
     * @param reset empties the lexer's list of tokens
     * @return whether the lexer's list was made anew
     */
    static boolean retype(TokenMaker maker, ScriptEditorPanel panel, Token first, Segment text, int startOffset,
        Runnable reset)
    {
        List<int[]> lexed = new ArrayList<int[]>();
        boolean nullEnded = true;
        for (Token token = first; token != null; token = token.getNextToken())
        {
            // Ends true only when the last token is the null token.
            nullEnded = token.type == Token.NULL;
            if (!nullEnded)
            {
                // Inclusive start and end as offsets in text.array, then the type.
                lexed.add(new int[] {token.textOffset, token.textOffset + token.textCount - 1, token.type});
            }
        }
        // owner[i]: the lexed token that holds character i, or -k for the k-th parameter.
        int[] owner = new int[text.count];
        for (int i = 0; i < lexed.size(); i++)
        {
            // Subtracting text.offset makes positions relative to the segment; the fill's end is
            // exclusive, hence the +1.
            Arrays.fill(owner, lexed.get(i)[0] - text.offset, lexed.get(i)[1] - text.offset + 1, i);
        }
        // The last token of a line that ends without a null token carries the lexer's state on
        // to the next line, so it stays as it is.
        int kept = nullEnded ? Integer.MIN_VALUE : lexed.size() - 1;
        boolean changed = false;
        Matcher m = ScriptEditorPanel.DISPLAY_PARAM_PATTERN.matcher(new String(text.array, text.offset, text.count));
        // k starts at 1 so -k never equals token index 0. The search stops once a match reaches
        // the kept token.
        for (int k = 1; m.find() && (nullEnded || m.end() - 1 + text.offset < lexed.get(kept)[0]); k++)
        {
            Arrays.fill(owner, m.start(), m.end(), -k);
            changed = true;
        }
        List<int[]> tokens = new ArrayList<int[]>();
        int end;
        for (int start = 0; start < text.count; start = end + 1)
        {
            // Runs of one owner become one token: a parameter spanning several lexed tokens
            // merges, and a lexed token cut by a parameter splits into pieces of its type.
            for (end = start; end + 1 < text.count && owner[end + 1] == owner[start]; end++)
            {
                // extends the token
            }
            int from = text.offset + start;
            int to = text.offset + end;
            int type;
            if (owner[start] < 0)
            {
                type = panel.hasParameter(text.array, from, to) ? Token.VARIABLE : Token.ERROR_IDENTIFIER;
            }
            else
            {
                type = lexed.get(owner[start])[2];
                if (type == Token.IDENTIFIER && panel.hasGlobal(text.array, from, to))
                {
                    type = Token.PREPROCESSOR;
                }
            }
            // The kept token never becomes an error token; error positions are document offsets.
            if (owner[start] != kept && panel.isErrorLocation(startOffset + start, end - start + 1))
            {
                // A parameter stays one token; ERROR_IDENTIFIER is kept for parameters.
                type = owner[start] < 0 ? Token.ERROR_IDENTIFIER : Token.ERROR_NUMBER_FORMAT;
            }
            changed |= owner[start] >= 0 && type != lexed.get(owner[start])[2];
            tokens.add(new int[] {from, to, type});
        }
        // Nothing differs, so the lexer's own list is left untouched.
        if (!changed)
        {
            return false;
        }
        reset.run();
        for (int[] token : tokens)
        {
            // Document offset: startOffset plus the distance from the segment start.
            maker.addToken(text.array, token[0], token[1], token[2], startOffset + token[0] - text.offset);
        }
        if (nullEnded)
        {
            maker.addNullToken();
        }
        return true;
    }
}
