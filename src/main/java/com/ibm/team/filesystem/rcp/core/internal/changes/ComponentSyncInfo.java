/*
 * Bundles one component with a local connection and two remote endpoints, incoming and outgoing,
 * for synchronization. Each endpoint falls back to a facade over the local connection when none is
 * given. The collaboration queries compare those endpoints with the local connection, while the
 * patch and accept-queue queries need the local connection to be a workspace.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes;

import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.ICurrentPatch;

import org.eclipse.core.runtime.Assert;
import org.eclipse.osgi.util.NLS;

/**
 * Data structure providing synchronization view on a component.
 */
public class ComponentSyncInfo {
	private IComponent component;
	private IComponentHandle componentHandle;
	private IConnection local;
	private ConnectionFacade remoteIncoming;
	private ConnectionFacade remoteOutgoing;
	
	public ComponentSyncInfo(IComponent component, IConnection local, ConnectionFacade remoteIncoming, ConnectionFacade remoteOutgoing) {
		Assert.isNotNull(component);
		Assert.isNotNull(local);
		this.component = component;
		this.componentHandle = (IComponentHandle) component.getItemHandle();
		this.local = local;
		// A null remote is replaced here, so both remote fields are never null and equals,
		// hashCode and the collaboration checks call them without null tests.
		this.remoteIncoming = remoteIncoming == null ? new ConnectionFacade(local) : remoteIncoming;
		this.remoteOutgoing = remoteOutgoing == null ? new ConnectionFacade(local) : remoteOutgoing;
	}
	
	public IComponent getComponent() {
		return component;
	}
	
	public IComponentHandle getComponentHandle() {
		return componentHandle;
	}
	
	public IConnection getLocal() {
		return local;
	}
	
	public ConnectionFacade getRemoteIncoming() {
		return remoteIncoming;
	}
	
	public ConnectionFacade getRemoteOutgoing() {
		return remoteOutgoing;
	}
	
	@Override
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		}
		
		if (!(object instanceof ComponentSyncInfo)) {
			return false;
		}
		
		ComponentSyncInfo other = (ComponentSyncInfo) object;
		
		// The component matches by item id, while the local connection must be the very same
		// object, not merely an equal one.
		if (other.component.sameItemId(component) &&
				other.local == local &&
				other.remoteIncoming.equals(remoteIncoming) &&
				other.remoteOutgoing.equals(remoteOutgoing)) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public int hashCode() {
		int hash = component.hashCode();
		hash ^= local.hashCode();
		hash ^= remoteIncoming.hashCode();
		hash ^= remoteOutgoing.hashCode();
		return hash;
	}
	
	public IWorkspaceConnection getLocalWorkspaceConnection() {
		// The local connection may be a non-workspace connection, in which case getCurrentPatch
		// and getAcceptQueueSize also throw this IllegalStateException.
		if (!(local instanceof IWorkspaceConnection)) {
			throw new IllegalStateException(NLS.bind("Connection {0} for synchronization of component {1} is not a workspace", local.getName(), component.getName()));
		}
		return (IWorkspaceConnection)local;
	}

	public boolean isPrivateCollaboration() {
		// Counts as private only when both the incoming and the outgoing endpoint describe the
		// local connection; one alone is reported by the two methods below.
		if (getRemoteIncoming().describesConnection(getLocal()) &&
			getRemoteOutgoing().describesConnection(getLocal())) {
			return true;
		}
		return false;
	}

	public boolean isPrivateIncomingCollaboration() {
		return getRemoteIncoming().describesConnection(getLocal());
	}

	public boolean isPrivateOutgoingCollaboration() {
		return getRemoteOutgoing().describesConnection(getLocal());
	}
	
	public boolean isIncomingAndOutgoingCollaborationSame() {
		return remoteIncoming.equals(remoteOutgoing);
	}

	public ICurrentPatch getCurrentPatch() {
		return getLocalWorkspaceConnection().getCurrentPatch(getComponentHandle());
	}

	public long getAcceptQueueSize() {
		try {
			return getLocalWorkspaceConnection().getAcceptQueueSize(getComponentHandle());
		} catch (ComponentNotInWorkspaceException e) {
			return 0L;
		}
	}
}
