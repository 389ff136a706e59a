package com.elranex.sdk.model;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import com.elranex.sdk.component.ComponentAPI;
import com.elranex.sdk.component.ComponentHandler;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.version.Version;

/**
 * A component of a model: its child components with the control flows between them, its
 * parameters, properties and data flows, parameter groups, approximations and plug-ins.
 * Names are unique among siblings.
 */
public interface DtComponent extends DtModelElement
{
    String getID() throws DtModelException;

    String getName() throws DtModelException;

    /**
     * The new name must not be one a sibling already has.
     */
    void setName(String name) throws DtModelException;

    MetaModel getMetaModel() throws DtModelException;

    /**
     * @return whether the component's metamodel is of the type
     */
    boolean isInstanceOf(String typeName) throws DtModelException;

    /**
     * @return whether it is of type com.elranex.system.component.Process
     */
    boolean isProcessComponent() throws DtModelException;

    /**
     * ContentsSummary walks the tree through this list, counting each child under this component.
     */
    List<DtComponent> getComponentList() throws DtModelException;

    Iterator<DtComponent> getComponentIterator() throws DtModelException;

    boolean hasComponent(String name) throws DtModelException;

    /**
     * The child's name must be free among this component's children; hasComponent tells.
     */
    void addComponent(DtComponent component) throws DtModelException;

    /**
     * Removes a child with the control and data flows of this component that lead to it.
     */
    void removeComponent(DtComponent component) throws DtModelException;

    /**
     * @return every path from the model root to this component
     */
    List<DtComponentPath> getPathList() throws DtModelException;

    /**
     * A null end in these flows stands for this component's start or end.
     */
    List<DtControlFlow> getControlFlowList() throws DtModelException;

    /**
     * @throws DtModelException a {@link com.elranex.sdk.model.exceptions.DtIllegalArgumentException}
     *         if a flow between the same ends exists
     */
    void addControlFlow(DtControlFlow flow) throws DtModelException;

    void removeControlFlow(DtControlFlow flow) throws DtModelException;

    List<DtDataFlow> getDataFlowList() throws DtModelException;

    /**
     * @return the data flows from one variable to the other
     */
    List<DtDataFlow> getDataFlowList(DtVariable from, DtVariable to) throws DtModelException;

    void addDataFlow(DtDataFlow flow) throws DtModelException;

    void removeDataFlow(DtDataFlow flow) throws DtModelException;

    /**
     * Each parameter's mode and structure codes must be 0 to 4, as ContentsSummary counts them in
     * arrays of five.
     */
    List<DtVariable> getParameterList() throws DtModelException;

    Iterator<DtVariable> getParameterIterator() throws DtModelException;

    /**
     * @return the parameter, or null
     */
    DtVariable getParameter(String name) throws DtModelException;

    boolean hasParameter(String name) throws DtModelException;

    void addParameter(DtVariable parameter) throws DtModelException;

    void removeParameter(DtVariable parameter) throws DtModelException;

    void removeParameter(String name) throws DtModelException;

    VariableCollection getParameterVarCollection() throws DtModelException;

    List<DtVariable> getPropertyList() throws DtModelException;

    boolean hasProperty(String name) throws DtModelException;

    /**
     * @return the property whose tag (the name it was created with) is given, or null
     */
    DtVariable getPropertyByTag(String tag) throws DtModelException;

    void addProperty(DtVariable property) throws DtModelException;

    void removeProperty(DtVariable property) throws DtModelException;

    void removeProperty(String name) throws DtModelException;

    /**
     * @return the groups, the default group first
     */
    List<ParameterGroup> getParameterGroupList();

    /**
     * @return the group of the parameters not in any other group
     */
    ParameterGroup getDefaultParameterGroup();

    /**
     * @return the group of the parameter
     */
    ParameterGroup getParameterGroup(DtVariable parameter);

    /**
     * Removes a group; its parameters go back to the default group.
     */
    void removeParameterGroup(ParameterGroup group) throws DtModelException;

    Collection<DtApproximation> getApproximationList() throws DtModelException;

    boolean hasApproximation(String name) throws DtModelException;

    void addApproximation(DtApproximation approximation) throws DtModelException;

    void removeApproximation(DtApproximation approximation) throws DtModelException;

    DtApproximation getActiveApproximation() throws DtModelException;

    void setActiveApproximation(DtApproximation approximation) throws DtModelException;

    /**
     * Kept apart from the component's own approximations; a process's subflow has its own list and
     * its own active choice.
     */
    Collection<DtApproximation> getSubflowApproximationList() throws DtModelException;

    void addSubflowApproximation(DtApproximation approximation) throws DtModelException;

    void removeSubflowApproximation(DtApproximation approximation) throws DtModelException;

    DtApproximation getActiveSubflowApproximation() throws DtModelException;

    void setActiveSubflowApproximation(DtApproximation approximation) throws DtModelException;

    boolean hasPlugin(String type) throws DtModelException;

    /**
     * @return the plug-in of the type, e.g. "Exploration Strategy", or null
     */
    DtPlugin getPlugin(String type) throws DtModelException;

    /**
     * @return the handler that carries out the component's work at run time, or null where none is loaded
     */
    ComponentHandler getHandler() throws DtModelException;

    /**
     * @return the API that customization scripts use to change the component, or null where its
     *         type has none
     */
    ComponentAPI getAPI() throws DtModelException;

    /**
     * @return whether the component refers to a model kept elsewhere
     */
    boolean isReference() throws DtModelException;

    /**
     * @return the root of the referred model, or null where it is not loaded
     */
    DtComponent getReferenceRoot() throws DtModelException;

    ReferenceLocation getReferenceLocation() throws DtModelException;

    /**
     * Makes the component a reference to the model at the location.
     *
     * @param modelInterface the parameters the referenced model shows
     */
    void setReferenceLocation(ReferenceLocation location, ModelInterface modelInterface) throws DtModelException;

    /**
     * @return the component this one stands in for, or null
     */
    DtComponent getSurrogateOf() throws DtModelException;

    /**
     * @return the estimated number of runs of the component's subflow per run of the component
     */
    int getEstimatedSubflowRuns() throws DtModelException;

    void setLoadVersion(Version version) throws DtModelException;
}
