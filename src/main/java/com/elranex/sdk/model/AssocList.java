package com.elranex.sdk.model;

/**
 * An associative list built from a property.
 */
public class AssocList
{
}
