/*
 * Callback contract for moving the user to a given validation result.
 */
package com.elranex.desktop.sdk.gui;

import com.elranex.sdk.validation.ValidationResult;

public interface NavigateToResult
{
   void gotoResult(ValidationResult result);
}
