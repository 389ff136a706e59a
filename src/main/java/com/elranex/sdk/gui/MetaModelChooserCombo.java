package com.elranex.sdk.gui;

import javax.swing.JComboBox;

import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;

/**
 * A combo box of the metamodels of one kind, e.g. the limit kinds ("Variable Limit"), shown by
 * their display names.
 */
public class MetaModelChooserCombo extends JComboBox<MetaModel>
{
    private static final long serialVersionUID = 1L;

    public MetaModelChooserCombo()
    {
    }

    /**
     * Lists the metamodels of the kind.
     *
     * @param subtype the kind, as {@link MetaModelManager#browseBySubtype} takes it
     */
    public void setType(String subtype)
    {
        // Emptied first, so a second call replaces the items rather than adding to them.
        removeAllItems();
        for (MetaModel metaModel : MetaModelManager.instance().browseBySubtype(subtype))
        {
            // Items keep browseBySubtype's order, which is the order of registration.
            addItem(metaModel);
        }
    }

    /**
     * @return the chosen metamodel, or null
     */
    public MetaModel getSelectedMetaModel()
    {
        return (MetaModel) getSelectedItem();
    }

    /**
     * Chooses the metamodel; one that is not listed leaves the choice as it is.
     */
    public void setSelectedMetaModel(MetaModel metaModel)
    {
        // MetaModel does not override equals, so this needs the listed instance; MetaModelManager
        // keeps one per name, so a looked-up metamodel matches.
        setSelectedItem(metaModel);
    }
}
