/*
 * Model node for a baseline from one repository, optionally paired with an ancestor baseline, that
 * takes part in mutator-driven refreshes through IMutate. The shared QUERY resolves a batch of
 * these nodes by running one BaselineGroupOperation over them. Public volatile fields hold the
 * activities, children and the resolve and isResolved flags, so they can be set outside this class
 * and read across threads. Equality and hashing combine the baseline id, the ancestor id and the
 * repository id.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.operations.BaselineGroupOperation;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IItemCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQuery;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQueryContext;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;

public class BaselineGroupNode implements IMutate, IBaselineGroup {

	public final IBaseline baseline;
	public final IBaseline ancestor;
	final IActivitySource source;
	private final ITeamRepository repo;
	
	public volatile List activities = new ArrayList();	
	/**
	 * Single-slot array returned as-is by getChildren, so every caller shares the same slot.
	 */
	public List children[] = new List[1];
	public volatile boolean resolve;
	public volatile boolean isResolved;
	public volatile int id;
	
	/**
	 * Empty until setContainedChangeSets is called.
	 */
	private Set<UUID> containedChangeSets = Collections.emptySet();
	
	public BaselineGroupNode(IBaseline baseline, IBaseline ancestor, IActivitySource activitySource, ITeamRepository repo) {
		this.baseline = baseline;
		this.ancestor = ancestor;
		this.source = activitySource;
		this.repo = repo;
	}
	
	/**
	 * Stateless and shared by every node; each call builds a new BaselineGroupOperation over the
	 * whole batch of elements and runs it under the given monitor.
	 */
	static final IQuery QUERY = new IQuery() {
		@Override
		public void computeItemsAndChildren(List<? extends IMutate> elements, IQueryContext agent, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
			final BaselineGroupOperation operation = new BaselineGroupOperation(null);
			operation.computeItemsAndChildren(elements, agent);
			operation.run(monitor);
		}
		
		@Override
		public String getProgressLabel() {
			return Messages.BaselineGroupOperation_ResolvingBaselines;
		}
	};
	
	@Override
	public IQuery getQuery() {
		return QUERY;
	}

	@Override
	public boolean equals(Object o) {
		// Equal when the baselines share an item id, the ancestors are both null or share an item
		// id, and the repositories have the same id.
		if (!(o instanceof BaselineGroupNode)) {
			return false;
		}
		final BaselineGroupNode other = (BaselineGroupNode)o;
		if (!baseline.sameItemId(other.getBaseline())) {
			return false;
		}
		if (ancestor != null && other.ancestor != null) {
			if (!ancestor.sameItemId(other.ancestor)) {
				return false;
			}
		} else if (ancestor != other.ancestor) {
			return false;
		}
		return repo.getId().equals(other.repo.getId());
	}
	
	
	@Override
	public int hashCode() {
		int hash = baseline.getItemId().hashCode();
		hash = 31 * hash + repo.getId().hashCode();
		// The ancestor is mixed in only when present, matching equals, where a null ancestor
		// equals only another null ancestor.
		if (ancestor != null) {
			hash = 31 * hash + ancestor.getItemId().hashCode();
		}
		return hash;
	}

	@Override
	public IModelMutator getModelMutator() {
		// Assumes the source's model is a ComponentSyncContext; a model of any other type fails
		// the cast.
		ComponentSyncContext context = (ComponentSyncContext)source.getModel();
		return context.mutator;
	}

	@Override
	public void markDirty() {
		getModelMutator().markDirty(this);
	}

	@Override
	public List[] getChildren() {
		return children;
	}

	/**
	 * The node holds no items of its own, and clean has nothing to refresh.
	 */
	@Override
	public List getItems() {
		return Collections.emptyList();
	}

	@Override
	public void clean(IItemCache cache, IProgressMonitor monitor) {
	}

	@Override
	public List getActivities() {
		return activities;
	}

	@Override
	public IActivitySource getActivitySource() {
		return source;
	}

	@Override
	public boolean getResolve() {
		return resolve;
	}

	@Override
	public boolean isResolved() {
		return isResolved;
	}

	/**
	 * Keeps only the item ids as a set, so duplicate handles collapse into one entry.
	 */
	public void setContainedChangeSets(List<IChangeSetHandle> outgoingChangeSets) {
			containedChangeSets = outgoingChangeSets.stream().map(IItemHandle::getItemId).collect(Collectors.toSet());
	}
	
	public Set<UUID> getContainedChangeSetIds() {
		return containedChangeSets;
	}

	@Override
	public IBaseline getBaseline() {
		return baseline;
	}

	@Override
	public IBaseline getAncestor() {
		return ancestor;
	}

	@Override
	public void setResolve(boolean resolve) {
		this.resolve = resolve;
	}

	public ITeamRepository getRepository() throws TeamRepositoryException {
		return repo;
	}
}
