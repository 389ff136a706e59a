package com.elranex.sdk.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionListener;

import com.elranex.common.Disposable;
import com.elranex.common.gui.ETextArea;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.resmgr.ResMgr;

/**
 * A list of the plug-ins of some types, with the description of the chosen one below it. A
 * plug-in of a type is a metamodel that has the type as a supertype. Choosing a plug-in tells the
 * change listeners; a double click on one tells the action listeners.
 */
public class PluginChooserList extends JPanel implements Disposable
{
    private static final long serialVersionUID = 1L;

    private static final Class<?> CLASS = PluginChooserList.class;

    private final DefaultListModel<MetaModel> listModel = new DefaultListModel<MetaModel>();
    private final JList<MetaModel> list = new JList<MetaModel>(listModel);
    private final JScrollPane listPane = new JScrollPane(list);
    private final ETextArea description = new ETextArea(4, 30);
    private final EventListenerList listeners = new EventListenerList();
    /**
     * Empty until setPluginType is called, so until then initialize lists nothing.
     */
    private MetaModel[] pluginTypes = new MetaModel[0];
    /**
     * A metamodel name, looked up only when initialize finds nothing chosen.
     */
    private String defaultMetaModel;

    /**
     * In this lambda, this is the panel, so change listeners see the panel as the source, not the
     * inner list.
     */
    private final ListSelectionListener selectionListener = e -> {
        // Fires once per settled choice and skips the events sent while the selection is still
        // being dragged.
        if (!e.getValueIsAdjusting())
        {
            ChangeEvent event = new ChangeEvent(this);
            for (ChangeListener listener : listeners.getListeners(ChangeListener.class))
            {
                listener.stateChanged(event);
            }
        }
    };

    private final MouseListener doubleClickListener = new MouseAdapter()
    {
        @Override
        public void mouseClicked(MouseEvent e)
        {
            // Only the second click counts, so a triple click fires once. A double click with
            // nothing chosen is ignored.
            if (e.getClickCount() == 2 && !list.isSelectionEmpty())
            {
                ActionEvent event = new ActionEvent(PluginChooserList.this, ActionEvent.ACTION_PERFORMED, "choose");
                for (ActionListener listener : listeners.getListeners(ActionListener.class))
                {
                    listener.actionPerformed(event);
                }
            }
        }
    };

    public PluginChooserList()
    {
        super(new BorderLayout(0, 5));
        // Single selection, so getSelectedPlugin gives the one chosen plug-in.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(selectionListener);
        list.addMouseListener(doubleClickListener);
        description.setLabelMode();
        description.setLineWrap(true);
        description.setWrapStyleWord(true);
        setNameBorderLabel(ResMgr.getMessage(CLASS, 1, "Plug-ins"));
        add(listPane, BorderLayout.CENTER);
        add(description, BorderLayout.SOUTH);
    }

    /**
     * @param types the names of the plug-in types to list
     * @throws MetaModelException if a type is unknown
     */
    public void setPluginType(String[] types) throws MetaModelException
    {
        // All types are looked up before any is stored, so an unknown type leaves the earlier
        // types in place.
        MetaModel[] found = new MetaModel[types.length];
        for (int i = 0; i < types.length; i++)
        {
            found[i] = MetaModelManager.instance().lookupMetaModel(types[i]);
        }
        pluginTypes = found;
    }

    public void setPluginType(String type) throws MetaModelException
    {
        setPluginType(new String[] { type });
    }

    /**
     * @param name the plug-in chosen when the list is filled and no other is chosen
     */
    public void setDefaultMetaModel(String name)
    {
        defaultMetaModel = name;
    }

    public void setNameBorderLabel(String label)
    {
        listPane.setBorder(BorderFactory.createTitledBorder(label));
    }

    /**
     * Fills the list with the plug-ins of the types. The plug-in chosen before stays chosen if it
     * is listed, else the default one is chosen.
     *
     * @param owner the metamodel of the wizard the list is shown in
     */
    public void initialize(MetaModel owner) throws MetaModelException
    {
        // Read before clearing, because clearing the model drops the selection.
        MetaModel chosen = getSelectedPlugin();
        listModel.clear();
        for (MetaModel type : pluginTypes)
        {
            for (MetaModel metaModel : MetaModelManager.instance().browseBySubtype(type.getSubtype()))
            {
                // Skips the type itself and metamodels of the subtype that are not of this type.
                // Also skips plug-ins already listed through an earlier type.
                if (metaModel != type && metaModel.isOfType(type.getName()) && !listModel.contains(metaModel))
                {
                    listModel.addElement(metaModel);
                }
            }
        }
        // A default name that is not registered makes lookupMetaModel throw MetaModelException.
        if (chosen == null && defaultMetaModel != null)
        {
            chosen = MetaModelManager.instance().lookupMetaModel(defaultMetaModel);
        }
        // If the chosen plug-in is not among the new items, the list is left with no selection.
        if (listModel.contains(chosen))
        {
            // true scrolls the plug-in into view. The selection change also reaches the change
            // listeners.
            list.setSelectedValue(chosen, true);
        }
    }

    /**
     * @return the chosen plug-in, or null
     */
    public MetaModel getSelectedPlugin()
    {
        return list.getSelectedValue();
    }

    public boolean isSelectionEmpty()
    {
        return list.isSelectionEmpty();
    }

    public ListModel<MetaModel> getListModel()
    {
        return listModel;
    }

    public ListSelectionModel getSelectionModel()
    {
        return list.getSelectionModel();
    }

    /**
     * @param text the description shown below the list, or null for none
     */
    public void setText(String text)
    {
        description.setText(text == null ? "" : text);
    }

    public void addActionListener(ActionListener listener)
    {
        listeners.add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener)
    {
        listeners.remove(ActionListener.class, listener);
    }

    public void addChangeListener(ChangeListener listener)
    {
        listeners.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener)
    {
        listeners.remove(ChangeListener.class, listener);
    }

    @Override
    public void disposeNow()
    {
        // Removes only the listeners on the inner list; listeners added to this panel stay
        // registered.
        list.removeListSelectionListener(selectionListener);
        list.removeMouseListener(doubleClickListener);
    }
}
