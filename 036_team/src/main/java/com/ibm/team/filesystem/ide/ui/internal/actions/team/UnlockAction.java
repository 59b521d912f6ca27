/*
 * Unlocks versionables, building on LockAction's visitor flow. UnlockOperationVisitor turns each
 * target that adapts to IShareable into one LockEntry for each stream connection, batches the
 * entries by repository and hands them to enqueueUnlockOperation. That static method queues a
 * single repository job. The job registers every entry with one unlock operation, runs it and,
 * when a UI context was supplied, opens the lock search view with criteria taken from the first
 * entry.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.team;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.operations.IUnlockOperation;
import com.ibm.team.filesystem.ide.ui.internal.actions.search.AbstractSearchAction;
import com.ibm.team.filesystem.ide.ui.internal.actions.search.SearchForLocksAction;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.UnlockConfirmationHandler;
import com.ibm.team.internal.filesystem.ui.views.search.lock.LockEntry;
import com.ibm.team.internal.filesystem.ui.views.search.lock.LockSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.lock.LockSearchView;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

public class UnlockAction extends LockAction {

    /**
     * Visitor that LockAction uses through newLockOperationVisitor; it gathers lock entries and
     * passes the unlock to the operation runner instead of running it directly.
     */
    public static class UnlockOperationVisitor extends LockOperationVisitor {

        /**
         * Runner that the queued unlock job is enqueued on.
         */
        private IOperationRunner runner;

        public UnlockOperationVisitor(IWorkspaceConnection sourceConnection, List<IWorkspaceConnection> connections, IOperationRunner runner) {
            super(sourceConnection, connections);
            this.runner = runner;
        }

        @Override
        public IStatus visitAndRun(Object[] targets, UIContext context, IProgressMonitor monitor) throws FileSystemException {
            final List<LockEntry> locks = new ArrayList<LockEntry>();
            /* Grab the current realm from the UI thread */
            final Realm[] realm = new Realm[1];
            // The realm is read inside syncExec because Realm.getDefault is per thread and the
            // LockEntry objects need the UI thread's realm.
            context.getDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
                    realm[0] = Realm.getDefault();
                }
            });

            // One unit per target; a target that is null or has no IShareable adapter never claims
            // its unit.
            SubMonitor progress = SubMonitor.convert(monitor, targets.length);
            for (Object object : targets) {
                if (object != null && Adapters.hasAdapter(object, IShareable.class)) {
                    IShareable shareable = (IShareable)Adapters.getAdapter(object, IShareable.class);
                    if (shareable != null) {
                        // One unit goes to getShare and one to each connection. With 3 connections
                        // that is 4 units, but non-stream connections use none of theirs.
                        SubMonitor iterMon = progress.newChild(1).setWorkRemaining(getWorkspaceConnections().size() + 1);
                        IShare share = shareable.getShare(iterMon.newChild(1));
                        for (IWorkspaceConnection connection : getWorkspaceConnections()) {
                            ITeamRepository repo = connection.teamRepository();
                            // Only stream connections produce lock entries; other workspace
                            // connections are skipped.
                            if (connection.isStream()) {
                                LockEntry lockEntry = new LockEntry(realm[0], null, repo, connection.getResolvedWorkspace(), share
                                    .getSharingDescriptor().getComponent(), shareable.getVersionable(iterMon.newChild(1)), null);
                                locks.add(lockEntry);
                            }
                        }
                    }
                }
            }
            // Entries are grouped per repository so that the queued job can split its progress by
            // repository.
            Map<ITeamRepository, List<LockEntry>> repoBatch = LockEntry.getLockEntriesBatchedByRepo(locks);
            // No UI context is passed, so no search view opens afterwards; OK is returned at once
            // because the unlock runs later in the queued job.
            UnlockAction.enqueueUnlockOperation(runner, getSourceWorkspaceConnection(), repoBatch, null);
            return Status.OK_STATUS;
        }
    }

    @Override
    protected String getOperationName() {
        return Messages.LockUnlockAction_0;
    }

    /**
     * Convenience overload for callers that have no source workspace connection; it passes null
     * for that connection.
     */
    public static void enqueueUnlockOperation(IOperationRunner runner, final Map<ITeamRepository, List<LockEntry>> repoBatch, final UIContext context) {
        enqueueUnlockOperation(runner, null, repoBatch, context);
    }

    @SuppressWarnings("restriction")
    public static void enqueueUnlockOperation(IOperationRunner runner, final IWorkspaceConnection sourceConnection, final Map<ITeamRepository, List<LockEntry>> repoBatch,
            final UIContext context) {

        // The job is keyed on every repository in the batch.
        runner.enqueue(Messages.LockUnlockAction_0, new RepositoryOperation(repoBatch.keySet()) {

            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector collector) throws TeamRepositoryException, FileSystemException,
                    OperationFailedException {
                // 10 units go to registering entries and 90 to running the unlock operation.
                SubMonitor sub = SubMonitor.convert(monitor, Messages.LockUnlockAction_0, 100);
                IUnlockOperation unlockOperation = IOperationFactory.instance.getUnlockOperation(new UnlockConfirmationHandler());
                // For example, with 2 repositories of 3 entries each, each repository gets 1 of 2
                // units of the 10, and each entry gets 1 of 3 units of that share.
                SubMonitor sub2 = sub.newChild(10).setWorkRemaining(repoBatch.size());
                LockSearchCriteria criteria = null;
                for (Map.Entry<ITeamRepository, List<LockEntry>> mapEntry : repoBatch.entrySet()) {
                    List<LockEntry> lockEntries = mapEntry.getValue();
                    SubMonitor sub3 = sub2.newChild(1).setWorkRemaining(lockEntries.size());
                    for (LockEntry lockEntry : lockEntries) {
                        // Every entry is added to the same operation, so all repositories are
                        // unlocked by a single run call.
                        unlockOperation.unlock(sourceConnection, lockEntry.getWorkspaceConnection(sub3.newChild(1)), lockEntry.getComponent(), lockEntry
                            .getVersionable(), lockEntry.getContributor());
                        // Only the first entry's criteria are kept, and the search view opened at
                        // the end uses them.
                        if (criteria == null)
                            criteria = lockEntry.getLockSearchCriteria();
                    }
                }
                unlockOperation.run(sub.newChild(90));
                // The search view opens only when a context was given and at least one entry
                // existed; an empty batch leaves criteria null.
                if (context != null && criteria != null)
                    AbstractSearchAction.openSearch(context, SearchForLocksAction.ARGS.searchViewImage, criteria, LockSearchView.class);
            }
        });
    }

    /**
     * Factory hook that makes LockAction's flow build the unlock visitor, passing on this action's
     * operation runner.
     */
    @Override
    public LockOperationVisitor newLockOperationVisitor(IWorkspaceConnection sourceConnection, List<IWorkspaceConnection> connections) {
        return new UnlockOperationVisitor(sourceConnection, connections, getOperationRunner());
    }

}
