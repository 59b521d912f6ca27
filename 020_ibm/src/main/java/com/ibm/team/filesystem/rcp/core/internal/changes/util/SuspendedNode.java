/*
 * Root mutate node for suspended change sets, holding the model, the workspace connection and its
 * owning source. Its shared QUERY computes items and children by running a SuspendOperation over
 * the given elements and query context. The node has no items of its own and nothing to clean.
 * SuspendedActivitySource reads suspendedChangeSets to list its activities.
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
     * Stateless and shared by every node; each call creates a fresh SuspendOperation, fills it
     * from the elements and context, then runs it with the monitor.
     */
    final static IQuery QUERY = new IQuery() {
        public void computeItemsAndChildren(List<CompareToNode> elements, IQueryContext context, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
            SuspendOperation operation = new SuspendOperation(null);
            operation.computeItemsAndChildren(elements, context);
            operation.run(monitor);
        }
    };

    public final IComponentSyncContext model;
    public final IWorkspaceConnection teamPlace;
    /**
     * Single-slot children array that getChildren returns as-is.
     */
    public List[] children = new List[1];
    public volatile List suspendedChangeSets = new ArrayList();
    public final SuspendedActivitySource source;
    
    public SuspendedNode(IComponentSyncContext model, IWorkspaceConnection teamPlace, SuspendedActivitySource source) {
        this.model = model;
        this.teamPlace = teamPlace;
        this.source = source;
    }
    
	public IModelMutator getModelMutator() {
		// Looks up the mutator through the model's suspended source rather than the source field,
		// so that source must be a SuspendedActivitySource.
		SuspendedActivitySource source = (SuspendedActivitySource) model.getSuspendedActivitySource();
		return source.mutator;
	}

    public void markDirty() {
		getModelMutator().markDirty(this);
	}

	public IQuery getQuery() {
		return QUERY;
	}

	public List[] getChildren() {
		return children;
	}

	public List getItems() {
		return Collections.EMPTY_LIST;
	}

	public void clean(IItemCache cache, IProgressMonitor monitor) {
	}
}
