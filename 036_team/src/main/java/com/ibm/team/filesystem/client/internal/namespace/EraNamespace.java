/*
 * Presents an EraDescriptor as an item namespace: the component and repository come from the era,
 * and there is no connection or context handle. createContext first works out a display name, then
 * wraps the era and that name in an EraContext. The name is a fixed message for an empty era;
 * otherwise it is the description of the era's change set at index 0, fetched through the shared
 * EraCache. equals and hashCode rest on the era alone. create rejects null and passes new
 * instances through commonNamespace.
 */
package com.ibm.team.filesystem.client.internal.namespace;

import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.filesystem.client.internal.namespace.impl.EraCache;
import com.ibm.team.filesystem.client.internal.namespace.impl.EraContext;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class EraNamespace extends ItemNamespace {
	
	/**
	 * Final and set once, so the namespace's identity cannot change after construction.
	 */
	private final EraDescriptor era;
	
	public EraNamespace(EraDescriptor era) {
		this.era = era;
	}
	
	public final EraDescriptor getEra() {
		return era;
	}

	@Override
	public ItemId<IComponent> fetchComponentId(IProgressMonitor monitor) throws TeamRepositoryException {
		return era.getComponent();
	}

	@Override
	public IConnection getConnection(IProgressMonitor monitor) throws TeamRepositoryException {
		return null;
	}

	@Override
	public IContextHandle getContextHandle() {
		return null;
	}

	@Override
	public IItemContext createContext(IProgressMonitor monitor) throws TeamRepositoryException {
		final SubMonitor progress = SubMonitor.convert(monitor, 100);
		// The whole progress budget goes to the name lookup, the only step here that may fetch.
		String configurationName = computeConfigurationName(era, progress.newChild(100));
		return new EraContext(era, configurationName);
	}

	protected final String computeConfigurationName(EraDescriptor era, IProgressMonitor monitor) throws TeamRepositoryException {
		String configurationName;
		// An empty era skips the cache entirely, so building its context needs no remote call.
		if (era.isEmpty()) {
			configurationName = Messages.EraNamespace_0;
		} else {
			// Index 0 selects the era's first change set as the source of the name.
			configurationName = EraCache.getDefault().fetchChangeSetDescription(era, 0, monitor);
		}
		return configurationName;
	}

	@Override
	public ITeamRepository getRepository() {
		return era.getRepository();
	}

	@Override
	public boolean hasConnection() {
		return false;
	}

	@Override
	public boolean hasVersionableTree() {
		return true;
	}

	@Override
	public boolean handlesAuditables() {
		return false;
	}

	@Override
	public boolean handlesSimpleItems() {
		return false;
	}

	@Override
	public boolean handlesVersionables() {
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((era == null) ? 0 : era.hashCode());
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
		EraNamespace other = (EraNamespace) obj;
		if (era == null) {
			if (other.era != null)
				return false;
		} else if (!era.equals(other.era))
			return false;
		return true;
	}
	
	public static EraNamespace create(EraDescriptor era) {
		// Null is refused so that every shared namespace wraps a real era.
		if (era == null)
			throw new NullPointerException();
		return (EraNamespace) commonNamespace(new EraNamespace(era));
	}

	public static EraNamespace createEmptyNamespace(ITeamRepository repo, ItemId<IComponent> component) {
		// Goes through create, so the empty era also gets the null check and commonNamespace.
		return create(EraDescriptor.createEmptyEra(repo, component));
	}
}
