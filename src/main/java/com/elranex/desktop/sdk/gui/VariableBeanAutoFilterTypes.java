/*
 * Lists the reasons the variable list may hide rows on its own, each with a user-facing
 * explanation taken from the resource manager.
 */
package com.elranex.desktop.sdk.gui;

import com.elranex.sdk.resmgr.ResMgr;

public enum VariableBeanAutoFilterTypes
{
  
  ARRAY_ELEMENTS
  //adding a new enum?  This is a user view, make sure to update the label in getMessage() 
  ;
  
  private final static transient Class CLASS = VariableBeanAutoFilterTypes.class;
   
  /**
   * ARRAY_ELEMENTS returns its explanation with the row cap 100000 filled into the {0}
   * placeholder. The default branch is reached only by constants without a case of their own and
   * gives the message that nothing was hidden.
   */
  public String getMessage()
  {
    String value = null;
    
    switch ( this )
    {
      case ARRAY_ELEMENTS:
        value = ResMgr.getMessage( CLASS, 0x3769, 
              "The elements of the arrays " +
              "and aggregates have been filtered from the display in order to " +
              "maintain the performance of the Gateway. This was triggered " +
              "because the elements pushed the total number of displayable " +
              "rows over a usability cap of {0}. Using the data filters to " +
              "limit the number of parameters displayed will restore the " +
              "array and aggregate elements.",
              Long.toString( 100000L ) );
        break;
      default:
        value = ResMgr.getMessage( CLASS, 0x35D6,
          "No auto filters have been triggered, no results are hidded without user action." );
        break;
    }
    
    return value;
  }

}
