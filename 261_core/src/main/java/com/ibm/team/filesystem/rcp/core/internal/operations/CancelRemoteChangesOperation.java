/*
 * Cancels a set of remote changes by committing undo operations for them, then brings local state
 * back in line. Callers queue items with addCancelable or addCancelables, then call execute.
 * cancelChanges groups the queued items by workspace connection. For each connection it commits
 * one undo per matching versionable into the change set that holds it. It then applies the
 * resulting update report to the local workspace and restores the file properties captured before
 * the commit. refreshFilesystem then re-scans the local changes of every queued item, including
 * the ones that were never committed.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileItemInfo;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.Share;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeTracker;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.operations.EclipseWorkspaceUpdateOperation;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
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
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Cancels remote changes by generating appropriate outgoing changes and committing them.
 * 
 */
public class CancelRemoteChangesOperation {
	/**
	 * File properties taken from a shareable's item info before the commit, so they can be written
	 * back after the update has replaced that info.
	 */
	private static class ShareableProperties {
		private final boolean executable;
		private final LineDelimiter currentLineDelim;
		private final String encoding;
		private final String contentType;
		
		public ShareableProperties(FileItemInfo info) {
			executable = info.isExecutable();
			currentLineDelim = info.getLineDelimiter();
			encoding = info.getStoredEncoding();
			contentType = info.getContentType();
		}
		
		/**
		 * Returns null when the shareable has no versionable or the sharing manager has no item
		 * info for it; callers then skip restoring properties for that path.
		 */
		public static ShareableProperties create(IShareable shareable) {
			IShare share = shareable.getShare();
			assert share != null;
			
			IVersionableHandle versionableHandle = shareable.getVersionable();
			if (versionableHandle == null)
				return null;
			
			FileItemInfo info = SharingManager.getInstance().getItemInfo(shareable);
			if (info == null)
				return null;
			
			return new ShareableProperties(info);
		}
	}

	/**
	 * One cancelable's undo request: the component, the change set holding the change, and the
	 * versionables to undo in it. The handle may be null only when toUndo is empty, and the
	 * component is never null.
	 */
	public static class ChangeSetUndoList {
		public final IComponentHandle component;
		public final IChangeSetHandle handle;
		public final List<IVersionableHandle> toUndo;

		public ChangeSetUndoList(IComponentHandle component, IChangeSetHandle handle, List<IVersionableHandle> toUndo) {
			if (handle == null && !toUndo.isEmpty())
				throw new IllegalArgumentException("Cannot have an undo list without a change set"); 	 //$NON-NLS-1$
			if (component == null)
				throw new IllegalArgumentException("component may not be null"); 	 //$NON-NLS-1$
			this.component = component;
			this.handle = handle;
			this.toUndo = toUndo;
		}
	}

	/**
	 * Filled by addCancelable and addCancelables, then read by both phases of execute, so items
	 * must be added before execute runs.
	 */
	List<Cancelable> toCancel = new LinkedList<Cancelable>();

	private final IRepositoryResolver resolver;

	public CancelRemoteChangesOperation(IRepositoryResolver resolver) {
		this.resolver = resolver;
	}
	
	public CancelRemoteChangesOperation() {
		this(null);
	}


	/**
	 * Splits progress evenly between the two phases: one unit for committing the undos and one
	 * unit for refreshing.
	 */
	public void execute(IProgressMonitor progress) throws FileSystemClientException, TeamRepositoryException {
		final SubMonitor monitor = SubMonitor.convert(progress, Messages.CancelRemoteChangesOperation_0, 2);
		cancelChanges(monitor.newChild(1));
		refreshFilesystem(monitor.newChild(1));
		monitor.done();
	}

	/**
	 * Only items whose shouldCancelChange is true and that have a connection are grouped. Each
	 * connection then gets one unit of the 100 and a single commit.
	 */
	private void cancelChanges(final SubMonitor monitor) throws TeamRepositoryException,
			FileSystemClientException {
		monitor.beginTask(Messages.CancelRemoteChangesOperation_0, 100);
		
		// Split ourselves up by workspace connection
		Map<IWorkspaceConnection, List<Cancelable>> groupedIgnoreables = new HashMap<IWorkspaceConnection, List<Cancelable>>();
		for (Cancelable cancelable : toCancel)  {
			if (!cancelable.shouldCancelChange())
				continue;
			IWorkspaceConnection connection = cancelable.getConnection();
			if (connection == null)
				continue;
			
			// Lists start at capacity 1 because a connection usually has only one item to cancel.
			if (!groupedIgnoreables.containsKey(connection))
				groupedIgnoreables.put(connection, new ArrayList<Cancelable>(1));
			groupedIgnoreables.get(connection).add(cancelable);
		}
		
		try {
			for (Map.Entry<IWorkspaceConnection, List<Cancelable>> entry : groupedIgnoreables.entrySet()) {
				cancelChange(entry.getKey(), entry.getValue(), monitor.newChild(1));
			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * For one connection, collects the undos of every cancelable by change set, commits them
	 * together, applies the update report, and restores the saved file properties. Nothing is
	 * committed when no cancelable yields a change set.
	 */
	private void cancelChange(IWorkspaceConnection connection, List<Cancelable> ignoreables, SubMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		if (connection == null)
			throw new IllegalArgumentException("Connection may not be null"); 	 //$NON-NLS-1$

		monitor = SubMonitor.convert(monitor, ignoreables.size() * 6);
		monitor.setTaskName(Messages.CancelRemoteChangesOperation_0);
		
		// Keyed by item id so that handles for the same change set, coming from different
		// cancelables, merge into one entry of changes. For example, two files changed in the same
		// change set give one list with two versionables and one commit entry.
		Map<UUID, IChangeSetHandle> uuidToChangeSetHandle = new HashMap<UUID, IChangeSetHandle>();
		Map<IChangeSetHandle, List<IVersionableHandle>> changes = new HashMap<IChangeSetHandle, List<IVersionableHandle>>();
		Map<IPath, ShareableProperties> props = new HashMap<IPath, ShareableProperties>();
		for (Cancelable cancelable : ignoreables)  {
			// Local pending changes for the shareable are dropped before the undo is built.
			IShareable shareable = cancelable.getShareable(monitor.newChild(1));
			if (shareable != null)
				cancelPendingChanges(shareable);		
			
			if (!cancelable.shouldCancelChange())
				continue;
			ChangeSetUndoList undo = cancelable.getUndoList(monitor.newChild(1));
			// A null handle means no active change set touched the item (toUndo is then empty), so
			// there is nothing to commit for it.
			if (undo.handle == null)
				continue;
			// Throws if the change set is not active in the undo's component, which stops the
			// whole group before anything is committed.
			ensureActive(connection, cancelable, undo, monitor.newChild(1));
			
			IChangeSetHandle handle = uuidToChangeSetHandle.get(undo.handle.getItemId());
			if (handle == null) {
				handle = undo.handle;
				uuidToChangeSetHandle.put(handle.getItemId(), handle);
			}
			if (!changes.containsKey(handle))
				changes.put(handle, new ArrayList<IVersionableHandle>());
			// The properties are saved per local path so they can be matched again after the
			// update.
			changes.get(handle).addAll(undo.toUndo);
			
			if (shareable != null) {
				ShareableProperties sp = ShareableProperties.create(shareable);
				if (sp != null)
					props.put(shareable.getLocalFullPath(), sp);
			}
		}

		
		// changeSets and configOps are filled in parallel, so index i of configOps holds the undo
		// ops for change set i.
		ArrayList<IChangeSetHandle> changeSets = new ArrayList<IChangeSetHandle>(changes.size());
		ArrayList<Collection< ? extends IWorkspaceConnection.IConfigurationOp>> configOps = new ArrayList<Collection<? extends IWorkspaceConnection.IConfigurationOp>>(changes.size());
		for (Map.Entry<IChangeSetHandle, List<IVersionableHandle>> entry : changes.entrySet())  {
			changeSets.add(entry.getKey());
			ArrayList<IWorkspaceConnection.IConfigurationOp> ops = new ArrayList<IWorkspaceConnection.IConfigurationOp>(entry.getValue().size());
			configOps.add(ops);
			for (IVersionableHandle toUndo : entry.getValue())  {
				ops.add(connection.configurationOpFactory().undo(toUndo));
			}
		}
		if (!changeSets.isEmpty()) {
			IUpdateReport updateReport;
			try {
				// One commit covers all change sets for this connection.
				updateReport = connection.commit(changeSets, configOps, monitor.newChild(ignoreables.size()));
			} catch (TeamRepositoryException e) {
				throw e;
			}
			
			// Runs before the properties are restored, because the update rewrites the item info
			// that unsetLocalModificationStamp then edits.
			processUndoUpdates(connection, ignoreables, updateReport, monitor.newChild(ignoreables.size()));
			
			// Only paths whose properties were captured before the commit are touched.
			for (Cancelable cancelable : ignoreables) {
				IShareable shareable = cancelable.getShareable(monitor.newChild(1));
				if (shareable == null)
					continue;
				ShareableProperties sp = props.get(shareable.getLocalFullPath());
				if (sp == null)
					continue;
				
				unsetLocalModificationStamp(shareable, sp, monitor.newChild(1));
			}
		}
		
		monitor.done();
	}

	/**
	 * Rewrites the shareable's item info, keeping the stored fields from the current info. It
	 * takes the line delimiter, content type, encoding and executable flag from the values saved
	 * before the commit, and passes -1L as the second constructor argument. Returns without change
	 * when there is no current info.
	 */
	private void unsetLocalModificationStamp(IShareable shareable, ShareableProperties props, SubMonitor monitor) throws FileSystemClientException {
		SharingManager sm = SharingManager.getInstance();
		FileItemInfo oldInfo = sm.getItemInfo(shareable);
		if (oldInfo == null)
			return;
		
		FileItemInfo newInfo = new FileItemInfo(oldInfo.getVersionableHandle(), 
			-1L,
								oldInfo.getParent(),
								oldInfo.getName(),
								oldInfo.getHash(),
								oldInfo.getContentLength(),
								oldInfo.getOriginalLineDelimiter(),
								props.currentLineDelim,
								oldInfo.getOriginalContentType(),
								props.contentType,
								oldInfo.getStoredContentId(),
								oldInfo.getStoredDeltaPredecessor(),
								oldInfo.getStoredSize(),
								props.encoding,
								oldInfo.getStoredChecksum(),
								oldInfo.getStoredNumLineDelimiters(),
								props.executable,
								oldInfo.isOriginalExecutable()
								);
		sm.setItemInfo(shareable, newInfo, monitor);
	}

	/**
	 * Applies the commit's update report to the local workspace. The cancelled items' ids are put
	 * on the operation's ignore list.
	 */
	private void processUndoUpdates(IWorkspaceConnection connection,
			List<Cancelable> cancelables, IUpdateReport updateReport,
			SubMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		EclipseWorkspaceUpdateOperation op = new EclipseWorkspaceUpdateOperation(connection, Collections.singletonList(updateReport), 3, null);
		// getUUID is only called here on cancelables that passed shouldCancelChange, so
		// CancelablePendingShareable, which throws from getUUID, is never reached.
		Set<UUID> toIgnore = new HashSet<UUID>(1);
		for (Cancelable ignoreable : cancelables)
			toIgnore.add(ignoreable.getUUID());
		op.setIgnoreList(toIgnore);
		op.run(monitor);
	}

	/**
	 * Returns quietly when undo.handle matches an active change set of undo.component by item id.
	 * Otherwise it throws an error status naming the shareable's local path, or a fixed message
	 * when the shareable is null.
	 */
	private void ensureActive(IWorkspaceConnection connection, Cancelable ignoreable, ChangeSetUndoList undo, SubMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		// The undo's change set must be one of the component's active change sets
		List<IChangeSetHandle> activeChangeSets = connection.activeChangeSets(undo.component);
		for (IChangeSetHandle active : activeChangeSets)  {
			if (active.sameItemId(undo.handle))
				return;
		}
		monitor = SubMonitor.convert(monitor, 1);
		IShareable shareable = ignoreable.getShareable(monitor);
		String path;
		if (shareable == null)
			path = Messages.CancelRemoteChangesOperation_6;
		else
			path = shareable.getLocalFullPath().toString();
		throw new FileSystemClientException(new Status(IStatus.ERROR, "com.ibm.team.filesystem.rcp.core", 	 //$NON-NLS-1$
													   NLS.bind(Messages.CancelRemoteChangesOperation_3, new Object[]{path})));
	}

	
	/**
	 * Clears the local change tracker's pending entries for this shareable through its share.
	 */
	private void cancelPendingChanges(IShareable shareable) throws FileSystemClientException {
		LocalChangeTracker tracker = ((Share) shareable.getShare()).getTracker();
		tracker.cancelChanges(shareable);
	}

	/**
	 * Runs for every queued item, including those excluded from cancelChanges. Each item gets two
	 * units: one to fetch the shareables and one shared across refreshing them.
	 */
	private void refreshFilesystem(SubMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		monitor.beginTask(Messages.CancelRemoteChangesOperation_4, toCancel.size() * 2);
		for (Cancelable cancelable : toCancel) {
			Collection<IShareable> toRefresh = cancelable.getRefreshShareables(monitor.newChild(1));
			SubMonitor ignoreableMon = monitor.newChild(1);
			try {
				ignoreableMon.beginTask(null, toRefresh.size());
				for (IShareable shareable : toRefresh)  {
					((Share) shareable.getShare()).refreshChanges(shareable, ignoreableMon.newChild(1));
				}
			} finally {
				ignoreableMon.done();
			}
		}
		monitor.done();
	}

	/**
	 * Used for shareables with no remote. shouldCancelChange returns false, so execute only
	 * refreshes these and never asks for their undo list or id.
	 */
	private static class CancelablePendingShareable implements Cancelable{

		private IShareable shareable;
		private IWorkspaceConnection connection;

		public CancelablePendingShareable(IWorkspaceConnection connection, IShareable shareable) {
			this.connection = connection;
			this.shareable = shareable;
		}

		public IWorkspaceConnection getConnection() {
			return connection;
		}
		
		public IShareable getShareable(IProgressMonitor mon) throws FileSystemClientException,
		TeamRepositoryException {
			return shareable;
		}

		public UUID getUUID() {
			throw new UnsupportedOperationException("Must be committed"); 	 //$NON-NLS-1$
		}

		public ChangeSetUndoList getUndoList(SubMonitor monitor) throws TeamRepositoryException {
			throw new UnsupportedOperationException("Must be committed"); 	 //$NON-NLS-1$
		}

		public Collection<IShareable> getRefreshShareables(IProgressMonitor progress)
				throws FileSystemClientException, TeamRepositoryException {
			return Collections.singletonList(getShareable(progress));
		}

		public boolean shouldCancelChange() {
			return false;
		}

	}

   /**
    * Used for shareables that have a remote. Its undo list is built by searching the active change
    * sets of the shareable's own workspace for changes to its versionable.
    */
   protected static class CancelableVersionedShareable implements Cancelable{
		final IRepositoryResolver resolver;
		final IWorkspaceConnection wsConn;
		final IShareable shareable;
		final IVersionableHandle remote;

		public CancelableVersionedShareable(IRepositoryResolver resolver, final IWorkspaceConnection wsConn, IShareable shareable) {
			// With no resolver given, every lookup returns the repository of wsConn, whatever the
			// uri and id.
			if (resolver == null) {
				resolver = new IRepositoryResolver() {
					public ITeamRepository getRepoFor(String uri, UUID id) {
						return wsConn.teamRepository();
					}
				};
			}
			this.resolver = resolver;
			this.wsConn = wsConn;
			this.shareable =shareable;
			// The versionable is read once here, and getUndoList matches changes against this
			// handle.
			remote = shareable.getVersionable();
		}
		
		public IWorkspaceConnection getConnection() {
			return wsConn;
		}
		
		public Collection<IShareable> getRefreshShareables(IProgressMonitor newChild) {
			return Collections.singletonList(shareable);
		}

		public IShareable getShareable(IProgressMonitor newChild) {
			return shareable;
		}
		
		public UUID getUUID() {
			return shareable.getVersionable().getItemId();
		}
		
		/**
		 * Rebuilds the workspace connection from the share's sharing descriptor and fetches each
		 * active change set in full. It collects every change whose item id equals the remote's.
		 * If several change sets contain the item, toUndo gets one entry per set and the handle is
		 * the last set visited.
		 */
		public ChangeSetUndoList getUndoList(SubMonitor monitor) throws TeamRepositoryException {
			Share share = ((Share) shareable.getShare());
			IContextHandle cHandle = share.getSharingDescriptor().getConnectionHandle();
			IComponentHandle component = share.getSharingDescriptor().getComponent();
			ITeamRepository repo = resolver.getRepoFor(share.getSharingDescriptor().getRepositoryUri(), share.getSharingDescriptor().getRepositoryId());
			IWorkspaceManager wsMan = SCMPlatform.getWorkspaceManager(repo);
			IWorkspaceConnection connection = wsMan.getWorkspaceConnection((IWorkspaceHandle) cHandle, null);
			List<IChangeSetHandle> changesets = connection.activeChangeSets();
			monitor.setWorkRemaining(changesets.size() + 10);
			monitor.subTask(Messages.CancelRemoteChangesOperation_5);
			IChangeSetHandle changesetHandle = null;
			List<IVersionableHandle> toUndo = new LinkedList<IVersionableHandle>();
			for (IChangeSetHandle csHandle : changesets) {
				// Cancellation is checked before each fetch, so it stops between change sets.
				if (monitor.isCanceled())
					throw new OperationCanceledException();
				IChangeSet changeSet = (IChangeSet)connection.teamRepository().itemManager().fetchCompleteItem(csHandle, 0, monitor.newChild(1));
				monitor.worked(1);
				for (IChange c : (List<IChange>) changeSet.changes())  {
					// Only the first matching change in each change set is taken, because of the
					// break.
					if (remote.getItemId().equals(c.item().getItemId())) {
						toUndo.add(c.item());
						changesetHandle = changeSet;
						break;
					}
				}
			}
			
			return new ChangeSetUndoList(component, changesetHandle, toUndo);
		}

		public boolean shouldCancelChange() {
			return true;
		}
	}
	/**
	 * Chooses the implementation from shareable.getRemote(): null gives a refresh-only item, and
	 * anything else gives one that is undone by commit.
	 */
	public void addCancelable(IWorkspaceConnection conn, IShareable shareable) {
		if (shareable.getRemote() == null) {
			toCancel.add(new CancelablePendingShareable(conn, shareable));
		} else {
			toCancel.add(new CancelableVersionedShareable(resolver, conn, shareable));
		}
	}

	/**
	 * Adds caller-built cancelables as given; they are filtered by shouldCancelChange and
	 * getConnection in cancelChanges.
	 */
	public void addCancelables(List<? extends Cancelable> toCancel) {
		this.toCancel.addAll(toCancel);
	}

	/**
	 * Contract used by execute: shouldCancelChange and getConnection pick items for the commit
	 * phase. getShareable and getUndoList build the undo, getUUID feeds the update ignore list,
	 * and getRefreshShareables drives the refresh phase.
	 */
	public interface Cancelable {
		public boolean shouldCancelChange();
		public IWorkspaceConnection getConnection();
		public IShareable getShareable(IProgressMonitor mon) throws FileSystemClientException, TeamRepositoryException;
		public ChangeSetUndoList getUndoList(SubMonitor monitor) throws TeamRepositoryException;
		public UUID getUUID();
		public Collection<IShareable> getRefreshShareables(IProgressMonitor progress) throws FileSystemClientException, TeamRepositoryException;
	}
}
