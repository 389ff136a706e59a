/*
 * Declares what a running component can ask of its environment: ids of its job, run and owner,
 * directories, logs, typed properties, plug-ins, licensing, system commands, subflow data, random
 * numbers and a blackboard. Property lookups declare VariableException; most environment, plug-in
 * and subflow calls declare RtException. The id, directory, log, metamodel, context and
 * random-generator getters declare no checked exception.
 */
package com.elranex.sdk.runtime;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Random;

import com.elranex.sdk.component.ComponentAPI;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayAggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;

/**
 * The environment a component runs in: the ids of its job and run, its directories, logs,
 * properties, plug-ins, subflow and blackboard.
 */
public interface RuntimeEnv
{
    Log getJobLog();

    String getWorkitemId();

    String getJobId();

    String getUserId();

    String getComponentId();

    String getModelId();

    String getComponentPath();

    ComponentAPI getComponentAPI();

    String getRequestorId();

    File getLocalDir();

    File getModelDir();

    /**
     * @return the path of a new file in the local directory
     */
    String getUniqueLocalFileName(String prefix, String suffix) throws RtException;

    /**
     * @return the next message sent to the component, or null
     */
    RuntimeMessage checkMessages() throws RtException;

    /**
     * Each property lookup has a by-name and a by-tag form. The typed forms return ScalarVariable,
     * ArrayVariable, AggregateVariable or ArrayAggregateVariable, so callers need no cast.
     */
    Variable getProperty(String name) throws VariableException;

    Variable getPropertyByTag(String tag) throws VariableException;

    ScalarVariable getScalarProperty(String name) throws VariableException;

    ScalarVariable getScalarPropertyByTag(String tag) throws VariableException;

    ArrayVariable getArrayProperty(String name) throws VariableException;

    ArrayVariable getArrayPropertyByTag(String tag) throws VariableException;

    AggregateVariable getAggregateProperty(String name) throws VariableException;

    AggregateVariable getAggregatePropertyByTag(String tag) throws VariableException;

    ArrayAggregateVariable getArrayAggregateProperty(String name) throws VariableException;

    ArrayAggregateVariable getArrayAggregatePropertyByTag(String tag) throws VariableException;

    /**
     * The return type is a raw Collection, so callers must cast its elements; getPropertyVarList
     * returns a typed VariableCollection instead.
     */
    Collection getPropertyList() throws VariableException;

    AssocList buildAssocList(String propName) throws VariableException;

    boolean hasProperty(String name) throws VariableException;

    boolean hasPropertyByTag(String tag) throws VariableException;

    /**
     * The return type is a raw HashMap with no declared key or value types, so entries need casts.
     */
    HashMap getPluginList() throws RtException;

    /**
     * RtMissingPluginException, a subclass of the declared RtException, describes a plug-in that
     * is not there.
     */
    Plugin getPlugin(String pluginName) throws RtException;

    /**
     * @param cleanupOption what is done with the local directory after the run, 0 to 4
     */
    void setLocalDirCleanupOption(int cleanupOption) throws RtException;

    int getLocalDirCleanupOption() throws RtException;

    /**
     * Checkout takes a component type; checkin takes no argument.
     */
    void licenseCheckout(String componentType) throws RtException;

    void licenseCheckin() throws RtException;

    boolean hasActiveSubflowApproximations() throws RtException;

    VariableCollection getSubflowParameterList() throws RtException;

    Log getStationLog();

    /**
     * This full form takes the command as an argument array, an exec directory as a String and a
     * working directory as a File, buffers for error and standard output, an environment array and
     * a read timeout, and returns an int.
     */
    int runSystemCommand(String[] cmdarr, String execDir, StringBuffer errbuf, StringBuffer outbuf,
        String[] envp, File dir, long readTimeout) throws RtException;

    /**
     * This short form takes only the command array and the read timeout.
     */
    int runSystemCommand(String[] cmdarr, long readTimeout) throws RtException;

    MetaModel getMetaModel();

    /**
     * Listeners are added and removed in pairs through these two methods.
     */
    void addRuntimeMessageListener(RuntimeMessageListener listener);

    void removeRuntimeMessageListener(RuntimeMessageListener listener);

    Context getContext();

    Context getSubflowContext() throws RtException;

    /**
     * This overload differs from the one above only by an array of downstream modes.
     */
    Context getSubflowContext(String[] downstreamModes) throws RtException;

    Executor getExecutor() throws RtException;

    ApproximationTechnique getSubflowApprox() throws RtException;

    VariableCollection getPropertyVarList() throws VariableException;

    Random getRandomGenerator();

    void setSeed(long seed);

    int getStationType();

    long getRunNumber() throws RtException;

    ApproximationTechnique getSubflowApproxTechnique() throws RtException;

    /**
     * On the returned BlackBoard, getEntry throws RtException for a key with no entry and addEntry
     * throws it for a key already in use.
     */
    BlackBoard getBlackBoard() throws RtException;
}
