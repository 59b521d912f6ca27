/*
 * Represents a baseline and its ancestor in the change model as a mutator node. Every instance
 * shares QUERY, which runs a BaselineGroupOperation to compute items and children for the elements
 * passed in. The node reports no items of its own, and it keeps its children in a one-slot array
 * that getChildren() exposes directly. Its state sits in public fields that getters and setResolve
 * read and write.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.operations.BaselineGroupOperation;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IItemCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQuery;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQueryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaseline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class BaselineGroupNode implements IMutate, IBaselineGroup {

	public IBaseline baseline;
	public IBaseline ancestor;
	public List activities = new ArrayList();
	/**
	 * There is one slot, and getChildren() returns this same array, so a caller that fills the
	 * slot changes what the node reports.
	 */
	public List[] children = new List[1];
	/**
	 * resolve is set through setResolve. isResolved is a separate flag that this class never sets.
	 */
	public boolean resolve;
	public boolean isResolved;
	public int id;
	IActivitySource source;
	
	/**
	 * Each call builds a new operation with a null argument, registers the elements and context,
	 * and then runs it with the caller's monitor. Client and repository exceptions propagate to
	 * the caller.
	 */
	static final IQuery QUERY = new IQuery() {
		@Override
		public void computeItemsAndChildren(List elements, IQueryContext agent, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
			BaselineGroupOperation operation = new BaselineGroupOperation(null);
			operation.computeItemsAndChildren(elements, agent);
			operation.run(monitor);
		}
	};
	
	public BaselineGroupNode(IBaseline baseline, IBaseline ancestor, IActivitySource activitySource) {
		this.baseline = baseline;
		this.ancestor = ancestor;
		this.source = activitySource;
	}
	
	@Override
	public IQuery getQuery() {
		return QUERY;
	}
	@Override
	public List[] getChildren() {
		return children;
	}

	@Override
	public List getItems() {
		// Always empty: this node contributes no items, only children.
		return Collections.EMPTY_LIST;
	}
	@Override
	public void clean(IItemCache cache,	IProgressMonitor monitor) {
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

}
