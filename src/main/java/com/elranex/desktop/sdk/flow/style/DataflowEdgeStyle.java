/*
 * Computes one bend point for any edge whose cell is not a ReferenceEdge; ReferenceEdge cells get
 * no routing points. A missing terminal is replaced by a zero-size state at the edge's first or
 * last absolute point, so its centre is that point.
 */
package com.elranex.desktop.sdk.flow.style;

import com.elranex.desktop.sdk.flow.edge.ReferenceEdge;
import com.mxgraph.util.mxPoint;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxEdgeStyle;

import java.util.List;

public class DataflowEdgeStyle implements mxEdgeStyle.mxEdgeStyleFunction
{

	@Override
	public void apply(mxCellState state, mxCellState source, mxCellState target, List<mxPoint> points, List<mxPoint> result)
	{
		if (!(state.getCell() instanceof ReferenceEdge))
		{
			mxPoint pt = null;

			if (source == null)
			{
				pt = state.getAbsolutePoint(0);

				if (pt == null)
				{
					return;
				}

				source = new mxCellState();
				
				source.setX(pt.getX());
				source.setY(pt.getY());
			}

			if (target == null)
			{
				int n = state.getAbsolutePointCount() - 1;

				if (n <= -1)
				{
					return;
				}
				
				pt = state.getAbsolutePoint(n);

				if (pt == null)
				{
					return;
				}

				target = new mxCellState();
				
				target.setX(pt.getX());
				target.setY(pt.getY());
			}

			double x0 = source.getCenterX();
			double y0 = source.getCenterY();
			
			double x1 = target.getCenterX();
			double y1 = target.getCenterY();

			// The bend sits at the target's x and takes the upper y when going right and the lower
			// y when going left. For example, centres (10,40) to (100,20) give (100,20). Equal x
			// adds nothing.
			if (x0 < x1)
			{
				double mx = Math.min(y0, y1);
				
				result.add(new mxPoint(x1, mx));
			}
			else if (x0 > x1)
			{
				double mx = Math.max(y0, y1);
				
				result.add(new mxPoint(x1, mx));
			}
		}
	}
}
