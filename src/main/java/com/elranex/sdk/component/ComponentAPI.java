package com.elranex.sdk.component;

/**
 * The API of a component offered to customization scripts: methods specific to the component's
 * type that change its configuration; the changes take effect when the API is applied.
 */
public interface ComponentAPI
{
}
