package com.elranex.desktop.sdk.gui.events;

import com.elranex.desktop.sdk.flow.annotations.Annotation;
import com.elranex.sdk.model.DtComponentPath;
import com.elranex.sdk.model.DtControlFlow;
import com.elranex.sdk.model.DtDataFlow;

/**
 * Information about a double click occurring in the workflow flowchart.
 *
 * Only the one of componentPath, controlFlow, dataFlow or annotation matching the event type is set; the others
 * are null.  Check {@link #getEventType()} to determine which was chosen.
 */
public class WorkflowDoubleClickEvent
{
	/**
	 * An enumeration listing the different elements that may be returned by a WorkflowDoubleClickEvent.
	 */
	public enum Type
	{
		/**
		 * Indicates that a double click occurred on a component.
		 */
		Component,
		/**
		 * Indicates that a double click occurred on a control flow connection.
		 */
		ControlFlow,
		/**
		 * Indicates that a double click occurred on a data flow connection.
		 */
		DataFlow,
		/**
		 * Indicates that a double click occurred on an annotation.
		 */
		Annotation
	}

	/**
	 * Exactly one of these four fields is assigned by each constructor, matching eventType. The
	 * others are null. The chosen value itself may still be null if the caller passed null.
	 */
	private final DtComponentPath componentPath;
	private final DtControlFlow controlFlow;
	private final DtDataFlow dataFlow;
	private final Annotation annotation;
	/**
	 * This is set by the constructor that was called, never from the argument's value. A null
	 * argument still gives that constructor's type.
	 */
	private final Type eventType;

	/**
	 * Constructs an event for a double clicked component.
	 * @param componentPath the path to the component that was double clicked.
	 */
	public WorkflowDoubleClickEvent(DtComponentPath componentPath)
	{
		this.componentPath = componentPath;
		eventType = Type.Component;
		controlFlow = null;
		dataFlow = null;
		annotation = null;
	}

	/**
	 * Constructs an event for a double clicked control flow.
	 * @param controlFlow the connection that was double clicked.
	 */
	public WorkflowDoubleClickEvent(DtControlFlow controlFlow)
	{
		this.controlFlow = controlFlow;
		eventType = Type.ControlFlow;
		componentPath = null;
		dataFlow = null;
		annotation = null;
	}

	/**
	 * Constructs an event for a double clicked data flow.
	 * @param dataFlow the connection that was double clicked.
	 */
	public WorkflowDoubleClickEvent(DtDataFlow dataFlow)
	{
		this.dataFlow = dataFlow;
		eventType = Type.DataFlow;
		componentPath = null;
		controlFlow = null;
		annotation = null;
	}

	/**
	 * Constructs an event for a double clicked annotation. The component path, control flow and
	 * data flow are null.
	 */
	public WorkflowDoubleClickEvent(Annotation annotation)
	{
		this.annotation = annotation;
		eventType = Type.Annotation;
		componentPath = null;
		controlFlow = null;
		dataFlow = null;
	}

	/**
	 * Returns the DtComponentPath that was double clicked (null if not a component).
	 */
	public DtComponentPath getComponentPath()
	{
		return componentPath;
	}

	/**
	 * Returns the DtControlFlow that was double clicked (null if not a control flow).
	 */
	public DtControlFlow getControlFlow()
	{
		return controlFlow;
	}

	/**
	 * Returns the DtDataFlow that was double clicked (null if not a data flow).
	 */
	public DtDataFlow getDataFlow()
	{
		return dataFlow;
	}

	/**
	 * Returns the {@link Annotation} (not to be confused with {@link com.elranex.sdk.model.Attribute Attributes})
	 * that was double clicked (null if not an annotation).
	 */
	public Annotation getAnnotation()
	{
		return annotation;
	}

	/**
	 * Returns which of the four types of element (component, control flow, data flow, or annotation)
	 * was double clicked.
	 */
	public Type getEventType()
	{
		return eventType;
	}
}
