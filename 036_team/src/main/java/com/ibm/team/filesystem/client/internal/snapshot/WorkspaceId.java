/*
 * Identifies a workspace snapshot by an ItemLocator, which supplies both the repository and the
 * workspace handle. getConnection asks that repository's workspace manager for a connection to the
 * workspace, and createSnapshot wraps that connection in a WorkspaceSnapshot. Equality and hashing
 * depend only on the locator.
 */
package com.ibm.team.filesystem.client.internal.snapshot;

import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;

public final class WorkspaceId extends SnapshotId {

	private ItemLocator<IWorkspace> id;
	
	public WorkspaceId(ItemLocator<IWorkspace> id){
		this.id = id;
	}
	
	/**
	 * getConnection in this final class always requests a workspace connection, so the cast
	 * matches what it returns; the monitor is passed through.
	 */
	@Override
	public ISnapshot createSnapshot(IProgressMonitor progress) throws TeamRepositoryException {
		return WorkspaceSnapshot.create((IWorkspaceConnection) getConnection(progress));
	}

	
	public static WorkspaceId create(ItemLocator<IWorkspace> baseline) {
		return new WorkspaceId(baseline);
	}


	/**
	 * Both repository overloads build a locator from the repository and a handle or id, then
	 * delegate to the single-argument factory.
	 */
	public static WorkspaceId create(ITeamRepository repository, IWorkspaceHandle baseline) {
		ItemLocator<IWorkspace> locator = ItemLocator.create(repository, baseline);
		return WorkspaceId.create(locator);
	}


	public static WorkspaceId create(ITeamRepository repository, ItemId<IWorkspace> baseline) {
		ItemLocator<IWorkspace> locator = ItemLocator.create(repository, baseline);
		return WorkspaceId.create(locator);
	}


	@Override
	public IItemHandle getIdentifyingHandle() {
		return id.toHandle();
	}

	/**
	 * Each call looks up the manager for the locator's repository and requests a connection anew;
	 * nothing is cached here.
	 */
	@Override
	public IConnection getConnection(IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(id.getRepository());
		return mgr.getWorkspaceConnection((IWorkspaceHandle) id.toHandle(), monitor);
	}


	@Override
	public ITeamRepository getRepository() {
		return id.getRepository();
	}

	public ItemLocator<IWorkspace> getId() {
		return id;
	}
	
	/**
	 * Hashes only the locator, matching equals, so two WorkspaceIds with equal locators work as
	 * the same map key.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		WorkspaceId other = (WorkspaceId) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the same handle as getIdentifyingHandle, typed as a workspace handle.
	 */
	public IWorkspaceHandle getWorkspaceHandle(){
		return (IWorkspaceHandle) id.toHandle();
	}
}
