package com.elranex.desktop.sdk.gui.helpers;

import com.elranex.sdk.exception.IException;
import com.elranex.sdk.resmgr.IStringIfc;

/**
 * Carries either a resource message key or a wrapped cause; no constructor takes both.
 */
public class PaletteAddException extends IException {

	/**
	 * @param key	key identifying the error message to display (or null if none)
	 */
	public PaletteAddException(IStringIfc key) {
		super(key);
	}

	/**
	 * Construct an exception with a Throwable ancestor.
	 * @param cause the reason for this exception
	 *
	 */
	public PaletteAddException(Throwable cause) {
		super(cause);
	}

}
