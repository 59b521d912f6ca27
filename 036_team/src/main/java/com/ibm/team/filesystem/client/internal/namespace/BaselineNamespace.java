/*
 * Represents one baseline in one repository as an item namespace, identified only by the
 * repository and the baseline UUID, which are also the sole inputs to equals and hashCode. Work
 * that needs the server goes through getConnection, which asks the repository's workspace manager
 * for a baseline connection from the handle built by getBaselineId. fetchComponentId and
 * createContext both build on that call, so each of them makes its own connection request. Every
 * create overload passes the new instance through commonNamespace and casts the result back. The
 * namespace reports a connection and a versionable tree, and handles versionables but not
 * auditables or simple items.
 */
package com.ibm.team.filesystem.client.internal.namespace;

import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.internal.filesystem.ui.configuration.BaselineContext;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * This type is immutable.
 * 
 */
public final class BaselineNamespace extends ItemNamespace {

	/**
	 * Assigned only in the constructor and never changed afterwards, which is what lets the class
	 * call itself immutable.
	 */
	private ITeamRepository repository;
	private UUID baselineId;
	
	/**
	 * Private, so callers must use the create overloads.
	 */
	private BaselineNamespace(ITeamRepository repo, UUID baseline) {
		repository = repo;
		baselineId = baseline;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 0;
		// Folds baselineId, then repository, into a base-31 hash starting from 0; a null field
		// adds 0 and does not throw.
		result = prime * result + ((baselineId == null) ? 0 : baselineId.hashCode());
		result = prime * result + ((repository == null) ? 0 : repository.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison; the class is final, so this only rejects other types.
		if (getClass() != obj.getClass())
			return false;
		BaselineNamespace other = (BaselineNamespace) obj;
		if (baselineId == null) {
			if (other.baselineId != null)
				return false;
		} else if (!baselineId.equals(other.baselineId))
			return false;
		if (repository == null) {
			if (other.repository != null)
				return false;
		} else if (!repository.equals(other.repository))
			return false;
		return true;
	}

	public ItemId<IBaseline> getBaselineId() {
		// Builds a new ItemId on every call from the stored UUID, tagged with the baseline item
		// type.
		return new ItemId<IBaseline>(IBaseline.ITEM_TYPE, baselineId);
	}
	
	@Override
	public IContextHandle getContextHandle() {
		// The handle is made from the UUID with a null state id, then cast to the context handle
		// type.
		return (IContextHandle) IBaseline.ITEM_TYPE.createItemHandle(baselineId, null);
	}

	@Override
	public ItemId<IComponent> fetchComponentId(IProgressMonitor monitor) throws TeamRepositoryException {
		final SubMonitor progress = SubMonitor.convert(monitor, 100);
		// The whole progress budget goes to the connection lookup; the cast holds because
		// getConnection below only ever returns a baseline connection.
		IBaselineConnection baselineConnection = (IBaselineConnection) getConnection(progress.newChild(100));
		return new ItemId<IComponent>(baselineConnection.getComponent());
	}

	@Override
	public IConnection getConnection(IProgressMonitor monitor) throws TeamRepositoryException {
		final SubMonitor progress = SubMonitor.convert(monitor, 100);
		return SCMPlatform.getWorkspaceManager(getRepository()).getBaselineConnection(
				(IBaselineHandle) getBaselineId().toHandle(), progress);
	}

	@Override
	public IItemContext createContext(IProgressMonitor monitor) throws TeamRepositoryException {
		// Passes the caller's monitor straight through, so the connection lookup reports to it
		// directly.
		IBaselineConnection baselineConnection = (IBaselineConnection) getConnection(monitor);
		return new BaselineContext(baselineConnection);
	}

	@Override
	public boolean hasConnection() {
		// True because getConnection always asks the workspace manager for a connection instead of
		// returning null.
		return true;
	}

	@Override
	public boolean hasVersionableTree() {
		return true;
	}
	
	@Override
	public ITeamRepository getRepository() {
		return repository;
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

	public static BaselineNamespace create(ITeamRepository repo, UUID baselineId) {
		// This UUID overload does no null check, unlike the three overloads below.
		return (BaselineNamespace) commonNamespace(new BaselineNamespace(repo, baselineId));
	}

	public static BaselineNamespace create(ITeamRepository repo, ItemId<IBaseline> baseline) {
		// Fails fast, before a namespace with a null field can be built and shared.
		if (repo == null || baseline == null)
			throw new NullPointerException();
		return (BaselineNamespace) commonNamespace(new BaselineNamespace(repo, baseline.getItemUUID()));
	}

	public static BaselineNamespace create(ITeamRepository repo, IBaselineHandle baseline) {
		if (repo == null || baseline == null)
			throw new NullPointerException();
		return (BaselineNamespace) commonNamespace(new BaselineNamespace(repo, baseline.getItemId()));
	}
	
	public static BaselineNamespace create(IBaselineConnection baseline) {
		if (baseline == null)
			throw new NullPointerException();
		// Delegates to the ItemId overload, which already applies commonNamespace, and then
		// applies commonNamespace again to that result.
		return (BaselineNamespace) commonNamespace(create(baseline.teamRepository(), new ItemId<IBaseline>(baseline.getBaseline())));
	}
}
