/*
 * Refreshes suspended activity sources. For each wrapper it marks the source's suspended node
 * dirty in that source's own model mutator, then has that mutator refresh. Every wrapper must be a
 * SuspendedActivitySource, or the cast fails.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.operations;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.SuspendedActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.SuspendedNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.ModelMutator;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

public class UpdateSuspendedActivitySourcesOperation {
    /**
     * Each wrapper gets its own mark-then-refresh, so a mutator shared by several wrappers
     * refreshes once per wrapper. An exception part way through leaves later wrappers unrefreshed.
     */
    public void update(Collection<ISuspendedActivitySource> wrappers, IProgressMonitor monitor) throws TeamRepositoryException{
        for (ISuspendedActivitySource wrapper : wrappers) {
            SuspendedActivitySource elt = (SuspendedActivitySource) wrapper;
            SuspendedNode suspendedNode = elt.getSuspendedNode();
            ModelMutator mutator = elt.getModelMutator();
            mutator.markDirty(suspendedNode);
            // pick up all dirty nodes
            mutator.refresh(monitor);
        }
    }
}
