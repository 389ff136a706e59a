package com.elranex.sdk.validation;

/**
 * Listens to the validations of a model.
 */
public interface ValidationEventListener
{
    void valEventOccurred(ValidationEvent event);
}
