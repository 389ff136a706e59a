package com.elranex.common.gui;

import java.util.Objects;

import javax.swing.JComboBox;

/**
 * A combo box whose items carry application data: each item shows a text and holds an object,
 * e.g. the value the text stands for.
 */
public class EComboBox extends JComboBox<Object>
{
    private static final long serialVersionUID = 1L;

    public EComboBox()
    {
    }

    /**
     * Creates a combo box with the items names[i], each holding appData[i].
     */
    public EComboBox(Object[] names, Object[] appData)
    {
        // appData must be at least as long as names, or this throws
        // ArrayIndexOutOfBoundsException. Any extra entries are ignored.
        for (int i = 0; i < names.length; i++)
        {
            // A null name shows as the text "null".
            addItem(String.valueOf(names[i]), appData[i]);
        }
    }

    /**
     * Adds an item.
     *
     * @param text    the text shown
     * @param appData the item's application data, may be null
     */
    public void addItem(String text, Object appData)
    {
        addItem(new Item(text, appData));
    }

    /**
     * @return the application data of the selected item, or null where nothing is selected
     */
    public Object getSelectedAppData()
    {
        Object item = getSelectedItem();
        // Entries added through the plain addItem(Object), or typed into an editable box, are not
        // Items and so give null.
        return item instanceof Item ? ((Item) item).appData : null;
    }

    /**
     * @return the application data of the item at the index, or null where it has none
     */
    public Object getAppDataAt(int index)
    {
        Object item = getItemAt(index);
        return item instanceof Item ? ((Item) item).appData : null;
    }

    /**
     * Selects the first item whose application data equals the given object; the selection stays
     * unchanged where there is none.
     */
    public void setSelectedAppData(Object appData)
    {
        for (int i = 0; i < getItemCount(); i++)
        {
            Object item = getItemAt(i);
            // Objects.equals lets a null argument select the first item that holds null data.
            if (item instanceof Item && Objects.equals(((Item) item).appData, appData))
            {
                setSelectedIndex(i);
                return;
            }
        }
    }

    /**
     * An item: its text and its application data.
     */
    private static final class Item
    {
        private final String text;
        private final Object appData;

        Item(String text, Object appData)
        {
            this.text = text;
            this.appData = appData;
        }

        @Override
        public String toString()
        {
            // The renderer shows toString, so this is the text the user sees.
            return text;
        }
    }
}
