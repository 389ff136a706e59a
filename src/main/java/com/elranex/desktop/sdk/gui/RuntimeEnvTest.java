package com.elranex.desktop.sdk.gui;

import com.elranex.common.Util;
import com.elranex.common.i18n.IString;
import com.elranex.common.io.IOUtil;
import com.elranex.sdk.component.ComponentAPI;
import com.elranex.sdk.log.Log;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.model.AssocList;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.runtime.ApproximationTechnique;
import com.elranex.sdk.runtime.BlackBoard;
import com.elranex.sdk.runtime.Context;
import com.elranex.sdk.runtime.Executor;
import com.elranex.sdk.runtime.Plugin;
import com.elranex.sdk.runtime.RtException;
import com.elranex.sdk.runtime.RtMissingPluginException;
import com.elranex.sdk.runtime.RuntimeEnv;
import com.elranex.sdk.runtime.RuntimeMessage;
import com.elranex.sdk.runtime.RuntimeMessageListener;
import com.elranex.sdk.vars.AggregateVariable;
import com.elranex.sdk.vars.ArrayAggregateVariable;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.DefaultVariableCollection;
import com.elranex.sdk.vars.ScalarVariable;
import com.elranex.sdk.vars.Variable;
import com.elranex.sdk.vars.VariableCollection;
import com.elranex.sdk.vars.VariableException;
import com.elranex.system.sdk.common.BlackBoardImpl;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Random;

public class RuntimeEnvTest implements RuntimeEnv {
    private static final transient Class CLASS = RuntimeEnvTest.class;

    private Log jobLog;
    private File localDir;
    private MetaModel metamodel;
    private BlackBoard blackboard;

    private DtComponent comp;

    /**
     * Starts at 3. setLocalDirCleanupOption accepts 0 to 4, but 4 returns early, so it never
     * replaces the stored value.
     */
    private int cleanupOption = 3;

    // Properties; by default, the list is empty.
    private VariableCollection properties = new DefaultVariableCollection(0);


    /**
     * Any argument may be null. A null comp makes getModelDir fall back to localDir.
     */
    public RuntimeEnvTest(Log jobLog, File localDir, MetaModel metamodel, DtComponent comp) {
        this.jobLog = jobLog;
        this.localDir = localDir;
        this.metamodel = metamodel;
        this.comp = comp;
    }


    /**
     * Allow modification of properties for testing.
     */
    void setProperties(VariableCollection props) {
        // Stores the collection as given. Later changes to props show up in every property getter.
        properties = props;
    }


    public Log getJobLog() {
        return jobLog;
    }


    /**
     * Return dummy workitem id.
     *
     * @return Dummy workitem id.
     * @see com.elranex.sdk.runtime.RuntimeEnv#getWorkitemId()
     */
    public String getWorkitemId() {
        return "DUMMY_WORKITEM";
    }


    /**
     * Return dummy job id.
     *
     * @return Dummy job id.
     * @see com.elranex.sdk.runtime.RuntimeEnv#getJobId()
     */
    public String getJobId() {
        return "DUMMY_JOB";
    }


    /**
     * Return user id.
     *
     * @return User id string.
     * @see com.elranex.sdk.runtime.RuntimeEnv#getUserId()
     */
    public String getUserId() {
        // The only identity value that is not a fixed dummy string; it comes from Util.
        return Util.userId;
    }


    /**
     * Return dummy component id.
     *
     * @return Dummy component id.
     * @see com.elranex.sdk.runtime.RuntimeEnv#getComponentId()
     */
    public String getComponentId() {
        return "DUMMY_COMPONENT";
    }


    /**
     * Return dummy model id.
     *
     * @return Dummy model id.
     * @see com.elranex.sdk.runtime.RuntimeEnv#getModelId()
     */
    public String getModelId() {
        return "DUMMY_MODEL";
    }


    /**
     * Return dummy component path.
     *
     * @return Dummy component path.
     * @see com.elranex.sdk.runtime.RuntimeEnv#getComponentPath()
     */
    public String getComponentPath() {
        return "DUMMY_COMPONENT_PATH";
    }


    /**
     * Return null (i.e. no component api).
     *
     * @return Null.
     * @see com.elranex.sdk.runtime.RuntimeEnv#getComponentAPI()
     */
    public ComponentAPI getComponentAPI() {
        return null;
    }


    /**
     * Return dummy requestor id.
     *
     * @return Dummy requestor id.
     * @see com.elranex.sdk.runtime.RuntimeEnv#getRequestorId()
     */
    public String getRequestorId() {
        return "DUMMY_REQUESTOR";
    }


    /**
     * Return the local directory.
     *
     * @return Local directory.
     */
    public File getLocalDir() {
        return localDir;
    }


    /**
     * Return the model directory.
     *
     * @return Model directory.
     */
    public File getModelDir() {
        // Without a component there is no model manager to ask, so the local directory is used.
        if (comp != null) {
            try {
                return comp.getModelManager().getModelDirectory();
            } catch (DtModelException e) {
                // Fall back to the local dir.
            }
        }
        // Also reached when the model manager throws DtModelException, so callers always get a
        // directory, possibly null if localDir was null.
        return getLocalDir();
    }


    /**
     * Create a unique file in the local directory and return its path.
     *
     * @return Path of the unique local file.
     * @see com.elranex.sdk.runtime.RuntimeEnv#getUniqueLocalFileName(java.lang.String,
     *      java.lang.String)
     */
    public String getUniqueLocalFileName(String prefix, String suffix) throws RtException {
        try {
            // The suffix argument is passed on as given. A failure to create
            // the file comes back as an RtException wrapping the IOException.
            return IOUtil.createUniqueFile(getLocalDir(), prefix, suffix, false).getPath();
        } catch (IOException e) {
            throw new RtException(e);
        }
    }


    /**
     * Return null (no messages).
     *
     * @return null
     * @see com.elranex.sdk.runtime.RuntimeEnv#checkMessages()
     */
    public RuntimeMessage checkMessages() throws RtException {
        return null;
    }


    public Variable getProperty(String name) throws VariableException {
        return properties.get(name);
    }


    public Variable getPropertyByTag(String tag) throws VariableException {
        return properties.getVariableByTag(tag);
    }


    public ScalarVariable getScalarProperty(String name) throws VariableException {
        return properties.getScalar(name);
    }


    public ScalarVariable getScalarPropertyByTag(String tag) throws VariableException {
        return properties.getScalarByTag(tag);
    }


    public ArrayVariable getArrayProperty(String name) throws VariableException {
        return properties.getArray(name);
    }


    public ArrayVariable getArrayPropertyByTag(String tag) throws VariableException {
        return properties.getArrayByTag(tag);
    }


    public AggregateVariable getAggregateProperty(String name) throws VariableException {
        return properties.getAggregate(name);
    }


    public AggregateVariable getAggregatePropertyByTag(String tag) throws VariableException {
        return properties.getAggregateByTag(tag);
    }


    public ArrayAggregateVariable getArrayAggregateProperty(String name) throws VariableException {
        return properties.getArrayAggregate(name);
    }


    public ArrayAggregateVariable getArrayAggregatePropertyByTag(String tag) throws VariableException {
        return properties.getArrayAggregateByTag(tag);
    }


    public Collection getPropertyList() throws VariableException {
        return properties.getList();
    }


    public AssocList buildAssocList(String propName) throws VariableException {
        // Always null whatever propName is, even if the property exists.
        return null;
    }


    public boolean hasProperty(String name) throws VariableException {
        return properties.has(name);
    }


    public boolean hasPropertyByTag(String tag) throws VariableException {
        return properties.hasTag(tag);
    }


    /**
     * @return null
     * @see com.elranex.sdk.runtime.RuntimeEnv#getPluginList()
     */
    public HashMap getPluginList() throws RtException {
        // Returns null rather than an empty map, so callers that iterate must check for null.
        return null;
    }


    /**
     * Always throws RtMissingPluginException.
     *
     * @param pluginName Name of plugin to be retrieved.
     * @return Only exits via throwing an exception of type RtMissingPluginException.
     * @throws RtMissingPluginException
     * @see com.elranex.sdk.runtime.RuntimeEnv#getPlugin(String)
     */
    public Plugin getPlugin(String pluginName) throws RtException {
        // Every lookup fails, so code that needs a plugin cannot run in this environment.
        throw new RtMissingPluginException(new IString(CLASS, 24957,
                "Expected plug-in named \"{0}\" not found in runtime environment.", pluginName));
    }


    /**
     * Validate that local directory cleanup option is one of the defined values (0 to 4). The
     * value 4 leaves the current option unchanged; for values outside the range an exception is
     * thrown.
     */
    public void setLocalDirCleanupOption(int cleanupOption) throws RtException {
        // Always allow cleanupOption to remain with default value
        if (cleanupOption == 4) {
            // 4 is accepted but keeps whatever option is already stored, for example 3 stays 3.
            return;
        }
        // Validate the given value
        if (cleanupOption < 0
                || cleanupOption > 4) {
            // Reached for values below 0 or above 4. Because 4 already returned, only 0 to 3 ever
            // get stored.
            throw new RtException(new IString(CLASS, 10967,
                    "Invalid local directory cleanup option: {0}", cleanupOption));
        }
        this.cleanupOption = cleanupOption;
    }


    /**
     * Return the local directory cleanup option currently in effect.
     */
    public int getLocalDirCleanupOption() throws RtException {
        return this.cleanupOption;
    }


    /**
     * Does nothing in the GUI test environment.
     */
    public void licenseCheckout(String componentType) throws RtException {}


    /**
     * Does nothing in the GUI test environment.
     */
    public void licenseCheckin() throws RtException {}


    /**
     * Is there an active list of dynamic subflow modes & approx. techniques for the current
     * MetaModel node whose dynamic subflow is being invoked by the current query (or range query)?
     * 
     * @return true if list exists, else false.
     */
    public boolean hasActiveSubflowApproximations() throws RtException {
        // No support in Design Studio wrapper for this API.
        return false;
    }


    /**
     * Subflow parameters are not supported here; always returns null.
     */
    public VariableCollection getSubflowParameterList() throws RtException {
        // No support in Design Studio wrapper for this API.
        return null;
    }


    /**
     * Wrapper for system log.
     */
    public Log getStationLog() {
        return SysLog.getLog();
    }


    public int runSystemCommand(String[] cmdarr, String execDir, StringBuffer errbuf,
            StringBuffer outbuf, String[] envp, File dir, long readTimeout) throws RtException {
        // Both runSystemCommand overloads throw an unchecked exception instead of RtException, so
        // callers that only catch RtException will not catch it.
        throw new UnsupportedOperationException();
    }


    public int runSystemCommand(String[] cmdarr, long readTimeout) throws RtException {
        throw new UnsupportedOperationException();
    }


    /**
     * Give access to the meta model.
     */
    public MetaModel getMetaModel() {
        return metamodel;
    }


    /**
     * Nothing to do since not monitored in the GUI test environment.
     */
    public void addRuntimeMessageListener(RuntimeMessageListener listener) {
        // nothing to do
    }


    /**
     * Nothing to do since not monitored in the GUI test environment.
     */
    public void removeRuntimeMessageListener(RuntimeMessageListener listener) {}


    /**
     * Not supported; always throws UnsupportedOperationException. Parameter substitution in the
     * script is to be used instead.
     */
    public Context getContext() {
        // Throws even though the subflow variants below return null, so callers must not treat the
        // two the same.
        throw new UnsupportedOperationException(
                "Do not use runtimeEnv.getContext - use Parameter substitution in the script instead.");
    }


    /**
     * No subflows in the GUI test environment; returns null.
     */
    public Context getSubflowContext() throws RtException {
        return null;
    }


    /**
     * No subflows in the GUI test environment; returns null.
     */
    public Context getSubflowContext(String[] downstreamModes) throws RtException {
        return null;
    }


    /**
     * No executor in the GUI test environment; returns null.
     */
    public Executor getExecutor() throws RtException {
        return null;
    }


    /**
     * No active subflows in the GUI test environment; returns null.
     * 
     * @return null
     */
    public ApproximationTechnique getSubflowApprox() throws RtException {
        return null;
    }


    /**
     * Returns the list of properties.
     */
    public VariableCollection getPropertyVarList() throws VariableException {
        return properties;
    }


    /**
     * Created lazily by getRandomGenerator. Only one instance exists per environment, so a seed
     * set through setSeed affects every later draw.
     */
    private Random randomGenerator;


    /**
     * Returns a Random number generator, created on first use.
     * 
     * @return a Random number generator.
     */
    public Random getRandomGenerator() {
        if (randomGenerator == null) {
            randomGenerator = new Random();
        }
        return randomGenerator;
    }


    /**
     * Set a seed value for the Random number generator.
     * 
     * @param seed the seed value.
     */
    public void setSeed(long seed) {
        // Goes through the getter so a seed set before any draw creates the generator first and is
        // not lost.
        getRandomGenerator().setSeed(seed);
    }


    public int getStationType() {
        // Fixed station type for this environment.
        return 4;
    }


    /**
     * Returns 0.
     */
    public long getRunNumber() throws RtException {
        return 0l;
    }


    /**
     * No active subflows in the GUI test environment; returns null.
     * 
     * @return null
     */
    public ApproximationTechnique getSubflowApproxTechnique() throws RtException {
        return null;
    }


    /**
     * Returns the blackboard object, created on first use.
     * 
     * @return the blackboard.
     */
    public BlackBoard getBlackBoard() throws RtException {
        // Lazily creates one BlackBoardImpl, so every caller shares the same blackboard. There is
        // no synchronization.
        if (blackboard == null) {
            blackboard = new BlackBoardImpl();
        }
        return blackboard;
    }

}
