/*
 * Fills SuspendedNode tree nodes with their component's suspended change sets. The caller hands
 * over the nodes and a query context through computeItemsAndChildren, then runs the operation.
 * execute visits each node in turn, reads the suspended change-set handles from the node's team
 * place (local models only), fetches the full change sets through the context's cache, and stores
 * them as the node's only child.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.operations.DilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.SuspendedNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQueryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IChangeSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class SuspendOperation extends FileSystemOperation {

    /**
     * Must contain only SuspendedNode instances; execute casts every element and would throw
     * otherwise.
     */
    List elements;
    IQueryContext context;

    public SuspendOperation(DilemmaHandler dilemmaHandler) {
        super(dilemmaHandler);
    }

    /**
     * Stores the nodes and query context for the next execute; calling execute without this first
     * fails on the null list.
     */
    public void computeItemsAndChildren(List elements, IQueryContext context) {
        this.elements = elements;
        this.context = context;
    }
    
    @Override
    protected void execute(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        try {
            // One unit of work per node, each handed to its own sub-monitor.
            monitor.beginTask(Messages.SuspendedNode_0, elements.size());
            for (Iterator iter = elements.iterator(); iter.hasNext();) {
                computeItemsAndChildren((SuspendedNode)iter.next(), context, new SubProgressMonitor(monitor, 1));
            }
        } finally {
            monitor.done();
        }
    }
    
    void computeItemsAndChildren(SuspendedNode src, IQueryContext context, IProgressMonitor monitor) throws TeamRepositoryException {
        // Only local models ask the team place for suspended change sets; for any other model the
        // node is refreshed with an empty list.
        Collection newChangeSets = src.model.isLocal() ? src.teamPlace.suspendedChangeSets(
                src.model.getComponent()) : Collections.EMPTY_LIST;
        // Handles are resolved to full change sets through the context's shared cache and
        // repository.
        List<IChangeSet> changeSets = context.getCache().fetchCurrent(context.teamRepository(), new ArrayList(newChangeSets), 0, monitor);
        // A null fetch result is treated as no change sets, so the node is still updated and
        // cleared instead of keeping stale entries.
        if (changeSets == null) {
            changeSets = Collections.EMPTY_LIST;
        }
        src.update(src.suspendedChangeSets, changeSets, src.teamPlace, context);
        // The suspended-change-set collection becomes the node's first child after each update.
        src.children[0] = src.suspendedChangeSets;
    }    
    
}
