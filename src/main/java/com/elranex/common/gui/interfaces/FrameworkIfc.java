package com.elranex.common.gui.interfaces;

/**
 * The application framework a view is shown in.
 */
public interface FrameworkIfc
{
}
