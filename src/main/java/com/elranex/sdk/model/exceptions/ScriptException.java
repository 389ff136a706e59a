package com.elranex.sdk.model.exceptions;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * A script does not compile or fails as it runs. It tells where: a line (from 1) and a column
 * (from 0) in the script's text; with no line, the column is an offset in the whole text.
 */
public class ScriptException extends IException
{
    private static final long serialVersionUID = 1L;

    /**
     * Neither value is checked or adjusted; they are kept exactly as passed, so callers test the
     * ranges.
     */
    private final int line;
    private final int col;

    /**
     * @param line the line, from 1; 0 or less where it is not known
     * @param col  the column, from 0; less than 0 where it is not known
     */
    public ScriptException(Throwable cause, IStringIfc message, int line, int col)
    {
        super(cause, message);
        this.line = line;
        this.col = col;
    }

    /**
     * 0 or less means the line is not known; then read getCol as an offset in the whole text.
     */
    public int getLine()
    {
        return line;
    }

    /**
     * Less than 0 means the column is not known.
     */
    public int getCol()
    {
        return col;
    }
}
