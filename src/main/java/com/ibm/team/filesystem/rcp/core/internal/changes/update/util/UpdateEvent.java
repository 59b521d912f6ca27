/*
 * Event fired by the update manager carrying the operation and the elements of one queued update.
 * UpdateManager creates it with UPDATE_STATUS_QUEUED as the type.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.update.util;

import com.ibm.team.filesystem.rcp.core.internal.changes.update.IUpdateEvent;
import com.ibm.team.repository.client.util.Event;
import com.ibm.team.repository.client.util.IEventSource;

import java.util.Collection;

public class UpdateEvent extends Event implements IUpdateEvent {

	private static final long serialVersionUID = 1L;
	/**
	 * Stored as passed with no copy, so listeners see the caller's collection. UpdateManager
	 * passes it before making its own HashSet copy.
	 */
	Collection wrappers = null;
	Object operation = null;
	
	public UpdateEvent(IEventSource eventSource, String eventType, Object operation, Collection wrappers) {
		super(eventSource, eventType);
		this.wrappers = wrappers;
		this.operation = operation;
	}

	/**
	 * @return the operation
	 */
	public Object getOperation() {
		return this.operation;
	}

	/**
	 * @return the wrappers
	 */
	public Collection getWrappers() {
		return this.wrappers;
	}

}
