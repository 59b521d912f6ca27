/*
 * Unlocks shared resources in target streams, and also offers a static helper that unlocks a
 * prepared batch of lock entries. The nested visitor turns each selected shareable into one
 * LockEntry per stream among the target connections, groups the entries by repository, and passes
 * them to enqueueUnlockOperation. That helper queues a RepositoryOperation that adds every entry
 * to one unlock operation and runs it. When a UI context is given, it then opens the lock search
 * view using criteria from the first entry. newLockOperationVisitor plugs the visitor into the
 * inherited flow.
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
import com.ibm.team.internal.filesystem.ui.util.WarnLockUser;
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

/**
 * An action for unlocking the selected resources in the target streams.
 */
public class UnlockAction extends LockAction {

    /**
     * Visitor that builds unlock entries for the selection; runner is where the resulting
     * operation gets queued.
     */
    public static class UnlockOperationVisitor extends LockOperationVisitor {

        private IOperationRunner runner;

        public UnlockOperationVisitor(IWorkspaceConnection sourceConnection, List<IWorkspaceConnection> connections, IOperationRunner runner) {
            super(sourceConnection, connections);
            this.runner = runner;
        }

        @Override
        public IStatus visitAndRun(Object[] selection, UIContext context, IProgressMonitor monitor) throws FileSystemException {
            List<LockEntry> locks = new ArrayList<LockEntry>();
            // The one-element array lets the anonymous Runnable pass the Realm back to this
            // thread.
            final Realm[] realm = new Realm[1];
            // Realm.getDefault is read on the display thread through syncExec, which blocks until
            // it returns, so realm[0] is set before any entry is built.
            context.getDisplay().syncExec(new Runnable() {

                @Override
                public void run() {
                    realm[0] = Realm.getDefault();
                }
            });
            // Progress is split into one unit for each selected object.
            SubMonitor progress = SubMonitor.convert(monitor, selection.length);

            for (Object o : selection) {
                // Objects that are null or cannot adapt to IShareable are skipped, and their
                // progress unit is never claimed.
                if ((o == null) || !Adapters.hasAdapter(o, IShareable.class)) {
                    continue;
                }
                IShareable shareable = (IShareable) Adapters.getAdapter(o, IShareable.class);
                if (shareable == null) {
                    continue;
                }
                // Each object gets one unit for getShare plus one for each connection. For
                // example, three target connections give four units.
                SubMonitor iterMon = progress.newChild(1).setWorkRemaining(getWorkspaceConnections().size() + 1);
                IShare share = shareable.getShare(iterMon.newChild(1));

                for (IWorkspaceConnection workspaceConnection : getWorkspaceConnections()) {

                    ITeamRepository repo = workspaceConnection.teamRepository();
                    // only work with streams
                    if (workspaceConnection.isStream()) {
                        // The entry pairs this stream's resolved workspace with the share's
                        // component and the resource's versionable. The versionable is fetched
                        // again for each stream.
                        LockEntry lockEntry = new LockEntry(realm[0], null, repo, workspaceConnection.getResolvedWorkspace(), share.getSharingDescriptor().getComponent(), shareable.getVersionable(iterMon
                                .newChild(1)), null);
                        locks.add(lockEntry);
                    }
                }
            }
            // Batch them by repository
            Map<ITeamRepository, List<LockEntry>> repoBatch = LockEntry.getLockEntriesBatchedByRepo(locks);

            // Entries go to the overload that takes a source connection, with no UI context, so
            // this path never opens the lock search view.
            enqueueUnlockOperation(runner, getSourceWorkspaceConnection(), repoBatch, null);
            // OK is returned as soon as the operation is queued. Unlock problems arise later,
            // inside the queued operation.
            return Status.OK_STATUS;
        }

    }

    @Override
    protected String getOperationName() {
        // The same message also names the operation queued by enqueueUnlockOperation.
        return Messages.LockUnlockAction_0;
    }

    /**
     * Convenience form for callers without a source connection.
     */
    public static void enqueueUnlockOperation(final IOperationRunner runner, Map<ITeamRepository, List<LockEntry>> repoBatch, final UIContext context) {
        enqueueUnlockOperation(runner, null, repoBatch, context);
    }

    /**
     * Enqueues an operation that unlocks the given lock entries.
     * 
     * @param sourceConnection
     *            may be null
     * @param context
     *            may be null; if set, the lock search view is opened afterwards
     */
    public static void enqueueUnlockOperation(final IOperationRunner runner, IWorkspaceConnection sourceConnection, final Map<ITeamRepository, List<LockEntry>> repoBatch, final UIContext context) {
        // One operation spans every repository present in the batch.
        runner.enqueue(Messages.LockUnlockAction_0, new RepositoryOperation(repoBatch.keySet()) {
            @Override
            public void repositoryRun(IProgressMonitor monitor, final IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                // Of 100 units, 10 cover collecting entries, one share per repository, and the
                // other 90 cover the unlock run.
                SubMonitor taskMonitor = SubMonitor.convert(monitor, Messages.LockUnlockAction_0, 100);
                IUnlockOperation unlockOperation = IOperationFactory.instance.getUnlockOperation(new WarnLockUser());
                SubMonitor repoMonitor = taskMonitor.newChild(10).setWorkRemaining(repoBatch.size());
                LockSearchCriteria criteria = null;
                for (Map.Entry<ITeamRepository, List<LockEntry>> mapEntry : repoBatch.entrySet()) {
                    List<LockEntry> lockEntries = mapEntry.getValue();
                    SubMonitor lockMonitor = repoMonitor.newChild(1).setWorkRemaining(lockEntries.size());
                    for (LockEntry lockEntry : lockEntries) {
                        // Each entry's workspace connection is resolved using one unit of its
                        // repository's share. It is then added to the single unlock operation
                        // along with the entry's component, versionable and contributor.
                        unlockOperation.unlock(sourceConnection, lockEntry.getWorkspaceConnection(lockMonitor.newChild(1)), lockEntry.getComponent(), lockEntry.getVersionable(), lockEntry.getContributor());
                        // Only the first entry's criteria are kept, so with several repositories
                        // the view opens for whichever entry the map yields first.
                        if (criteria == null) {
                            criteria = lockEntry.getLockSearchCriteria();
                        }
                    }
                }
                // All collected entries are unlocked in this one run.
                unlockOperation.run(taskMonitor.newChild(90));
                // open the lock search view once all entries are unlocked
                if (context != null) {
                    // An empty batch leaves criteria null, so no view opens even when a context
                    // was given.
                    if (criteria != null) {
                        AbstractSearchAction.openSearch(context, SearchForLocksAction.ARGS.searchViewImage, criteria, LockSearchView.class);
                    }
                }
            }

        });
    }

    @Override
    public LockOperationVisitor newLockOperationVisitor(IWorkspaceConnection sourceConnection, List<IWorkspaceConnection> connections) {
        // The visitor receives this action's operation runner, so its entries are queued there.
        return new UnlockOperationVisitor(sourceConnection, connections, getOperationRunner());
    }
}
