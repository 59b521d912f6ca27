/*
 * Stands for an empty configuration of a single component: it has no connection and no context
 * handle, yet reports a versionable tree and handles auditables, simple items and versionables.
 * Its context is an EraContext over an empty era built from the stored repository and component,
 * labelled with a message string. equals and hashCode look only at the component, so two instances
 * with the same component and different repositories are equal. Unlike the other namespaces here,
 * create builds the instance directly instead of passing it through commonNamespace, and the
 * constructor is public.
 */
package com.ibm.team.filesystem.client.internal.namespace;

import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.filesystem.client.internal.namespace.impl.EraContext;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;

public class EmptyNamespace extends ItemNamespace {
	private ItemId<IComponent> component;
	private ITeamRepository repo;
	
	/**
	 * Returns a new instance on every call and does no null checks.
	 */
	public static EmptyNamespace create(ITeamRepository repo, ItemId<IComponent> component) {
		return new EmptyNamespace(repo, component);
	}
	
	public EmptyNamespace(ITeamRepository repo, ItemId<IComponent> component) {
		this.component = component;
		this.repo = repo;
	}
	
	public ItemId<IComponent> getComponent() {
		return component;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.ui.item.ItemNamespace#createContext(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected IItemContext createContext(IProgressMonitor monitor) throws TeamRepositoryException {
		// Builds a fresh empty era on every call; no remote fetch is made, so the monitor is
		// unused.
		return new EraContext(EraDescriptor.createEmptyEra(repo, component), Messages.EmptyNamespace_0);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 0;
		// Only the component feeds the hash, matching equals, which also ignores the repository.
		result = prime * result + ((component == null) ? 0 : component.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EmptyNamespace other = (EmptyNamespace) obj;
		if (component == null) {
			if (other.component != null)
				return false;
		} else if (!component.equals(other.component))
			return false;
		return true;
	}


	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.ui.item.ItemNamespace#fetchComponentId(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public ItemId<IComponent> fetchComponentId(IProgressMonitor monitor) throws TeamRepositoryException {
		// Returns the stored id without contacting the repository.
		return this.component;
	}


	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.ui.item.ItemNamespace#getConnection(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IConnection getConnection(IProgressMonitor monitor) throws TeamRepositoryException {
		// Null fits hasConnection returning false; callers must check that before using the
		// connection.
		return null;
	}


	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.ui.item.ItemNamespace#getContextHandle()
	 */
	@Override
	public IContextHandle getContextHandle() {
		// Null, because there is no baseline or workspace behind this namespace to make a handle
		// from.
		return null;
	}


	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.ui.item.ItemNamespace#getRepository()
	 */
	@Override
	public ITeamRepository getRepository() {
		return repo;
	}


	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.ui.item.ItemNamespace#handlesAuditables()
	 */
	@Override
	public boolean handlesAuditables() {
		return true;
	}


	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.ui.item.ItemNamespace#handlesSimpleItems()
	 */
	@Override
	public boolean handlesSimpleItems() {
		return true;
	}


	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.ui.item.ItemNamespace#handlesVersionables()
	 */
	@Override
	public boolean handlesVersionables() {
		return true;
	}


	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.ui.item.ItemNamespace#hasConnection()
	 */
	@Override
	public boolean hasConnection() {
		return false;
	}


	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.ui.item.ItemNamespace#hasVersionableTree()
	 */
	@Override
	public boolean hasVersionableTree() {
		return true;
	}


	@Override
	public boolean isEmpty() {
		// Always true, which separates this namespace from the others whatever component it holds.
		return true;
	}	
}
