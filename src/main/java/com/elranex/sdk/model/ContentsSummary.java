package com.elranex.sdk.model;

import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.vars.ArrayVariable;
import com.elranex.sdk.vars.VariableException;

/**
 * The counts of what a component and the components below it hold: components (a hidden one is
 * outside its parent's workflow), parameters by mode and by structure, array elements and file
 * parameters. The counts are taken when the summary is made.
 * <p>
 * The model holds no file contents, so every file parameter is external: it refers to a file
 * outside the model.
 */
public class ContentsSummary
{
    private int components;
    private int hiddenComponents;
    private int parameters;
    /**
     * Indexed by the codes getMode() and getStructure() return, which must be 0 to 4; index 0 is
     * counted but no getter reads it.
     */
    private final int[] byMode = new int[5];
    private final int[] byStructure = new int[5];
    private int arrayElements;
    private int files;

    /**
     * @param component the component counted with everything below it, e.g. a model's root
     */
    public ContentsSummary(DtComponent component) throws DtModelException
    {
        try
        {
            // The root has no parent, so it is never counted as hidden.
            count(component, null);
        }
        catch (VariableException e)
        {
            // The exception from reading an array's size is wrapped, so the constructor throws
            // only DtModelException.
            throw new DtModelException(e);
        }
    }

    private void count(DtComponent component, DtComponent parent) throws DtModelException, VariableException
    {
        components++;
        // A child that its parent's control flows do not reach counts as hidden.
        if (parent != null && !DtUtils.isInControlFlow(parent, component))
        {
            hiddenComponents++;
        }
        for (DtVariable parameter : component.getParameterList())
        {
            parameters++;
            byMode[parameter.getMode()]++;
            byStructure[parameter.getStructure()]++;
            // Structure code 2 is the one getNumArrayParameters() reads, so the parameter is an
            // array here.
            if (parameter.getStructure() == 2)
            {
                arrayElements += ((ArrayVariable) parameter).getSize();
            }
            // The type name must match exactly; any other type is not counted as a file.
            if ("com.elranex.datatype.File".equals(parameter.getType()))
            {
                files++;
            }
        }
        // Recursion goes as deep as the component tree.
        for (DtComponent child : component.getComponentList())
        {
            count(child, component);
        }
    }

    public int getNumComponents() throws DtModelException
    {
        return components;
    }

    public int getNumHiddenComponents() throws DtModelException
    {
        return hiddenComponents;
    }

    public int getNumParameters() throws DtModelException
    {
        return parameters;
    }

    public int getNumInputParameters() throws DtModelException
    {
        return byMode[1];
    }

    public int getNumOutputParameters() throws DtModelException
    {
        return byMode[2];
    }

    public int getNumInOutParameters() throws DtModelException
    {
        return byMode[3];
    }

    public int getNumLocalParameters() throws DtModelException
    {
        return byMode[4];
    }

    public int getNumScalarParameters() throws DtModelException
    {
        return byStructure[1];
    }

    public int getNumArrayParameters() throws DtModelException
    {
        return byStructure[2];
    }

    public int getNumAggregateParameters() throws DtModelException
    {
        return byStructure[3];
    }

    public int getNumArrayElements() throws DtModelException
    {
        return arrayElements;
    }

    public int getNumFiles() throws DtModelException
    {
        return files;
    }

    public int getNumInternalFiles() throws DtModelException
    {
        // Stays 0, so internal and external files always add up to getNumFiles().
        return 0;
    }

    public int getNumExternalFiles() throws DtModelException
    {
        return files;
    }
}
