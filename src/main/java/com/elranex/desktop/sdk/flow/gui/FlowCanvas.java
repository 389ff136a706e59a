package com.elranex.desktop.sdk.flow.gui;

import com.mxgraph.swing.view.mxInteractiveCanvas;
import com.mxgraph.util.mxRectangle;

import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * The mxCanvas where the flow chart gets drawn.
 *
 * This implementation provides additional functionality to mxGraphCanvas
 * so that product-specific flow node graphics can be drawn
 * (instead of the generic ones supplied by mxGraphics).
 *
 */
public class FlowCanvas extends mxInteractiveCanvas {

	private final FontMetrics fontMetrics;

	/**
	 * Default constructor.
	 *
	 * @param fm the {@link FontMetrics} to use in this canvas
	 */
	public FlowCanvas(FontMetrics fm) {
		super();
		this.fontMetrics = fm;
	} // end of Constructor

	/** {@inheritDoc} */
	public FontMetrics getFontMetrics() {
		return fontMetrics;
	} // end of getFontMetrics()

	/**
	 * Draws the given image, translated by translate variable
	 * so that the image is drawn in the correct location within the vertex.
	 *
	 * @param bounds  the bounds the image should be drawn within
	 * @param img     the image to draw
	 */
	public void paintImage(mxRectangle bounds, Image img) {
		if (img != null) {
			// Works on a copy so the caller's bounds are not moved by the canvas translation.
			mxRectangle tmpBounds = new mxRectangle(bounds);
			tmpBounds.setX(tmpBounds.getX() + translate.getX());
			tmpBounds.setY(tmpBounds.getY() + translate.getY());
			Rectangle rect = tmpBounds.getRectangle();
			// Draws the image only when its translated rectangle meets the current clip, so
			// nothing is drawn off-screen. The image is scaled to fill the bounds.
			if (g.hitClip(rect.x, rect.y, rect.width, rect.height)) {
				g.drawImage(img, rect.x, rect.y, rect.width,
						rect.height, null);
			}
		}
	}

} // end of class
