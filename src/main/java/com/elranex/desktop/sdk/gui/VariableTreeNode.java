package com.elranex.desktop.sdk.gui;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtElementEvent;
import com.elranex.sdk.model.DtElementEventListener;
import com.elranex.sdk.model.DtVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.VariableException;
import com.elranex.sdk.vars.VariableReference;

import javax.swing.tree.DefaultMutableTreeNode;

public class VariableTreeNode extends DefaultMutableTreeNode {
    private static final transient Class            CLASS = VariableTreeNode.class;
    /** The variable referenced */
    private VariableReference                       variableRef = null;
    /** The DtComponent referenced */
    private DtComponent                             comp = null;
    /** The container reference */
    private VariableContainer                       varContainer = null;
    
    /** is the root */
    private boolean                                 root = true;

    /** Whether in, out, or local */
    private int                                     modeForNode = -1;

    // updates the node mode when the referenced variable changes
    private DtElementEventListener                  listener = new DtElementEventListener() {
           public void modelElementChanged(DtElementEvent event) throws DtModelException, VariableException {
               try {
                    int mode = ((DtVariable) event.getModelElement()).getMode();
                    setModeForNode( mode );
               } catch (Exception ex) {
                        ex.printStackTrace();
               }
            }
        };
        
    /**
     * Constructor
     */
    public VariableTreeNode(Object userObject) throws VariableException, DtModelException {
        super( userObject );
        
        // A null user object is stored as an empty string so toString and hashCode never see null.
        if (userObject == null) {
            super.setUserObject("");
            return;
        }
        
        /** determine if container or a component, or a varaible reference */
        if ( userObject instanceof VariableReference ) {
            //keep the variable reference
            setVariableRef( (VariableReference) userObject );
            //setMode
            modeForNode = ((VariableReference) userObject).getVariable().getMode();
            //set the name
            super.setUserObject( variableRef.getName() );            
        } else if ( userObject instanceof DtComponent  ) {
            comp = (DtComponent)userObject;
            super.setUserObject( comp.getName() );
        } else if ( userObject instanceof VariableContainer ) {
            varContainer = (VariableContainer)userObject;
            super.setUserObject( varContainer );
        }
    }
    
    /**
     * @return the variable reference stored in this node.  This can be null if the user object is not an instance of VariableReference.
     */
    public VariableReference getVariableReference(){
        return variableRef;
    }
    
    /**
     * @return the object stored in this node as a Component. 
     * This can be null if the user object is not an instance of Component.
     */
    public DtComponent getComponent(){
        return comp;
    }

    
    /**
     * @return the indeces of the isnance.
     */
    public int[] getIndeces () {
        return variableRef!= null?variableRef.getIndexes():null;
    }
    
    /**
     * are we on the root node?
     */
    public boolean isRoot() {
        return root;
    }
    
    /**
     * set the variable theat this node represents
     */
    public void setVariableRef(VariableReference ref) {
     //remove from old
        if (variableRef != null){
            try {
                if (variableRef.getVariable() instanceof DtVariable) {
                    DtVariable coll = (DtVariable)variableRef.getVariable();
                    coll.removeElementEventListener(listener);
                }   
            } catch (DtModelException ex) {
                SysLog.log(3, ex, new IString(CLASS,25740,"Error removing listener from the variable by the VariableTreeNode."));
            }
        }
        //attach to the new one
        if (    (ref != null)
             && (ref.getVariable() instanceof DtVariable)
             && (ref.getIndexes() == null)
           ) {
            DtVariable coll = (DtVariable)ref.getVariable();
            try {
                coll.addElementEventListener(listener);
            } catch (DtModelException ex) {
                SysLog.log(3, ex, new IString(CLASS, 90043, "Error adding listener from the variable by the VariableTreeNode."));
            }      

        }
        variableRef = ref;
    }
    
    /**
     * set whether or not this is the root node
     */
    public void setIsRoot( boolean theBool ) {
        root = theBool;
    }
    
    /**
     * Returns the hash code value for this <code>VariableTreeNode</code>. 
     * The hash code of a Variable tree no is just the hash code of its string version.
     * 
     * @return  a hash code value for this object.
     */
    public int hashCode() {
        // Equality and hashing use the displayed text, so two nodes with the same label are equal
        // even if they hold different variables; changing toString changes both.
        String wrk = this.toString();
        if ( wrk == null )
            return -1;
        else
            return wrk.hashCode();
    }
    
    /**
     * Returns true if this Variable tree node is the same as the obj argument.
     *
     * @return true if this Variable tree node is the same as the obj argument.
     */
    public boolean equals(Object obj) {
        if ( obj instanceof VariableTreeNode ) {
            // Equal hash codes are treated as equality, so distinct labels that collide in
            // String.hashCode also compare equal.
            return (obj.hashCode() == hashCode());
        }
        return false;
    }
    
    /**
     * Will return the string representation of this VariableTreeNOde
     */
    public String toString() {
        try{
            if ( variableRef != null ) {
                
                //check for array
                if (    ( variableRef.getVariable() instanceof ArrayVariable )
                     && (    ! isRoot() ) ) {
                   return getNodeIndex() ;
                } else if (variableRef.getVariable().getRole() == 2) {
                    return variableRef.getVariable().getDisplayName();
                } else {
                   return variableRef.getName();
                }
            } else if ( comp != null ) {
                return comp.getName();
            } else if ( varContainer != null ) {
                return varContainer.toString();
            } else {
                return super.toString();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return super.toString();
    }
    
    /**
     * Returns the last concrete index before the first -1, or "*" when there is none; e.g. {2, 1}
     * gives "1", {2, -1} gives "2", {-1, 3} gives "*".
     */
    public String getNodeIndex() {
        String index = "*"; // empty always means *
        int[] indexes = getIndeces();
        
        if( indexes != null ) {
            for( int i=0 ; i<indexes.length ; i++ ) {
                int val = indexes[i];
                if( val > -1 ) {
                    index = val + "";
                } else {
                    break; // no numbers after *'s
                }
            }
        }
        
        return index;
    }
    /** 
     * Wil return the mode for this item
     */
    public int getModeForNode() {
        return modeForNode;
    }
    
    /**
     * Wil set the mode for this item
     */
    public void setModeForNode( int theMode ) {
        modeForNode = theMode;
    }
    
    /**
     * Will return the variables container
     */
    public VariableContainer getVariableContainer () {
        return varContainer;
    } 
    
    /**
     * will set the variable container
     */
    public void setVariableContainer( VariableContainer container ) {
        varContainer = container;
    }
    
    public void setUserObject( Object obj ) {
        super.setUserObject( obj );
        // Clearing the user object also drops the variable, component and container links and
        // detaches the variable listener.
        if(obj == null) {
            varContainer = null;
            setVariableRef( null );
            comp = null;
        }
    }

}
