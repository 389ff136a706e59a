/*
 * Describes a library object shown on the component palette and lets it be dragged or copied
 * through Swing data transfer. It holds a name, display name, description, version, icon and a
 * model-or-metamodel type, with metamodel as the default. As a Transferable it hands out the same
 * instance under the local object flavor, and its formatted name and version under the string
 * flavor.
 */
package com.elranex.desktop.sdk.gui.helpers;

import com.elranex.common.IconUtils;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.version.Version;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.ImageIcon;

public class LibraryObjectRepresentation implements Transferable {

	/** Resource class */
	private static final transient Class	CLASS					= LibraryObjectRepresentation.class;

	/** Metamodel type. */
	public static final int						METAMODEL			= 2;

	/** Model type. */
	public static final int						MODEL					= 1;

	/** The names PaletteDescription uses for the two types. */
	public static final int						TYPE_MODEL = MODEL, TYPE_METAMODEL = METAMODEL;

	/** Data flavor. */                                          
	public static DataFlavor				PALETTE_OBJECT_FLAVOR = new DataFlavor(
																							"application/x-java-jvm-local-objectref; class=com.elranex.desktop.sdk.gui.helpers.LibraryObjectRepresentation",
																							"FIPER Palette Object");

	/** Supported data flavors. */
	private static DataFlavor[]			supportedFlavors	= { DataFlavor.stringFlavor, PALETTE_OBJECT_FLAVOR };

	private String									name					= null;

	private String									displayName		= null;

	private String									description		= null;

	/**
	 * Starts as Version.UNKNOWN, but the three-argument constructor replaces it with whatever it
	 * is given, null included.
	 */
	private Version									version				= Version.UNKNOWN;

	private ImageIcon								icon					= null;

	private int											type					= LibraryObjectRepresentation.METAMODEL;

	/**
	 * Constructor.
	 */
	public LibraryObjectRepresentation() {
	}

	public LibraryObjectRepresentation(String name, Version version, int type) {
		setName(name);
		setVersion(version);
		setType(type);
	}

	public String getDescription() {
		return description;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Builds the default icon on first use, scaled with the arguments 32 and 4, and caches it; an
	 * icon set through setIcon is returned as it is.
	 */
	public ImageIcon getIcon() {
		if (icon == null) {
			Image image = IconUtils.getFIPERIcon().getImage();
			BufferedImage bimg = IconUtils.createBufferedImageFromImage(image);
			icon = new ImageIcon(IconUtils.scaleImageAndMakeRenderable(bimg, 32, 4));
		}
		return icon;
	}

	public String getName() {
		return name;
	}

	public Version getVersion() {
		return version;
	}

	public int getType() {
		return type;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setIcon(ImageIcon icon) {
		this.icon = icon;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	/**
	 * Any value other than MODEL (1) or METAMODEL (2) is stored as METAMODEL, so setType(0) leaves
	 * type at 2.
	 */
	public void setType(int type) {
    if ((type != LibraryObjectRepresentation.METAMODEL)
        && (type != LibraryObjectRepresentation.MODEL)) {
      type = LibraryObjectRepresentation.METAMODEL;
    }
		this.type = type;
	}

	/**
	 * Builds a new array on each call, with the string flavor first and the palette object flavor
	 * second.
	 */
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { DataFlavor.stringFlavor, PALETTE_OBJECT_FLAVOR };
	}

	/**
	 * True for exactly the two flavors listed by getTransferDataFlavors.
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		boolean retVal = true;
		if ((flavor.equals(PALETTE_OBJECT_FLAVOR) == false)
				&& (flavor.equals(DataFlavor.stringFlavor) == false)) {
			retVal = false;
		}
		return retVal;
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {

		Object retVal = null;
		// The object flavor yields this same instance; its local object reference MIME type limits
		// the transfer to the running JVM.
		if (flavor.equals(PALETTE_OBJECT_FLAVOR) == true) {
			retVal = this;
		} else if (flavor.equals(DataFlavor.stringFlavor) == true) {
			retVal = this.toString();
		}
		return retVal;
	}

	/**
	 * Formats the name and version through the message resource, with "{0} (version {1})" as the
	 * fallback. Appending an empty string turns a null version into the text null, giving alpha
	 * (version null) for the load-error dialog's sample.
	 */
	public String toString() {
		return ResMgr.getMessage(CLASS, 51739, "{0} (version {1})", new Object[] { getName(),
				getVersion() + "" });
	}

}
