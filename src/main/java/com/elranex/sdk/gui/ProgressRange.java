package com.elranex.sdk.gui;

/**
 * The part of the host's progress bar that a long operation, such as opening an editor, may use.
 */
public class ProgressRange
{
}
