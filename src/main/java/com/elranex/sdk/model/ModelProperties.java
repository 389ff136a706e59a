package com.elranex.sdk.model;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.version.Version;
import com.elranex.sdk.version.VersionException;
import com.elranex.system.sdk.model.DtComponentImpl;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * The properties of a model: its name, version, description and icon, how it runs (run
 * directory, sub-directories, random seed, database lookup), what follows a run (report, results
 * directory), and whether its root has approximations. A published model's properties show on
 * the palette before it is opened; a model's own properties (DtModelManager.getModelProperties)
 * may be changed.
 * <p>
 * The name of a model is its root component's name. Each change of a property is sent as a
 * DtModelEvent of event type {@link #MODEL_PROPERTIES} with the property's change type to this
 * object's listeners and, through the model manager, to the model listeners; inside a
 * transaction it is held and undone as the model's own changes are. Setting a property to its
 * current value sends nothing.
 */
public class ModelProperties
{
    private static final Class<?> CLASS = ModelProperties.class;

    /** The event type of a change of model properties. */
    public static final int MODEL_PROPERTIES = 12;

    /** Change types of the properties. */
    public static final int NAME = 17;
    public static final int VERSION = 18;
    public static final int ICON = 19;
    public static final int DESCRIPTION = 20;
    public static final int RUN_DIR = 27;
    public static final int SUB_DIRS = 28;
    public static final int SEED = 29;
    public static final int USE_FIXED_SEED = 30;
    public static final int DB_LOOKUP_MODE = 31;
    public static final int GENERATE_REPORT = 41;
    public static final int RESULTS_DIR = 42;
    public static final int DB_LOOKUP_IGNORE_FILES = 45;

    /**
     * Null for a published model's properties: then changes reach only this object's listeners, at
     * once, and record no undo.
     */
    private final DtModelManager manager;
    private final DtComponentImpl root;
    /**
     * Linked set: listeners are told in the order added, and one added twice is told once.
     */
    private final Set<DtModelEventListener> listeners = new LinkedHashSet<DtModelEventListener>();

    private String modelName;
    private String modelDescription;
    private String modelIconString;
    private Version modelVersion;
    private String runDir = "";
    private boolean subDirs = true;
    private boolean useFixedSeed;
    private long seed;
    private int dbLookupMode;
    private int dbLookupIgnoreFiles;
    private boolean generateReport;
    private String resultsDir = "";

    /**
     * The properties of a published model.
     *
     * @param root        the model's root
     * @param name        the model's name
     * @param description the description, or null
     * @param iconString  the icon as IconUtils.encodeIconAsString gives it, or null
     */
    public ModelProperties(DtComponent root, String name, String description, String iconString)
        throws DtModelException
    {
        // A null manager marks these as a published model's properties; the fields set after it
        // replace the constructor's empty description.
        this(null, root);
        modelName = name;
        modelDescription = description;
        modelIconString = iconString;
    }

    /**
     * A model's own properties, with no description or icon, version 1.0 unless the root was
     * loaded in another, and no run directory.
     */
    ModelProperties(DtModelManager manager, DtComponent root)
    {
        this.manager = manager;
        // The root must be a DtComponentImpl; any other DtComponent fails here with
        // ClassCastException.
        this.root = (DtComponentImpl) root;
        modelDescription = "";
        Version loaded = this.root.getLoadVersion();
        try
        {
            modelVersion = loaded != null ? loaded : Version.create("1.0");
        }
        catch (VersionException e)
        {
            // Wrapped unchecked so the constructor declares no checked exception.
            throw new IllegalStateException(e);
        }
    }

    public void addModelEventListener(DtModelEventListener listener)
    {
        listeners.add(listener);
    }

    public void removeModelEventListener(DtModelEventListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * @return the model's name: for a model's own properties its root's name
     */
    public String getModelName()
    {
        // For a model's own properties modelName is never read; the root's name is the only copy.
        return manager != null ? root.getName() : modelName;
    }

    /**
     * Renames the model, and with it the root of a model's own properties.
     */
    public void setModelName(String name) throws DtModelException
    {
        // For a model's own properties the name must not be null, and a name equal to the root's
        // sends nothing.
        if (manager == null)
        {
            set(NAME, modelName, name, v -> modelName = v);
        }
        else if (!name.equals(root.getName()))
        {
            // the root keeps the undo of its rename
            root.setName(name);
            changed(NAME, () -> { });
        }
    }

    public Version getModelVersion()
    {
        return modelVersion;
    }

    public void setModelVersion(Version version) throws DtModelException
    {
        set(VERSION, modelVersion, version, v -> modelVersion = v);
    }

    public String getModelDescription()
    {
        return modelDescription;
    }

    public void setModelDescription(String description) throws DtModelException
    {
        set(DESCRIPTION, modelDescription, description, v -> modelDescription = v);
    }

    /**
     * @return the icon as IconUtils.encodeIconAsString gives it, or null
     */
    public String getModelIconString()
    {
        return modelIconString;
    }

    public void setModelIconString(String iconString) throws DtModelException
    {
        set(ICON, modelIconString, iconString, v -> modelIconString = v);
    }

    /**
     * @return the model's icon, or null where it has none
     * @throws DtModelException where the icon text is no image
     */
    public ImageIcon getModelIcon() throws DtModelException
    {
        // Null and "" both mean no icon; a model file without an icon attribute gives "".
        if (modelIconString == null || modelIconString.isEmpty())
        {
            return null;
        }
        try
        {
            Image image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(modelIconString)));
            // ImageIO.read gives null for bytes no reader recognizes; that is reported as damage
            // below.
            if (image != null)
            {
                return new ImageIcon(image);
            }
        }
        catch (IOException | IllegalArgumentException e)
        {
            // Bad Base64 throws IllegalArgumentException, so it is reported as a damaged icon too.
            throw new DtModelException(e, new IString(CLASS, 1, "The icon of the model {0} is damaged", getModelName()));
        }
        throw new DtModelException(new IString(CLASS, 1, "The icon of the model {0} is damaged", getModelName()));
    }

    /**
     * @return the model's icon scaled to size by size pixels, or null where it has none
     */
    public ImageIcon getModelIcon(int size) throws DtModelException
    {
        ImageIcon icon = getModelIcon();
        // Scaled to a square whatever the shape: a 32 by 16 icon asked for at 24 comes back 24 by
        // 24.
        return icon == null ? null : new ImageIcon(icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
    }

    /**
     * @return the directory the model runs in when run on this machine, "" for the temporary one
     */
    public String getModelRunDir()
    {
        return runDir;
    }

    public void setModelRunDir(String dir) throws DtModelException
    {
        set(RUN_DIR, runDir, dir, v -> runDir = v);
    }

    /**
     * @return whether runs make sub-directories of the run directory
     */
    public boolean isSubDirsEnabled()
    {
        return subDirs;
    }

    public void enableSubDirs(boolean enabled) throws DtModelException
    {
        set(SUB_DIRS, subDirs, enabled, v -> subDirs = v);
    }

    /**
     * @return whether the random numbers start from the seed value rather than the clock
     */
    public boolean isUseFixedSeedEnabled()
    {
        return useFixedSeed;
    }

    public void setUseFixedSeed(boolean use) throws DtModelException
    {
        set(USE_FIXED_SEED, useFixedSeed, use, v -> useFixedSeed = v);
    }

    public long getModelSeedValue()
    {
        return seed;
    }

    public void setModelSeedValue(long value) throws DtModelException
    {
        set(SEED, seed, value, v -> seed = v);
    }

    /**
     * @return where runs look up earlier results in the database: 0 nowhere, 1 in this job, 2 in
     *         all jobs
     */
    public int getModelDBLookupMode()
    {
        return dbLookupMode;
    }

    public void setModelDBLookupMode(int mode) throws DtModelException
    {
        set(DB_LOOKUP_MODE, dbLookupMode, mode, v -> dbLookupMode = v);
    }

    /**
     * @return -1 where the lookup ignores file parameters, else 0
     */
    public int getModelDBLookupIgnoreFiles()
    {
        return dbLookupIgnoreFiles;
    }

    public void setModelDBLookupIgnoreFiles(int ignore) throws DtModelException
    {
        set(DB_LOOKUP_IGNORE_FILES, dbLookupIgnoreFiles, ignore, v -> dbLookupIgnoreFiles = v);
    }

    public boolean isGenerateReportEnabled()
    {
        return generateReport;
    }

    public void setGenerateReport(boolean generate) throws DtModelException
    {
        set(GENERATE_REPORT, generateReport, generate, v -> generateReport = v);
    }

    /**
     * @return the directory results are written under after a run, "" for none
     */
    public String getSaveResultsToDisk()
    {
        return resultsDir;
    }

    /**
     * Null is kept as "", so the getter never returns null and null against "" is no change.
     */
    public void setSaveResultsToDisk(String dir) throws DtModelException
    {
        set(RESULTS_DIR, resultsDir, dir == null ? "" : dir, v -> resultsDir = v);
    }

    /**
     * @return whether the model may not be changed
     */
    public boolean isReadOnly()
    {
        // Published properties are never read-only.
        return manager != null && !manager.isEditable();
    }

    /**
     * @return 1 where the root has an active approximation, 2 where it has approximations but none
     *         is active, else 0
     */
    public int getModelApproximationState()
    {
        // An active approximation, plain or subflow, gives 1 whatever the lists hold; 2 means some
        // list is non-empty with nothing active.
        return root.getActiveApproximation() != null || root.getActiveSubflowApproximation() != null ? 1
            : root.getApproximationList().isEmpty() && root.getSubflowApproximationList().isEmpty() ? 0 : 2;
    }

    private <T> void set(int changeType, final T old, T value, final Consumer<T> field)
    {
        // Null-safe; boxed longs and booleans compare by value, so setting the seed to its current
        // value sends nothing.
        if (!Objects.equals(old, value))
        {
            // The field changes before the event, so listeners read the new value; the undo puts
            // back the captured old one.
            field.accept(value);
            changed(changeType, () -> field.accept(old));
        }
    }

    private void changed(int changeType, Runnable undo)
    {
        // The event's manager is null for published properties.
        final DtModelEvent event = new DtModelEvent(manager, root, MODEL_PROPERTIES, changeType, null);
        Runnable notify = () ->
        {
            // A copy, so a listener may add or remove listeners while being told.
            for (DtModelEventListener listener : new ArrayList<DtModelEventListener>(listeners))
            {
                try
                {
                    listener.modelChanged(event);
                }
                catch (Exception e)
                {
                    // A failing listener is logged and the rest are still told.
                    SysLog.log(3, e, new IString(CLASS, 2, "A model properties listener failed"));
                }
            }
        };
        if (manager == null)
        {
            notify.run();
        }
        else
        {
            // The manager decides when notify runs and keeps the undo.
            manager.record(event, notify, undo);
        }
    }
}
