/*
 * Acts as the root node that the model mutator refreshes for suspended change sets. The mutator
 * gets its work from getQuery, whose shared QUERY runs a SuspendOperation. children and
 * suspendedChangeSets are public mutable state that SuspendedActivitySource reads to list
 * activities.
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
     * Holds a single slot for the child list; getChildren returns this array itself, so whatever
     * is stored in it is what callers see.
     */
    public List[] children = new List[1];
    public final SuspendedActivitySource source;
    public volatile List suspendedChangeSets = new ArrayList();
    public final IComponentSyncContext model;
    public final IWorkspaceConnection teamPlace;
    volatile List suspendedChangeSetHandles;
    
    /**
     * Stateless and shared by every node; each call builds a new SuspendOperation, lets it collect
     * items and children for the elements into the query context, then runs it with the monitor.
     */
    static final IQuery QUERY = new IQuery() {
        public void computeItemsAndChildren(List elements, IQueryContext context, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
            SuspendOperation operation = new SuspendOperation(null);
            operation.computeItemsAndChildren(elements, context);
            operation.run(monitor);
        }};
            
    public SuspendedNode(IComponentSyncContext model, IWorkspaceConnection teamPlace,  SuspendedActivitySource source) {
        this.model = model;
        this.teamPlace = teamPlace;
        this.source = source;
    }

    public IModelMutator getModelMutator() {
        // Finds the mutator through the model's suspended activity source, not through this node's
        // own field; that mutator is null when the source was built without a workspace
        // connection.
        SuspendedActivitySource source = (SuspendedActivitySource)model.getSuspendedActivitySource();
        return source.mutator;
    }

    public void markDirty() {
        getModelMutator().markDirty(this);
    }
    
    public com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQuery getQuery() {
        return QUERY;
    }

    public void clean(IItemCache cache, IProgressMonitor monitor) { }

    public List[] getChildren() {
        return children;
    }

    public List getItems() {
        return Collections.EMPTY_LIST;
    }
}
