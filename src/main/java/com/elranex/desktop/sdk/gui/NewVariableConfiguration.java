package com.elranex.desktop.sdk.gui;

import com.elranex.sdk.preferences.PreferencesMgr;

import java.util.List;

/**
 * This holds settings and flags for the new-variable dialog and bean. The arrays and lists are
 * stored and returned as the same references, not copies.
 */
public class NewVariableConfiguration
{
   private String   name = null;
   private String   displayName = null;
   /**
    * The role defaults to 1. The dialog treats role 2 as a property and shows "Add Property" as
    * its title.
    */
   private int      role = 1;
   private int      structure = 1;
   /**
    * The default datatype and unit are class names that the bean resolves. The dialog checks for
    * the exact File datatype name.
    */
   private String   datatype = "com.elranex.datatype.Real";
   private int      mode = 1;
   private String   unitType = "com.elranex.unit.defaults.unitless.Unitless";
   /**
    * The default comes from the user preference read once when this object is constructed, and it
    * falls back to true if the preference is unset.
    */
   private boolean  saveToDB = PreferencesMgr.getBoolean("FIPER_DEFAULT", "NEW_PARM_SAVE_TO_DB", true);

   /**
    * Each allowed list is null by default, and consumers check it before use.
    */
   private List<String> allowedTypes = null;
   private int[]        allowedModes = null;
   private int[]        allowedStructures = null;
   private int[]        allowedDims = null;
   private int[]        defaultArrayDimSizes = null;

   private boolean  nameEditable = true;
   private boolean  displayNameEditable = true;
   private boolean  modeEditable = true;
   private boolean  structureEditable = true;
   private boolean  datatypeEditable = true;
   private boolean  unitEditable = true;

   private boolean  arrayResizeAllowed = true;
   /**
    * arrayResizeAllowed controls whether resizing is offered. arrayResizable says whether the
    * array itself is capable of resizing.
    */
   private boolean  arrayResizable = false;

   private boolean showMode = true;
   private boolean showStructure = true;
   private boolean showType = true;
   private boolean showUnit = true;
   private boolean showSaveToDB = true;
   private boolean showDisplayName = true;
   private boolean fileWizardUsed = false;
   /**
    * When this is set, it overrides the dialog title and the role name used in error text.
    */
   private String varTypeName;


   public NewVariableConfiguration()
   {
   }

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public String getDisplayName()
   {
      return this.displayName;
   }

   public void setDisplayName(String displayName)
   {
      this.displayName = displayName;
   }

   public boolean isNameEditable()
   {
      return nameEditable;
   }

   public void setNameEditable(boolean nameChangeable)
   {
      this.nameEditable = nameChangeable;
   }

   /**
    * @return displayNameEditable
    */
   public boolean isDisplayNameEditable()
   {
      return displayNameEditable;
   }

   public void setDisplayNameEditable(boolean displayNameChangeable)
   {
      this.displayNameEditable = displayNameChangeable;
   }


   /**
    *  Set false to hide the display name field
    *
    * @param showDisplayName
    */
   public void setShowDisplayName(boolean showDisplayName)
   {
      this.showDisplayName = showDisplayName;
   }

   /**
    * Gets showDisplayName
    *
    * @return boolean
    */
   public boolean getShowDisplayName()
   {
      return showDisplayName;
   }

   public String getDatatype()
   {
      return datatype;
   }

   public void setDatatype(String type)
   {
      this.datatype = type;
   }

   public String getUnitType()
   {
      return unitType;
   }

   public void setUnitType(String unitType)
   {
      this.unitType = unitType;
   }

   /**
    * Sets the list of data types to be shown in the list of allowable types.
    * Expected to be String values indicating the Datatype names.
    * @param allowedDatatypes list of data types
    */
   public void setAllowedDatatypes(List<String> allowedDatatypes)
   {
      // The list is stored as given, not copied, so later changes by the caller are visible here.
      this.allowedTypes = allowedDatatypes;
   }

   /**
    * Returns the datatypes that the Datatype combo box should allow in its selection list.
    * @return List of strings
    */
   public List<String> getAllowedDatatypes()
   {
      return allowedTypes;
   }

   public void setAllowedModes(int[] allowedModes)
   {
      this.allowedModes = allowedModes;
   }

   public int[] getAllowedModes()
   {
      return allowedModes;
   }

   public void setAllowedStructures(int[] allowedStructures)
   {
      this.allowedStructures = allowedStructures;
   }

   /**
    * The getter name is spelled as shown, and callers must use this spelling.
    */
   public int[] getAllowedStrucures()
   {
      return allowedStructures;
   }

   public boolean isUnitEditable()
   {
      return unitEditable;
   }

   public void setUnitEditable(boolean unitChangeable)
   {
      this.unitEditable = unitChangeable;
   }

   public boolean isDatatypeEditable()
   {
      return datatypeEditable;
   }

   public void setDatatypeEditable(boolean typeChangeable)
   {
      this.datatypeEditable = typeChangeable;
   }

   /**
    * Sets showType
    *
    * @param showType  boolean
    */
   public void setShowType(boolean showType)
   {
      this.showType = showType;
   }

   /**
    * Gets showType
    *
    * @return boolean
    */
   public boolean getShowType()
   {
      return showType;
   }

   /**
    * Sets showUnit
    *
    * @param showUnit  boolean
    */
   public void setShowUnit(boolean showUnit)
   {
      this.showUnit = showUnit;
   }

   /**
    * Gets showUnit
    *
    * @return boolean
    */
   public boolean getShowUnit()
   {
      return showUnit;
   }

   public int getStructure()
   {
      return structure;
   }

   public void setStructure(int structure)
   {
      this.structure = structure;
   }

   public boolean isStructureEditable()
   {
      return structureEditable;
   }

   public void setStructureEditable(boolean structureChangeable)
   {
      this.structureEditable = structureChangeable;
   }

   /**
    * Sets showStructure
    *
    * @param showStructure  boolean
    */
   public void setShowStructure(boolean showStructure)
   {
      this.showStructure = showStructure;
   }

   /**
    * Gets showStructure
    *
    * @return boolean
    */
   public boolean getShowStructure()
   {
      return showStructure;
   }

   public int getMode()
   {
      return mode;
   }

   public void setMode(int mode)
   {
      this.mode = mode;
   }

   public boolean isModeEditable()
   {
      return modeEditable;
   }

   public void setModeEditable(boolean modeChangeable)
   {
      this.modeEditable = modeChangeable;
   }

   /**
    * Sets showMode
    *
    * @param showMode  boolean
    */
   public void setShowMode(boolean showMode)
   {
      this.showMode = showMode;
   }

   /**
    * Gets showMode
    *
    * @return boolean
    */
   public boolean getShowMode()
   {
      return showMode;
   }

   public int getRole()
   {
      return this.role;
   }

   public void setRole(int role)
   {
      this.role = role;
   }

   public void setVariableTypeName (String varTypeName)
   {
      this.varTypeName = varTypeName;
   }

   public String getVariableTypeName ()
   {
      return varTypeName;
   }

   /**
    * Sets whether the file wizard was used.
    *
    * @param fileWizardUsed  boolean
    */
   public void setFileWizardUsed(boolean fileWizardUsed)
   {
      this.fileWizardUsed = fileWizardUsed;
   }

   /**
    * Gets fileWizardUsed.
    *
    * @return boolean
    */
   public boolean isFileWizardUsed()
   {
      return fileWizardUsed;
   }

   /**
    * @return the arrayResizeAllowed
    */
   public boolean isArrayResizeAllowed()
   {
      return arrayResizeAllowed;
   }

   /**
    * @param allowArrayResize the arrayResizeAllowed to set
    */
   public void setArrayResizeAllowed(boolean allowArrayResize)
   {
      this.arrayResizeAllowed = allowArrayResize;
   }

   /**
    * Gets arrayResizable
    *
    * @return boolean
    */
   public boolean isArrayResizable()
   {
      return this.arrayResizable;
   }

   /**
    * Sets arrayResizable
    *
    * @param isArrayResizable boolean
    *
    * True if the array is capable of being resized
    */
   public void setArrayResizable(boolean isArrayResizable)
   {
      this.arrayResizable = isArrayResizable;
   }

   /**
    * @param allowedDims the allowedDims to set
    */
   public void setAllowedDims(int[] allowedDims)
   {
      this.allowedDims = allowedDims;
   }

   /**
    * @return the allowedDims
    */
   public int[] getAllowedDims()
   {
      return allowedDims;
   }

   /**
    * @param defaultArrayDimSizes the defaultArrayDimSizes to set
    */
   public void setDefaultArrayDimSizes(int[] defaultArrayDimSizes)
   {
      this.defaultArrayDimSizes = defaultArrayDimSizes;
   }

   /**
    * @return the defaultArrayDimSizes
    */
   public int[] getDefaultArrayDimSizes()
   {
      return defaultArrayDimSizes;
   }

   public boolean getSaveToDB()
   {
      return saveToDB;
   }

   public void setSaveToDB(boolean saveToDB)
   {
      this.saveToDB = saveToDB;
   }

   public void setShowSaveToDB(boolean showSaveToDB)
   {
      this.showSaveToDB = showSaveToDB;
   }

   public boolean getShowSaveToDB()
   {
      return showSaveToDB;
   }
}
