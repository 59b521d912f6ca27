/*
 * Refreshes the suspended-activity part of each live component sync context, then announces the
 * refresh on each context. The update method marks each context's suspended node dirty on its
 * model mutator and refreshes all collected mutators in one batch. It then walks each mutator back
 * to its owning context and queues a "refreshedRemoteProgress" event between acquire and release.
 * Cancellation is checked before collecting and again after the refresh, so cancelling during the
 * refresh still stops the events.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.operations;

import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.SuspendedActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.ModelMutator;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.MutateException;
import com.ibm.team.repository.client.util.Event;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

public class UpdateSuspendedActivitySourcesOperation {

    public void update(Collection<ComponentSyncContext> componentContexts, IProgressMonitor monitor)
            throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor);
        // Ten units are split as 1 for marking, 8 for the batched refresh and 1 for queueing
        // events; with 4 contexts, each marked context is a quarter of the first unit.
        progress.setWorkRemaining(10);
        progress.subTask(Messages.EventManager_15);
        if (progress.isCanceled())
            throw new OperationCanceledException();
        // here expect TeamRepositoryException
        List<ModelMutator> mutators = new ArrayList<ModelMutator>(componentContexts.size());
        SubMonitor subProgress = progress.newChild(1);
        subProgress.setWorkRemaining(componentContexts.size());
        for(ComponentSyncContext context : componentContexts) {
            // Disposed contexts still count as worked so the child monitor reaches its total, but
            // they add no mutator and so get no event later.
            if (context.isDisposed()) {
                subProgress.worked(1);
                continue;
            }
            SuspendedActivitySource source = (SuspendedActivitySource)context.getSuspendedActivitySource();
            ModelMutator mutator = source.getModelMutator();
            mutator.markDirty(source.getSuspendedNode());
            mutators.add(mutator);
            subProgress.worked(1);
        }
        try {
            // One refresh covers all mutators at once, and the dirty marks set in the loop above
            // decide what each one refreshes.
            ModelMutator.refresh(mutators, progress.newChild(8));
        } catch (MutateException e) {
            // The mutate failure's cause is rethrown as the repository exception this method
            // declares.
            throw (TeamRepositoryException)e.getCause();
        }
        if (progress.isCanceled())
            throw new OperationCanceledException();
        // roll out event
        subProgress = progress.newChild(1);
        subProgress.setWorkRemaining(mutators.size());
        for(ModelMutator mutator : mutators) {
            // The event target is found from the mutator's parent source and that source's model,
            // the reverse of the path used to reach the mutator above.
            SuspendedActivitySource source = (SuspendedActivitySource)mutator.getParent();
            ComponentSyncContext context = (ComponentSyncContext)source.getModel();
            try {
                context.acquire();
                context.queueEvent(new Event(context, "refreshedRemoteProgress")); //$NON-NLS-1$
            } finally {
                subProgress.worked(1);
                context.release();
            }
        }
    }

}
