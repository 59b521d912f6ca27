/*
 * Refreshes each suspended activity source. It marks the source's suspended node dirty in its
 * model mutator, refreshes the mutator with the shared monitor, then holds the owning component
 * sync context's lock while queueing a refreshedRemoteProgress event on it. Every wrapper must be
 * a SuspendedActivitySource whose model is a ComponentSyncContext, since both are cast.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.operations;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.SuspendedActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.SuspendedNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.ModelMutator;
import com.ibm.team.repository.client.util.Event;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;

public class UpdateSuspendedActivitySourcesOperation {
    public void update(Collection<ISuspendedActivitySource> wrappers, IProgressMonitor monitor) throws TeamRepositoryException {
        for (Iterator iterator = wrappers.iterator(); iterator.hasNext();) {
            SuspendedActivitySource elt = (SuspendedActivitySource) iterator.next();
            ComponentSyncContext context = (ComponentSyncContext) elt.getModel();
            SuspendedNode suspendedNode = elt.getSuspendedNode();
            ModelMutator mutator = elt.getModelMutator();
            mutator.markDirty(suspendedNode);
            // A TeamRepositoryException here stops the loop, so this wrapper gets no event and
            // later wrappers are not processed.
            mutator.refresh(monitor);
            try {
                context.acquire();
                // The event is queued under the context's lock, and release runs in finally even
                // if queueing fails.
                context.queueEvent(new Event(context, "refreshedRemoteProgress")); //$NON-NLS-1$
            } finally {
                context.release();
            }
        }
    }
}
