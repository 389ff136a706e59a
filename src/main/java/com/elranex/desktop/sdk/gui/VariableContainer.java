/*
 * Declares the contract for a named, described container that holds a list and a user object,
 * supplies separate icons for its expanded and collapsed states, and is ordered through
 * Comparable.
 */
package com.elranex.desktop.sdk.gui;

import java.util.List;

import javax.swing.Icon;

/**
 * Base interface for variable containers such as master-detail browser nodes
 */
public
    interface VariableContainer
    extends Comparable
{
    public Icon getExpandedIcon();

    public Icon getCollapsedIcon();

    public String getName();

    public void setName(String name);

    public String getDescription();

    public void setDescription(String description);

    public List getContainedList();

    public Object getUserObject();
    
    public boolean isDefaultContainer();
}
