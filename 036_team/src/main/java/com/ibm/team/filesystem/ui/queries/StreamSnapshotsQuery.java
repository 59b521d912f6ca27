/*
 * Supplies the snapshots of one workspace or stream as SnapshotWrapper results, optionally
 * narrowed by a name pattern and with listed snapshots dropped, and calls update() when they
 * change. fetchResult loads wrappers through WorkspaceUtil and filters out the toIgnore handles.
 * attachListeners wires up three listeners that call update(): one on the workspace connection's
 * "baseline sets" events, one on the workspace manager that waits until that connection becomes
 * known, and one on repository item changes for snapshots that leave this workspace.
 * detachListeners undoes whatever is still attached; connection is state shared by these listeners
 * and fetchResult.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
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

public class StreamSnapshotsQuery extends RepositoryQuery  {

	/**
	 * Passed as the limit to WorkspaceUtil.getBaselineSetWrappers in fetchResult.
	 */
	private static final int MAX_TO_SHOW = 2048;
	
	private IWorkspace workspace;
	
	private String namePattern = "";
	
	/**
	 * Handles of snapshots to drop from the result, matched by item id; null or empty means
	 * nothing is dropped.
	 */
	private List<? extends IBaselineSetHandle> toIgnore;
	
	/**
	 * Set in attachListeners or by knownWorkspaceConnectionListener, and cleared in
	 * detachListeners; while it is set, fetchResult returns an empty list once WorkspaceUtil
	 * reports the connection deleted.
	 */
	private IWorkspaceConnection connection;
	
	private IListener snapshotChangeListener = new IListener() {
		public void handleEvents(List events) {
			update();
		}
	};

	/**
	 * Needed only when no connection to the workspace was known at attach time; once one is found
	 * on an event, it hooks snapshotChangeListener and unregisters itself, and the field is nulled
	 * so detachListeners does not remove it a second time.
	 */
	private IListener knownWorkspaceConnectionListener = new IListener() {
		public void handleEvents(List events) {
			if (connection == null) {
				connection = SCMPlatform.getWorkspaceManager(getRepository()).getKnownWorkspaceConnection(workspace);
			}
			if (connection != null) {
				connection.addGenericListener("baseline sets", snapshotChangeListener);
				SCMPlatform.getWorkspaceManager(getRepository()).removeGenericListener("workspaces", knownWorkspaceConnectionListener);
				knownWorkspaceConnectionListener = null;
			}
		}
	};
	
	private ISharedItemChangeListener itemChangeListener = new ISharedItemChangeListener() {
		
		// State of the last after-state that triggered an update, so repeated events carrying the
		// same state refresh only once.
		private IItemHandle lastStateUpdated = null;
		
		public void itemsChanged(List changes) {
			boolean refresh = false;
			for (Object o : changes) {
				if (! (o instanceof ISharedItemChangeEvent)) {
					continue;
				}
				ISharedItemChangeEvent event = (ISharedItemChangeEvent) o;
				// Only events where a snapshot's owner moves away from this workspace count; other
				// changes are skipped.
				if (!hasOwnerChange((IBaselineSet)event.getBeforeState(), (IBaselineSet)event.getAfterState())) {
					continue;
				}
				IItem afterState = event.getAfterState();
				if (afterState != null && ! afterState.getStateHandle().sameStateId(lastStateUpdated)  
						|| afterState == null && lastStateUpdated != null) {
					lastStateUpdated = afterState == null ? null : afterState.getStateHandle();
					refresh = true;
					break;
				}
			}
			if (refresh) {
				update();
			}
		}

		// True only when both states exist, the before-state was owned by this workspace and the
		// after-state is owned by something else.
		private boolean hasOwnerChange(IBaselineSet beforeState, IBaselineSet afterState) {
			if (beforeState != null && afterState != null &&
				workspace.sameItemId(beforeState.getOwner()) &&
				!workspace.sameItemId(afterState.getOwner())) {
				return true;
			}
			return false;
		}
		
	};

	public StreamSnapshotsQuery(ITeamRepository repo, IWorkspace workspace, IOperationRunner runner) {
		this(repo, workspace, null, null, runner);
	}

	public StreamSnapshotsQuery(ITeamRepository repo, IWorkspace workspace, List<? extends IBaselineSetHandle> toIgnore, IOperationRunner runner) {
		this(repo, workspace, null, toIgnore, runner);
	}
	
	/**
	 * namePattern is stored as given, so the two shorter constructors replace the empty-string
	 * default with null.
	 */
	public StreamSnapshotsQuery(ITeamRepository repo, IWorkspace workspace, String namePattern, List<? extends IBaselineSetHandle> toIgnore, IOperationRunner runner) {
		super(repo, runner);
		this.workspace = workspace;
		this.toIgnore = toIgnore;
		this.namePattern = namePattern;
	}

	public String getName() {
		return Messages.StreamSnapshotsQuery_0;
	}
	
	public List fetchResult(boolean shouldRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repo= getRepository();
		// 100 ticks, 80 of which go to loading the snapshot wrappers.
		SubMonitor progress= SubMonitor.convert(monitor, 100);

		if (repo != null && workspace != null) {			
			if (connection != null) {
				if (WorkspaceUtil.isDeleted(connection)) {
					return Collections.EMPTY_LIST;
				}
			}
			List<SnapshotWrapper> snapshots = WorkspaceUtil.getBaselineSetWrappers(repo, workspace, MAX_TO_SHOW, namePattern, progress.newChild(80));
			// Drops each snapshot whose item id matches any handle in toIgnore and keeps the
			// order, e.g. snapshots A, B, C with toIgnore B give A, C; the labeled continue moves
			// to the next snapshot at the first match.
			if (toIgnore != null && ! toIgnore.isEmpty()) {
				List<SnapshotWrapper> result = new ArrayList<SnapshotWrapper>();
				ITERATION: for (SnapshotWrapper snapshot : snapshots) {
					boolean ignored = false;
					for (IBaselineSetHandle handle: toIgnore) {
						if (snapshot.getSnapshot().sameItemId(handle)) {
							ignored = true;
							continue ITERATION;
						}
					}
					if (!ignored) {
						result.add(snapshot);
					}
				}
				snapshots = result;
			}
			return snapshots;
		} else {
			return Collections.EMPTY_LIST;
		}
	}
	
	protected void attachListeners() {
		// Registered before the connection lookup, so a connection that becomes known after the
		// lookup still reaches the listener.
		SCMPlatform.getWorkspaceManager(getRepository()).addGenericListener("workspaces", knownWorkspaceConnectionListener);

		connection = SCMPlatform.getWorkspaceManager(getRepository()).getKnownWorkspaceConnection(workspace);
		if (connection != null) {
			connection.addGenericListener("baseline sets", snapshotChangeListener);
			SCMPlatform.getWorkspaceManager(getRepository()).removeGenericListener("workspaces", knownWorkspaceConnectionListener);
			knownWorkspaceConnectionListener = null;
		}

		// Attached unconditionally, so detachListeners removes it unconditionally as well.
		getRepository().itemManager().addItemChangeListener(IBaselineSet.ITEM_TYPE, itemChangeListener);
	}
	
	protected void detachListeners() {
		if (knownWorkspaceConnectionListener != null) {
			SCMPlatform.getWorkspaceManager(getRepository()).removeGenericListener("workspaces", knownWorkspaceConnectionListener);
			knownWorkspaceConnectionListener = null;
		}
		
		if (connection != null) {
			connection.removeGenericListener("baseline sets", snapshotChangeListener);
			connection = null;
		}
		
		getRepository().itemManager().removeItemChangeListener(IBaselineSet.ITEM_TYPE, itemChangeListener);
	}
}
