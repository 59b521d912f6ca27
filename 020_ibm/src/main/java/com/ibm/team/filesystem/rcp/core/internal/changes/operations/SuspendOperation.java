/*
 * Recomputes the suspended change sets held by each SuspendedNode. The caller stores a list of
 * nodes and a query context through the two-argument computeItemsAndChildren, and execute then
 * walks the list, giving each node one unit of progress. For a node whose model is local and whose
 * team place is not a stream, the team place's suspended change sets for the component are read;
 * otherwise an empty list is used. ComponentSyncContext.update merges that list into a copy of the
 * node's current list.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.operations;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.operations.DilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.SuspendedNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQueryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class SuspendOperation extends FileSystemOperation {
    List elements;
    IQueryContext context;
    public SuspendOperation(DilemmaHandler dilemmaHandler) {
        super(dilemmaHandler);
    }
    public void computeItemsAndChildren(List elements, IQueryContext context) {
        this.elements = elements;
        this.context = context;
    }
    protected void execute(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
        try {
            monitor.beginTask(Messages.SuspendedNode_0, elements.size());
            for (Iterator iter = elements.iterator(); iter.hasNext();) {
                // Each element is cast to SuspendedNode, so the list must hold only those.
                computeItemsAndChildren((SuspendedNode)iter.next(), context, new SubProgressMonitor(monitor, 1));
            }
        } finally {
            monitor.done();
        }
    }
    void computeItemsAndChildren(SuspendedNode src, IQueryContext context, IProgressMonitor monitor) throws TeamRepositoryException {
        List<IChangeSetHandle> suspendedCS = src.model.isLocal() && !src.teamPlace.isStream() ? src.teamPlace.suspendedChangeSets(src.model.getComponent()) : Collections.EMPTY_LIST;
        // Working on a copy means the node keeps its old list if update throws; only afterwards
        // does the copy replace both suspendedChangeSets and the first child slot.
        List suspendedChangeSets = new ArrayList(src.suspendedChangeSets);
        ComponentSyncContext.update(suspendedChangeSets, suspendedCS, src.teamPlace, src.source, context);
        src.suspendedChangeSets = suspendedChangeSets;
        src.children[0] = suspendedChangeSets;
    }

}
