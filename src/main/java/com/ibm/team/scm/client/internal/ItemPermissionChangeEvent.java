/*
 * Event carrying an array of versionable handles; its constructor is package-private, so only this
 * package creates it.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.client.util.Event;
import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.scm.common.IVersionableHandle;

public class ItemPermissionChangeEvent extends Event {
	private static final long serialVersionUID = 1L;
	private IVersionableHandle []items;	
    
	ItemPermissionChangeEvent(IEventSource eventSource, String eventType, IVersionableHandle[] items, IAuditableHandle newScope) {
		super(eventSource, eventType);
		// Stored as passed; getItems returns this same array.
		this.items = items;
	}

	
	public IVersionableHandle[] getItems() {
		return items;
	}

}
