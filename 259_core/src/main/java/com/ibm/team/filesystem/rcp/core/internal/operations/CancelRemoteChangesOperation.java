/*
 * Undoes changes to shared files and then refreshes them. Callers first queue items through
 * addCancelable or addCancelables into the shared toCancel list, then call execute. Execute groups
 * the items whose shouldCancelChange is true by workspace connection and drops each item's pending
 * local changes. It then collects the items' changes from active change sets and undoes them with
 * one commit per connection. The resulting update report is applied with the cancelled items on an
 * ignore list, their recorded file properties are put back, and finally every queued item,
 * cancelled or not, is refreshed on disk.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileItemInfo;
import com.ibm.team.filesystem.client.internal.FileItemInfoProxy;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.Share;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileArea;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileAreaManager;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeTracker;
import com.ibm.team.filesystem.client.internal.operations.UpdateOperation;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceConnection.IConfigurationOp;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

public class CancelRemoteChangesOperation {

    /**
     * Snapshot of an item's executable flag, line delimiter and content type, taken before the
     * commit so that unsetLocalModificationStamp can put them back after the update has rewritten
     * the metadata.
     */
    private static class ShareableProperties {
        private final boolean executable;
        private final FileLineDelimiter currentLineDelim;
        private final String contentType;

        /**
         * Casts to the Shareable implementation to read its FileItemInfo. It returns null when
         * there is no info, and cancelChange then records no properties for that path.
         */
        public static ShareableProperties create(IShareable shareable, IProgressMonitor monitor) throws FileSystemClientException {
            FileItemInfo info = ((Shareable) shareable).getFileItemInfo(monitor);
            if (info == null)
                return null;
            return new ShareableProperties(info);
        }

        public ShareableProperties(FileItemInfo info) {
            this.executable = info.isExecutable();
            this.currentLineDelim = info.getLineDelimiter();
            this.contentType = info.getContentType();
        }
    }

    /**
     * The versionables to undo in one change set of one component. A null handle is allowed only
     * with an empty list and means there is nothing to undo; cancelChange skips such results.
     */
    public static class ChangeSetUndoList {
        public final IComponentHandle component;
        public final IChangeSetHandle handle;
        public final List<IVersionableHandle> toUndo;

        public ChangeSetUndoList(IComponentHandle component, IChangeSetHandle handle, List<IVersionableHandle> toUndo) {
            if (handle == null && !toUndo.isEmpty()) {
                throw new IllegalArgumentException("Cannot have an undo list without a change set"); //$NON-NLS-1$
            }
            if (component == null) {
                throw new IllegalArgumentException("component may not be null"); //$NON-NLS-1$
            }
            this.component = component;
            this.handle = handle;
            this.toUndo = toUndo;
        }

    }

    /**
     * Work queue filled by the add methods and read twice by execute: once to cancel and once to
     * refresh, in insertion order.
     */
    List<Cancelable> toCancel = new LinkedList<Cancelable>();

    /**
     * May be null. It is only handed on to CancelableVersionedShareable, which then falls back to
     * the workspace connection's own repository.
     */
    private final IRepositoryResolver resolver;

    public CancelRemoteChangesOperation(IRepositoryResolver resolver) {
        this.resolver = resolver;
    }

    public CancelRemoteChangesOperation() {
        this(null);
    }

    /**
     * Progress is split into two equal halves. Refresh runs after the commit and update so that
     * the refreshed state reflects the undo.
     */
    public void execute(IProgressMonitor progress) throws FileSystemClientException, TeamRepositoryException {
        SubMonitor monitor = SubMonitor.convert(progress, Messages.CancelRemoteChangesOperation_0, 2);
        cancelChanges(monitor.newChild(1));
        refreshFilesystem(monitor.newChild(1));
        monitor.done();
    }

    /**
     * Grouping goes through a HashMap, so the order in which connections are processed is
     * unspecified. Each connection gets one tick of the 100.
     */
    private void cancelChanges(SubMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
        // Parceling out based on the workspace
        monitor.beginTask(Messages.CancelRemoteChangesOperation_0, 100);
        Map<IWorkspaceConnection, List<Cancelable>> groupedIgnoreables = new HashMap<IWorkspaceConnection, List<Cancelable>>();

        for (Cancelable cancelable : toCancel) {
            // Items that only need refreshing, such as pending-only shareables, never reach
            // cancelChange; they are handled only in refreshFilesystem.
            if (!cancelable.shouldCancelChange())
                continue;
            IWorkspaceConnection connection = cancelable.getConnection();
            // Items without a connection are left out of the cancel phase, but they are still
            // refreshed later.
            if (connection == null)
                continue;
            if (!groupedIgnoreables.containsKey(connection)) {
                groupedIgnoreables.put(connection, new ArrayList<Cancelable>(1));
            }
            groupedIgnoreables.get(connection).add(cancelable);
        }

        try {
            for (Entry<IWorkspaceConnection, List<Cancelable>> entry : groupedIgnoreables.entrySet()) {
                cancelChange(entry.getKey(), entry.getValue(), monitor.newChild(1));
            }
        } finally {
            monitor.done();
        }
    }

    /**
     * Four quarters of progress: scan each item, commit the undo, apply the update report, then
     * restore metadata. An exception from ensureActive or the commit aborts the whole connection
     * before any later step runs.
     */
    private void cancelChange(IWorkspaceConnection connection, List<Cancelable> ignoreables, SubMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
        if (connection == null)
            throw new IllegalArgumentException("Connection may not be null"); //$NON-NLS-1$
        monitor = SubMonitor.convert(monitor, 100);
        monitor.setTaskName(Messages.CancelRemoteChangesOperation_0);
        Map<UUID, IChangeSetHandle> uuidToChangeSetHandle = new HashMap<UUID, IChangeSetHandle>();
        Map<IChangeSetHandle, List<IVersionableHandle>> changes = new HashMap<IChangeSetHandle, List<IVersionableHandle>>();
        Map<IPath, ShareableProperties> props = new HashMap<IPath, ShareableProperties>();

        // Each item gets five ticks: look up the shareable, cancel pending changes, build the undo
        // list, check the change set is active, and record properties.
        SubMonitor iterProgress = monitor.newChild(25).setWorkRemaining(ignoreables.size());
        for (Cancelable cancelable : ignoreables) {
            SubMonitor subProgress = iterProgress.newChild(1).setWorkRemaining(5);
            IShareable shareable = cancelable.getShareable(subProgress.newChild(1));

            if (shareable != null) {
                // Local pending changes are dropped for every item with a shareable, even when no
                // remote undo follows.
                cancelPendingChanges(shareable, subProgress.newChild(1));
            }

            if (cancelable.shouldCancelChange()) {
                ChangeSetUndoList undo = cancelable.getUndoList(subProgress.newChild(1));
                if (undo.handle == null) {
                    continue;
                }

                ensureActive(connection, cancelable, undo, subProgress.newChild(1));

                // Handles are canonicalised by item id, so separate handle objects for the same
                // change set merge into one map entry. For example, items A and B both in change
                // set X end up as one entry under A's handle with two versionables, and so become
                // a single commit element.
                IChangeSetHandle handle = uuidToChangeSetHandle.get(undo.handle.getItemId());
                if (handle == null) {
                    handle = undo.handle;
                    uuidToChangeSetHandle.put(handle.getItemId(), handle);
                }
                if (!changes.containsKey(handle)) {
                    changes.put(handle, new ArrayList<IVersionableHandle>());
                }
                changes.get(handle).addAll(undo.toUndo);
                // Properties are read before the commit, because the update afterwards replaces
                // the item's metadata. They are keyed by local path so the post-update loop can
                // find them again.
                if (shareable != null) {
                    ShareableProperties sp = ShareableProperties.create(shareable, subProgress.newChild(1));
                    if (sp != null) {
                        props.put(shareable.getLocalPath(), sp);
                    }
                }
            }
        }

        // changeSets and configOps are parallel lists: entry i of configOps holds the undo
        // operations for change set i. They are filled in the same loop to keep that pairing.
        ArrayList<IChangeSetHandle> changeSets = new ArrayList<IChangeSetHandle>(changes.size());
        ArrayList<Collection<? extends IConfigurationOp>> configOps = new ArrayList<Collection<? extends IConfigurationOp>>(changes.size());
        for (Entry<IChangeSetHandle, List<IVersionableHandle>> entry : changes.entrySet()) {
            changeSets.add(entry.getKey());
            ArrayList<IConfigurationOp> ops = new ArrayList<IConfigurationOp>(entry.getValue().size());
            configOps.add(ops);
            for (IVersionableHandle toUndo : entry.getValue()) {
                ops.add(connection.configurationOpFactory().undo(toUndo));
            }
        }
        // When no item produced a change set, no commit, update or metadata restore happens for
        // this connection.
        if (!changeSets.isEmpty()) {
            IUpdateReport updateReport;
            try {
                updateReport = connection.commit(changeSets, configOps, monitor.newChild(25));
            } catch (TeamRepositoryException e) {
                throw e;
            }

            // Every item of the group is passed in, including those whose undo list was empty.
            processUndoUpdates(connection, ignoreables, updateReport, monitor.newChild(25));

            // Second pass, after the update: one tick for the shareable lookup and one for the
            // restore. Items without recorded properties are left unchanged.
            iterProgress = monitor.newChild(25).setWorkRemaining(ignoreables.size());
            for (Cancelable cancelable : ignoreables) {
                SubMonitor subProgress = iterProgress.newChild(1).setWorkRemaining(2);
                IShareable shareable = cancelable.getShareable(subProgress.newChild(1));
                if (shareable != null) {
                    ShareableProperties sp = props.get(shareable.getLocalPath());
                    if (sp != null) {
                        unsetLocalModificationStamp(shareable, sp, subProgress.newChild(1));
                    }
                }
            }

        }

        monitor.done();
    }

    /**
     * Marks the item in the copy file area as unmodified and restores the
     * properties recorded before the undo (executable, line delimiter, and
     * content type).
     */
    private void unsetLocalModificationStamp(IShareable shareable, ShareableProperties props, SubMonitor monitor) throws FileSystemClientException {
        // The copy file area is found by the sandbox root. When it has no info for the path, there
        // is nothing to restore.
        ICopyFileArea cfa = ICopyFileAreaManager.instance.getExistingCopyFileArea(shareable.getSandbox().getRoot());
        FileItemInfo oldInfo = cfa.getItemInfo(shareable.getLocalPath());
        if (oldInfo == null) {
            return;
        }

        FileItemInfoProxy newInfo = new FileItemInfoProxy(oldInfo);
        newInfo.changeProperties(false, -1, props.currentLineDelim, props.contentType, props.executable);

        cfa.setItemMetaData(shareable.getLocalPath(), newInfo.getFileItemInfo(), monitor);
    }

    /**
     * Builds a three-level ignore map, sandbox root → (connection, component) descriptor → item
     * ids, and runs the update for the commit's report with that map set.
     */
    private void processUndoUpdates(IWorkspaceConnection connection, List<Cancelable> cancelables, IUpdateReport updateReport, SubMonitor monitor)
            throws FileSystemClientException, TeamRepositoryException {
        UpdateOperation op = new UpdateOperation(connection, Collections.singletonList(updateReport), 3, null, null);
        Map<IPath, Map<ConfigurationDescriptor, Set<UUID>>> fullCancelPaths = new HashMap<IPath, Map<ConfigurationDescriptor, Set<UUID>>>();
        // Each item is budgeted 100 ticks but uses only two. The remaining budget is then reset to
        // 1, so the update run gets whatever is left; with 3 items, 300 ticks minus the 6 used go
        // to op.run.
        monitor = SubMonitor.convert(monitor, 100 * cancelables.size());
        for (Cancelable cancelable : cancelables) {
            IShareable s = cancelable.getShareable(monitor.newChild(1));
            if (s == null)
                continue;
            IPath cfaRoot = s.getSandbox().getRoot();
            Map<ConfigurationDescriptor, Set<UUID>> cfaCancelPath = fullCancelPaths.get(cfaRoot);
            if (cfaCancelPath == null) {
                cfaCancelPath = new HashMap<ConfigurationDescriptor, Set<UUID>>();
                fullCancelPaths.put(cfaRoot, cfaCancelPath);
            }
            IShare share = s.getShare(monitor.newChild(1));
            // Items from the same sandbox and component share one id set, so their ids collect
            // together under a single descriptor.
            ConfigurationDescriptor desc = new ConfigurationDescriptor(connection, share.getSharingDescriptor().getComponent());
            Set<UUID> items = cfaCancelPath.get(desc);
            if (items == null) {
                items = new HashSet<UUID>();
                cfaCancelPath.put(desc, items);
            }
            // getUUID is called on every grouped item. These all passed the shouldCancelChange
            // filter, which keeps CancelablePendingShareable, whose getUUID throws, out of this
            // loop.
            items.add(cancelable.getUUID());
        }
        op.setIgnoreList(fullCancelPaths);
        monitor.setWorkRemaining(1);
        op.run(monitor.newChild(1));
    }

    /**
     * Succeeds only if the undo's change set is among the component's active change sets.
     * Otherwise it throws an error naming the item's local path, or a generic message when the
     * item has no shareable.
     */
    private void ensureActive(IWorkspaceConnection connection, Cancelable ignoreable, ChangeSetUndoList undo, SubMonitor monitor) throws FileSystemClientException,
            TeamRepositoryException {
        List<IChangeSetHandle> activeChangeSets = connection.activeChangeSets(undo.component);
        for (IChangeSetHandle active : activeChangeSets) {
            if (active.sameItemId(undo.handle)) {
                return;
            }
        }
        monitor = SubMonitor.convert(monitor, 1);
        String path;
        IShareable shareable = ignoreable.getShareable(monitor);
        if (shareable == null) {
            path = Messages.CancelRemoteChangesOperation_6;
        } else {
            path = shareable.getLocalPath().toString();
        }
        throw new FileSystemClientException(new Status(IStatus.ERROR, "com.ibm.team.filesystem.rcp.core", NLS.bind(Messages.CancelRemoteChangesOperation_3, path))); //$NON-NLS-1$
    }

    private void cancelPendingChanges(IShareable shareable, IProgressMonitor monitor) throws FileSystemClientException {
        // Requires the share to be the Share implementation in order to reach its
        // LocalChangeTracker; any other IShare type fails the cast.
        LocalChangeTracker tracker = ((Share) shareable.getShare(monitor)).getTracker();
        tracker.cancelChanges(shareable);
    }

    /**
     * Runs over every queued item, including those skipped by the cancel phase. Each item gets one
     * tick, split between fetching its shareables and refreshing them.
     */
    private void refreshFilesystem(SubMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        monitor.beginTask(Messages.CancelRemoteChangesOperation_4, toCancel.size());
        for (Cancelable cancelable : toCancel) {
            SubMonitor iterProgress = monitor.newChild(1).setWorkRemaining(2);
            Collection<IShareable> toRefresh = cancelable.getRefreshShareables(iterProgress.newChild(1));
            iterProgress.setWorkRemaining(toRefresh.size());
            for (IShareable shareable : toRefresh) {
                // Each shareable's tick is split into 1 part for resolving its Share and 99 for
                // the refresh itself.
                SubMonitor subProgress = iterProgress.newChild(1).setWorkRemaining(100);
                Share s = (Share) shareable.getShare(subProgress.newChild(1));
                s.refreshChanges(shareable, subProgress.newChild(99));
            }
        }
        monitor.done();
    }

    /**
     * An item with no remote version. It only needs its own shareable refreshed; because
     * shouldCancelChange is false, execute never asks it for a UUID or undo list, and those
     * methods throw.
     */
    private static class CancelablePendingShareable implements Cancelable {

        private IShareable shareable;
        private IWorkspaceConnection connection;

        public CancelablePendingShareable(IWorkspaceConnection connection, IShareable shareable) {
            this.connection = connection;
            this.shareable = shareable;
        }

        public IWorkspaceConnection getConnection() {
            return connection;
        }

        public IShareable getShareable(IProgressMonitor mon) throws FileSystemClientException, TeamRepositoryException {
            return shareable;
        }

        public UUID getUUID() {
            throw new UnsupportedOperationException("Must be committed");
        }

        public ChangeSetUndoList getUndoList(SubMonitor monitor) throws TeamRepositoryException {
            throw new UnsupportedOperationException("Must be committed");
        }

        public Collection<IShareable> getRefreshShareables(IProgressMonitor progress) throws FileSystemClientException, TeamRepositoryException {
            return Collections.singletonList(getShareable(progress));
        }

        public boolean shouldCancelChange() {
            return false;
        }

    }

    /**
     * An item with a remote version whose change is undone through its workspace's active change
     * sets.
     */
    protected static class CancelableVersionedShareable implements Cancelable {

        final IRepositoryResolver resolver;
        final IWorkspaceConnection wsConn;
        final IShareable shareable;
        final IVersionableHandle remote;

        public CancelableVersionedShareable(IRepositoryResolver resolver, final IWorkspaceConnection wsConn, IShareable shareable, IVersionableHandle remote) {
            // Fallback resolver that ignores the URI and id and always answers with the
            // connection's repository.
            if (resolver == null) {
                resolver = new IRepositoryResolver() {
                    public ITeamRepository getRepoFor(String uri, UUID id) {
                        return wsConn.teamRepository();
                    }
                };
            }
            this.resolver = resolver;
            this.wsConn = wsConn;
            this.shareable = shareable;
            this.remote = remote;
        }

        public IWorkspaceConnection getConnection() {
            return wsConn;
        }

        public Collection<IShareable> getRefreshShareables(IProgressMonitor monitor) {
            return Collections.singletonList(shareable);
        }

        public IShareable getShareable(IProgressMonitor monitor) {
            return shareable;
        }

        public UUID getUUID() {
            return remote.getItemId();
        }

        /**
         * Rebuilds the workspace connection from the share's sharing descriptor, not from wsConn.
         * It then fully fetches every active change set and keeps the changes whose item id equals
         * the remote item's id.
         */
        public ChangeSetUndoList getUndoList(SubMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
            monitor.subTask(Messages.CancelRemoteChangesOperation_5);
            monitor.setWorkRemaining(100);
            Share share = (Share) shareable.getShare(monitor.newChild(5));

            IContextHandle cHandle = share.getSharingDescriptor().getConnectionHandle();
            IComponentHandle component = share.getSharingDescriptor().getComponent();
            ITeamRepository repo = resolver.getRepoFor(share.getSharingDescriptor().getRepositoryUri(), share.getSharingDescriptor().getRepositoryId());
            IWorkspaceManager wsMan = SCMPlatform.getWorkspaceManager(repo);
            IWorkspaceConnection connection = wsMan.getWorkspaceConnection((IWorkspaceHandle) cHandle, monitor.newChild(5));

            // Get the changeset handle which contains the associated changes
            List<IChangeSetHandle> changesets = connection.activeChangeSets();

            // One tick per change set fetched.
            monitor.setWorkRemaining(changesets.size());

            IChangeSetHandle changesetHandle = null;
            List<IVersionableHandle> toUndo = new LinkedList<IVersionableHandle>();
            for (IChangeSetHandle csHandle : changesets) {
                // Cancellation is checked before each fetch, because each one is a repository
                // call.
                if (monitor.isCanceled()) {
                    throw new OperationCanceledException();
                }
                IChangeSet changeSet = (IChangeSet) connection.teamRepository().itemManager().fetchCompleteItem(csHandle, 0, monitor.newChild(1));
                for (IChange c : changeSet.changes()) {
                    if (remote.getItemId().equals(c.item().getItemId())) {
                        toUndo.add(c.item());
                        changesetHandle = changeSet;
                        // The break leaves only the inner loop. If several change sets touch the
                        // item, toUndo gets one entry per set and changesetHandle ends up as the
                        // last matching set.
                        break;
                    }
                }
            }
            // With no match, the handle is null and the list is empty, which cancelChange treats
            // as nothing to undo.
            return new ChangeSetUndoList(component, changesetHandle, toUndo);
        }

        public boolean shouldCancelChange() {
            return true;
        }

    }

    /**
     * Picks the item kind by the remote version: null means the shareable has none and only needs
     * refreshing; otherwise it is undone against the remote item, using this operation's resolver.
     */
    public void addCancelable(IWorkspaceConnection wsConn, IShareable shareable, IProgressMonitor monitor) throws FileSystemClientException {
        IVersionableHandle remote = shareable.getRemote(monitor);
        if (remote == null) {
            toCancel.add(new CancelablePendingShareable(wsConn, shareable));
        } else {
            toCancel.add(new CancelableVersionedShareable(resolver, wsConn, shareable, remote));
        }
    }

    /**
     * Adds the caller's items in order, so callers can supply their own Cancelable
     * implementations.
     */
    public void addCancelables(List<? extends Cancelable> toCancel) {
        this.toCancel.addAll(toCancel);
    }

    /**
     * Contract used by execute. shouldCancelChange gates the cancel and commit phase. A null
     * connection skips that phase. An undo list with a null handle means nothing to undo.
     * getRefreshShareables is used for every item in the refresh phase.
     */
    public interface Cancelable {
        public boolean shouldCancelChange();

        public IWorkspaceConnection getConnection();

        public IShareable getShareable(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException;

        public ChangeSetUndoList getUndoList(SubMonitor monitor) throws TeamRepositoryException, FileSystemClientException;

        public UUID getUUID();

        public Collection<IShareable> getRefreshShareables(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException;
    }
}
