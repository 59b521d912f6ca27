package com.ibm.team.workitem.rcp.core.activation;

import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.EventObject;

import org.eclipse.core.runtime.Assert;

/**
 * Represents a work item activation or deactivation event.
 * 
 * @see WorkItemActivationParticipant
 * @see IWorkItemActivationManager
 */
public final class WorkItemActivationEvent extends EventObject {

	/**
	 * Fixed serial version; a change here makes events serialized before it unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The type of the event, one of {@link #WORKITEM_ACTIVATE} or {@link #WORKITEM_DEACTIVATE}.
	 */
	private final int fType;

	/**
	 * A work item has been activated.
	 */
	public final static int WORKITEM_ACTIVATE = 0;

	/**
	 * A work item has been deactivated.
	 */
	public final static int WORKITEM_DEACTIVATE = 1;

	/**
	 * The kind of the event, one of {@link #KIND_IMPLICIT} or {@link #KIND_EXPLICIT}.
	 */
	private final int fKind;

	/**
	 * A work item activation event implicitly generated.
	 */
	public static final int KIND_IMPLICIT = 1;

	/**
	 * A work item activation event explicitly requested.
	 */
	public static final int KIND_EXPLICIT = 2;

	/**
	 * Creates a new work item activation event.
	 * 
	 * @param type
	 *            the activation event type
	 * @param workItem
	 *            the work item the event is about
	 */
	public WorkItemActivationEvent(int type, IWorkItemHandle workItem) {
		// Events built without a kind count as explicitly requested.
		this(type, KIND_EXPLICIT, workItem);
	}

	/**
	 * Creates a new work item activation event.
	 * 
	 * @param type
	 *            the activation event type
	 * @param kind
	 *            the activation event kind
	 * @param workItem
	 *            the work item the event is about
	 */
	public WorkItemActivationEvent(int type, int kind, IWorkItemHandle workItem) {
		// EventObject rejects a null source, so the assert below only restates that the work item
		// must not be null.
		super(workItem);
		Assert.isNotNull(workItem);
		// Neither type nor kind is checked against the declared constants; any int is stored as
		// given.
		fType= type;
		fKind= kind;
	}

	/**
	 * Returns the kind of this event. Possible values are: {@link #KIND_IMPLICIT} or
	 * {@link #KIND_EXPLICIT}.
	 * 
	 * @return the kind of this event
	 */
	public int getKind() {
		return fKind;
	}

	/**
	 * Returns the type of this event. Possible values are: {@link #WORKITEM_ACTIVATE} or
	 * {@link #WORKITEM_DEACTIVATE}.
	 * 
	 * @return the type of this event
	 */
	public int getType() {
		return fType;
	}

	/**
	 * Returns the work item this event is about.
	 * 
	 * @return the work item this event is about
	 */
	public IWorkItemHandle getWorkItem() {
		// The cast holds because the constructor accepts only an IWorkItemHandle as source.
		return (IWorkItemHandle)getSource();
	}
}
