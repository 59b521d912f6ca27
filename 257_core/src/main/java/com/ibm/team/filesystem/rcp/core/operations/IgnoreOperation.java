/*
 * Queues items to be ignored on one workspace connection, then, in a single locked pass, adds them
 * to the ignore settings and hands them to CancelRemoteChangesOperation. Callers fill the queue
 * through the addIgnoreable overloads or setIgnoreRules, and each entry is wrapped in an
 * Ignoreable that supplies its shareable, component and undo list. Every queued item must share
 * the first item's connection. execute() locks the instance against further adds, takes write
 * locks on each affected component's configuration and on the copy file areas, and retries when a
 * locked component is no longer among the affected ones. Under those locks run() syncs pending
 * changes, prunes and extends the queue, updates the ignore provider and cancels the changes.
 */
package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.Share;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.AbstractLock;
import com.ibm.team.filesystem.client.internal.copyfileareas.CFALockUtil;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileAreaManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileAreasLock;
import com.ibm.team.filesystem.client.internal.ignore.DefaultIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IgnoreRule;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.FlowNodeLock;
import com.ibm.team.filesystem.client.internal.utils.IRunnableWithProgress;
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
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.INameItemPair;

import java.lang.reflect.InvocationTargetException;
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

public class IgnoreOperation {

	/**
	 * Common base for one queued item. shouldUpdateIgnoreManager decides whether
	 * updateIgnoreManager adds the item's shareable to the default ignore provider, and
	 * shouldCancelChange is exposed through the Cancelable interface to the cancel operation that
	 * receives the whole queue in run().
	 */
	private abstract static class Ignoreable implements CancelRemoteChangesOperation.Cancelable {
		boolean shouldUpdateIgnoreManager;
		private boolean shouldCancelChange;

		public void setShouldCancelChange(boolean cancel) {
			this.shouldCancelChange = cancel;
		}
		public boolean shouldCancelChange() {
			return shouldCancelChange;
		}
		public abstract CancelRemoteChangesOperation.ChangeSetUndoList getUndoList(SubMonitor monitor)
				throws TeamRepositoryException, FileSystemClientException;
		public abstract IShareable getShareable(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException;
		abstract Collection<IShareable> getShareables(SubMonitor mon) throws FileSystemClientException, TeamRepositoryException;
		public abstract IWorkspaceConnection getConnection();
		public abstract UUID getUUID();
		/**
		 * Refresh targets are the same set that getShareables returns, with the plain progress
		 * monitor wrapped in a SubMonitor first.
		 */
		public Collection<IShareable> getRefreshShareables(IProgressMonitor mon) throws FileSystemClientException, TeamRepositoryException  {
			return getShareables(SubMonitor.convert(mon));
		}
		abstract IComponentHandle getComponent(SubMonitor monitor) throws FileSystemClientException, TeamRepositoryException;
	}

	/**
	 * Wraps one change from an outgoing activity. The third addIgnoreable overload builds it with
	 * the ignore provider update on, and collectContainedChanges builds it with false so that only
	 * the change is handled. shouldCancelChange is always true.
	 */
	public static class IgnoreableRemoteChangeSummary extends Ignoreable {

		IRemoteChangeSummary summary;
		private IShareable shareable;

		public IgnoreableRemoteChangeSummary(IRemoteChangeSummary summary, IShareable shareable, boolean updateIgnoreManager) {
			this.summary = summary;
			this.shareable = shareable;
			this.shouldUpdateIgnoreManager = updateIgnoreManager;
			setShouldCancelChange(true);
		}

		/**
		 * The undo list names the change summary's component, the activity's change set and a
		 * single item, the versionable of the summary's change.
		 */
		@Override
		public CancelRemoteChangesOperation.ChangeSetUndoList getUndoList(SubMonitor monitor) {
			List<IChange> toReturn = new ArrayList<IChange>(2);
			toReturn.add(summary.getChange());
			return new CancelRemoteChangesOperation.ChangeSetUndoList(summary.getChangeSummary().component(),
					summary.getActivity().getChangeSetHandle(),
					Collections.singletonList(summary.getChange().item()));
		}

		/**
		 * Returns the shareable given at construction, which may be null, and only marks the
		 * monitor done.
		 */
		@Override
		public IShareable getShareable(IProgressMonitor progress) throws FileSystemClientException, TeamRepositoryException  {
			if (progress != null) {
				progress.done();
			}
			return shareable;
		}

		/**
		 * Starts from the constructor's shareable, if any. For change type 8 it also adds one
		 * shareable per share hint found for the changed item in the activity source's workspace
		 * and component.
		 */
		@Override
		public Collection<IShareable> getShareables(SubMonitor mon) throws FileSystemClientException, TeamRepositoryException  {
			mon.beginTask(Messages.IgnoreOperation_FINDING_FILES_AND_DIRECTORIES_TO_REFRESH, 4);
			Collection<IShareable> result = new ArrayList<IShareable>(2);
			IShareable shareable = getShareable(mon);
			if (shareable != null) {
				result.add(shareable);
			}

			IChangeSummary changeSummary = summary.getChangeSummary();
			if (changeSummary.isChangeType(8)) {
				IComponentHandle componentHandle = summary.getActivity().getActivitySource().getModel().getComponent();
				IContextHandle contextHandle = summary.getActivity().getActivitySource().getWorkspace();
				SharingManager sharingManager = SharingManager.getInstance();
				Collection<IShareable> shareHints = sharingManager.findShareables(contextHandle, componentHandle, changeSummary.item(), mon.newChild(1));
				// After the single tick spent finding hints, work is reset to two ticks per hint:
				// one to get its share and one to resolve the path. For 3 hints that gives 6
				// ticks.
				mon.setWorkRemaining(shareHints.size()*2);
				for (IShareable shareHint : shareHints) {
					IPath cfaRoot = shareHint.getShare(mon.newChild(1)).getSandbox().getRoot();
					// The ancestor path hint is resolved against the hint's sandbox root, and only
					// the first entry of the returned list is read, since a single path was passed
					// in.
					IPath shareablePath = (IPath) sharingManager.getPathRelativeToShares(cfaRoot, contextHandle, componentHandle, Collections.singletonList(changeSummary.getAncestorPathHint()), mon.newChild(1)).get(0);
					// A null relative path means this hint adds no shareable.
					if (shareablePath != null) {
						ISandbox sandbox = sharingManager.getSandbox(cfaRoot, false);
						// The resource type comes from the changed item, so the lookup in the
						// sandbox matches the item's kind at that path.
						shareable = sharingManager.findShareable(sandbox, shareablePath, ResourceType.getResourceType(changeSummary.item()));
						result.add(shareable);
					}
				}
			}
			mon.done();
			return result;
		}

		@Override
		public IWorkspaceConnection getConnection() {
			// The connection is the outgoing team place of the activity source's model, not one
			// passed to the constructor.
			return summary.getActivity().getActivitySource().getModel().getOutgoingTeamPlace();
		}

		@Override
		IComponentHandle getComponent(SubMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
			return summary.getChangeSummary().component();
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.filesystem.rcp.core.internal.operations.CancelRemoteChangesOperation.Cancelable#getUUID()
		 */
		public UUID getUUID() {
			return summary.getItem().getItemId();
		}

	}

	/**
	 * Stands for a shareable that has no remote yet; the second addIgnoreable overload picks it
	 * when getRemote returns null. It always updates the ignore provider and never asks for a
	 * cancel, and its getUUID and getUndoList throw UnsupportedOperationException.
	 */
	private static class IgnoreablePendingShareable extends Ignoreable {
		private IShareable shareable;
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
			list.add(getShareable(mon));
			return list;
		}

		@Override
		public UUID getUUID() {
			throw new UnsupportedOperationException("Must be committed");
		}

		@Override
		public CancelRemoteChangesOperation.ChangeSetUndoList getUndoList(SubMonitor monitor) throws TeamRepositoryException {
			throw new UnsupportedOperationException("Must be committed");
		}

		@Override
		IComponentHandle getComponent(SubMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
			// Uses two ticks, one for the shareable and one for its share. The component comes
			// from the share's sharing descriptor, and a null share fails the assertion.
			monitor.setWorkRemaining(2);
			IShareable shareable = getShareable(monitor.newChild(1));
			IShare share = shareable.getShare(monitor.newChild(1));
			Assert.isNotNull(share);
			return share.getSharingDescriptor().getComponent();
		}
	}

	/**
	 * Stands for an item with a known remote versionable in a given workspace context and
	 * component. The shareable may be absent and found later through the sandbox. The undo list
	 * comes either from an attached change summary or from a search of the workspace's active
	 * change sets.
	 */
	static class IgnoreableVersionedShareable extends Ignoreable {

		private IRepositoryResolver resolver;
		private ISandbox sandbox;
		private IWorkspaceConnection connection;
		private IShareable shareable;
		private IVersionableHandle remote;
		private IRemoteChangeSummary summary;
		private IComponentHandle component;
		private IContextHandle ws;

		IgnoreableVersionedShareable(IRepositoryResolver resolver, ISandbox sandbox, IWorkspaceConnection connection, IShareable shareable,  IVersionableHandle remote, IContextHandle connectableHandle, IComponentHandle component, IRemoteChangeSummary summary,
				boolean updateIgnoreManager, boolean cancelChange, IProgressMonitor monitor) throws FileSystemClientException  {

			// remote is required because getUUID, getUndoList and the lazy shareable lookup all
			// read it.
			if (remote == null) {
				throw new IllegalArgumentException("Remote handle may not be null"); //$NON-NLS-1$
			}

			// The shareable's remote is read only when a shareable is given. When the change will
			// be cancelled, that remote must exist and carry the same item id as remote, so a
			// shareable whose remote id differs from the given handle's id is rejected with both
			// ids in the message.
			IVersionableHandle shareableRemoteHandle = shareable != null ? shareable.getRemote(monitor) : null;
			if (cancelChange && shareable != null && shareableRemoteHandle == null) {
				throw new IllegalArgumentException("shareable must have a remote to cancel change"); //$NON-NLS-1$
			} else if (cancelChange && shareable != null && ! remote.getItemId().equals(shareableRemoteHandle.getItemId())) {
				throw new IllegalArgumentException("UUID of shareable and UUID remote item do not match(" + shareableRemoteHandle.getItemId() + " != " + remote.getItemId() + ")");
			}

			if (connectableHandle == null) {
				throw new IllegalArgumentException("connection may not be null"); //$NON-NLS-1$
			}

			if (component == null) {
				throw new IllegalArgumentException("component may not be null"); //$NON-NLS-1$
			}

			// With no resolver, a default one walks the managed connections of the connection's
			// team repository. It returns the first whose repository URI equals uri, or the first
			// one at all if uri is null, and throws IllegalArgumentException if none matches.
			if (resolver == null) {
				resolver = new IRepositoryResolver() {

					@SuppressWarnings("unchecked")
					public ITeamRepository getRepoFor(String uri,
							String workspaceUUID) {
						List<ITeamRepository> connections = connection.teamRepository().managedConnections();
						for (ITeamRepository teamRepository : connections) {
							if ( (uri == null || teamRepository.getRepositoryURI().equals(uri))) {
								return teamRepository;
							}
						}
						throw new IllegalArgumentException("Could not find connection for uri: " + uri); //$NON-NLS-1$
					}
				};
			}

			this.resolver = resolver;
			this.sandbox = sandbox;
			this.connection = connection;
			this.shareable = shareable;
			this.remote = remote;
			this.ws = connectableHandle;
			this.component = component;
			this.summary = summary;
			this.shouldUpdateIgnoreManager = updateIgnoreManager;
			setShouldCancelChange(cancelChange);
		}

		public String toString() {
			return "Ignoreable(" + shareable + ", " + remote + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		@SuppressWarnings("unchecked")
		@Override
		public CancelRemoteChangesOperation.ChangeSetUndoList getUndoList(SubMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
			// A change summary, when present, already names the change and its change set, so the
			// search below is skipped.
			if (summary != null) {
				return getUndoListFromSummary(monitor);
			}
			// Without a summary, the share's sharing descriptor gives the workspace handle, the
			// component and the repository. The resolver picks the repository, and a workspace
			// connection is opened to list its active change sets.
			monitor.setWorkRemaining(100);
			Share share = (Share) shareable.getShare(monitor.newChild(5));
			IContextHandle cHandle = share.getSharingDescriptor().getConnectionHandle();
			IComponentHandle component = share.getSharingDescriptor().getComponent();
			ITeamRepository repo = resolver.getRepoFor(share.getSharingDescriptor().getRepositoryUri(), share.getSharingDescriptor().getRepositoryId());
			IWorkspaceManager wsMan = SCMPlatform.getWorkspaceManager(repo);
			IWorkspaceConnection connection = wsMan.getWorkspaceConnection((IWorkspaceHandle) cHandle, monitor.newChild(5));
			List<IChangeSetHandle> changesets = connection.activeChangeSets();
			// After 10 ticks spent on the share and the connection, one tick is set per active
			// change set. Each set is fetched in full so that its changes can be scanned.
			monitor.setWorkRemaining(changesets.size());
			monitor.subTask(Messages.IgnoreOperation_SubTask);
			IChangeSetHandle changesetHandle = null;
			// toUndo may collect one item from each of several change sets, while changesetHandle
			// ends as the last change set that had a match, or null if none did.
			List<IVersionableHandle> toUndo = new LinkedList<IVersionableHandle>();
			for (IChangeSetHandle csHandle : changesets) {
				// Cancellation is checked before each fetch and ends the search with
				// OperationCanceledException.
				if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}
				IChangeSet changeSet = (IChangeSet) connection.teamRepository().itemManager().fetchCompleteItem(csHandle, 0, monitor.newChild(1));
				// Only the first matching change of each change set is undone
				for (IChange c : (List<IChange>) changeSet.changes()) {
					if (remote.getItemId().equals(c.item().getItemId())) {
						toUndo.add(c.item());
						changesetHandle = changeSet;
						break;
					}
				}
			}
			return new CancelRemoteChangesOperation.ChangeSetUndoList(component, changesetHandle, toUndo);
		}

		private CancelRemoteChangesOperation.ChangeSetUndoList getUndoListFromSummary(SubMonitor monitor) {
			// The single item comes from the summary's change. The component is the one given to
			// the constructor, not the summary's.
			Assert.isNotNull(summary);
			monitor.beginTask(Messages.IgnoreOperation_GetUndoListProgressMessage, 1);
			List<IVersionableHandle> toReturn = new ArrayList<IVersionableHandle>(2);
			toReturn.add(summary.getChange().item());
			monitor.done();
			return new CancelRemoteChangesOperation.ChangeSetUndoList(component,
					summary.getActivity().getChangeSetHandle(), toReturn);
		}

		@Override
		public IShareable getShareable(IProgressMonitor monitor) throws FileSystemClientException {
			// A known shareable is returned after one tick. Otherwise the sandbox is searched for
			// remote in ws and component, and the result is stored in the field, so once found it
			// is returned directly on later calls.
			if (shareable != null) {
				monitor.beginTask(null, 1);
				monitor.worked(1);
				monitor.done();
				return shareable;
			}
			// With neither a shareable nor a sandbox the result is null, and each caller shown
			// here skips a null shareable.
			if (sandbox != null) {
				shareable = sandbox.findShareable(ws, component, remote, monitor);
			}
			return shareable;
		}

		@Override
		public Collection<IShareable> getShareables(SubMonitor mon)
				throws FileSystemClientException, TeamRepositoryException {
			// A missing shareable gives an empty collection rather than a collection that holds
			// null.
			IShareable s = getShareable(mon);
			if (s == null) {
				return Collections.emptyList();
			}
			return Collections.singleton(s);
		}

		@Override
		public IWorkspaceConnection getConnection() {
			return connection;
		}

		public UUID getUUID() {
			return remote.getItemId();
		}

		@Override
		IComponentHandle getComponent(SubMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
			return component;
		}

	}

	/**
	 * Items are kept in the order they were queued. run() may prune entries, and
	 * collectContainedChanges appends more, before the whole list reaches
	 * CancelRemoteChangesOperation.
	 */
	List<Ignoreable>  toIgnore = new LinkedList<Ignoreable>();
	/**
	 * Null unless setIgnoreRules was called. When set, updateIgnoreManager adds these rules
	 * instead of ignoring each shareable.
	 */
	Collection<? extends IIgnoreProvider.IIgnoreRule> rules = null;
	/**
	 * Passed to each IgnoreableVersionedShareable and to CancelRemoteChangesOperation. Null lets
	 * each versioned item build its own default resolver.
	 */
	private IRepositoryResolver resolver;

	/**
	 * Add an IShareable file to be ignored from the indicated IVersionableHandle.
	 * <br /><br />
	 * @param sandbox - The sandbox this item's share belongs to.
	 * @param connection - The workspace connection this item should be ignored from
	 * @param shareable - The IShareable to be ignored.
	 * @param remote - The remote IVersionableHandle to start the undo
	 * @param workspace - The workspace handle that should receive undos.
	 * @param component - The component the undos should be received from.
	 * @param summary - The summary of the originating change or null if none exists
	 * @param cancelChange - When true, cancels changes when ignoring, when false, drops changes instead
	 * @param monitor - A progress monitor.
	 * @return this IgnoreOperation, for fluency.
	 * @throws FileSystemClientException
	 */
	public IgnoreOperation addIgnoreable(ISandbox sandbox, IWorkspaceConnection connection, IShareable shareable, IVersionableHandle remote, IContextHandle workspace, IComponentHandle component, IRemoteChangeSummary summary, boolean cancelChange, IProgressMonitor monitor) throws FileSystemClientException {
		// The connection and the lock are checked before the item is built, so a rejected call
		// leaves the queue unchanged. The constructor can still throw IllegalArgumentException
		// after the first connection has been recorded.
		ensureUnlocked(connection, component);
		// This overload always updates the ignore provider and takes cancelChange from the caller.
		toIgnore.add(new IgnoreableVersionedShareable(resolver, sandbox, connection, shareable, remote, workspace, component, summary, true, cancelChange, monitor));
		return this;
	}

	/**
	 * Add an IShareable file to be ignored from the indicated IShareable.
	 * @param sandbox - The sandbox this item's share belongs to
	 * @param connection - The connection the operation should occur against.
	 * @param shareable - The IShareable that will be ignored
	 * @param monitor - A progress monitor
	 * @return This IgnoreOperation, for fluency.
	 * @throws FileSystemClientException
	 */
	public IgnoreOperation addIgnoreable(ISandbox sandbox, IWorkspaceConnection connection, IShareable shareable, IProgressMonitor monitor) throws FileSystemClientException {
		// Progress is split 33, 33 and 34 ticks over the share lookup, the remote lookup and the
		// versioned item's construction.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IShare share = shareable.getShare(progress.newChild(33));
		if (share == null) {
			throw new IllegalArgumentException("Cannot ignore unshared item");
		}
		ensureUnlocked(connection, share.getSharingDescriptor().getComponent());
		// No remote means the item is queued as a pending shareable. Otherwise its workspace and
		// component come from the share's descriptor, and its change is marked to be cancelled.
		IVersionableHandle h = shareable.getRemote(progress.newChild(33));
		if (h == null) {
			toIgnore.add(new IgnoreablePendingShareable(connection, shareable));
		} else {
			toIgnore.add(new IgnoreableVersionedShareable(this.resolver, sandbox, connection, shareable,
					h, share.getSharingDescriptor().getConnectionHandle(), share.getSharingDescriptor().getComponent(),
							null, true, true, progress.newChild(34)));
		}
		return this;
	}

	/**
	 * Add an IShareable file to be ignored from the given change summary.  Ignored remote IShareables will be removed
	 * from the source change.
	 * @param conn - The IConnection.
	 * @param component - The component the change belongs to.
	 * @param summary - The IRemoteChangeSummary.
	 * @param shareable - The IShareable to be ignored
	 * @return this IgnoreOperation, for fluency.
	 */
	public IgnoreOperation addIgnoreable(IConnection conn, IComponentHandle component,
			IRemoteChangeSummary summary, IShareable shareable) {
		// Only the connection and the lock are checked here; summary and shareable are stored as
		// given.
		ensureUnlocked(conn, component);
		toIgnore.add(new IgnoreableRemoteChangeSummary(summary, shareable, true));
		return this;
	}

	/**
	 * Create a new IgnoreOperation.
	 * @param resolver - IRepositoryResolver that will be used to resolve repositories.
	 */
	public IgnoreOperation(IRepositoryResolver resolver) {
		this.resolver = resolver;
	}

	/**
	 * Create a new IgnoreOperation.
	 */
	public IgnoreOperation() {
		this(null);
	}

	/**
	 * Execute the IgnoreOperation.  Any calls to addIgnoreable() after this method is called will result in an exception.
	 * @param m - A progress monitor.
	 * @throws TeamRepositoryException
	 * @throws FileSystemClientException
	 */
	public void execute(IProgressMonitor m) throws TeamRepositoryException, FileSystemClientException {
		// Locking first makes any later addIgnoreable or setIgnoreRules call fail with
		// IllegalStateException, even if this call then returns early or throws.
		lock();
		// connection is set by the first accepted add, so null means nothing was queued and there
		// is nothing to do.
		if (connection == null) {
			assert component == null;
			assert this.toIgnore == null || this.toIgnore.size() == 0;
			assert this.rules == null || this.rules.size() == 0;
			m.done();
			return;
		}
		// Ten ticks in all: one to find the components, then each pass resets the rest to nine,
		// one for the flow lock and five for the locked work.
		SubMonitor monitor = SubMonitor.convert(m, 10);
		Collection<IComponentHandle> components = getAffectedComponents(monitor.newChild(1));
		HashSet<ConfigurationDescriptor> descriptors = new HashSet<ConfigurationDescriptor>();
		// Each pass locks the components found so far and returns once the locked work reports
		// done. Otherwise the flow lock is released and the loop locks again.
		while (true) {
			monitor.setWorkRemaining(9);
			// Take a write lock on the configuration of each affected component.
			FlowNodeLock flowLock = new FlowNodeLock();
			// descriptors gets one descriptor per affected component, and the runnable removes
			// them as it matches the components it finds under the lock.
			for (IComponentHandle cHandle : components) {
				ConfigurationDescriptor desc = new ConfigurationDescriptor(connection, cHandle);
				flowLock.toWriteLock(desc);
				descriptors.add(desc);
			}
			flowLock.acquire(monitor.newChild(1));

			try {
				// A one-element array lets the anonymous runnable report success, because a
				// captured local must be effectively final.
				final boolean[] done = new boolean[1];
				// Take a lock on all the underlying CFA areas for this workspace and hold it while we
				// do all our work.
				IRunnableWithProgress runnable = new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
						SubMonitor monitor = SubMonitor.convert(progress);
						try {
							// The copy file area lock covers every descriptor locked above and is
							// released in the finally block whether or not the work ran.
							ICopyFileAreasLock lock = ICopyFileAreaManager.instance.lock(
									Collections.singleton(ICopyFileAreaManager.instance.lockRequestFactory().getLockRequest(descriptors, true)),
									monitor.newChild(1));
							try {
								// Components are asked for again under the lock, and the answer is
								// checked against the descriptors locked in this pass.
								Collection<IComponentHandle> myComps = getAffectedComponents(monitor.newChild(1));
								for (IComponentHandle cHandle : myComps) {
									ConfigurationDescriptor desc = new ConfigurationDescriptor(connection, cHandle);
									if (!descriptors.remove(desc)) {
										// We didn't have a lock on this component when we thought we did.  Start over.
										descriptors.clear();
										done[0] = false;
									}
								}
								if (!descriptors.isEmpty()) {
									// We didn't have a lock on a component we thought we did.
									// Start over.
									descriptors.clear();
									done[0] = false;
									return;
								}
								// The actual work runs only while both the flow lock and the copy
								// file area lock are held.
								IgnoreOperation.this.run(monitor.newChild(4));
								done[0] = true;
								return;
							} finally {
								lock.release(monitor.newChild(1));
							}
						} catch (FileSystemClientException e) {
							// Checked exceptions are wrapped because run may throw only
							// InvocationTargetException or InterruptedException, and they are
							// unwrapped again below.
							throw new InvocationTargetException(e);
						} catch (TeamRepositoryException e) {
							throw new InvocationTargetException(e);
						}
					}
				};
				try {
					SharingManager.getInstance().runWithinFileSystemLock(runnable, null, monitor.newChild(5));
				} catch (InvocationTargetException e) {
					// The original exception type is rethrown where possible, and any other cause
					// is wrapped in a TeamRepositoryException.
					Throwable cause = e.getCause();
					if (cause instanceof TeamRepositoryException) {
						throw (TeamRepositoryException)cause;
					} else if (cause instanceof FileSystemClientException) {
						throw (FileSystemClientException)cause;
					} else {
						throw new TeamRepositoryException(Messages.IgnoreOperation_IGNORE_OPERATION_FAILED, cause);
					}
				} catch (InterruptedException e) {
					// An interrupt during the locked work is reported as a cancellation.
					throw new OperationCanceledException();
				}
				if (done[0]) {
					return;
				}
			} finally {
				// The flow lock is released on every pass, including retries and failures.
				WorkspaceLockUtil.release(flowLock);
			}
		}
	}

	/**
	 * Asks each queued item for its component and keeps one handle per item id, so five items
	 * spread over two components give two handles. An item whose lookup throws is logged and left
	 * out, so its component is not locked.
	 */
	private Collection<IComponentHandle> getAffectedComponents(SubMonitor monitor) {
		monitor.setWorkRemaining(toIgnore.size());
		HashMap<UUID, IComponentHandle> toReturn = new HashMap<UUID, IComponentHandle>();
		for (Ignoreable ignoreable : toIgnore) {
			try {
				IComponentHandle h = ignoreable.getComponent(monitor.newChild(1));
				toReturn.put(h.getItemId(), h);
			} catch (FileSystemClientException e) {
				LoggingHelper.log("com.ibm.team.filesystem.rcp.core", FileSystemStatus.getStatusFor(IStatus.ERROR, Messages.IgnoreOperation_ErrorMessageComponents, e));
			} catch (TeamRepositoryException e) {
				LoggingHelper.log("com.ibm.team.filesystem.rcp.core", FileSystemStatus.getStatusFor(IStatus.ERROR, Messages.IgnoreOperation_ErrorMessageComponents, e));
			}
		}
		return toReturn.values();
	}

	/**
	 * Runs under the locks taken in execute(). Of its 38 ticks, one each goes to syncing,
	 * rationalizing and updating the ignore provider, and 30 go to cancelling changes. The
	 * provider update and the cancel both act on the queue as pruned and extended by the
	 * rationalizing step.
	 */
	private void run(IProgressMonitor m) throws TeamRepositoryException, FileSystemClientException {
		SubMonitor monitor = SubMonitor.convert(m, 38);
		try {
			// The changes to be ignored must be sync'ed into the sandbox.
			syncPendingChanges(monitor.newChild(1));
			rationalizeIgnoreables(monitor.newChild(1));
			updateIgnoreManager(monitor.newChild(1));
			CancelRemoteChangesOperation op = new CancelRemoteChangesOperation(resolver);
			op.addCancelables(toIgnore);
			// A NotLoggedInException from the cancel step is swallowed. The ignore provider
			// updates made above remain, and execute() still treats the run as done.
			try {
				op.execute(monitor.newChild(30));
				return;
			} catch (NotLoggedInException e) {
				// Not logged in: the changes are left as they are
			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * Syncs pending changes once per sandbox: the first share found for each sandbox is kept, and
	 * later shares of the same sandbox are skipped. Half the progress goes to collecting shares
	 * and half to syncing, and each sync gets 10 ticks to lock the copy file area, 80 to sync and
	 * 10 to end the batch.
	 */
	private void syncPendingChanges(SubMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		monitor = SubMonitor.convert(monitor, 100);

		Map<ISandbox, Share> shares = new HashMap<ISandbox, Share>();
		SubMonitor subProgress = monitor.newChild(50).setWorkRemaining(toIgnore.size());
		for (Ignoreable ignoreable : toIgnore) {
			SubMonitor iterProgress = subProgress.newChild(1).setWorkRemaining(100);
			IShareable shareable = ignoreable.getShareable(iterProgress.newChild(50));
			if (shareable == null) {
				continue;
			}
			IShare share = shareable.getShare(iterProgress.newChild(50));
			if (share == null || shares.containsKey(shareable.getSandbox())) {
				continue;
			}
			shares.put(shareable.getSandbox(), (Share)share);
		}

		subProgress = monitor.newChild(50).setWorkRemaining(shares.size());
		for (Map.Entry<ISandbox, Share> entry : shares.entrySet()) {
			SubMonitor iterProgress = subProgress.newChild(1).setWorkRemaining(100);
			if (entry.getValue() == null) {
				continue;
			}
			Share share = entry.getValue();
			AbstractLock rule = CFALockUtil.createAndLockForUpdate(share.getCopyFileAreaPath(),
					share.getSharingDescriptor().getConnectionHandle(),
					share.getSharingDescriptor().getComponent(),
					iterProgress.newChild(10));
			// The batch is ended in finally, so a failed sync still releases the update lock on
			// the copy file area.
			try {
				share.syncChanges(iterProgress.newChild(80));
			} finally {
				CFALockUtil.endBatching(rule, iterProgress.newChild(10));
			}
		}
	}

	/**
	 * Set by lock() and never reset, so one instance is executed at most once and accepts no items
	 * afterwards.
	 */
	private Boolean locked = false;
	/**
	 * connection and component come from the first accepted add. Later adds must share the
	 * connection's context item id, though their component may differ.
	 */
	IConnection connection;
	IComponentHandle component;
	private void lock() {
		synchronized (locked) {
			locked = true;
		}
	}

	/**
	 * Records the first connection and component, then rejects a connection whose context handle
	 * has a different item id, and then rejects any call made after lock().
	 */
	private void ensureUnlocked(IConnection conn, IComponentHandle comp) {
		synchronized (locked) {
			if (connection == null) {
				assert component == null;
				this.connection = conn;
				this.component = comp;
			} else if (!conn.getContextHandle().sameItemId(connection.getContextHandle())) {
				throw new IllegalStateException("IgnoreOperation may only be called on items shared on the same connection.");
			}
			if (locked) {
				throw new IllegalStateException("execute() has already been called on " + getClass().getSimpleName());
			}
		}
	}

	/**
	 * Prunes items inside queued folders first, then adds outgoing changes that lie beneath the
	 * remaining items. One of three ticks goes to pruning and two to collecting.
	 */
	private void rationalizeIgnoreables(SubMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		monitor.beginTask(Messages.IgnoreOperation_FindingIgnoresProgressMessage, 3);
		purgeContainedIgnoreables(monitor.newChild(1));
		collectContainedChanges(monitor.newChild(2));
	}

	/**
	 * Drops every item whose local path lies strictly inside the local path of a queued folder.
	 * For queued folders /p/a and /p/a/b and a file /p/a/b/c, both /p/a/b and /p/a/b/c are
	 * removed, while /p/a stays because a path never removes itself.
	 */
	private void purgeContainedIgnoreables(SubMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		monitor.beginTask(Messages.IgnoreOperation_RemovingIgnoresProgressMessage, 5*toIgnore.size());
		Set<IPath> parents = new HashSet<IPath>();
		for (Ignoreable ignoreable : toIgnore) {
			IShareable shareable = ignoreable.getShareable(monitor.newChild(1));
			if (shareable != null && shareable.getResourceType(monitor.newChild(1)) == ResourceType.FOLDER) {
				parents.add(shareable.getLocalPath());
			}
		}

		// The iterator's remove lets entries be dropped while walking the list. IPath.isPrefixOf
		// compares whole segments, so /p/ab is not inside /p/a.
		Iterator<Ignoreable> iToIgnore = toIgnore.iterator();
		while (iToIgnore.hasNext()) {
			Ignoreable ignoreable = iToIgnore.next();
			IShareable shareable = ignoreable.getShareable(monitor.newChild(1));
			if (shareable != null) {
				IPath path = shareable.getLocalPath();
				for (IPath possibleAncestor : parents) {
					if (!possibleAncestor.equals(path) && possibleAncestor.isPrefixOf(path)) {
						iToIgnore.remove();
						break;
					}
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void collectContainedChanges(SubMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		// Works in two passes. The first groups queued items that have a remote by outgoing
		// connection and component. The second scans each group's outgoing activities for changes
		// lying under a queued item and queues each such change as an extra change summary.
		monitor.beginTask(Messages.IgnoreOperation_FindingChangesProgressMessage, toIgnore.size()*2);
		try {
			Map<ConfigurationDescriptor, Set<IRemoteActivity>> allActivities = new HashMap<ConfigurationDescriptor, Set<IRemoteActivity>>();
			Map<ConfigurationDescriptor, Map<UUID, IShareable>> allIgnoreableIds = new HashMap<ConfigurationDescriptor, Map<UUID,IShareable>>();
			for (Ignoreable ignoreable : toIgnore) {
				SubMonitor iterProgress = monitor.newChild(1).setWorkRemaining(100);
				IShareable shareable = ignoreable.getShareable(iterProgress.newChild(50));
				if (shareable != null) {
					IVersionableHandle item = shareable.getRemote(iterProgress.newChild(50));
					if (item != null) {
						// Items with no component sync context add nothing to this search, though
						// they stay queued.
						IComponentSyncContext context = ComponentSyncUtil.getContext(shareable);
						if (context != null) {
							ConfigurationDescriptor descriptor = new ConfigurationDescriptor(context.getOutgoingConnection(), context.getComponent());
							Set<IRemoteActivity> activities = allActivities.get(descriptor);
							if (activities == null) {
								activities = new HashSet<IRemoteActivity>();
								allActivities.put(descriptor, activities);
							}
							activities.addAll(context.getOutgoingActivitySource().getActivities());
							Map<UUID, IShareable> ignorableIds = allIgnoreableIds.get(descriptor);
							if (ignorableIds == null) {
								ignorableIds = new HashMap<UUID, IShareable>();
								allIgnoreableIds.put(descriptor, ignorableIds);
							}
							// Keyed by the remote item id, which is what the entries of a change's
							// ancestor path are matched against.
							ignorableIds.put(item.getItemId(), shareable);
						}
					}
				}
				checkCancelled(monitor);
			}

			monitor.setWorkRemaining(allActivities.size());
			for (Map.Entry<ConfigurationDescriptor, Set<IRemoteActivity>> entry : allActivities.entrySet()) {
				// Never null here, because both maps get an entry for a descriptor in the same
				// step.
				Map<UUID, IShareable> ignorableIds = allIgnoreableIds.get(entry.getKey());
				for (IRemoteActivity activity : entry.getValue()) {
					for (IRemoteChangeSummary summary : (List<IRemoteChangeSummary>) activity.getChanges()) {
						IChange change = summary.getChange();
						if (change == null || change.kind() == 0) {
							continue;
						}
						IChangeSummary changeSummary = summary.getChangeSummary();
						List<INameItemPair> ancestorPath;
						// A change of type 8 is matched against its new ancestor path hint, and
						// any other change against its current ancestor path hint.
						if (changeSummary.isChangeType(8)) {
							ancestorPath = changeSummary.getNewAncestorPathHint();
						} else {
							ancestorPath = changeSummary.getAncestorPathHint();
						}
						// The last entry of the path is never matched, and the first earlier entry
						// that matches a queued item queues the change. For a path of root, F,
						// file where F is queued, F matches and one summary is added. For a path
						// of root, F alone, F is last and nothing is added.
						for (Iterator<INameItemPair> iPair = ancestorPath.iterator(); iPair.hasNext(); ) {
							INameItemPair pair = iPair.next();
							IShareable s = ignorableIds.get(pair.getItem().getItemId());
							if (iPair.hasNext() && s != null) {
								// The new entry's shareable is looked up in the matching item's
								// sandbox for the matched path entry. It is queued with false, so
								// the ignore provider is not updated for it.
								IShareable descShareable = s.getSandbox().findShareable(entry.getKey().connectionHandle, entry.getKey().componentHandle, pair.getItem(), monitor);
								toIgnore.add(new IgnoreableRemoteChangeSummary(summary, descShareable, false));
								break;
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
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}

	/**
	 * Rules, when set, replace the per-item update. Otherwise each queued item has three ticks: an
	 * item that should update the provider spends one finding its shareable and two in the default
	 * provider, and any other item consumes all three at once. The task name shows the position,
	 * for example 2 of 5.
	 */
	private void updateIgnoreManager(SubMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		if (this.rules != null) {
			applyIgnoreRules(monitor);
			return;
		}
		monitor = SubMonitor.convert(monitor, toIgnore.size()*3);
		try {
			int i = 0;
			for (Ignoreable ignoreable : toIgnore) {
				monitor.setTaskName(NLS.bind(Messages.IgnoreOperation_UpdatingProgressMessage, ++i, new Object[] { toIgnore.size() }));
				if (ignoreable.shouldUpdateIgnoreManager) {
					IShareable shareable = ignoreable.getShareable(monitor.newChild(1));
					if (shareable != null) {
						DefaultIgnoreProvider.getDefault(monitor.newChild(1)).ignore(shareable, monitor.newChild(1));
					}
				} else {
					monitor.worked(3);
				}
			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * Adds each rule to its own provider at one tick per rule, with every rule's provider cast to
	 * DefaultIgnoreProvider.
	 */
	private void applyIgnoreRules(SubMonitor monitor) throws FileSystemClientException {
		Assert.isNotNull(rules);

		monitor = SubMonitor.convert(monitor, rules.size());
		try {
			for (IIgnoreProvider.IIgnoreRule rule : rules) {
				((DefaultIgnoreProvider)rule.getProvider()).addIgnoreRule(rule, monitor.newChild(1));
			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * Sets the ignore rules to apply and queues all items affected by them for ignoring.
	 *
	 * <b>addIgnoreable may not be called on this instance after calling setIgnoreRules</b>
	 *
	 * @param connection - The outgoing IWorkspaceConnection
	 * @param component - The target IComponentHandle
	 * @param rules - A list of IgnoreRules
	 * @param progress - A progress monitor
	 * @return This IgnoreOperation, for fluency
	 * @throws FileSystemClientException
	 * @throws TeamRepositoryException
	 */
	public IgnoreOperation setIgnoreRules(IWorkspaceConnection connection, IComponentHandle component,  Collection<? extends IgnoreRule> rules, IProgressMonitor progress) throws FileSystemClientException, TeamRepositoryException {
		// Delegates with includeIgnoredResources set to false.
		return setIgnoreRules(connection, component, rules, false, progress);
	}

	/**
	 * Sets the ignore rules to apply and queues all items affected by them for ignoring.
	 *
	 * <b>addIgnoreable may not be called on this instance after calling setIgnoreRules</b>
	 *
	 * @param connection - The outgoing IWorkspaceConnection for the component
	 * @param component - The target IComponentHandle
	 * @param rules - A list of IgnoreRules
	 * @param includeIgnoredResources - Whether ignored resources are included when finding the affected items
	 * @param progress - A progress monitor
	 * @return This IgnoreOperation, for fluency
	 * @throws FileSystemClientException
	 */
	public IgnoreOperation setIgnoreRules(IWorkspaceConnection connection, IComponentHandle component, Collection<? extends IgnoreRule> rules,
			boolean includeIgnoredResources, IProgressMonitor progress) throws FileSystemClientException {
		// Null rules are rejected before any connection is recorded.
		if (rules == null) {
			throw new IllegalArgumentException("rules may not be null");
		}
		ensureUnlocked(connection, component);
		// Rules must be set before any item is queued, because the items found below are queued
		// through addIgnoreable.
		if (this.toIgnore.size() > 0) {
			throw new IllegalStateException("Cannot set ignore rule. #addIgnoreable() has already been called");
		}

		SubMonitor monitor = SubMonitor.convert(progress, 10);
		// Stored before the search, so updateIgnoreManager applies the rules even if no item is
		// found.
		this.rules = rules;
		try {
			Set<IShareable> ignored = new HashSet<IShareable>();
			IgnoreUtils.findIgnoresForRules(rules, includeIgnoredResources, ignored, monitor.newChild(9));
			monitor.setWorkRemaining(ignored.size());
			// Each found item goes through the four-argument addIgnoreable, so pending and
			// versioned items are split the same way as there. Nine of ten ticks go to the search,
			// and the last is shared among the items.
			for (IShareable shareable : ignored) {
				addIgnoreable(shareable.getSandbox(), connection, shareable, monitor.newChild(1));
			}
			return this;
		} finally {
			// Locking in finally blocks further adds even when the search fails, while execute()
			// can still be called.
			lock();
			monitor.done();
		}
	}
}
