package com.elranex.common.i18n;

import com.elranex.sdk.resmgr.IStringIfc;
import com.elranex.sdk.resmgr.ResMgr;

/**
 * A localizable message: the owning class, the message id, the default text and its arguments.
 * The text is formatted by {@link ResMgr}.
 */
public class IString implements IStringIfc
{
    private final Class<?> owner;
    private final int id;
    private final String defaultText;
    private final Object[] args;

    /**
     * @param owner       the class whose resources hold the message
     * @param id          the message id
     * @param defaultText the default text, a MessageFormat pattern
     * @param args        the arguments of the pattern
     */
    public IString(Class<?> owner, int id, String defaultText, Object... args)
    {
        this.owner = owner;
        this.id = id;
        this.defaultText = defaultText;
        // The argument array is kept, not copied, and the text is formatted anew on every
        // getMessage call.
        this.args = args;
    }

    @Override
    public String getMessage()
    {
        return ResMgr.getMessage(owner, id, defaultText, args);
    }

    @Override
    public String toString()
    {
        // Gives the localized text, so an IString can stand where text is expected.
        return getMessage();
    }
}
