package com.elranex.sdk.component;

/**
 * The handler of a component: the plug-in that carries out the component's work at run time.
 * Editors hold the handler of the component they edit.
 */
public interface ComponentHandler
{
}
