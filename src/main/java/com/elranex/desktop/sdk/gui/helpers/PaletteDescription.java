package com.elranex.desktop.sdk.gui.helpers;

import com.elranex.common.gui.helpers.ProcessIcon;
import com.elranex.common.xml.XMLHelper;
import com.elranex.common.xml.exception.XMLHelperException;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.metamodel.MetaModelManager;
import com.elranex.sdk.metamodel.exceptions.MetaModelException;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.ModelProperties;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.version.Version;
import com.elranex.sdk.version.VersionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the palette tab names and the components in each tab, persisted as XML under one
 * preference view and key. Most mutators write the whole palette back with store after every
 * change.
 */
public class PaletteDescription {

	/** The Class of this object */
	private final static transient Class CLASS = PaletteDescription.class;
	
	public static final String LIB_TYPE_MODEL = "MO"; //$NON-NLS-1$

	public static final String LIB_TYPE_METAMODEL = "MM"; //$NON-NLS-1$

	protected String[] tabList = null;

	protected LibraryObjectRepresentation[] libraryObjectList = null;

	protected HashMap<String, LibraryObjectRepresentation[]> tabMap = new HashMap<String, LibraryObjectRepresentation[]>();

	/**
	 * Any errors that prevented user components from loading. A non-null
	 * value indicates an error has occurred while loading user components
	 */
	protected ArrayList<CompPaletteLoadErrorObject> loadErrorList = null;

	/**
	 * Pixel size passed to MetaModel.getIcon when icons are loaded in restore.
	 */
	private int iconSize = 32;

	private String prefViewName = "fiper"; //$NON-NLS-1$

	private String prefKeyName = "GUI_Palette_Description"; //$NON-NLS-1$

	// Set to true if this PaletteDescription contains just the default palette
	private boolean defaultPalette = false;

	/**
	 * Default constructor, creates the default palette description.
	 * 
	 * @throws XMLHelperException
	 */
	public PaletteDescription() throws XMLHelperException {
		this(32, null, null);
	}

	/**
	 * Loads all of the palette component information from the preferences API
	 * based on the view and keyName given.
	 * 
	 * @param iconSize
	 *            the size of the component icons.
	 * @param prefViewName
	 *            the name of the preference view.
	 * @param prefKeyName
	 *            the name of the preference key.
	 * @throws XMLHelperException
	 */
	public PaletteDescription(int iconSize, String prefViewName, String prefKeyName) throws XMLHelperException {
		// Must be set before restore, because restore loads metamodel icons at this size.
		this.iconSize = iconSize;
		if (prefViewName == null) {
			prefViewName = "fiper"; //$NON-NLS-1$
		}
		if (prefKeyName == null) {
			prefKeyName = "GUI_Palette_Description"; //$NON-NLS-1$
		}
		setPrefViewName(prefViewName);
		setPrefKeyName(prefKeyName);
		// Loads saved tabs, or builds and saves the default palette when no preference value
		// exists yet.
		restore();
	}

	/**
	 * Returns the tab list for this palette description.
	 * 
	 * @return the tab list for this palette description.
	 */
	public String[] getTabList() {
		return this.tabList;
	}

	/**
	 * Sets the tab list for this palette description.
	 * 
	 * @param tabList
	 *            the tab list for this palette description.
	 */
	private void setTabList(String[] tabList) {
		this.tabList = tabList;
	}

	/**
	 * Returns an array of library object representations for the given tab
	 * name.
	 * 
	 * @param tabName
	 *            the given tab name.
	 * @return an array of library object representations for the given tab
	 *         name.
	 */
	public LibraryObjectRepresentation[] getLibraryObjectList(String tabName) {
		return tabMap.get(tabName);
	}

	/**
	 * Sets an array of library object representations for the given tab name.
	 * 
	 * @param tabName
	 *            the given tab name.
	 * @param libraryObjectList
	 *            an array of library object representations for the given tab
	 *            name.
	 */
	private void setLibraryObjectList(String tabName, LibraryObjectRepresentation[] libraryObjectList) {
		tabMap.put(tabName, libraryObjectList);
	}

	/**
	 * Adds a tab to the end of the list.
	 * 
	 * @param tabName
	 *            the tab to add to this palette description.
	 * @throws XMLHelperException
	 */
	public void addTab(String tabName) throws XMLHelperException {
		// Assumes tabList is non-null; a palette restored from an empty value leaves it null.
		String[] newTabList = new String[tabList.length + 1];

		// Copy old tabs to new list
		for (int i = 0; i < tabList.length; i++) {
			newTabList[i] = tabList[i];
		}
		// Appends without checking for a duplicate name; isValidTabName is the separate check.
		newTabList[newTabList.length - 1] = tabName;
		setTabList(newTabList);

		// Add new tabname with empty object list
		tabMap.put(tabName, new LibraryObjectRepresentation[0]);

		// store changes
		store();
	}

	/**
	 * Inserts the tab at the index given.
	 * 
	 * @param tabName
	 *            the tab name to be inserted.
	 * @param index
	 *            the index to insert the tab into.
	 * @throws XMLHelperException
	 */
	public void insertTab(String tabName, int index) throws XMLHelperException {
		String[] newTabList = new String[tabList.length + 1];

		// Copy old tab list to new list with the new tab added at index
		int index2 = 0;
		// index must be in 0..tabList.length. For index 1 with tabs [A, B], the result is [A, new,
		// B]: index2 becomes 1 after the insert, so later slots read one position back.
		for (int i = 0; i < newTabList.length; i++) {
			if (i == index) {
				newTabList[i] = tabName;
				index2 = 1;
			} else {
				newTabList[i] = tabList[i - index2];
			}
		}
		setTabList(newTabList);

		// Add new tab to object list
		tabMap.put(tabName, new LibraryObjectRepresentation[0]);

		// store changes
		store();
	}

	/**
	 * Removes a tab from this palette description.
	 * 
	 * @param tabName
	 *            the tab to remove from this palette description.
	 * @throws XMLHelperException
	 */
	public void removeTab(String tabName) throws XMLHelperException {
		// Assumes tabName is present exactly once; a missing name overflows the shorter array and
		// a duplicate leaves a null slot.
		String[] newTabList = new String[tabList.length - 1];

		// Copy all tabs except the removed one to the new tab list
		int index2 = 0;
		for (int i = 0; i < tabList.length; i++) {
			if (!tabList[i].equals(tabName)) {
				newTabList[index2] = tabList[i];
				index2++;
			}
		}
		setTabList(newTabList);

		// Remove tab from object list
		tabMap.remove(tabName);

		// store changes
		store();
	}

	/**
	 * Renames a tab at a specified index.
	 * 
	 * @param index
	 *            the index of the tab to be renamed.
	 * @param newName
	 *            the new name of the tab.
	 * @throws XMLHelperException
	 */
	public void renameTab(int index, String newName) throws XMLHelperException {
		// Rename object list component in tabList to newName
		String oldName = tabList[index];
		// The old key is left in tabMap, so the old name still maps to the same list after the
		// rename.
		LibraryObjectRepresentation[] oldLibObjList = tabMap.get(oldName);

		// Assign old list to newName
		tabMap.put(newName, oldLibObjList);

		// Update tab list with new name
		tabList[index] = newName;

		// store changes
		store();
	}

	/**
	 * Moves a tab from index1 to index2
	 * 
	 * @param index1
	 *            the index to be moved.
	 * @param index2
	 *            the index to be moved to.
	 * @throws XMLHelperException
	 * 
	 */
	public void moveTab(int index1, int index2) throws XMLHelperException {
		String fromName = tabList[index1];
		// Shifts the tabs between the two indexes by one and drops the moved tab into index2.
		// Moving 0 to 2 in [A, B, C] gives [B, C, A]; moving 2 to 0 gives [C, A, B].
		if (index1 < index2) {
			for (int k = index1; k < index2; k++) {
				tabList[k] = tabList[k + 1];
			}
			tabList[index2] = fromName;
		} else {
			for (int k = index1 - 1; k >= index2; k--) {
				tabList[k + 1] = tabList[k];
			}
			tabList[index2] = fromName;
		}

		// store changes
		store();
	}

	/**
	 * Adds a button to the given tab at the given index.
	 * 
	 * @param tabName
	 *            the tabName to add the button to.
	 * @param newButtonRep
	 *            the button to be added.
	 * @param index
	 *            the index of insertion; a negative value means add to end.
	 * @throws XMLHelperException
	 */
	public void addButton(String tabName, LibraryObjectRepresentation newButtonRep, int index) throws XMLHelperException {
		LibraryObjectRepresentation[] oldLibraryObjectList = getLibraryObjectList(tabName);

		// An unknown tab is ignored, but store still runs.
		if (oldLibraryObjectList != null) {
			LibraryObjectRepresentation[] newLibraryObjectList = new LibraryObjectRepresentation[oldLibraryObjectList.length + 1];

			// A negative index appends. Any index above the old length misplaces the new entry and
			// overruns the old array.
			if (index < 0) {
				index = oldLibraryObjectList.length;
			}

			int j = 0;
			// j indexes the old array and advances only when a slot is copied, so every entry
			// after the insertion point moves up one.
			for (int i = 0; i <= oldLibraryObjectList.length; i++) {
				if (i != index) {
					newLibraryObjectList[i] = oldLibraryObjectList[j];
					j++;
				} else {
					newLibraryObjectList[index] = newButtonRep;
				}
			}

			setLibraryObjectList(tabName, newLibraryObjectList);
		}

		// store changes
		store();
	}

	/**
	 * Removes a button from the tab list.
	 * 
	 * @param tabName
	 *            the tabName to remove the button from.
	 * @param buttonRep
	 *            the button to be removed.
	 * @throws XMLHelperException
	 */
	public void removeButton(String tabName, LibraryObjectRepresentation buttonRep) throws XMLHelperException {
		LibraryObjectRepresentation[] oldLibraryObjectList = getLibraryObjectList(tabName);

		if (oldLibraryObjectList != null) {
			// Assumes buttonRep is in the list; if it is missing, the last copy overflows the
			// one-shorter array.
			LibraryObjectRepresentation[] newLibraryObjectList = new LibraryObjectRepresentation[oldLibraryObjectList.length - 1];

			int j = 0;
			boolean isRemoved = false;
			for (int i = 0; i < oldLibraryObjectList.length; i++) {
				// Only the first equal entry is dropped; later duplicates stay.
				if (oldLibraryObjectList[i].equals(buttonRep) && isRemoved != true) {
					isRemoved = true;
				} else {
					newLibraryObjectList[j] = oldLibraryObjectList[i];
					j++;
				}
			}

			setLibraryObjectList(tabName, newLibraryObjectList);
		}

		// store changes
		store();
	}

	/**
	 * Checks the validity of the tab name.
	 * 
	 * @param name
	 *            the name of the tab.
	 * @param index
	 *            the index to check.
	 * @return true if the tab name is valid.
	 */
	public boolean isValidTabName(String name, int index) {
		if (name == null) {
			return false;
		}
		name = name.trim();
		if (name.length() < 1) {
			return false;
		}

		// With no tabs yet, any non-blank name is accepted.
		if (tabList == null) {
			return true;
		}

		for (int i = 0; i < tabList.length; i++) {
			// index is the tab being renamed, so keeping its own name is not treated as a clash;
			// pass -1 to check a new tab against all of them.
			if (i != index) {
				// Names are compared case-insensitively against the trimmed name, but the stored
				// tab names are not trimmed.
				if (tabList[i].equalsIgnoreCase(name)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Store the current settings in the preferences API.
	 * 
	 * @throws XMLHelperException
	 */
	private void store() throws XMLHelperException {
		// With no view name there is nowhere to save, so changes stay in memory only.
		if (prefViewName == null || prefViewName.length() == 0) {
			// Since there is no where to save to
			// let's not bother
			return;
		}
		Document doc = new DocumentImpl();
		Element paletteElement = doc.createElement("ComponentPalette"); //$NON-NLS-1$
		doc.appendChild(paletteElement);

		Element paletteTabElement = null;
		Element componentElement = null;

		String[] tabList = getTabList();
		if (tabList != null) {
			for (int i = 0; i < tabList.length; i++) {
				paletteTabElement = doc.createElement("ComponentPaletteTab"); //$NON-NLS-1$
				Attr tabAttr = doc.createAttribute("name"); //$NON-NLS-1$
				tabAttr.setValue(tabList[i]);
				paletteTabElement.getAttributes().setNamedItem(tabAttr);
				paletteElement.appendChild(paletteTabElement);

				LibraryObjectRepresentation lor = null;
				LibraryObjectRepresentation[] loList = getLibraryObjectList(tabList[i]);
				if (loList != null) {
					for (int j = 0; j < loList.length; j++) {
						lor = loList[j];
						// Every type other than TYPE_MODEL is written as "MM"; restore maps
						// anything other than "MO" back to a metamodel.
						String typeStr = PaletteDescription.LIB_TYPE_METAMODEL;
						if (lor.getType() == LibraryObjectRepresentation.TYPE_MODEL) {
							typeStr = PaletteDescription.LIB_TYPE_MODEL;
						}
						componentElement = doc.createElement("ComponentPaletteComponent"); //$NON-NLS-1$
						Attr nameAttr = doc.createAttribute("name"); //$NON-NLS-1$
						Attr verAttr = doc.createAttribute("version"); //$NON-NLS-1$
						Attr typeAttr = doc.createAttribute("type"); //$NON-NLS-1$

						nameAttr.setValue(lor.getName());
						verAttr.setValue(lor.getVersion().toString());
						typeAttr.setValue(typeStr);

						NamedNodeMap attrs = componentElement.getAttributes();
						attrs.setNamedItem(nameAttr);
						attrs.setNamedItem(verAttr);
						attrs.setNamedItem(typeAttr);
						paletteTabElement.appendChild(componentElement);
					}
				}
			}
		}

		// Write palette description into preferences.
		String palettePrefValue = XMLHelper.elementToString(paletteElement);
		PreferencesMgr.put(prefViewName, prefKeyName, palettePrefValue);
	}

	/**
	 * Restore the current settings from the preferences API.
	 * 
	 * @throws XMLHelperException
	 */
	private void restore() throws XMLHelperException {
		// this variable will be initialized if we run into user components that
		// can't be loaded
		loadErrorList = null;

		// Read in the component palette information from the preferences API.
		String palettePrefValue = PreferencesMgr.get(prefViewName, prefKeyName);

		// First run for this view and key: the default palette is built, stored and read back.
		if (palettePrefValue == null) {
			// Put in the default palette description
			palettePrefValue = initDefaultPalette();
			defaultPalette = true;

		}
		// The value can still be empty when the store inside initDefaultPalette did not save
		// anything.
		if (palettePrefValue == null || palettePrefValue.length() <= 0) {
			// No palette combinations in the preferences API for this view and
			// key combination.
			return;
		}

		// Convert palette description read in from preferences API to
		// Document/Element
		Document paletteDoc = new DocumentImpl();
		Element paletteElement = XMLHelper.stringToElement(palettePrefValue, paletteDoc);

		if (paletteElement == null) {
			// No data for the currently-being-restored PaletteDescription
			return;
		}

		// create the paletteTabs; Element -> PaletteTab
		NodeList tabNodes = getElementsByTagName(paletteElement, "ComponentPaletteTab"); //$NON-NLS-1$

		int tabNum = 0;
		// get the number of nodes
		if (tabNodes != null) {
			tabNum = tabNodes.getLength();
		}

		String[] tabNames = new String[tabNum];
		boolean tabRenamed = false;
		if (tabNodes != null) {
			// fill out the list of tab names
			for (int i = 0; i < tabNodes.getLength(); i++) {
				Node tabNode = tabNodes.item(i);
				if (tabNode != null) {
					NamedNodeMap map = tabNode.getAttributes();
					if (map != null) {
						Node attr = map.getNamedItem("name"); //$NON-NLS-1$
						if (attr != null) {
							tabNames[i] = attr.getNodeValue();

							// check if the component palette description refers
							// to the old "Drivers" tab
							if (tabNames[i].equals(ResMgr.getMessage(CLASS, 48612, "Drivers"))) { //$NON-NLS-1$

								// Check if the "Drivers" tab has not been
								// renamed to "Process Components" yet.
								String keyForCheckToCheckUpdate = prefKeyName + "-DriversTabUpdate"; //$NON-NLS-1$
								String compareStr = PreferencesMgr.get(prefViewName, keyForCheckToCheckUpdate);

								if (compareStr == null) {
									// Not updated yet - let's do the tab name
									// update.
									tabNames[i] = ResMgr.getMessage(CLASS, 37990, "Process Components"); //$NON-NLS-1$
									tabRenamed = true;
									// Only the marker is saved here; the new tab name is stored
									// once all tabs have been read.
									PreferencesMgr.put(prefViewName, keyForCheckToCheckUpdate, "true"); //$NON-NLS-1$
								}

							} else if (tabNames[i].equals(ResMgr.getMessage(CLASS, 44168, "Activities"))) { //$NON-NLS-1$

								// Check if the "Activities" tab has not been
								// renamed to "Application Components" yet.
								String keyForCheckToCheckUpdate = prefKeyName + "-ActivitiesTabUpdate"; //$NON-NLS-1$
								String compareStr = PreferencesMgr.get(prefViewName, keyForCheckToCheckUpdate);

								if (compareStr == null) {
									// Not updated yet - let's do the tab name
									// update.
									tabNames[i] = ResMgr.getMessage(CLASS, 26939, "Application Components"); //$NON-NLS-1$
									tabRenamed = true;
									PreferencesMgr.put(prefViewName, keyForCheckToCheckUpdate, "true"); //$NON-NLS-1$
								}

							}
						}
					}

					// for each PaletteTab created above, create the
					// libraryObjects
					// Element -> LibraryObjectRepresentation
					NodeList componentNodes = getElementsByTagName(tabNode, "ComponentPaletteComponent"); //$NON-NLS-1$

					List<LibraryObjectRepresentation> compList = new ArrayList<LibraryObjectRepresentation>();

					LibraryObjectRepresentation lor = null;
					if (componentNodes != null) {
						for (int j = 0; j < componentNodes.getLength(); j++) {
							Node compNode = componentNodes.item(j);
							NamedNodeMap nodeMap = compNode.getAttributes();

							if (nodeMap != null) {
								Node nameAttr = nodeMap.getNamedItem("name"); //$NON-NLS-1$
								Node verAttr = nodeMap.getNamedItem("version"); //$NON-NLS-1$
								Node typeAttr = nodeMap.getNamedItem("type"); //$NON-NLS-1$

								String libName = null;
								// A missing or unparsable version falls back to LATEST.
								Version libVersion = Version.LATEST;
								String libDisplayName = null;
								int libType = LibraryObjectRepresentation.TYPE_METAMODEL;

								if (nameAttr != null) {
									libName = nameAttr.getNodeValue();
								}
								if (verAttr != null) {
									try {
										libVersion = Version.create(verAttr
												.getNodeValue());
									} catch (VersionException ve) {
										/* Keep the LATEST version */
									}
								}
								String typeStr = PaletteDescription.LIB_TYPE_METAMODEL;
								if (typeAttr != null) {
									typeStr = typeAttr.getNodeValue();
								}
								if (PaletteDescription.LIB_TYPE_MODEL
										.equals(typeStr)) {
									libType = LibraryObjectRepresentation.TYPE_MODEL;
								}
								// A component without a name is skipped.
								if (libName != null) {
									lor = new LibraryObjectRepresentation();
									lor.setName(libName);
									lor.setVersion(libVersion);
									lor.setType(libType);

									if (libType == LibraryObjectRepresentation.TYPE_METAMODEL) {
										try {
											MetaModel mm = MetaModelManager
													.instance()
													.lookupMetaModel(libName,
															libVersion);
											libDisplayName = mm.getDisplayName();
											lor.setDisplayName(libDisplayName);
											ImageIcon imageIcon = getIcon(mm);
											lor.setIcon(imageIcon);
											lor.setDescription(mm
													.getDescription());
										} catch (Exception ex) {
											// set an error flag to let GUI know
											// the user components could not be
											// loaded

											if (loadErrorList == null) {
												loadErrorList = new ArrayList<CompPaletteLoadErrorObject>();
											}
											CompPaletteLoadErrorObject cploe = new CompPaletteLoadErrorObject(
													lor, tabNames[i]);
											loadErrorList.add(cploe);
										}

									} else {
										try {
											ModelProperties mp = DtModelManager
													.createModelProperties(
															libName, libVersion);
											if (mp != null) {
												libDisplayName = mp
														.getModelName();
												lor.setDisplayName(libDisplayName);
												lor.setIcon(mp.getModelIcon());
												lor
														.setDescription(mp
																.getModelDescription());
											} else {
												// set an error flag to let GUI
												// know the user components
												// could not be loaded

												if (loadErrorList == null) {
													loadErrorList = new ArrayList<CompPaletteLoadErrorObject>();
												}
												CompPaletteLoadErrorObject cploe = new CompPaletteLoadErrorObject(
														lor, tabNames[i]);
												loadErrorList.add(cploe);
											}
										} catch (Exception ex) {
											// set an error flag to let GUI know
											// the user components could not be
											// loaded

											if (loadErrorList == null) {
												loadErrorList = new ArrayList<CompPaletteLoadErrorObject>();
											}
											CompPaletteLoadErrorObject cploe = new CompPaletteLoadErrorObject(
													lor, tabNames[i]);
											loadErrorList.add(cploe);
										}
									}
									compList.add(lor);
								}
							}
						}
						LibraryObjectRepresentation[] compArray = new LibraryObjectRepresentation[compList.size()];
						Iterator compIt = compList.iterator();
						int k = 0;
						while (compIt.hasNext()) {
							compArray[k++] = (LibraryObjectRepresentation) compIt.next();
						}
						// Runs only when the tab has a name attribute; otherwise a null tab name
						// is used as the map key.
						setLibraryObjectList(tabNames[i], compArray);
					}
				}
			}
			// Replaces the tab list only after every tab is parsed; a nameless tab leaves a null
			// entry here.
			setTabList(tabNames);
			if (tabRenamed) {
				store();
			}
		}
	}

	/**
	 * Returns the children of the node whose name match tagName. Any other
	 * children will be removed from the node.
	 * 
	 * @param node
	 *            the parent node.
	 * @param tagName
	 *            the kind of nodes to return as children of the node.
	 * @return the children of the node whose name match tagName.
	 */
	private NodeList getElementsByTagName(Node node, String tagName) {
		// Mutates the given DOM node: non-matching children are removed and i steps back to look
		// again at the child that moved into the same slot.
		if (node != null) {
			NodeList children = node.getChildNodes();
			if (children != null) {
				for (int i = 0; i < children.getLength(); i++) {
					Node child = children.item(i);
					if (child != null) {
						if (!child.getNodeName().equals(tagName)) {
							// Remove any child node with a different name
							// from the element.
							node.removeChild(child);
							i--;
						}
					}
				}
			}
		}

		if (node != null) {
			return node.getChildNodes();
		}
		return null;
	}

	/**
	 * Returns the icon for the given meta model. Users should be sure to check
	 * if the returned icon is null.
	 * 
	 * @param mMdl
	 *            the meta model
	 * @return the icon for the given meta model; may be null.
	 * @throws MetaModelException
	 */
	private ImageIcon getIcon(MetaModel mMdl) throws MetaModelException {
		ImageIcon imageIcon = null;
		if (mMdl != null) {
			imageIcon = mMdl.getIcon(iconSize);

			// Process-type components have their icon wrapped in ProcessIcon at the same size.
			if (mMdl
					.isOfType("com.elranex.system.component.Process")) { //$NON-NLS-1$
				imageIcon = new ProcessIcon(imageIcon, iconSize);
			}
		}
		return imageIcon;
	}

	/**
	 * Puts all of the components found in all of the tabs and puts them in an
	 * array, then attaches that array to a single tab called "All" and attaches
	 * that tab to the palette description.
	 */
	public void makeSingleTab() {
		// Rebuilds the palette in memory only and does not call store, so the saved preference
		// keeps the original tabs.
		String[] origTabList = getTabList();
		String newTabName = ResMgr.getMessage(CLASS, 89999, "All"); //$NON-NLS-1$
		String[] newTabList = new String[1];
		newTabList[0] = newTabName;

		List<LibraryObjectRepresentation> filler = new ArrayList<LibraryObjectRepresentation>();
		if (origTabList != null) {
			for (int i = 0; i < origTabList.length; i++) {
				LibraryObjectRepresentation[] libObjs = getLibraryObjectList(origTabList[i]);
				// Assumes every listed tab has a list in tabMap; one that is missing throws.
				for (int j = 0; j < libObjs.length; j++) {
					filler.add(libObjs[j]);
				}
			}
		}

		// turn filler into an array
		LibraryObjectRepresentation[] modArr = new LibraryObjectRepresentation[filler.size()];
		Iterator iter = filler.iterator();
		int j = 0;
		while (iter.hasNext()) {
			modArr[j++] = (LibraryObjectRepresentation) iter.next();
		}

		setTabList(newTabList);
		setLibraryObjectList(newTabName, modArr);
	}

	/**
	 * Returns the key name for this palette description.
	 * 
	 * @return the key name for this palette description.
	 */
	public String getPrefKeyName() {
		return this.prefKeyName;
	}

	/**
	 * Returns the view name for this palette description.
	 * 
	 * @return the view name for this palette description.
	 */
	public String getPrefViewName() {
		return this.prefViewName;
	}

	/**
	 * Sets the key name for this palette description.
	 * 
	 * @param keyName
	 *            the key name for this palette description.
	 */
	public void setPrefKeyName(String keyName) {
		this.prefKeyName = keyName;
	}

	/**
	 * Sets the view name for this palette description.
	 * 
	 * @param viewName
	 *            the view name for this palette description.
	 */
	public void setPrefViewName(String viewName) {
		this.prefViewName = viewName;
	}

	/**
	 * Creates the default palette description.
	 * 
	 * @return the string representing the default palette description.
	 */
	private String initDefaultPalette() {

		// initialize the tabList
		tabList = new String[2];
		// Uses the same message keys as the migration in restore, so the default tab names match
		// the renamed ones.
		tabList[0] = ResMgr.getMessage(CLASS, 37990, "Process Components"); //$NON-NLS-1$
		tabList[1] = ResMgr.getMessage(CLASS, 26939, "Application Components"); //$NON-NLS-1$

		// get the process components
		String[] processComps = new String[] { "com.elranex.component.Task", //$NON-NLS-1$
				"com.elranex.component.Loop", "com.elranex.component.DOE", //$NON-NLS-1$ //$NON-NLS-2$
				"com.elranex.component.Optimization", //$NON-NLS-1$
				"com.elranex.component.MonteCarlo", //$NON-NLS-1$
				"com.elranex.component.SixSigma", //$NON-NLS-1$
				"com.elranex.component.Taguchi", //$NON-NLS-1$
				"com.elranex.component.Exploration", //$NON-NLS-1$
				"com.elranex.component.TargetSolver", //$NON-NLS-1$
				"com.elranex.component.SDI", //$NON-NLS-1$
				"com.elranex.component.NoiseAnalysis" }; //$NON-NLS-1$

		LibraryObjectRepresentation[] buttonList1 = new LibraryObjectRepresentation[processComps.length];
		for (int i = 0; i < processComps.length; i++) {
			buttonList1[i] = new LibraryObjectRepresentation(processComps[i],
					Version.LATEST, LibraryObjectRepresentation.TYPE_METAMODEL);
		}

		// get the application components
		String[] appComps = new String[] {
				"com.elranex.component.Simcode", //$NON-NLS-1$
				"com.elranex.component.Script", //$NON-NLS-1$
				"com.elranex.component.OSCommand", //$NON-NLS-1$
				"com.elranex.component.Excel", //$NON-NLS-1$
				"com.elranex.component.Abaqus", //$NON-NLS-1$
				"com.elranex.component.Matlab", //$NON-NLS-1$
				"com.elranex.component.Calculator", //$NON-NLS-1$
				"com.elranex.component.Word", //$NON-NLS-1$
				"com.elranex.component.Approximation", //$NON-NLS-1$
				"com.elranex.component.DataMatching", //$NON-NLS-1$
				"com.elranex.component.Mail", //$NON-NLS-1$
				"com.elranex.component.Pause", //$NON-NLS-1$
				"com.elranex.component.Datex", //$NON-NLS-1$
				"com.elranex.component.database", //$NON-NLS-1$
				"com.elranex.component.fastparser", //$NON-NLS-1$
				"com.elranex.component.iSIGHTFileParser", //$NON-NLS-1$
				"com.elranex.component.isight", //$NON-NLS-1$
				"com.elranex.component.COM", //$NON-NLS-1$
				"com.elranex.component.Reference" }; //$NON-NLS-1$

		LibraryObjectRepresentation[] buttonList2 = new LibraryObjectRepresentation[appComps.length];

		for (int i = 0; i < appComps.length; i++) {
			buttonList2[i] = new LibraryObjectRepresentation(appComps[i],
					Version.LATEST, LibraryObjectRepresentation.TYPE_METAMODEL);
		}

		// put the components into the tabs
		setLibraryObjectList(tabList[0], buttonList1);
		setLibraryObjectList(tabList[1], buttonList2);

		// store the list
		setTabList(tabList);
		// A failed store is ignored; the read below then returns null and restore keeps this
		// default palette unparsed.
		try {
			store();
		} catch (Exception ex) {
			// unable to store the palette into the preferences
			// continue on
		}

		String palettePrefValue = PreferencesMgr
				.get(prefViewName, prefKeyName);
		return palettePrefValue;
	}

	/**
	 * Returns a list of errors that prevented user components from loading. A
	 * non-null value indicates an error has occurred while loading user
	 * components
	 * 
	 * @return a list of errors that prevented user components from loading.
	 */
	public List<CompPaletteLoadErrorObject> getLoadErrorList() {
		return this.loadErrorList;
	}

	/**
	 * @return true if this PaletteDescription contains just the default
	 *         palette.
	 */
	public boolean isDefaultPalette() {
		return defaultPalette;
	}

}
