/*
 * Routes edges between flow nodes by adding bend points chosen from the node kinds, whether both
 * ends share a row, and the layout rectangles that the SimflowLayout reports near the path. apply
 * handles hanger-to-component, component-to-hanger and component-to-component pairs.
 * calcPathHeight counts and measures the rectangles near the straight line, and bendLong or
 * bendShort then places the points. Two caches live as long as the instance. One holds path
 * heights per cell-id pair. The other holds bend points per start/end path string, which are
 * replayed while the endpoint origins keep the same integer position. Nothing here removes entries
 * from either cache.
 */
package com.elranex.desktop.sdk.flow.style;

import com.elranex.desktop.sdk.flow.layout.LayoutRectangle;
import com.elranex.desktop.sdk.flow.layout.simflow.SimflowLayout;
import com.elranex.desktop.sdk.flow.node.AbstractNode;
import com.elranex.desktop.sdk.flow.node.AnnotationNode;
import com.elranex.desktop.sdk.flow.node.ComponentNode;
import com.elranex.desktop.sdk.flow.node.HangerNode;
import com.elranex.sdk.log.SysLog;
import com.elranex.sdk.model.DtElementPath;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.mxgraph.model.mxCell;
import com.mxgraph.util.mxPoint;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxEdgeStyle;
import com.mxgraph.view.mxGraphView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimflowEdgeStyle implements mxEdgeStyle.mxEdgeStyleFunction
{
	@SuppressWarnings("unused")
	private static final transient Class<?> CLASS =
	    SimflowEdgeStyle.class;

	/**
	 * Half the height of the band around the start row in calcPathHeight, and added twice as
	 * clearance in getHeight.
	 */
	private static final double HEIGHT_RANGE = 50;
	
	/**
	 * Unscaled horizontal distance between a bend and its node. Every use multiplies it by the
	 * view scale.
	 */
	private static final double BEND_X_SPACING = 45;
	
	private final SimflowLayout layoutInfo;
	
	/**
	 * Filled once per cell-id pair and never recomputed, even if rectangles move later.
	 */
	private final Map<EdgePair, PathHeight> pathHeightCache =
	        new HashMap<EdgePair, PathHeight>();
	
	/**
	 * The outer key is the start node's path string and the inner key is the end node's.
	 */
	private final Map<String, Map<String, CachedBendPoints>> bendPointsCache =
	        new HashMap<String, Map<String, CachedBendPoints>>();
	
	public SimflowEdgeStyle(final SimflowLayout aLayoutInfo)
	{
		layoutInfo = aLayoutInfo;
	}
	
	@Override
	public void apply(mxCellState aState, mxCellState aSource, mxCellState aTarget,
			List<mxPoint> aPoints, List<mxPoint> aReturnPointList)
	{
		if (aSource != null && aTarget != null)
		{
			mxCell pathStartCell = (mxCell) aSource.getCell();
			mxCell pathEndCell = (mxCell) aTarget.getCell();
			
			if (pathStartCell instanceof AbstractNode && pathEndCell instanceof AbstractNode)
			{
				String stringPathStart = ((AbstractNode)pathStartCell).getPathString();
				String stringPathEnd = ((AbstractNode)pathEndCell).getPathString();
				
				// These origins are what the cache compares to detect a moved endpoint.
				mxPoint srcOrig = aSource.getOrigin();
				mxPoint tgtOrig = aTarget.getOrigin();
				
				double sxAbs = srcOrig.getX();
				double syAbs = srcOrig.getY();
				double txAbs = tgtOrig.getX();
				double tyAbs = tgtOrig.getY();
				
				mxGraphView graphView = aState.getView();
				double scale = graphView.getScale();
				mxPoint translate = graphView.getTranslate();

				// Reuse cached bend points if the end points have not moved.
				Map<String, CachedBendPoints> map = bendPointsCache.get(stringPathStart);
				
				if (map != null)
				{
					CachedBendPoints cpoints = map.get(stringPathEnd);
					
					// Positions are compared as ints since floating point math
					// may produce slightly different values for the same point.
					if (cpoints != null
							&& (int)cpoints.sxAbs == (int)sxAbs 
							&& (int)cpoints.syAbs == (int)syAbs
							&& (int)cpoints.txAbs == (int)txAbs
							&& (int)cpoints.tyAbs == (int)tyAbs)
					{
						// Adjust the cached points to the current translation and scale.
						double deltaX = (translate.getX() - cpoints.translate.getX());
						double deltaY = (translate.getY() - cpoints.translate.getY());
						
						// For example, points cached at scale 1 with translate x 10, replayed at
						// scale 2 with translate x 20, give deltaX 10. A cached x of 100 becomes
						// 100*2+10*2 = 220.
						double newScale = scale / cpoints.scale;
						
						for (mxPoint p : cpoints.bendPoints)
						{
							double px = (p.getX() * newScale) + (deltaX * scale);
							double py = (p.getY() * newScale) + (deltaY * scale);

							aReturnPointList.add(new mxPoint(px, py));
						}
						
						// A cache hit neither recomputes nor re-stores the entry.
						return;
					}
				}
				
				// Centres are in view coordinates, which is why every offset below is multiplied
				// by scale.
				double sx = aSource.getCenterX();
				double sy = aSource.getCenterY();
				double tx = aTarget.getCenterX();
				double ty = aTarget.getCenterY();
				
				DtElementPath pathStart = ((AbstractNode)pathStartCell).getPath();
				DtElementPath pathEnd = ((AbstractNode)pathEndCell).getPath();
				
				LayoutRectangle startLayoutRect = getRectangle(stringPathStart);
				LayoutRectangle endLayoutRect = getRectangle(stringPathEnd);
		
				boolean startManuallyLaidOut = isManuallyLaidOut(stringPathStart);
				boolean endManuallyLaidOut = isManuallyLaidOut(stringPathEnd);
				
				// When either rectangle is null, calcPathHeight yields zero elements and zero
				// height, which disables go-around and non-annotation long bends.
				PathHeight pathHeight = calcPathHeight(pathStartCell, pathEndCell,
			        startLayoutRect, endLayoutRect);
				
				List<mxPoint> newBendPoints = new ArrayList<mxPoint>();
				
				if (pathStartCell instanceof HangerNode 
						&& pathEndCell instanceof ComponentNode)
				{
					// An edge from a hanger to a component with the same element path loops
					// through one point 50 scaled units below the target centre, in the source's
					// column.
					if (pathStart.equals(pathEnd))
					{
						newBendPoints.add(
							new mxPoint(sx, ty + (50 * scale)));
					}
					else if ((int)sy == (int)ty)
					{
						// Start and end are on the same row; go around
						// blocking elements.
						if (pathHeight.doGoAround() && !endManuallyLaidOut)
						{
							// The detour runs maxHeight + 100 scaled units below the row. For
							// example, a 30-high blocker at scale 1 puts it 130 below.
							double aroundY = sy + pathHeight.getHeight(scale);
							
							newBendPoints.add(new mxPoint(sx, aroundY));
							newBendPoints.add(new mxPoint(tx, aroundY));
						}
					}
					else if (pathHeight.doLongBend(sx, tx, scale, true))
					{
						bendLong(sx, sy, tx, ty, scale, newBendPoints);
					}
					else
					{
						bendShort(sx, sy, tx, ty, scale, newBendPoints);
					}
				}
				else if (pathStartCell instanceof ComponentNode 
						&& pathEndCell instanceof HangerNode)
				{
					// This mirrors the hanger case, with the loop in the target's column.
					if (pathEnd.equals(pathStart))
					{
						newBendPoints.add(
							new mxPoint(tx, sy + (50 * scale)));
					}
					else if ((int)sy == (int)ty)
					{
						// Start and end are on the same row; go around
						// blocking elements.
						if (pathHeight.doGoAround() && !endManuallyLaidOut)
						{
							double aroundY = sy + pathHeight.getHeight(scale);
							
							newBendPoints.add(new mxPoint(sx, aroundY));
							newBendPoints.add(new mxPoint(tx, aroundY));
						}
					}
					else if (pathHeight.doLongBend(sx, tx, scale, true))
					{
						bendLong(sx, sy, tx, ty, scale, newBendPoints);
					}
					else
					{
						bendShort(sx, sy, tx, ty, scale, newBendPoints);
					}
				}
				else if (pathStartCell instanceof ComponentNode 
						&& pathEndCell instanceof ComponentNode)
				{
					// Vertically aligned components need no bend points.
					if (tx != sx)
					{
						if ((int)sy == (int)ty)
						{
							// Same row: go around blocking elements.
							if (pathHeight.doGoAround() 
							        && !startManuallyLaidOut && !endManuallyLaidOut)
							{
								// Four points: out 45 units right of the source, down to the
								// detour row, across, then up into the target from 45 units to its
								// left.
								double hangY = sy + pathHeight.getHeight(scale);
								double leftX = sx + (BEND_X_SPACING * scale);
							    double rightX = tx - (BEND_X_SPACING * scale);
								
								newBendPoints.add(new mxPoint(leftX, sy));
								newBendPoints.add(new mxPoint(leftX, hangY));
								newBendPoints.add(new mxPoint(rightX, hangY));
								newBendPoints.add(new mxPoint(rightX, ty));
							}
						}
						else if (pathHeight.doLongBend(sx, tx, scale, false))
						{
							// Both flags stay false if the model lookup throws, so bendLong then
							// falls back to the fixed spacing.
							boolean sourceIsProcessElement = false;
							boolean targetIsProcessElement = false;
							
							try 
							{
                                sourceIsProcessElement = pathStart.getLastPathComponent().isProcessComponent();
                                targetIsProcessElement = pathEnd.getLastPathComponent().isProcessComponent();
                            }
							catch (DtModelException aException) 
							{
                                SysLog.getLog().logError(aException);
                            }

							// The widths are passed unscaled, and bendLong applies the scale.
							bendLong(sx, sy, tx, ty, startLayoutRect.getWidth(), endLayoutRect.getWidth(), 
									 scale, newBendPoints, sourceIsProcessElement, targetIsProcessElement);
						}
						else
						{
							bendShort(sx, sy, tx, ty, scale, newBendPoints);
						}
					}
				}
				else if (pathStartCell instanceof AnnotationNode)
				{
					
				}
				
				// The same list object is stored in the cache below.
				aReturnPointList.addAll(newBendPoints);
				
				// Only cache once the view has a non-zero translation.
				if ((int)translate.getX() != 0 && (int)translate.getY() != 0)
				{
					if (map == null)
					{
						map = new HashMap<String, CachedBendPoints>();
						
						bendPointsCache.put(stringPathStart, map);
					}
					
					// This replaces any earlier entry for the same start/end strings.
					map.put(stringPathEnd, new CachedBendPoints(sxAbs, syAbs, txAbs, tyAbs, 
						newBendPoints, scale, translate));
				}
			}
		}
		else
		{
			// Reached when either terminal state is null. Nothing in this branch adds to
			// aReturnPointList, so such edges get no bend points.
			mxPoint pt = null;

			if (aSource == null)
			{
				pt = aState.getAbsolutePoint(0);

				if (pt == null)
				{
					return;
				}

				aSource = new mxCellState();
				
				aSource.setX(pt.getX());
				aSource.setY(pt.getY());
			}

			if (aTarget == null)
			{
				int n = aState.getAbsolutePointCount() - 1;

				if (n <= -1)
				{
					return;
				}
				
				pt = aState.getAbsolutePoint(n);

				if (pt == null)
				{
					return;
				}

				aTarget = new mxCellState();
				
				aTarget.setX(pt.getX());
				aTarget.setY(pt.getY());
			}
		}
	}
	
	/**
	 * A rectangle is counted if its centre x lies strictly between the start and end centres, or
	 * its y is within 50 of the start's y. Only rectangles meeting both tests feed maxHeight. The
	 * x test only holds when the start is left of the end. For example, with a start at x 0, y
	 * 100, an end at x 300, and a rectangle at centre x 150, y 120, height 40, the result is count
	 * 1 and maxHeight 40. getHeight(1) then returns 140.
	 */
	private PathHeight calcPathHeight(final mxCell aStartPathNode,
		    final mxCell aEndPathNode, final LayoutRectangle aStart,
		        final LayoutRectangle aEnd)
	{
		EdgePair epair = new EdgePair(aStartPathNode, aEndPathNode);
		PathHeight height = pathHeightCache.get(epair);
		
		if (height == null)
		{
			int elemCnt = 0;
			double maxHeight = 0;
			
			if (aStart != null && aEnd != null)
			{
				double x = aStart.getCenterX();
				double y1 = -aStart.getY();
							
				double xE = aEnd.getCenterX();
				double y2 = y1 + HEIGHT_RANGE;
				double y3 = y1 - HEIGHT_RANGE;
				double _y;
				
				for (LayoutRectangle rect : layoutInfo.getAllLayouts())
				{
					_y = -rect.getY();
					
					boolean yInZone =  y3 < _y && _y < y2;
					boolean xInBetween = x < rect.getCenterX() && xE > rect.getCenterX();
					
					if (xInBetween || yInZone)
					{
						elemCnt++;						
					}
						
					if (xInBetween && yInZone)
					{
						double h = rect.height;
						
						maxHeight = StrictMath.max(maxHeight, StrictMath.abs(h));
					}
				}
			}
			
			height = new PathHeight(elemCnt, maxHeight);
			
			// Results from null rectangles are cached too, so later calls for the pair also see
			// zero.
			pathHeightCache.put(epair, height);
		}
			
		return height;
	}
	
	/**
	 * Zero widths and false flags make the overload below always use the fixed 45-unit offset.
	 */
	private void bendLong(final double aSX, final double aSY, 
		    final double aTX, final double aTY, final double aScale, 
		        final List<mxPoint> aBendPoints)
	{
		bendLong(aSX, aSY, aTX, aTY, 0, 0, aScale, aBendPoints, false, false);
	}
	
	/**
	 * Adds two points in one column, bendX, the first on the source row and the second on the
	 * target row. Equal rows add nothing. Going down, bendX starts at Integer.MAX_VALUE, so a
	 * non-process source always falls back to sx + 45*scale. A process source uses half its width
	 * instead, unless that lands within 22.5 scaled units of the target. For example, sx 0, width
	 * 200, tx 300 at scale 1 gives 100. Going up mirrors this using the target's width.
	 */
	private void bendLong(final double aSX, final double aSY, 
	        final double aTX, final double aTY, final double aSrcLayoutWidth, 
	        final double aDstLayoutWidth, final double aScale, 
	            final List<mxPoint> aBendPoints, final boolean aSrcIsProc, final boolean aDstIsProc)
	{
		double bx = BEND_X_SPACING * aScale;
		double bendX;
		
		if (aSY < aTY)
		{
			bendX = Integer.MAX_VALUE;
			
			if (aSrcIsProc)
			{
				bendX = aSX + aSrcLayoutWidth*0.5*aScale;
			}
			if (bendX >= (aTX - (0.5 * bx)))
			{
				bendX = aSX + bx;
			}
		}
		else if (aSY > aTY)
		{
			bendX = Integer.MIN_VALUE;
			
			if (aDstIsProc)
			{
				bendX = aTX - aDstLayoutWidth*0.5*aScale;
			}
			if (bendX <= (aSX + (0.5 * bx)))
			{
				bendX = aTX - bx;
			}
		}
		else
		{
			return;
		}
		
		aBendPoints.add(new mxPoint(bendX, aSY));
		aBendPoints.add(new mxPoint(bendX, aTY));
	}
	
	/**
	 * Adds two points: 45 scaled units right of the source on its row, then 45 left of the target
	 * on its row. When the rows differ, the segment between them is slanted.
	 */
	private void bendShort(final double aSX, final double aSY, 
	    final double aTX, final double aTY, final double aScale, 
	        final List<mxPoint> aBendPoints)
	{
		double leftX = aSX + (BEND_X_SPACING * aScale);
	    double rightX = aTX - (BEND_X_SPACING * aScale);
		
		aBendPoints.add(new mxPoint(leftX, aSY));
		aBendPoints.add(new mxPoint(rightX, aTY));
	}
	
	private LayoutRectangle getRectangle(final String aNodeId)
	{
		return layoutInfo.getLayout(aNodeId);
	}
	
	private boolean isManuallyLaidOut(final String aNodeId)
	{
		return layoutInfo.isManuallyLaidout(aNodeId);
	}
	
	/**
	 * Keys on the string "startId::endId", so the A-to-B and B-to-A directions get separate
	 * entries.
	 */
	private class EdgePair
	{
		private final String ID;
		
		public EdgePair(final mxCell aStartNode, final mxCell aEndNode)
		{
			ID = aStartNode.getId() + "::" + aEndNode.getId();
		}
		
		@Override
		public int hashCode()
		{
			return ID.hashCode();
		}
		
		@Override
		public boolean equals(final Object aObj)
		{
			return aObj instanceof EdgePair && ID.equals(((EdgePair) aObj).ID);
		}
	}
	
	private class PathHeight
	{
		/** How many elements lie between or beside the path. */
		public final int elementCnt;
		/** Largest height of the elements blocking the path. */
		public final double maxHeight;
		
		public PathHeight(final int aE, final double aH)
		{
			elementCnt = aE;
			maxHeight = aH;
		}
		
		/**
		 * Clearance below the row: the blocker height plus twice HEIGHT_RANGE, then scaled.
		 */
		public double getHeight(final double aScale)
		{
			return (maxHeight + HEIGHT_RANGE + HEIGHT_RANGE) * aScale;
		}
		
		public boolean doGoAround()
		{
			return maxHeight > 0;
		}
		
		/**
		 * Only a target more than 90 scaled units right of the source qualifies. A target to the
		 * left never gets a long bend.
		 */
		public boolean doLongBend(final double aSX, final double aTX, 
				final double aScale, final boolean aAnnotEdge)
		{
			if (aAnnotEdge || elementCnt > 0)
			{
				return (aTX - aSX) > (2 * BEND_X_SPACING * aScale);
			}
			
			return false;
		}
		
		@Override
		public String toString()
		{
			return elementCnt + " elements @ " + maxHeight;
		}
	}
	
	/**
	 * Stores the origins, scale and translate in effect when the points were computed. apply needs
	 * all of them to detect moves and to rescale on replay.
	 */
	private static class CachedBendPoints
	{
		final double sxAbs;
	    final double syAbs;
	    final double txAbs;
	    final double tyAbs; 
	    final List<mxPoint> bendPoints;
		final double scale;
		final mxPoint translate;
		
		CachedBendPoints(final double aSxAbs, final double aSyAbs, final double aTxAbs, 
				final double aTyAbs, final List<mxPoint> aBendPoints, final double aScale, 
				final mxPoint aTranslate)
		{
			sxAbs = aSxAbs;
			syAbs = aSyAbs;
			txAbs = aTxAbs;
			tyAbs = aTyAbs;
			bendPoints = aBendPoints;
			scale = aScale;
			translate = aTranslate;
		}
	}
}
