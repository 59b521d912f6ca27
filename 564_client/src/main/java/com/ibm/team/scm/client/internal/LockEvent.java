/*
 * Workspace event that also carries a set of component UUIDs, empty unless the three-argument
 * constructor supplies one.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.events.ILockEvent;

import java.util.Collections;
import java.util.Set;

public class LockEvent extends WorkspaceEvent implements ILockEvent {
	private static final long serialVersionUID = 1L;
	private Set<UUID> componentIDs = Collections.emptySet();
	
	public LockEvent(IWorkspaceConnection connection, String eventType, Set<UUID> lockedComponents) {
		this(connection, eventType);
		// The set is stored as passed, not copied; a null argument replaces the empty default with
		// null.
		componentIDs = lockedComponents;
	}

	public LockEvent(IWorkspaceConnection connection, String eventType) {
		// connection must be a FlowNodeConnection, or the cast fails.
		super((FlowNodeConnection)connection, eventType);
	}

	public Set<UUID> getComponentIDs() {
		return componentIDs;
	}
	
}
