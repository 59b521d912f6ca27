/*
 * Lists up to 1024 snapshots (baseline sets) of one workspace, optionally narrowed by a name
 * pattern, and drops any snapshot whose item id matches a handle in the ignore list. The workspace
 * connection is opened lazily on the first fetchResult call, which also registers a "baseline
 * sets" listener that re-runs the query through update(). attachListeners does nothing, so
 * listening starts only once a fetch has run. detachListeners removes the listener and clears the
 * connection so that the next fetch reopens both.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class StreamSnapshotsQuery extends RepositoryQuery {

	private IWorkspace workspace;
	/**
	 * The empty default is overwritten by the main constructor, so the two shorter constructors
	 * leave this null.
	 */
	private String namePattern = ""; //$NON-NLS-1$
	private List<? extends IBaselineSetHandle> toIgnore;
	private IWorkspaceConnection connection;
	/**
	 * The cap applies before the ignore filter, so a full page of 1024 with 3 ignored snapshots
	 * returns 1021 entries.
	 */
	private static final int MAX_TO_SHOW = 1024;
	
	private IListener listener = new IListener() {
		public void handleEvents(List events) {
			update();
		}
	};

	public StreamSnapshotsQuery(ITeamRepository repo, IWorkspace workspace, IOperationRunner runner) {
		this(repo, workspace, null, null, runner);
	}
	
	public StreamSnapshotsQuery(ITeamRepository repo, IWorkspace workspace,
			List<? extends IBaselineSetHandle> toIgnore, IOperationRunner runner) {
		this(repo, workspace, null, toIgnore, runner);
	}

	public StreamSnapshotsQuery(ITeamRepository repo, IWorkspace workspace, String namePattern,
											List<? extends IBaselineSetHandle> toIgnore, IOperationRunner runner) {
		super(repo, runner);
		this.workspace = workspace;
		this.toIgnore = toIgnore;
		this.namePattern = namePattern;
	}

	@Override
	protected void attachListeners() {
		// Don't actually add the listener, we need to do it only in fetchResult
	}

	@Override
	public List fetchResult(boolean shouldRefresh,
			IProgressMonitor monitor) throws TeamRepositoryException {
		final ITeamRepository repo = getRepository();
		// Two units: one for opening the connection, one for reading the snapshots.
		SubMonitor progress= SubMonitor.convert(monitor, 2);
		if (connection == null) {
			connection= SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(workspace, progress.newChild(1));
			connection.addGenericListener("baseline sets", listener); //$NON-NLS-1$
		}
		// Resets the remainder so the snapshot read gets the one remaining unit whether or not a
		// connection was just opened.
		progress.setWorkRemaining(1);
		// A deleted workspace yields an empty list without reading any snapshots.
		if(WorkspaceUtil.isDeleted(connection)){
			return Collections.EMPTY_LIST;
		}
		
		List<SnapshotWrapper> snapshots = WorkspaceUtil.getBaselineSetWrappers(connection, MAX_TO_SHOW, namePattern, progress.newChild(1));
		
		if (toIgnore != null && ! toIgnore.isEmpty()) {
			// build a filtered copy instead of modifying the fetched list
			List<SnapshotWrapper> result = new ArrayList<SnapshotWrapper>();
			// Each snapshot is checked against every ignored handle by item id, so a handle to any
			// state of the same baseline set excludes it.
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

	@Override
	protected void detachListeners() {
		if (connection != null) {
			connection.removeGenericListener("baseline sets", listener); //$NON-NLS-1$
			// Clearing the connection makes the next fetchResult reconnect and register the
			// listener again.
			connection= null;
		}
	}
	
	@Override
	public String getName() {
		return Messages.StreamSnapshotsQuery_0; 
	}

}
