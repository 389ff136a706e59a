package com.elranex.desktop.sdk.gui.events;

import com.elranex.desktop.sdk.flow.annotations.Annotation;
import com.elranex.desktop.sdk.flow.edge.ControlFlowEdge;
import com.elranex.desktop.sdk.flow.edge.DataFlowEdge;
import com.elranex.desktop.sdk.flow.edge.HangerEdge;
import com.elranex.desktop.sdk.flow.graph.FlowElement;
import com.elranex.desktop.sdk.flow.node.AnnotationNode;
import com.elranex.desktop.sdk.flow.node.ComponentNode;
import com.elranex.sdk.model.DtElementPath;

import java.awt.Point;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

/**
 * An object created to contain information pertaining to the triggering of a context menu.
 */
public class PopupTriggerEvent
{
	/**
	 * An enumeration containing the different types of PopupTriggerEvents that can occur.
	 */
	public enum Type
	{
		/**
		 * Indicates that the context menu has been requested on one or more components.
		 */
		Components,
		/**
		 * Indicates that the context menu has been requested on a control flow arrow.
		 */
		ControlFlow,
		/**
		 * Indicates that the context menu has been requested on a data flow line.
		 */
		DataFlow,
		/**
		 * Indicates that the context menu has been requested on an annotation (a text box in a flow chart).
		 */
		Annotation,
		/**
		 * Indicates that the context menu has been requested on an empty part of the flow chart
		 * (nothing selected).
		 */
		Empty
	}

	private final Type type;
	private final JComponent source;
	private final Annotation annotation;

	/**
	 * This is the caller's list, stored without a copy. getPathList returns the same instance.
	 */
	private List<DtElementPath> pathList;
	private final FlowElement element;
	private final Point point;

	/**
	 * Main constructor.
	 *
	 * @param source The component that is ultimately creating this object.
	 *
	 * @param pathList A list containing all paths selected at the time the context menu was requested.
	 * If it is null or empty, the event type is {@link Type#Empty}.
	 * @param element The flow element the user right-clicked on, if any. It should be null if the right-click
	 * occurred in the middle of the flowchart.
	 * @param point The coordinates of the spot the user right-clicked on.
	 */
	public PopupTriggerEvent(JComponent source, List<DtElementPath> pathList, FlowElement element, Point point)
	{
		this.source = source;
		this.pathList = pathList;
		this.point = point;
		this.element = element;

		// A missing element, or an empty or null path list, always gives Empty, even if the
		// element would otherwise be classified. So getAnnotation is non-null only when the path
		// list is non-empty.
		if (element == null || pathList == null || pathList.isEmpty())
		{
			this.annotation = null;
			type = Type.Empty;
		}
		else
		{
			if (element instanceof AnnotationNode)
			{
				AnnotationNode aNode = (AnnotationNode) element;
				this.annotation = aNode.getAnnotation();
				this.type = Type.Annotation;
			}
			else
			{
				// A HangerEdge is reported as ControlFlow, the same as a control flow edge.
				if (element instanceof ControlFlowEdge || element instanceof HangerEdge)
				{
					this.annotation = null;
					this.type = Type.ControlFlow;
				}
				else if (element instanceof DataFlowEdge)
				{
					this.annotation = null;
					this.type = Type.DataFlow;
				}
				else if (element instanceof ComponentNode)
				{
					this.annotation = null;
					this.type = Type.Components;
				}
				else
				{
					// An element of any other FlowElement type with a non-empty selection is also
					// reported as Empty.
					this.annotation = null;
					this.type = Type.Empty;
				}
			}
		}
	}

	/**
	 * Shortcut constructor to make an empty event (for a right-click in the middle of empty workflow).
	 * Equivalent to calling {@link #PopupTriggerEvent(JComponent, List, com.elranex.desktop.sdk.flow.graph.FlowElement, Point)}
	 * with null element and empty pathList.
	 */
	public PopupTriggerEvent(JComponent source, Point point)
	{
		// The empty list forces the Empty type. The element is null anyway.
		this(source, Collections.<DtElementPath>emptyList(), null, point);
	}

	/**
	 * Returns the component that is creating this event.
	 */
	public JComponent getSource()
	{
		return source;
	}

	/**
	 * Returns the pathList indicating where in the model tree the selected paths lie.
	 * @return the pathlist as passed to the constructor.
	 */
	public List<DtElementPath> getPathList()
	{
		return pathList;
	}

	/**
	 * Returns the FlowElement, if any, that the user right-clicked on.  If this is not null, it may not necessarily
	 * be an element included in the pathList! (i.e., the user right-clicked on a currently unselected component, or
	 * on a currently unselected connection).
	 * @return the flow element, which may be null.
	 */
	public FlowElement getElement()
	{
		return element;
	}

	/**
	 * Returns the Annotation, if any, that the user right-clicked on.  If this is not null, element is also not null.
	 */
	public Annotation getAnnotation()
	{
		return annotation;
	}

	/**
	 * Returns the coordinates of the spot the user right-clicked on.
	 */
	public Point getPoint()
	{
		return point;
	}

	/**
	 * Returns whether this event was triggered by right-clicking on components, control flows, data flows,
	 * an annotation, or empty space.
	 */
	public Type getType()
	{
		return type;
	}
}
