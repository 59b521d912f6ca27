/*
 * Ignores workspace items and cancels their outgoing changes in one locked pass. Callers queue
 * work through the addIgnoreable overloads or setIgnoreRules, each wrapping an item in an
 * Ignoreable subclass that finds its shareable, component and undo list. All queued items must
 * share one connection, and once execute or setIgnoreRules locks the operation nothing more can be
 * added. execute takes component write locks, the tracking rule, a copy file area lock and the
 * local change tracker's monitor, then syncs pending share changes, drops items under ignored
 * folders, adds outgoing changes below ignored items, records the ignores and hands the queue to
 * CancelRemoteChangesOperation.
 */
package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.Share;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaStore;
import com.ibm.team.filesystem.client.internal.ignore.DefaultIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IgnoreRule;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeTracker;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.CopyFileAreaLockUtil;
import com.ibm.team.filesystem.client.internal.utils.FlowNodeLock;
import com.ibm.team.filesystem.client.internal.utils.IgnoreUtils;
import com.ibm.team.filesystem.client.internal.utils.WorkspaceLockUtil;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.operations.CancelRemoteChangesOperation;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.core.internal.LoggingHelper;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.INameItemPair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Used as a builder: each add or set method returns this so calls can be chained, and execute must
 * come last because it locks the instance against further additions.
 */
public class IgnoreOperation {

    /**
     * A remote change that can be canceled
     */
    private static abstract class Ignoreable implements CancelRemoteChangesOperation.Cancelable {

        /**
         * Read directly by updateIgnoreManager; when false the item is still passed to the cancel
         * operation but no ignore entry is written for it.
         */
        boolean shouldUpdateIgnoreManager;
        /**
         * Exposed through the Cancelable interface so the cancel operation can tell whether this
         * item's remote change is to be undone.
         */
        private boolean shouldCancelChange;


        public void setShouldCancelChange(boolean cancel) {
            this.shouldCancelChange = cancel;
        }

        public boolean shouldCancelChange() {
            return this.shouldCancelChange;
        }

        abstract public CancelRemoteChangesOperation.ChangeSetUndoList getUndoList(SubMonitor monitor) throws TeamRepositoryException;

        abstract public IShareable getShareable(IProgressMonitor progress) throws FileSystemClientException, TeamRepositoryException;
        
        abstract Collection<IShareable> getShareables(SubMonitor mon) throws FileSystemClientException, TeamRepositoryException;
        
        public abstract IWorkspaceConnection getConnection();
        
        abstract public UUID getUUID();
        
        /**
         * Helper so complex ignores (ones with more than one shareable) can decide which shareables should be
         * refreshed.
         */
        public Collection<IShareable> getRefreshShareables(IProgressMonitor mon) throws FileSystemClientException, TeamRepositoryException {
            // By default every shareable of the item is refreshed; subclasses with several
            // shareables can narrow this set.
            return getShareables(SubMonitor.convert(mon));
        }
        
        /**
         * Helper so complex ignores (ones with more than one shareable) can decide which shareables should be
         * skipped by the cancel process (because the asked for shareable will be covered with a parent shareable
         * for instance).
         */
        Collection<IShareable> getSkipSharebles(SubMonitor mon) throws FileSystemClientException, TeamRepositoryException {
            // By default every shareable of the item is skipped during cancel, the same set
            // getRefreshShareables returns.
            return getShareables(mon);
        }

        /**
         * Fast accessor for the component
         */
        abstract IComponentHandle getComponent(SubMonitor monitor) throws FileSystemClientException, TeamRepositoryException;
    }

    /**
     * Ignoreable which ignores an IRemoteChangeSummary instance
     */
    public static class IgnoreableRemoteChangeSummary extends Ignoreable {

        /**
         * The outgoing change being ignored; its activity supplies the change set, component and
         * workspace used by every method below.
         */
        IRemoteChangeSummary summary;

        /**
         * Cached result of getShareable; stays null until a lookup succeeds, so a failed lookup is
         * retried on the next call.
         */
        private IShareable shareable;

        /**
         * Creates a new instance of this change
         * 
         * @param summary
         */
        public IgnoreableRemoteChangeSummary(IRemoteChangeSummary summary, boolean updateIgnoreManager) {
            // Cancel is always requested for this kind, while the ignore manager flag is chosen by
            // the caller: true from addIgnoreable, false for changes added by
            // collectContainedChanges.
            this.summary = summary;
            shouldUpdateIgnoreManager = updateIgnoreManager;
            setShouldCancelChange(true);
        }

        @Override
        public CancelRemoteChangesOperation.ChangeSetUndoList getUndoList(SubMonitor monitor) {
            List<IChange> toReturn = new ArrayList<IChange>(2);
            toReturn.add(summary.getChange());

            // The undo list holds only the single item changed by this summary, paired with the
            // change set of its activity and the component of the change summary.
            return new CancelRemoteChangesOperation.ChangeSetUndoList(summary.getChangeSummary().component(),
                    summary.getActivity().getChangeSetHandle(), Collections.singletonList(summary.getChange().item()));
        }

        @Override
        public IShareable getShareable(IProgressMonitor progress) throws FileSystemClientException, TeamRepositoryException {
            SubMonitor monitor = SubMonitor.convert(progress, 1);
            // Returns the cached shareable without touching the monitor once an earlier call has
            // found it.
            if (shareable != null) {
                return shareable;
            }
            ISharingManager sharingManager = FileSystemCore.getSharingManager();

            IPath cfaRoot = sharingManager.getDefaultCFARoot();
            IComponentHandle componentHandle = summary.getActivity().getActivitySource().getModel().getComponent();
            IContextHandle contextHandle = summary.getActivity().getActivitySource().getWorkspace();
            // First attempt: look the item up directly by its handle in the default copy file area
            // for the activity's component and workspace.
            shareable = sharingManager.findShareable(cfaRoot, summary.getItem(), componentHandle, contextHandle, monitor.newChild(1));

            if (shareable != null) {
                return shareable;
            }

            // When the item is not found locally, fall back to resolving its path from the change
            // summary's ancestor hints, preferring the new path and using the old one only when no
            // new hint exists.
            if (summary.getChange() != null) {
                List<INameItemPair> ancestorPath = summary.getChangeSummary().getNewAncestorPathHint();
                if (ancestorPath == null) {
                    ancestorPath = summary.getChangeSummary().getAncestorPathHint();
                }

                // getPathRelativeToShares takes a list of paths and returns one result per entry,
                // so the single path is wrapped and the first result taken; a null result means
                // the path is not under any share and the shareable stays null.
                IPath shareablePath = (IPath) sharingManager.getPathRelativeToShares(cfaRoot, contextHandle, componentHandle, Collections
                        .singletonList(ancestorPath), monitor.newChild(1)).get(0);
                if (shareablePath != null) {
                    IShare share = SharingManager.getInstance().getShare(cfaRoot, shareablePath);
                    // The folder flag passed to the share comes from the item's handle type, so
                    // the shareable is built as a folder or a file without reading the disk.
                    shareable = share.getShareable(shareablePath, summary.getItem() instanceof IFolderHandle);
                }
            }
            return shareable;
        }

        @Override
        public Collection<IShareable> getShareables(SubMonitor mon) throws FileSystemClientException, TeamRepositoryException {
            // One unit goes to the primary shareable lookup and one to resolving the second path
            // when there is one.
            mon.setWorkRemaining(2);
            Collection<IShareable> result = new ArrayList<IShareable>(2);

            IShareable shareable = getShareable(mon);
            if (shareable != null) {
                result.add(shareable);
            }
            IChangeSummary changeSummary = summary.getChangeSummary();
            // For change type 8 the change summary carries a second location, so the shareable
            // found under its old ancestor path hint is added as well and up to two shareables are
            // returned.
            if (changeSummary.isChangeType(8)) {
                ISharingManager sharingManager = FileSystemCore.getSharingManager();

                IPath cfaRoot = sharingManager.getDefaultCFARoot();
                IComponentHandle componentHandle = summary.getActivity().getActivitySource().getModel().getComponent();
                IContextHandle contextHandle = summary.getActivity().getActivitySource().getWorkspace();

                IPath shareablePath = (IPath) sharingManager.getPathRelativeToShares(cfaRoot, contextHandle, componentHandle, Collections
                        .singletonList(changeSummary.getAncestorPathHint()), mon.newChild(1)).get(0);
                if (shareablePath != null) {
                    IShare share = SharingManager.getInstance().getShare(SharingManager.getInstance().getDefaultCFARoot(), shareablePath);
                    result.add(share.getShareable(shareablePath, changeSummary.item() instanceof IFolderHandle));
                }
            }
            // May be empty when neither location maps to a shareable.
            return result;
        }

        @Override
        public IWorkspaceConnection getConnection() {
            // The outgoing team place of the activity's model is the workspace whose change will
            // be canceled.
            return summary.getActivity().getActivitySource().getModel().getOutgoingTeamPlace();
        }

        @Override
        IComponentHandle getComponent(SubMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
            return summary.getChangeSummary().component();
        }

        @Override
        public UUID getUUID() {
            // Identifies the ignored item by the item id of the summary's item.
            return summary.getItem().getItemId();
        }
    }

    /**
     * Wraps a shareable that has no remote version yet, so there is nothing to undo: the ignore
     * manager is updated but no cancel is requested, and the cancel-related methods throw.
     */
    private static class IgnoreablePendingShareable extends Ignoreable {

        private IShareable shareable;

        /**
         * Kept only to be handed back from getConnection.
         */
        private IWorkspaceConnection connection;

        public IgnoreablePendingShareable(IWorkspaceConnection connection, IShareable shareable) {
            this.connection = connection;
            this.shareable = shareable;

            shouldUpdateIgnoreManager = true;
            setShouldCancelChange(false);
        }

        @Override
        public IWorkspaceConnection getConnection() {
            return connection;
        }

        @Override
        public IShareable getShareable(IProgressMonitor mon) throws FileSystemClientException, TeamRepositoryException {
            return shareable;
        }

        @Override
        Collection<IShareable> getShareables(SubMonitor mon) throws FileSystemClientException, TeamRepositoryException {
            List<IShareable> list = new ArrayList<IShareable>(1);
            // Always returns a one-element list holding the shareable given to the constructor.
            list.add(getShareable(mon));
            return list;
        }

        @Override
        public UUID getUUID() {
            // PendingShareable must be committed before canceling
            throw new UnsupportedOperationException("Must be committed");
        }

        @Override
        public CancelRemoteChangesOperation.ChangeSetUndoList getUndoList(SubMonitor monitor) throws TeamRepositoryException {
            // PendingShareable must be committed before canceling
            throw new UnsupportedOperationException("Must be committed");
        }

        @Override
        IComponentHandle getComponent(SubMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
            // A shared shareable is a precondition: addIgnoreable rejects shareables whose share
            // is null before building this object, and the assert repeats that check.
            monitor = SubMonitor.convert(monitor, 1);
            IShareable shareable = getShareable(monitor.newChild(1));
            IShare share = shareable.getShare();
            Assert.isNotNull(share);
            return share.getSharingDescriptor().getComponent();
        }

    }
    /*
     * A representation of an ignore of a versioned item. Most of the information is contained in the Shareable for
     * the ignored item.
     */
    private static class IgnoreableVersionedShareable extends Ignoreable {

        /**
         * Maps a repository URI and id to a team repository when the undo list is built from the
         * share's descriptor.
         */
        private IRepositoryResolver resolver;

        private IWorkspaceConnection connection;

        /**
         * The shareable to ignore. May be null; it is then looked up on demand.
         */
        private IShareable shareable;

        /**
         * Remote item to ignore.
         */
        private IVersionableHandle remote;

        /**
         * Optional; when present, getUndoList takes the undo list from it instead of searching the
         * workspace's active change sets.
         */
        private IRemoteChangeSummary summary;

        /**
         * Non-null, checked in the constructor; returned as is from getComponent and used for the
         * lookup in getShareable.
         */
        private IComponentHandle component;

        /**
         * Context used with the component to find the shareable in the copy file area when none
         * was given.
         */
        private IContextHandle ws;

        /**
         * Creates a new instance of this change
         * 
         * @param remote
         *            the remote item to ignore. This must be a valid handle.
         * @param shareable
         *            an associated shareable for the item. May be null.
         */
        IgnoreableVersionedShareable(IRepositoryResolver resolver, IWorkspaceConnection connection, IShareable shareable,
                IVersionableHandle remote, IContextHandle connectableHandle, IComponentHandle component,
                IRemoteChangeSummary summary, boolean updateIgnoreManager, boolean cancelChange) {

            // Argument checks run before any field is set, so an invalid call leaves no partly
            // built object behind.
            if (remote == null) {
                throw new IllegalArgumentException("Remote handle may not be null");
            }
            if (cancelChange && shareable != null)
            // Only if the caller wants to cancel a shareable's change
            {
                // The match check compares item ids, so the shareable's remote and the given
                // remote may be different states of the same item.
                if (shareable.getRemote() == null) {
                    // We can't undo the shareable's change if we don't know its remote version
                    throw new IllegalArgumentException("shareable must have a remote to cancel change"); //$NON-NLS-1$
                } else {
                    // The change being undone must be for the same item as the shareable
                    if (!remote.getItemId().equals(shareable.getRemote().getItemId())) {
                        throw new IllegalArgumentException("UUID of shareable and UUID remote item do not match(" //$NON-NLS-1$
                                + shareable.getRemote().getItemId() + " != " + remote.getItemId() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
            }
            if (connectableHandle == null) {
                throw new IllegalArgumentException("connection may not be null");
            }
            if (component == null) {
                throw new IllegalArgumentException("component may not be null");
            }

            // With no resolver, every repository lookup answers with the repository of the given
            // connection, whatever URI and id are asked for.
            if (resolver == null) {
                resolver = new IRepositoryResolver() {

                    @Override
                    public ITeamRepository getRepoFor(String uri, UUID id) {
                        return connection.teamRepository();
                    }

                };
            }

            this.resolver = resolver;
            this.connection = connection;
            this.shareable = shareable;
            this.remote = remote;
            this.ws = connectableHandle;
            this.component = component;
            this.summary = summary;

            this.shouldUpdateIgnoreManager = updateIgnoreManager;
            setShouldCancelChange(cancelChange);
        }

        @Override
        public String toString() {
            return "Ignoreable(" + shareable + ", " + remote + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        @Override
        public CancelRemoteChangesOperation.ChangeSetUndoList getUndoList(SubMonitor monitor) throws TeamRepositoryException {
            // A summary already names the exact change and change set, so it is used in preference
            // to the search below.
            if (summary != null) {
                return getUndoListFromSummary(monitor);
            }

            // The search path needs a non-null shareable with a share, since the share's sharing
            // descriptor supplies the workspace, component and repository.
            Share share = (Share) shareable.getShare();
            IContextHandle cHandle = share.getSharingDescriptor().getConnectionHandle();
            IComponentHandle component = share.getSharingDescriptor().getComponent();

            ITeamRepository repo = resolver.getRepoFor(share.getSharingDescriptor().getRepositoryUri(), share
                    .getSharingDescriptor().getRepositoryId());
            IWorkspaceManager wsMan = SCMPlatform.getWorkspaceManager(repo);
            IWorkspaceConnection connection = wsMan.getWorkspaceConnection((IWorkspaceHandle) cHandle, null);
            List<IChangeSetHandle> changesets = connection.activeChangeSets();
            // One unit per active change set for fetching it, plus ten spare units.
            monitor.setWorkRemaining(changesets.size() + 10);
            monitor.subTask(Messages.IgnoreOperation_SubTask);
            IChangeSetHandle changesetHandle = null;
            List<IVersionableHandle> toUndo = new LinkedList<IVersionableHandle>();

            // Each active change set is fetched in full and scanned; at most one matching change
            // is taken from each set before moving on to the next set.
            changeset: for (IChangeSetHandle csHandle : changesets) {
                if (monitor.isCanceled()) {
                    throw new OperationCanceledException();
                }

                IChangeSet changeSet = (IChangeSet) connection.teamRepository().itemManager().fetchCompleteItem(csHandle,
                        0, monitor.newChild(1));
                monitor.worked(1);
                for (IChange c : (List<IChange>) changeSet.changes()) {
                    if (remote.getItemId().equals(c.item().getItemId())) {
                        toUndo.add(c.item());
                        // Overwritten on every match, so with matches in change sets A and then B
                        // the undo list gets both item handles but names only B as its change set;
                        // with no match the handle stays null and the list is empty.
                        changesetHandle = changeSet;
                        continue changeset;
                    }
                }

            }

            return new CancelRemoteChangesOperation.ChangeSetUndoList(component, changesetHandle, toUndo);
        }

        private CancelRemoteChangesOperation.ChangeSetUndoList getUndoListFromSummary(SubMonitor monitor) {
            // Only reached from getUndoList after the summary was checked to be non-null.
            Assert.isNotNull(summary);

            monitor.beginTask(Messages.IgnoreOperation_GetUndoListProgressMessage, 1);

            List<IVersionableHandle> toReturn = new ArrayList<IVersionableHandle>(2);
            toReturn.add(summary.getChange().item());
            monitor.done();
            // Uses the component given to the constructor rather than the one in the change
            // summary.
            return new CancelRemoteChangesOperation.ChangeSetUndoList(component, summary.getActivity()
                    .getChangeSetHandle(), toReturn);
        }

        @Override
        public IShareable getShareable(IProgressMonitor monitor) throws FileSystemClientException {
            if (shareable != null) {
                // The monitor is still begun and finished in the cached case so callers see the
                // unit of work consumed either way.
                monitor.beginTask(null, 1);
                monitor.worked(1);
                monitor.done();
                return shareable;
            }

            ISharingManager sharingManager = SharingManager.getInstance();
            // The result is cached even when it is null, in which case the next call looks it up
            // again.
            this.shareable = sharingManager.findShareable(sharingManager.getDefaultCFARoot(), remote, component, ws,
                    monitor);

            return shareable;
        }

        @Override
        public Collection<IShareable> getShareables(SubMonitor mon) throws FileSystemClientException,
                TeamRepositoryException {
            // The singleton may hold null when the shareable cannot be found.
            return Collections.singleton(getShareable(mon));
        }

        @Override
        public IWorkspaceConnection getConnection() {
            return this.connection;
        }

        @Override
        public UUID getUUID() {
            // The id of the remote handle, which the constructor requires to be non-null.
            return remote.getItemId();
        }

        /*
         * (non-Javadoc)
         * @see
         * com.ibm.team.filesystem.rcp.core.operations.IgnoreOperation.Ignoreable#getComponent(org.eclipse.core.runtime
         * .SubMonitor)
         */
        @Override
        IComponentHandle getComponent(SubMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
            return component;
        }

    }

    /**
     * Queue of items to ignore and cancel; filled by the add methods and setIgnoreRules, then
     * pruned and extended by rationalizeIgnoreables during execute.
     */
    List<Ignoreable> toIgnore = new LinkedList<Ignoreable>();

    /**
     * When non-null, updateIgnoreManager applies these rules instead of ignoring each queued
     * shareable one by one.
     */
    Collection<? extends IIgnoreProvider.IIgnoreRule> rules = null;

    /**
     * Passed to every IgnoreableVersionedShareable and to the cancel operation; null means each
     * item's own connection repository is used.
     */
    private IRepositoryResolver resolver;

    public IgnoreOperation addIgnoreable(IWorkspaceConnection connection, IShareable shareable, IVersionableHandle remote,
            IContextHandle workspace, IComponentHandle component, IRemoteChangeSummary summary, boolean cancelChange) {
        // Checked first, so a call after execute or on a different connection throws before
        // anything is queued.
        ensureUnlocked(connection, component);
        // Requests an ignore manager update, and cancel only if the caller asks for it; the
        // constructor then checks that the shareable's remote matches the given remote.
        toIgnore.add(new IgnoreableVersionedShareable(resolver, connection, shareable, remote, workspace, component,
                summary, true, cancelChange));
        return this;
    }

    public IgnoreOperation addIgnoreable(IWorkspaceConnection connection, IShareable shareable) {
        // The component used for the connection check is taken from the share's sharing
        // descriptor, so the shareable must already be shared.
        IShare share = shareable.getShare();
        if (share == null) {
            throw new IllegalArgumentException("Cannot ignore unshared item");
        }
        ensureUnlocked(connection, share.getSharingDescriptor().getComponent());
        // A shareable with no remote version has nothing to undo and is queued as pending;
        // otherwise it is queued to be both ignored and canceled.
        if (shareable.getRemote() == null) {
            toIgnore.add(new IgnoreablePendingShareable(connection, shareable));
        } else {
            toIgnore.add(new IgnoreableVersionedShareable(resolver, connection, shareable, shareable.getRemote(), share
                    .getSharingDescriptor().getConnectionHandle(), share.getSharingDescriptor().getComponent(), null,
                    true, true));
        }
        return this;
    }

    public IgnoreOperation addIgnoreable(IConnection conn, IComponentHandle component, IRemoteChangeSummary summary) {
        ensureUnlocked(conn, component);
        // Always requests both an ignore manager update and a cancel of the summary's change.
        toIgnore.add(new IgnoreableRemoteChangeSummary(summary, true));
        return this;
    }

    /**
     * @param resolver
     *            resolves the repositories of the ignored items. May be null, in which case the repository of each
     *            item's connection is used.
     */
    public IgnoreOperation(IRepositoryResolver resolver) throws FileSystemClientException {
        // Only stores the resolver; the items to ignore are added afterwards.
        this.resolver = resolver;
    }

    public IgnoreOperation() throws FileSystemClientException {
        // Same as passing a null resolver.
        this(null);
    }

    public void execute(IProgressMonitor m) throws TeamRepositoryException, FileSystemClientException {
        // Locks first so any later add or setIgnoreRules call throws instead of changing the queue
        // during the run.
        lock();

        // The connection is only set by an add call or setIgnoreRules, so a null connection means
        // nothing was ever queued and there is nothing to do.
        if (connection == null) {
            /*
             * All Null or all not null. This is basically a null op.
             */
            assert (component == null);
            assert (toIgnore == null || toIgnore.size() == 0);
            assert (rules == null || rules.size() == 0);
            m.done();
            return;
        }

        SubMonitor monitor = SubMonitor.convert(m, 8);

        List<IComponentHandle> components = getAffectedComponents(monitor.newChild(1));

        // Every affected component of the connection is write-locked before any other lock is
        // taken, and all locks are released in the reverse order by the nested finally blocks.
        FlowNodeLock flowLock = new FlowNodeLock();
        for (IComponentHandle cHandle : components) {
            flowLock.toWriteLock(new ConfigurationDescriptor(connection, cHandle));
        }

        flowLock.acquire();
        try {
            // The tracking rule of the default copy file area root is held as an Eclipse job rule
            // around the rest of the work.
            ISchedulingRule resourceLock = getResourceRule(monitor.newChild(1));

            try {
                Job.getJobManager().beginRule(resourceLock, monitor.newChild(1));

                CopyFileAreaStore cfa = CopyFileAreaStore.getDefaultCopyFileArea();
                // An empty list is passed, so the lock covers the copy file area as a whole rather
                // than particular shares.
                ISchedulingRule rule = CopyFileAreaLockUtil.getCopyFileAreaLock(cfa, Collections.EMPTY_LIST, monitor
                        .newChild(1));
                try {
                    LocalChangeManager lcm = (LocalChangeManager) FileSystemCore.getSharingManager()
                            .getLocalChangeManager();
                    /*
                     * Only the tracker of the default local change manager is locked.
                     */
                    LocalChangeTracker lct = lcm.findTracker(connection.getContextHandle(), component, cfa.getRoot());
                    // run executes while holding this tracker's monitor, so other code
                    // synchronizing on the same tracker waits until the ignore and cancel are
                    // done.
                    synchronized (lct) {
                        run(monitor.newChild(4));
                    }
                } finally {
                    cfa.release(rule, monitor.newChild(1));
                }
            } finally {
                Job.getJobManager().endRule(resourceLock);
            }
        } finally {
            WorkspaceLockUtil.release(flowLock);
        }

    }

    private ISchedulingRule getResourceRule(SubMonitor monitor) {
        // Casts to SharingManager because getTrackingRule is not on the ISharingManager interface.
        SharingManager sm = ((SharingManager) FileSystemCore.getSharingManager());
        return sm.getTrackingRule(sm.getDefaultCFARoot());
    }

    private List<IComponentHandle> getAffectedComponents(final SubMonitor monitor) {
        // One unit per queued item; duplicates are kept, so the same component may be write-locked
        // more than once.
        monitor.setWorkRemaining(toIgnore.size());
        LinkedList<IComponentHandle> toReturn = new LinkedList<IComponentHandle>();
        for (Ignoreable ignoreable : toIgnore) {
            try {
                toReturn.add(ignoreable.getComponent(monitor.newChild(1)));
            } catch (FileSystemClientException e) {
                LoggingHelper.log("com.ibm.team.filesystem.rcp.core", FileSystemStatus.getStatusFor(IStatus.ERROR,
                        Messages.IgnoreOperation_ErrorMessageComponents, e));
            } catch (TeamRepositoryException e) {
                LoggingHelper.log("com.ibm.team.filesystem.rcp.core", FileSystemStatus.getStatusFor(IStatus.ERROR,
                        Messages.IgnoreOperation_ErrorMessageComponents, e));
            }
        }
        return toReturn;
    }

    private void run(IProgressMonitor m) throws TeamRepositoryException, FileSystemClientException {
        // Thirty of the units go to the cancel operation and one to each preparation step.
        SubMonitor monitor = SubMonitor.convert(m, 38);

        try {
            /*
             * Sync the pending changes of the affected shares before canceling.
             */

            syncPendingChanges(monitor.newChild(1));

            rationalizeIgnoreables(monitor.newChild(1));

            // Runs after rationalizing, so children purged under an ignored folder get no ignore
            // entry of their own, and added contained changes are skipped because their flag is
            // false.
            updateIgnoreManager(monitor.newChild(1));

            CancelRemoteChangesOperation op = new CancelRemoteChangesOperation(resolver);
            // The whole queue is passed, including the added contained changes and pending
            // shareables; each item's cancel flag tells the cancel operation whether to undo it.
            op.addCancelables(toIgnore);
            try {
                op.execute(monitor.newChild(30));
            } catch (NotLoggedInException e) {
                // ignored
            }

        } finally {
            monitor.done();
        }
    }

    private void syncPendingChanges(SubMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        // One unit per queued item for the shareable lookup, with the rest shared out by the lock
        // and unlock of each distinct share.
        monitor = SubMonitor.convert(monitor, toIgnore.size() * 2);

        Map<IPath, Share> shares = new HashMap<IPath, Share>();

        for (Ignoreable ignoreable : toIgnore) {
            IShareable shareable = ignoreable.getShareable(monitor.newChild(1));
            if (shareable == null) {
                continue;
            }

            IPath root = shareable.getRoot();
            // Shares are keyed by root path so a share with several queued items is synced once;
            // items without a shareable or root are skipped.
            if (root == null || shares.containsKey(root)) {
                continue;
            }

            shares.put(root, (Share) shareable.getShare());
        }

        for (Map.Entry<IPath, Share> entry : shares.entrySet()) {
            // A shareable whose getShare returned null is recorded under its root but not synced.
            if (entry.getValue() == null) {
                continue;
            }

            Share share = entry.getValue();
            // The share is locked around syncChanges and unlocked in finally, so a failed sync
            // still releases it.
            ISchedulingRule rule = share.lock(monitor.newChild(1));
            try {
                share.syncChanges();
            } finally {
                share.unlock(rule, monitor.newChild(1));
            }
        }

    }

    /**
     * Guards the add methods: set by lock and checked by ensureUnlocked.
     */
    private Boolean locked = false;

    /**
     * Connection of the first item added; every later add must use a connection with the same
     * context item id.
     */
    IConnection connection;

    /**
     * Component of the first item added; used by execute to find the local change tracker.
     */
    IComponentHandle component;

    private void lock() {
        synchronized (locked) {
            // There is no unlock, so an instance can run execute only once.
            this.locked = true;
        }
    }

    /**
     * Safely check that the execute operation has not started yet.
     * 
     * @throws IllegalStateException
     */
    private void ensureUnlocked(IConnection conn, IComponentHandle comp) {
        synchronized (locked) {
            // The first call records the connection and component; later calls only compare
            // context item ids and leave the recorded component unchanged.
            if (this.connection == null) {
                assert (component == null);
                this.connection = conn;
                this.component = comp;
            } else {
                if (!conn.getContextHandle().sameItemId(this.connection.getContextHandle())) {
                    throw new IllegalStateException(
                            "IgnoreOperation may only be called on items shared on the same connection.");
                }
            }
            // Checked after the connection is recorded, so a rejected first call still leaves its
            // connection and component stored.
            if (locked) {
                throw new IllegalStateException("execute() has already been called on " + this.getClass().getSimpleName());
            }
        }
    }

    /**
     * This method fills out the Ignoreable list. It may add outgoing changes below the ignored items, and it removes
     * items that are already covered by an ignored parent folder.
     */
    private void rationalizeIgnoreables(SubMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        // Purging runs before collecting so the changes added below ignored items are never
        // themselves purged.
        monitor.beginTask(Messages.IgnoreOperation_FindingIgnoresProgressMessage, 3);
        //
        // We don't have to ignore anything that's already covered by a parent in this
        // list (eg: if the user picks a folder to ignore, and all of it's children, we don't ignore the children).
        //
        purgeContainedIgnoreables(monitor.newChild(1));

        //
        // Add the outgoing changes below the ignored items
        //
        collectContainedChanges(monitor.newChild(2));
    }

    private void purgeContainedIgnoreables(SubMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        // One unit per item for the folder pass and one for the filter pass, with the rest left
        // over.
        monitor.beginTask(Messages.IgnoreOperation_RemovingIgnoresProgressMessage, 4 * toIgnore.size());
        /*
         * Collect the folders being ignored.
         */
        Set<IPath> parents = new HashSet<IPath>();
        for (Ignoreable ignoreable : toIgnore) {
            IShareable shareable = ignoreable.getShareable(monitor.newChild(1));
            // Only items whose local storage is a folder can cover other items; the cast assumes
            // every shareable is a Shareable.
            if (shareable != null && ((Shareable) shareable).getFileStorage().isFolder()) {
                parents.add(shareable.getLocalFullPath());
            }
        }

        Iterator<Ignoreable> iToIgnore = toIgnore.iterator();
        child: while (iToIgnore.hasNext()) {

            Ignoreable ignoreable = iToIgnore.next();
            IShareable shareable = ignoreable.getShareable(monitor.newChild(1));
            if (shareable == null) {
                continue child;
            }
            IPath path = shareable.getLocalFullPath();

            // An item is dropped when any ignored folder is a strict prefix of its path: with /p/a
            // queued as a folder alongside /p/a/b.txt, the file is removed and /p/a kept because
            // equal paths are skipped. Items with no shareable always stay.
            for (IPath possibleAncestor : parents) {
                if (possibleAncestor.equals(path)) {
                    // same as
                    continue;
                }
                if (possibleAncestor.isPrefixOf(path)) {
                    iToIgnore.remove();
                    continue child;
                }
            }
        }
    }

    private void collectContainedChanges(SubMonitor monitor) throws FileSystemClientException, TeamRepositoryException {

        // Two units per queued item; the remainder is reset below to one unit per configuration.
        monitor.beginTask(Messages.IgnoreOperation_FindingChangesProgressMessage, toIgnore.size() * 2);
        try {
            // Collect the outgoing activities of each configuration
            Map<ConfigurationDescriptor, Set<IRemoteActivity>> allActivities = new HashMap<ConfigurationDescriptor, Set<IRemoteActivity>>();
            /* Ids of the items being ignored, per configuration. */
            Map<ConfigurationDescriptor, Set<UUID>> allIgnoreableIds = new HashMap<ConfigurationDescriptor, Set<UUID>>();

            for (Ignoreable ignoreable : toIgnore) {

                // Only items with a remote version take part, since matching is done on remote
                // item ids.
                IShareable shareable = ignoreable.getShareable(monitor.newChild(1));
                if (shareable != null && shareable.getRemote() != null) {

                    IComponentSyncContext context = ComponentSyncUtil.getContext(shareable);
                    if (context != null) {

                        // Activities and ignored ids are grouped by outgoing connection and
                        // component, so the same activity is matched only against ids ignored in
                        // its own configuration.
                        ConfigurationDescriptor descriptor = new ConfigurationDescriptor(context.getOutgoingConnection(), context
                                .getComponent());
                        Set<IRemoteActivity> activities = allActivities.get(descriptor);
                        if (activities == null) {
                            activities = new HashSet<IRemoteActivity>();
                            allActivities.put(descriptor, activities);
                        }
                        activities.addAll(context.getOutgoingActivitySource().getActivities());

                        Set<UUID> ignorableIds = allIgnoreableIds.get(descriptor);
                        if (ignorableIds == null) {
                            ignorableIds = new HashSet<UUID>();
                            allIgnoreableIds.put(descriptor, ignorableIds);
                        }
                        ignorableIds.add(shareable.getRemote().getItemId());
                    }
                }

                checkCancelled(monitor);

            }

            // Go through the activities of each configuration
            monitor.setWorkRemaining(allActivities.size());
            // toIgnore can be appended to here because this loop walks the collected activities,
            // not the queue.
            for (Map.Entry<ConfigurationDescriptor, Set<IRemoteActivity>> entry : allActivities.entrySet()) {

                Set<UUID> ignorableIds = allIgnoreableIds.get(entry.getKey());
                for (IRemoteActivity activity : entry.getValue()) {

                    changes: for (IRemoteChangeSummary summary : (List<IRemoteChangeSummary>) activity.getChanges()) {
                        IChange change = summary.getChange();

                        // No empty changes
                        if (change == null || change.kind() == 0) {
                            continue;
                        }

                        IChangeSummary changeSummary = summary.getChangeSummary();

                        List<INameItemPair> ancestorPath;
                        // For change type 8 the new ancestor path hint is used, otherwise the
                        // ancestor path hint.
                        if (changeSummary.isChangeType(8)) {
                            ancestorPath = changeSummary.getNewAncestorPathHint();
                        } else {
                            ancestorPath = changeSummary.getAncestorPathHint();
                        }

                        for (Iterator<INameItemPair> iPair = ancestorPath.iterator(); iPair.hasNext();) {
                            INameItemPair pair = iPair.next();
                            // The last item of the path is the changed item itself; skip it
                            if (!iPair.hasNext()) {
                                continue changes;
                            }

                            // A change is taken when any ancestor on its path is an ignored item;
                            // for example ignoring folder F picks up an outgoing change to
                            // F/x/y.txt because F appears before the last pair.
                            if (ignorableIds.contains(pair.getItem().getItemId())) {

                                // Added with the ignore manager flag off, since the ignored
                                // ancestor already covers the item, but with cancel on so the
                                // change is undone.
                                toIgnore.add(new IgnoreableRemoteChangeSummary(summary, false));

                                continue changes; // Iterate over other
                            }
                        }
                    }

                }
                monitor.worked(1);
                checkCancelled(monitor);
            }

        } finally {
            monitor.done();
        }
    }

    private void checkCancelled(SubMonitor monitor) {
        // Turns a monitor cancel into an OperationCanceledException, stopping the collection
        // without touching the queue further.
        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }
    }

    private void updateIgnoreManager(SubMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        // When rules were set through setIgnoreRules they are written once and the per-item
        // ignores below are skipped entirely.
        if (rules != null) {
            applyIgnoreRules(monitor);
            return;
        }

        monitor = SubMonitor.convert(monitor, toIgnore.size() * 2);
        try {

            int i = 0;
            for (Ignoreable ignoreable : toIgnore) {

                // The task name counts items from one, for example 1 of 3, then 2 of 3.
                monitor.setTaskName(NLS.bind(Messages.IgnoreOperation_UpdatingProgressMessage, new Object[] { ++i, toIgnore.size() }));

                if (ignoreable.shouldUpdateIgnoreManager) {
                    final IShareable shareable = ignoreable.getShareable(monitor.newChild(1));
                    if (shareable != null) {
                        // An item whose shareable cannot be found gets no ignore entry but stays
                        // queued for the cancel step.
                        DefaultIgnoreProvider.getDefault().ignore(shareable, monitor.newChild(1));
                    }

                } else {
                    // The unit is consumed so progress advances the same for skipped items.
                    monitor.worked(1);
                }

            }

        } finally {
            monitor.done();
        }
    }

    /**
     * @param monitor
     * @throws FileSystemClientException
     */
    private void applyIgnoreRules(SubMonitor monitor) throws FileSystemClientException {
        // Every rule's provider is cast to DefaultIgnoreProvider, so each rule must come from that
        // provider.
        Assert.isNotNull(rules);
        monitor = SubMonitor.convert(monitor, rules.size());
        try {
            for (IIgnoreProvider.IIgnoreRule rule : rules) {
                ((DefaultIgnoreProvider) rule.getProvider()).addIgnoreRule(rule, monitor.newChild(1));
            }
        } finally {
            monitor.done();
        }
    }

    public IgnoreOperation setIgnoreRules(IWorkspaceConnection connection, IComponentHandle component, Collection<? extends IgnoreRule> rules, IProgressMonitor progress) throws FileSystemClientException, TeamRepositoryException {
        // Shorthand for setIgnoreRules with includeIgnoredResources set to false.
        return setIgnoreRules(connection, component, rules, false, progress);
    }

    public IgnoreOperation setIgnoreRules(IWorkspaceConnection connection, IComponentHandle component, Collection<? extends IgnoreRule> rules, boolean includeIgnoredResources, IProgressMonitor progress) throws FileSystemClientException, TeamRepositoryException {
        if (rules == null) {
            throw new IllegalArgumentException("rules may not be null"); //$NON-NLS-1$
        }

        // Runs the connection check and records the connection and component, which is what lets
        // execute run at all.
        ensureUnlocked(connection, component);
        // Rules and individually added items cannot be mixed, so this must be the first and only
        // way items are queued.
        if (toIgnore.size() > 0) {
            throw new IllegalStateException("Cannot set ignore rule. #addIgnoreable() has already been called"); //$NON-NLS-1$
        }

        SubMonitor monitor = SubMonitor.convert(progress, 10);
        this.rules = rules;
        try {
            Set<IShareable> ignored = new HashSet<IShareable>();
            // Finds the shareables matched by the rules into a set, so each is queued once; nine
            // of the ten units go to this search.
            IgnoreUtils.findIgnoresForRules(rules, includeIgnoredResources, ignored, monitor.newChild(9));
            for (IShareable shareable : ignored) {
                // Each match goes through addIgnoreable, which queues it as pending or versioned
                // depending on whether it has a remote.
                addIgnoreable(connection, shareable);
            }
        } finally {
            // Locks in finally, so after this call no further items or rules can be added even
            // when the search fails; execute remains the only call left.
            lock();
            monitor.done();
        }
        return this;
    }
}
