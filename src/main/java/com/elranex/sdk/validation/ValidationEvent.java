package com.elranex.sdk.validation;

import java.util.List;

/**
 * The results of one validation of a model.
 */
public class ValidationEvent
{
    private final List<ValidationResult> results;

    /**
     * The list is kept, not copied, so later changes to it are visible through the getter.
     */
    public ValidationEvent(List<ValidationResult> results)
    {
        this.results = results;
    }

    /**
     * Returns the list that was passed in, so a change made here changes the event too.
     */
    public List<ValidationResult> getValidationResultList()
    {
        return results;
    }
}
