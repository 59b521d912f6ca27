/*
 * Lists a stream's snapshots, optionally narrowed by a name pattern and with given snapshots left
 * out, and keeps that list current through three listeners. fetchResult does the lookup, and
 * attachListeners and detachListeners manage the listeners. The listeners call update() when the
 * stream's baseline sets change, or when one of its snapshots moves to another owner. The
 * connection field is state they share: it may be found when listeners are attached or only later,
 * when the workspace manager reports a newly known connection, at which point the waiting listener
 * swaps itself out.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.SharedItemChangeEvent;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * A query to find the snapshots of a stream
 */
public class StreamSnapshotsQuery extends RepositoryQuery {

	/**
	 * Upper bound on the number of snapshot wrappers requested from WorkspaceUtil in one fetch.
	 */
	private static final int MAX_TO_SHOW = 2048;

	private IWorkspace workspace;

	private String namePattern = ""; //$NON-NLS-1$

	/**
	 * Snapshots to drop from the result, matched by item id; null or empty turns the filtering
	 * off.
	 */
	private List<? extends IBaselineSetHandle> toIgnore;

	/**
	 * Set by attachListeners or later by knownWorkspaceConnectionListener, and cleared by
	 * detachListeners; while it is set, fetchResult checks it for deletion.
	 */
	private IWorkspaceConnection connection;

	/**
	 * Subscribed to the connection's "baseline sets" events; any batch of events, whatever it
	 * holds, reruns the query.
	 */
	private IListener snapshotChangeListener = new IListener() {

		public void handleEvents(List events) {
			update();
		}
	};

	/**
	 * Waits on the manager's "workspaces" events until a connection to the stream becomes known,
	 * then hands over to snapshotChangeListener and unregisters itself; nulling the field tells
	 * detachListeners there is nothing left to remove.
	 */
	private IListener knownWorkspaceConnectionListener = new IListener() {

		public void handleEvents(List events) {
			if (connection == null) {
				connection = SCMPlatform.getWorkspaceManager(getRepository()).getKnownWorkspaceConnection(workspace);
			}
			if (connection != null) {
				connection.addGenericListener("baseline sets", snapshotChangeListener); //$NON-NLS-1$
				SCMPlatform.getWorkspaceManager(getRepository()).removeGenericListener("workspaces", //$NON-NLS-1$
						knownWorkspaceConnectionListener);
				knownWorkspaceConnectionListener = null;
			}
		}
	};
	/**
	 * Watches every baseline set in the repository but reruns the query only when a snapshot
	 * leaves this stream for another owner, and at most once per batch of events.
	 */
	private ISharedItemChangeListener itemChangeListener = new ISharedItemChangeListener() {

		// After-state handle of the last change that triggered a refresh; an event whose
		// after-state has the same state id is skipped, so a repeated report of one change does
		// not refresh twice.
		private IItemHandle lastStateUpdated = null;

		public void itemsChanged(List events) {
			// Filter out other changes
			boolean refresh = false;
			for (Object object : events) {
				if (!(object instanceof SharedItemChangeEvent)) {
					continue;
				}
				SharedItemChangeEvent event = (SharedItemChangeEvent) object;
				if (hasOwnerChange((IBaselineSet) event.getBeforeState(), (IBaselineSet) event.getAfterState())) {
					IItem afterState = event.getAfterState();
					if ((afterState != null && !afterState.getStateHandle().sameStateId(lastStateUpdated)) //
							|| (afterState == null && lastStateUpdated != null)) {
						// remember the last state we saw, so that the same changes don't cause unnecessary refreshes
						lastStateUpdated = afterState == null ? null : afterState.getStateHandle();
						refresh = true;
						// One qualifying event is enough, so later events in the batch are not
						// examined.
						break;
					}
				}
			}
			if (refresh) {
				update();
			}
		}

		// Both states must be present, so creating or deleting a snapshot never counts as an owner
		// change here.
		private boolean hasOwnerChange(IBaselineSet beforeState, IBaselineSet afterState) {
			if (beforeState != null && afterState != null) {
				// the snapshot was owned by this stream before and is owned by another one now
				if (workspace.sameItemId(beforeState.getOwner())) {
					if (!workspace.sameItemId(afterState.getOwner())) {
						return true;
					}
				}
			}
			return false;
		}
	};

	public StreamSnapshotsQuery(ITeamRepository repo, IWorkspace workspace, IOperationRunner runner) {
		this(repo, workspace, null, null, runner);
	}

	public StreamSnapshotsQuery(ITeamRepository repo, IWorkspace workspace,
			List<? extends IBaselineSetHandle> toIgnore, IOperationRunner runner) {
		this(repo, workspace, null, toIgnore, runner);
	}

	/**
	 * All constructors end here; a null namePattern argument replaces the field's empty-string
	 * default, and the two shorter constructors always pass null.
	 */
	public StreamSnapshotsQuery(ITeamRepository repo, IWorkspace workspace, String namePattern,
			List<? extends IBaselineSetHandle> toIgnore, IOperationRunner runner) {
		super(repo, runner);
		this.workspace = workspace;
		this.toIgnore = toIgnore;
		this.namePattern = namePattern;
	}

	public String getName() {
		return Messages.StreamSnapshotsQuery_0;
	}

	/**
	 * Returns an empty list when the repository or stream is missing or the known connection is
	 * deleted; otherwise fetches up to MAX_TO_SHOW wrappers using 80 of 100 progress units and
	 * drops ignored ones. Example: fetched A, B, C with toIgnore holding B gives A, C.
	 */
	public List fetchResult(boolean shouldRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repo = getRepository();
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		if (repo == null || workspace == null) {
			return Collections.emptyList();
		}

		if (connection != null && WorkspaceUtil.isDeleted(connection)) {
			return Collections.emptyList();
		}

		List<SnapshotWrapper> snapshots = WorkspaceUtil.getBaselineSetWrappers(repo, workspace, MAX_TO_SHOW,
				namePattern, progress.newChild(80));
		if (toIgnore != null && !toIgnore.isEmpty()) {
			// Builds a new list rather than removing in place; each wrapper is compared by item id
			// with every ignored handle.
			List<SnapshotWrapper> result = new ArrayList<SnapshotWrapper>();
			for (SnapshotWrapper snapshot : snapshots) {
				boolean ignored = false;
				for (IBaselineSetHandle handle : toIgnore) {
					if (snapshot.getSnapshot().sameItemId(handle)) {
						ignored = true;
						break;
					}
				}
				if (!ignored) {
					result.add(snapshot);
				}
			}
			snapshots = result;
		}
		return snapshots;
	}

	/**
	 * Registering for "workspaces" before looking up the connection means a connection that
	 * becomes known just after the lookup still reaches the waiting listener.
	 */
	@Override
	protected void attachListeners() {
		SCMPlatform.getWorkspaceManager(getRepository()).addGenericListener("workspaces", //$NON-NLS-1$
				knownWorkspaceConnectionListener);
		connection = SCMPlatform.getWorkspaceManager(getRepository()).getKnownWorkspaceConnection(workspace);
		// Once the connection is known, the waiting listener has no further use, so it is removed
		// at once.
		if (connection != null) {
			connection.addGenericListener("baseline sets", snapshotChangeListener); //$NON-NLS-1$
			SCMPlatform.getWorkspaceManager(getRepository()).removeGenericListener("workspaces", //$NON-NLS-1$
					knownWorkspaceConnectionListener);
			knownWorkspaceConnectionListener = null;
		}
		// Registered for baseline-set items of all owners; itemChangeListener itself keeps only
		// moves away from this stream.
		getRepository().itemManager().addItemChangeListener(IBaselineSet.ITEM_TYPE, itemChangeListener);
	}

	/**
	 * Detach all listeners
	 */
	protected void detachListeners() {
		// The two generic-listener removals are guarded by their fields, which attachListeners and
		// the waiting listener null out as registration changes; the item change listener is
		// removed unconditionally.
		if (knownWorkspaceConnectionListener != null) {
			SCMPlatform.getWorkspaceManager(getRepository()).removeGenericListener("workspaces", //$NON-NLS-1$
					knownWorkspaceConnectionListener);
			knownWorkspaceConnectionListener = null;
		}
		if (connection != null) {
			connection.removeGenericListener("baseline sets", snapshotChangeListener); //$NON-NLS-1$
			// Clearing the connection makes fetchResult skip its deletion check until listeners
			// are attached again.
			connection = null;
		}
		getRepository().itemManager().removeItemChangeListener(IBaselineSet.ITEM_TYPE, itemChangeListener);
	}

}
