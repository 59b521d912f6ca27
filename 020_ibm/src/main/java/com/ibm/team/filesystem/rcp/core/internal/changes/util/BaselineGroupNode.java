/*
 * Represents one baseline, with its ancestor baseline, inside an activity source as an updatable
 * model element. Its shared QUERY computes contents by running a BaselineGroupOperation. Dirty
 * marking goes through the mutator of the owning ComponentSyncContext. Activities, children and
 * the resolve flags are public mutable fields filled and read across threads.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.operations.BaselineGroupOperation;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IItemCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQuery;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQueryContext;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaseline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class BaselineGroupNode implements IMutate, IBaselineGroup { 
	final public IBaseline baseline;
	final public IBaseline ancestor;
	final IActivitySource source;
	private final ITeamRepository repo;

	public BaselineGroupNode(IBaseline baseline, IBaseline ancestor, IActivitySource activitySource, ITeamRepository repo) {
		this.baseline = baseline;
		this.ancestor = ancestor;
		this.source = activitySource;
		this.repo = repo;
	}

	/**
	 * Declared volatile so that reassigning the list is seen across threads. Changes made inside
	 * the list get no such guarantee.
	 */
	public volatile List activities = new ArrayList();
	/**
	 * A single-slot array; getChildren() returns the array itself, so callers share the slot.
	 */
	public List[] children = new List[1];
	public volatile boolean resolve;
	/**
	 * No method here sets this flag; it changes only through direct writes to the public field. It
	 * is separate from resolve, which only records the request.
	 */
	public volatile boolean isResolved;
	
	// identifier of this group
	public volatile int id;
	
	/**
	 * One stateless instance serves every node. Each call builds a new BaselineGroupOperation,
	 * loads the elements into it, and runs it with the given monitor.
	 */
	final static IQuery QUERY = new IQuery() {
		public void computeItemsAndChildren(List<CompareToNode> elements, final IQueryContext agent, IProgressMonitor monitor)
		throws FileSystemException, TeamRepositoryException { 
			BaselineGroupOperation operation = new BaselineGroupOperation(null);
			operation.computeItemsAndChildren(elements, agent);
			operation.run(monitor);
		}
	};
	
	public IQuery getQuery() {
		return QUERY;
	}
	
	public IModelMutator getModelMutator() {
		// Assumes the activity source's model is a ComponentSyncContext; any other model type
		// fails the cast.
		final ComponentSyncContext context = (ComponentSyncContext) source.getModel();
		return context.mutator;

	}

	public void markDirty() {
		getModelMutator().markDirty(this);
	}

	public List[] getChildren() {
		return children;
	}

	public List getItems() {
		return Collections.EMPTY_LIST;
	}

	/**
	 * Intentionally empty: the node holds no items to clean, which matches getItems() returning an
	 * empty list.
	 */
	public void clean(IItemCache cache, IProgressMonitor monitor) {
	}

	public List getActivities() {
		return activities;
	}

	public IActivitySource getActivitySource() {
		return source;
	}

	public boolean getResolve() {
		return resolve;
	}

	public boolean isResolved() {
		return isResolved;
	}

	public IBaseline getBaseline() {
		return baseline;
	}

	public IBaseline getAncestor() {
		return ancestor;
	}

	public void setResolve(boolean resolve) {
		this.resolve = resolve;
	}

	public ITeamRepository getRepository() throws TeamRepositoryException {
		return repo;
	}
}
