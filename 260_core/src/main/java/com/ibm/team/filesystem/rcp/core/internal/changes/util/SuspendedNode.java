/*
 * Root node for the suspended change sets of one workspace connection in a component sync model.
 * Its children and items are not computed here: the shared QUERY hands the nodes to a
 * SuspendOperation, which fills them in and then runs. The mutator comes from the model's
 * suspended activity source, not from the source field given to the constructor.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.operations.SuspendOperation;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IItemCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQuery;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQueryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class SuspendedNode implements IMutate {
	/**
	 * A single-slot array that getChildren returns directly; it is public, so its contents are set
	 * from outside.
	 */
	public List[] children = new List[1];
	public final SuspendedActivitySource source;
	/**
	 * Volatile so that a replacement list assigned on one thread is seen by readers on other
	 * threads.
	 */
	public volatile List suspendedChangeSets = new ArrayList();
	public final IComponentSyncContext model;
	public final IWorkspaceConnection teamPlace;

	public SuspendedNode(IComponentSyncContext model, IWorkspaceConnection teamPlace, SuspendedActivitySource source) {
		this.model = model;
		this.teamPlace = teamPlace;
		this.source = source;
	}
	
	@Override
	public IModelMutator getModelMutator() {
		// The model's suspended source must be a SuspendedActivitySource, or this cast fails.
		SuspendedActivitySource source = (SuspendedActivitySource) model.getSuspendedActivitySource();
		return source.mutator;
	}

	@Override
	public void markDirty() {
		getModelMutator().markDirty(this);
	}
	
	@Override
	public IQuery getQuery() {		
		return QUERY;
	}
	
	/**
	 * Shared by every instance. Each call builds a new SuspendOperation, has it compute items and
	 * children for the given elements into the context, and then runs it with the monitor.
	 */
	static final IQuery QUERY = new IQuery() {
		@Override
		public void computeItemsAndChildren(List<? extends IMutate> elements, IQueryContext context, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException
		{
			SuspendOperation operation = new SuspendOperation(null);
			operation.computeItemsAndChildren(elements, context);
			operation.run(monitor);
		}
	};

	@Override
	public List[] getChildren() {
		return children;
	}

	@Override
	public List getItems() {
		return Collections.EMPTY_LIST;
	}	

	@Override
	public void clean(IItemCache cache, IProgressMonitor monitor) {

	}
}
