package com.elranex.sdk.model;

import java.util.List;

import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.Limit;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableException;

/**
 * A variable of a model: a parameter or property of a component, or a member of an aggregate.
 */
public interface DtVariable extends Variable, DtModelElement
{
    /**
     * @return the id, unique in the model
     */
    String getID();

    /**
     * @throws DtModelException a {@link com.elranex.sdk.model.exceptions.DtDuplicateNameException}
     *         if a sibling has the name
     */
    void setName(String name) throws DtModelException;

    void setDisplayName(String displayName) throws DtModelException;

    void setDescription(String description) throws DtModelException;

    /**
     * Declares VariableException besides DtModelException, as setType, setUnitType and setLimit
     * do, so callers must handle both.
     */
    void setMode(int mode) throws DtModelException, VariableException;

    /**
     * Changes the data type; values that are not values of the new type are reset.
     */
    void setType(String type) throws DtModelException, VariableException;

    /**
     * Unlike getID, reading the unit may throw, so callers of this getter must handle
     * VariableException.
     */
    String getUnitType() throws VariableException;

    void setUnitType(String unit) throws DtModelException, VariableException;

    /**
     * Sets the limit of a scalar, or of every element of an array; null removes it.
     */
    void setLimit(Limit limit) throws DtModelException, VariableException;

    /**
     * Reading this flag declares DtModelException, so it may fail where getID cannot.
     */
    boolean isSaveToDB() throws DtModelException;

    /**
     * Paired with isSaveToDB; both declare only DtModelException, not VariableException.
     */
    void setSaveToDB(boolean saveToDB) throws DtModelException;

    /**
     * @return the data an application keeps on the variable, or null
     */
    String getAppData(String application, String key) throws DtModelException;

    /**
     * Sets data an application keeps on the variable; null removes it.
     */
    void setAppData(String application, String key, String value) throws DtModelException;

    /**
     * Moves the variable into a component (as parameter or property, by its role) or an aggregate.
     */
    void moveTo(DtModelElement target) throws DtModelException, VariableException;

    /**
     * @return whether a data flow maps the variable
     */
    boolean isMapped() throws DtModelException;

    /**
     * @return the data flows of the component that start at this variable
     */
    List<DtDataFlow> getFromDataFlowList(DtComponent component) throws DtModelException;

    /**
     * @return the data flows of the component that end at this variable
     */
    List<DtDataFlow> getToDataFlowList(DtComponent component) throws DtModelException;

    /**
     * @return a detached copy with a new id
     */
    DtVariable clone();
}
