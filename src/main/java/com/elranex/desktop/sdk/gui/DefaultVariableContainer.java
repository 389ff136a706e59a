package com.elranex.desktop.sdk.gui;

import com.elranex.common.gui.helpers.ComponentIcon;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.resmgr.IconMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A named group of variables with its own expanded and collapsed icons, an optional user object
 * and an optional default flag. The contained list is created lazily, so getContainedList never
 * returns null.
 */
public class DefaultVariableContainer implements VariableContainer {
   
   private  final static transient Class                  CLASS          = DefaultVariableContainer.class;
   
   private  String    name                 = null;
   private  String    description          = null;
   /**
    * Both icons start from the packaged resources, but the five-argument constructor always
    * overwrites them, even with null.
    */
   private  Icon      expandedIcon         = IconMgr.getIcon( CLASS, "resources/expandedContainer.gif" );
   private  Icon      collapsedIcon        = IconMgr.getIcon( CLASS, "resources/collapsedContainer.gif" );
   private  Object    userObject           = null;
   private  List      containedList        = null;
   private  boolean   isDefaultContainer   = false;
   
   public DefaultVariableContainer () {
      // The casts pick the name, user-object, list constructor, which leaves the packaged icons in
      // place.
      this( (String)null, (Object)null, (List)null );
   }
   
   public DefaultVariableContainer (String name) {
      this( name, (Object)null, (List)null );
   }
   
   public DefaultVariableContainer (String name, 
                                    Icon   expandedIcon,
                                    Icon   collapsedIcon) 
   {
      // A null user object and a null list, so the contained list is created empty on first
      // access.
      this( name, expandedIcon, collapsedIcon, null, null );
   }
   
   public DefaultVariableContainer (String name, 
                                    Icon   expandedIcon,
                                    Icon   collapsedIcon,
                                    Object userObject) 
   {
      this( name, expandedIcon, collapsedIcon, userObject, null );
   }
   
   public DefaultVariableContainer (String name, 
                                    Icon   expandedIcon,
                                    Icon   collapsedIcon,
                                    List   containedList) 
   {
      this( name, expandedIcon, collapsedIcon, null, containedList );
   }
   
   public DefaultVariableContainer (String name, 
                                    Icon   expandedIcon,
                                    Icon   collapsedIcon,
                                    Object userObject,
                                    List   containedList) 
   {
      setName(name);
      setExpandedIcon(expandedIcon);
      setCollapsedIcon(collapsedIcon);
      setUserObject(userObject);
      setContainedList(containedList);
   }
   
   public DefaultVariableContainer (String name, List containedList) {
      // The null resolves to the Object parameter, so this is the user-object constructor and the
      // default icons are kept.
      this( name, null, containedList );
   }
   
   public DefaultVariableContainer (String name, List containedList, boolean isDefaultContainer) {
      this( name, null, containedList );
      // Set after delegation because no constructor takes the flag; it stays false everywhere
      // else.
      setDefaultContainer( isDefaultContainer );
   }
   
   /**
    * Unlike the icon constructors this never calls the icon setters, so the packaged icons remain.
    */
   public DefaultVariableContainer (String name, 
                                    Object userObject,
                                    List   containedList) 
   {
      setName(name);
      setUserObject(userObject);
      setContainedList(containedList);
   }   

   public String getName(){
      return name;
   }
   
   public void setName(String name){
      this.name = name;
   }
   
   
   /**
    * @return Returns the description.
    */
   public String getDescription() {
       return description;
   }
   
   /**
    * @param description The description to set.
    */
   public void setDescription(String description) {
       this.description = description;
   }

   public Icon getExpandedIcon(){
      return expandedIcon;
   }
   
   public void setExpandedIcon(Icon icon){
      expandedIcon = icon;
   }
   
   public Icon getCollapsedIcon(){
      return collapsedIcon;
   }
   
   public void setCollapsedIcon(Icon icon){
      collapsedIcon = icon;
   }
   
   public Object getUserObject(){
      return userObject;
   }
   
   public void setUserObject(Object object){
      userObject = object;
   }
   
   /**
    * Lazily creates an empty list so callers can add to it directly; a list passed in later
    * replaces this one.
    */
   public List getContainedList(){
      
      if (containedList == null)
         containedList = new ArrayList();
      
      return containedList;
   }
   
   /**
    * A null list is allowed and is replaced by a new empty list on the next get.
    */
   public void setContainedList(List list){
      containedList = list;
   }

   public String toString(){
      // Returns null when no name was set, which tree renderers may show as blank.
      return getName();
   }

   /**
    * @return Returns the isDefaultContainer.
    */
   public boolean isDefaultContainer() {
      return isDefaultContainer;
   }

   /**
    * @param isDefaultContainer The isDefaultContainer to set.
    */
   public void setDefaultContainer(boolean isDefaultContainer) {
       this.isDefaultContainer = isDefaultContainer;
   }
   
   /**
    * When sorting two <code>VariableContainer</code>'s, it will default to 
    * sorting by name (ignoring case).  If <code>other</code> is not a 
    * <code>VariableContainer</code> a 1 will be returned
    * 
    * @param other The object to compare this with.
    */
   public int compareTo(Object other) {
      // Null names sort before non-null names, and two null names compare equal (0). Any object
      // that is not a VariableContainer, null included, returns 1, so this ordering is not
      // symmetric for mixed types.
      int result = 0;
      
      if( other instanceof VariableContainer ) {
         VariableContainer otherVC = (VariableContainer)other;
         String thisName = this.getName();
         String otherName = otherVC.getName();
         
         if( thisName != null ) {
            // Case is ignored, so "Beta" and "beta" compare as 0 and keep no defined order under
            // an unstable sort.
            result = ( otherName != null ) ? thisName.compareToIgnoreCase( otherName ) : 1;
         }
         else if( otherName != null ) {
            result = -1;
         }
      }
      else {
         result = 1;
      }
      
      return result;
   }
   
   /**
    * A factory method for creating <code>VariableContainer</code>'s for each
    * of the components in the given list of variables.  The returned list of
    * <code>VariableContainers</code>'s is unsorted.  The caller must sort the
    * list themselves after this method executes.
    * 
    * @param varList A list of <code>DtVariable</code>'s to generate
    * <code>VariableContainers</code>'s for by parent component.
    * 
    * @return An unsorted list of <code>VariableContainer</code>.
    * 
    * @throws DtModelException
    *    If the system is unable to get the parent for a variable in the list.
    */
   public static List getComponentContainerList( List varList ) throws DtModelException {
      
      ArrayList containerList = new ArrayList();

      Iterator varIter = varList.iterator();
      // Groups variables by parent component. Grouping follows the component's equals and
      // hashCode, and the HashMap makes the result order arbitrary, which is why callers must
      // sort.
      HashMap cVarMap = new HashMap();
      
      while( varIter.hasNext() ) {
         DtVariable variable = (DtVariable)varIter.next();
         // A null parent becomes its own key, and the name lookup below then throws a
         // NullPointerException.
         DtComponent component = variable.getParentComponent();

         if( !cVarMap.containsKey(component) ) {
            cVarMap.put(component, new ArrayList() );
         }
         
         ( (ArrayList)cVarMap.get(component) ).add( variable );
      }
      
      Iterator componentIter = cVarMap.keySet().iterator();
      while( componentIter.hasNext() ) {
         DtComponent component = (DtComponent)componentIter.next();

         String containerName = component.getName();

         // Get an icon for the component.  The icon stays null if it can not
         // be obtained.
         ImageIcon componentIcon = null;
         
         try {
            // The same 16 pixel icon is used for both the expanded and collapsed states.
            componentIcon = ComponentIcon.getIcon( component, 16 );
         }
         catch( Exception ignore ) { }

         // Get the variable listing for the component and create a 
         // <code>VariableContainer</code> for it.
         List containerVarList = (List)cVarMap.get(component);
         // The container holds the grouping list itself, so adding to its contained list changes
         // that group.
         DefaultVariableContainer defVC = 
            new DefaultVariableContainer( 
               containerName, componentIcon, componentIcon, containerVarList );
         
         containerList.add( defVC );
      }
      
      // An empty varList gives an empty list.
      return containerList;
   }
}
