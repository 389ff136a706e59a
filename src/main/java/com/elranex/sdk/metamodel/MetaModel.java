package com.elranex.sdk.metamodel;

import javax.swing.ImageIcon;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.resmgr.IconMgr;

/**
 * The type of a component, plug-in, data type or limit: a name such as
 * com.elranex.component.Task, a subtype (the kind: "Component", "Data Type", "Variable Limit"
 * or a plug-in type) and an optional supertype. Metamodels come from {@link MetaModelManager},
 * one instance per name.
 */
public class MetaModel
{
    private final String name;
    private final String subtype;
    private final MetaModel supertype;
    private final String displayName;

    /**
     * The class name of the metamodel's editor, or null: it is loaded by name, as the model does
     * not depend on the editors' packages
     */
    String editorClassName;

    MetaModel(String name, String subtype, MetaModel supertype)
    {
        this.name = name;
        this.subtype = subtype;
        this.supertype = supertype;
        // The text after the last dot. A name without a dot is kept whole, because lastIndexOf
        // gives -1.
        this.displayName = name.substring(name.lastIndexOf('.') + 1);
    }

    public String getName()
    {
        return name;
    }

    /**
     * @return the kind of metamodel, as {@link MetaModelManager#browseBySubtype} takes it
     */
    public String getSubtype()
    {
        return subtype;
    }

    /**
     * @return the last part of the name, e.g. "Task"
     */
    public String getDisplayName() throws MetaModelException
    {
        return displayName;
    }

    public String getDescription() throws MetaModelException
    {
        return displayName + " (" + subtype + ")";
    }

    /**
     * @param size the icon size in pixels (16, 24 or 32)
     * @return the icon, resources/&lt;display name&gt;_&lt;size&gt;.gif, or a blank placeholder
     */
    public ImageIcon getIcon(int size)
    {
        // For example, Task at size 16 is looked up as resources/Task_16.gif, relative to this
        // class.
        return IconMgr.getIcon(MetaModel.class, "resources/" + displayName + "_" + size + ".gif");
    }

    /**
     * @return whether this metamodel is the named one or has it as a supertype
     */
    public boolean isOfType(String typeName)
    {
        // Walks up the supertype chain from this metamodel, so Task is of type Process and of type
        // Component.
        for (MetaModel type = this; type != null; type = type.supertype)
        {
            if (type.name.equals(typeName))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @param editorType the editor interface wanted, such as a value or limit editor
     * @return a new instance of the metamodel's editor where it is of that type, else null
     * @throws MetaModelException if the registered editor cannot be made
     */
    public <T> T getEditorClassInstance(Class<T> editorType) throws MetaModelException
    {
        // A metamodel without a registered editor is not an error.
        if (editorClassName == null)
        {
            return null;
        }
        try
        {
            Class<?> editorClass = Class.forName(editorClassName);
            // An editor class of another type gives null rather than an error. Only a failure to
            // load the class or to construct it throws, and construction needs an accessible
            // no-argument constructor.
            return editorType.isAssignableFrom(editorClass)
                ? editorType.cast(editorClass.getDeclaredConstructor().newInstance()) : null;
        }
        catch (ReflectiveOperationException e)
        {
            throw new MetaModelException(e, new IString(MetaModel.class, 1, "The editor {0} of {1} cannot be made",
                editorClassName, name));
        }
    }

    @Override
    public String toString()
    {
        // Lists and combo boxes show metamodels by this text.
        return displayName;
    }
}
