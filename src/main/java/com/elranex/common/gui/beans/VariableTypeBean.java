package com.elranex.common.gui.beans;

import java.util.List;

import com.elranex.common.gui.EComboBox;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;

/**
 * Chooses a data type; each item holds the type's metamodel and shows its display name.
 */
public class VariableTypeBean extends EComboBox
{
    private static final long serialVersionUID = 1L;

    public VariableTypeBean()
    {
        setAllowedTypes(null);
    }

    /**
     * @param typeNames the names of the data types offered, null for all
     */
    public void setAllowedTypes(List<String> typeNames)
    {
        removeAllItems();
        // Items follow the order of the metamodel manager's data type list. Names in typeNames
        // that match no data type add nothing.
        for (MetaModel type : MetaModelManager.instance().getDatatypeList())
        {
            if (typeNames == null || typeNames.contains(type.getName()))
            {
                try
                {
                    addItem(type.getDisplayName(), type);
                }
                catch (MetaModelException e)
                {
                    // A type whose display name cannot be read is shown by its full name.
                    addItem(type.getName(), type);
                }
            }
        }
    }

    /**
     * Selects the item of a data type, given by its name or its metamodel.
     */
    @Override
    public void setSelectedItem(Object item)
    {
        // A String is matched against the type names. One that matches none falls through to the
        // plain combo box selection.
        for (int i = 0; item instanceof String && i < getItemCount(); i++)
        {
            if (getAppDataAt(i).getName().equals(item))
            {
                setSelectedIndex(i);
                return;
            }
        }
        // A metamodel is selected as the item's data, not by its text.
        if (item instanceof MetaModel)
        {
            setSelectedAppData(item);
            return;
        }
        super.setSelectedItem(item);
    }

    @Override
    public MetaModel getAppDataAt(int index)
    {
        return (MetaModel) super.getAppDataAt(index);
    }

    /**
     * @return the chosen data type
     */
    public MetaModel getSelectedValue()
    {
        return (MetaModel) getSelectedAppData();
    }
}
