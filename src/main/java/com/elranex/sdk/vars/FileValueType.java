package com.elranex.sdk.vars;

import com.elranex.system.sdk.model.DtVariableImpl;
import com.elranex.system.sdk.model.ValueImpl;

/**
 * The value of a File variable: the name of the file, and how the model holds it: the data
 * handler plug-in that reads it, the option of where the file is found, the name the component
 * uses for it, its raw path and its MIME data type.
 */
public class FileValueType extends ValueImpl
{
    /** Where the file is found, the handler's resource. */
    private Handler handler = new Handler();
    private String handlerType;
    /**
     * Defaults to 0, which is none of the options listed at setToOption.
     */
    private int option;
    private String localFileName;
    private String rawFileName;
    private String dataType;

    /**
     * A detached value.
     */
    public FileValueType()
    {
        // Both constructors must pass the same type name.
        super("com.elranex.datatype.File");
    }

    /**
     * Model-internal: the value of a variable, or of the element of an array at the indexes.
     */
    public FileValueType(DtVariableImpl owner, int[] indexes)
    {
        super("com.elranex.datatype.File", owner, indexes);
    }

    public Handler getHandler()
    {
        return handler;
    }

    public String getHandlerType()
    {
        return handlerType;
    }

    /**
     * @param handlerType the data handler plug-in, e.g. com.elranex.plugin.DataHandlerFile
     */
    public void setHandlerType(String handlerType)
    {
        this.handlerType = handlerType;
    }

    public int getOption()
    {
        return option;
    }

    /**
     * @param option where the file is found: 5 at its own path, 6 relative to the model's
     *               directory, 11 in the component's run directory
     */
    public void setToOption(int option)
    {
        this.option = option;
    }

    public String getLocalFileName()
    {
        return localFileName;
    }

    /**
     * Sets the name the component uses for the file, which becomes the value.
     */
    public void setLocalFileName(String name) throws VariableException
    {
        localFileName = name;
        // The value and the raw file name share the same setter, so whichever is set last decides
        // the value.
        setValue(name);
    }

    public String getRawFileName()
    {
        return rawFileName;
    }

    /**
     * Sets the path of the file as given, which becomes the value.
     */
    public void setRawFileName(String name) throws VariableException
    {
        rawFileName = name;
        // The value and the local file name share the same setter, so whichever is set last
        // decides the value.
        setValue(name);
    }

    public String getDataType()
    {
        return dataType;
    }

    /**
     * @param dataType the MIME type, e.g. text/plain
     */
    public void setDataType(String dataType)
    {
        this.dataType = dataType;
    }

    @Override
    public Object clone()
    {
        FileValueType copy = (FileValueType) super.clone();
        // A new Handler is made so that the copy and the original never share one. Changing either
        // one's resource name leaves the other alone.
        copy.handler = new Handler();
        copy.handler.setResourceName(handler.getResourceName());
        copy.handler.setOriginalFileName(handler.getOriginalFileName());
        return copy;
    }

    /**
     * Where the data handler finds the file.
     */
    public static class Handler
    {
        private String resourceName;
        private String originalFileName;

        public String getResourceName()
        {
            return resourceName;
        }

        public void setResourceName(String resourceName)
        {
            this.resourceName = resourceName;
        }

        public String getOriginalFileName()
        {
            return originalFileName;
        }

        public void setOriginalFileName(String originalFileName)
        {
            this.originalFileName = originalFileName;
        }
    }
}
