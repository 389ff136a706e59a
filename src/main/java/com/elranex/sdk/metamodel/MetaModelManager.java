/*
 * Holds a fixed registry of metamodels, built once when the class loads, keyed by name in the
 * order they are added; it answers lookups by name and lists by subtype. The component types form
 * a tree rooted at Component, with Process and Activity under it and each concrete component under
 * one of those, so isOfType on Task holds for Process and for Component. The plug-ins, data types
 * and limits have no supertype.
 */
package com.elranex.sdk.metamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.version.Version;

/**
 * The registry of the metamodels the product knows: the component types (every one of type
 * com.elranex.system.component.Component; process components of type
 * com.elranex.system.component.Process, application components of type
 * com.elranex.system.component.Activity), plug-ins, data types and limits.
 */
public final class MetaModelManager
{
    private static final Class<?> CLASS = MetaModelManager.class;

    private static final String COMPONENT = "Component";
    private static final String DATA_TYPE = "Data Type";
    private static final String LIMIT = "Variable Limit";

    private static final MetaModelManager INSTANCE = new MetaModelManager();

    /**
     * Keeps insertion order, so browseBySubtype lists the metamodels in the order the constructor
     * adds them; only the constructor fills it.
     */
    private final Map<String, MetaModel> registry = new LinkedHashMap<String, MetaModel>();

    private MetaModelManager()
    {
        // A supertype must be added before its children, as they take the MetaModel object itself
        // rather than its name.
        MetaModel component = add("com.elranex.system.component.Component", COMPONENT, null);
        MetaModel process = add("com.elranex.system.component.Process", COMPONENT, component);
        MetaModel activity = add("com.elranex.system.component.Activity", COMPONENT, component);
        // Eleven process components, each with Process as supertype.
        for (String name : new String[] { "Task", "Loop", "DOE", "Optimization", "MonteCarlo", "SixSigma", "Taguchi",
            "Exploration", "TargetSolver", "SDI", "NoiseAnalysis" })
        {
            add("com.elranex.component." + name, COMPONENT, process);
        }
        // Eighteen application components, each with Activity as supertype.
        for (String name : new String[] { "Simcode", "Script", "OSCommand", "Excel", "Abaqus", "Matlab", "Calculator",
            "Word", "Approximation", "DataMatching", "Mail", "Pause", "Datex", "database", "fastparser",
            "iSIGHTFileParser", "isight", "COM" })
        {
            add("com.elranex.component." + name, COMPONENT, activity);
        }
        // Reference sits straight under Component, so isOfType is false for it with Process or
        // Activity.
        add("com.elranex.component.Reference", COMPONENT, component);
        add("com.elranex.plugin.exploration.ApproxLoop", "Exploration Strategy", null);
        add("com.elranex.plugin.exploration.PointerStrategy", "Exploration Strategy", null);
        add("com.elranex.plugin.DataHandlerFile", "Data Handler", null);
        add("com.elranex.plugin.DataHandlerInline", "Data Handler", null);
        for (String name : new String[] { "Real", "Integer", "String", "Bool" })
        {
            // add returns the new metamodel so that the package-private editor class name can be
            // set in the same statement; these four data types yield that editor from
            // getEditorClassInstance when it is asked for a type the editor class implements.
            add("com.elranex.datatype." + name, DATA_TYPE, null).editorClassName =
                "com.elranex.common.gui.beans.VariableValueEditor";
        }
        // File gets no editor class name, so getEditorClassInstance returns null for it.
        add("com.elranex.datatype.File", DATA_TYPE, null);
        for (String name : new String[] { "Range", "Discrete", "Limitless" })
        {
            add("com.elranex.limit." + name, LIMIT, null).editorClassName = "com.elranex.desktop.sdk.AbstractLimitEditor";
        }
    }

    private MetaModel add(String name, String subtype, MetaModel supertype)
    {
        MetaModel metaModel = new MetaModel(name, subtype, supertype);
        // A name added twice would replace the earlier entry; every name added here is different.
        registry.put(name, metaModel);
        return metaModel;
    }

    public static MetaModelManager instance()
    {
        return INSTANCE;
    }

    /**
     * @return the metamodel with the name
     * @throws MetaModelException if there is none
     */
    public MetaModel lookupMetaModel(String name) throws MetaModelException
    {
        // A null name and an unknown name both give null here, and so both lead to the exception.
        MetaModel metaModel = registry.get(name);
        if (metaModel == null)
        {
            throw new MetaModelException(new IString(CLASS, 1, "Unknown metamodel \"{0}\"", name));
        }
        return metaModel;
    }

    /**
     * All versions of a metamodel are the one registered.
     */
    public MetaModel lookupMetaModel(String name, Version version) throws MetaModelException
    {
        // The version is not used; this is the lookup by name alone.
        return lookupMetaModel(name);
    }

    public MetaModel lookupMetaModel(String name, Version version, DtModelManager model) throws MetaModelException
    {
        // Neither the version nor the model is used; this is the lookup by name alone.
        return lookupMetaModel(name);
    }

    /**
     * @return the metamodels of the subtype, e.g. "Variable Limit" or "Exploration Strategy"
     */
    public List<MetaModel> browseBySubtype(String subtype)
    {
        List<MetaModel> list = new ArrayList<MetaModel>();
        for (MetaModel metaModel : registry.values())
        {
            // The match is exact and case-sensitive: "Data Type" gives Real, Integer, String, Bool
            // and File in that order, while an unknown or null subtype gives an empty list.
            if (metaModel.getSubtype().equals(subtype))
            {
                list.add(metaModel);
            }
        }
        return list;
    }

    /**
     * @return a new list of the data types
     */
    public List<MetaModel> getDatatypeList()
    {
        return browseBySubtype(DATA_TYPE);
    }

    /**
     * @return a new list of the limit kinds
     */
    public List<MetaModel> getLimitList()
    {
        return browseBySubtype(LIMIT);
    }
}
