/*
 * Returns the delivery targets of one workspace that are themselves workspaces, each wrapped for
 * display. On the first fetch, the workspace item is loaded from its handle, a connection is
 * opened, and a "flow table" listener is added that re-runs the query through update(). Later
 * fetches reuse all three. Targets can be limited to an allow-list of item ids, and the remaining
 * handles are fetched in their current state before wrapping. A deleted workspace or any missing
 * item gives an empty list.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowNodeHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.ItemLists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Returns the delivery flow targets of the specified workspace.
 */
public class WorkspaceFlowTargetQuery extends RepositoryQuery<AbstractPlaceWrapper> {
	
	private IWorkspace workspace;
	private IWorkspaceHandle workspaceHandle;
	private IWorkspaceConnection connection;
	/**
	 * Item ids of the workspaces allowed in the result; when empty, every workspace target is
	 * shown.
	 */
	private final List<UUID> workspaceToShow= new ArrayList<UUID>();
	
	private IListener listener =
		new IListener() {
			public void handleEvents(List events) {
				update();
			}			
		};
		
	public WorkspaceFlowTargetQuery(ITeamRepository repo, IWorkspaceHandle workspace, IOperationRunner runner) {
		super(repo, runner);
		// The handle is required because fetchResult loads the workspace from it.
		if (workspace == null)
			throw new IllegalArgumentException("Workspace must not be null"); //$NON-NLS-1$
		this.workspaceHandle= workspace;
	}
	
	public WorkspaceFlowTargetQuery(ITeamRepository repo, IWorkspaceHandle workspace, Collection<IWorkspaceHandle> workspaceToShow, IOperationRunner runner) {
		super(repo, runner);
		if (workspace == null)
			throw new IllegalArgumentException("Workspace must not be null"); //$NON-NLS-1$
		this.workspaceHandle= workspace;
		// The collection must not be null; only the item ids are kept, so the handles are not
		// retained.
		for (IWorkspaceHandle q : workspaceToShow) {
			this.workspaceToShow.add(q.getItemId());
		}
	}

	protected void attachListeners() {
		// Don't actually add the listener, we need to do it only in fetchResult
	}


	@SuppressWarnings("unchecked")
	public List<AbstractPlaceWrapper> fetchResult(boolean shouldRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repo= getRepository();
		// Units are given to the workspace fetch, the connection and the target fetch as each step
		// needs them.
		final SubMonitor progress= SubMonitor.convert(monitor, 100);		
		// An ItemNotFoundException from any step below, such as a target workspace that no longer
		// exists, ends the fetch with an empty list.
		try {			
			// The full workspace item is fetched only once and reused on later calls.
			if (workspace == null) {
				workspace= (IWorkspace) repo.itemManager().fetchCompleteItem(workspaceHandle, 0, progress.newChild(25));	
			}
			if (connection == null) {
				connection= SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(workspace, progress.newChild(65));
				connection.addGenericListener("flow table", listener); //$NON-NLS-1$
			}
			// A deleted workspace yields an empty list before the flow table is read.
			if(WorkspaceUtil.isDeleted(connection)){
				return Collections.EMPTY_LIST;
			}
			
			final List<IFlowEntry> flows= connection.getFlowTable().deliverTargets();
			final List<IWorkspaceHandle> flowWorkspaces= new ArrayList<IWorkspaceHandle>();
				
			for (IFlowEntry flowEntry : flows) {
				final IFlowNodeHandle flowNode= flowEntry.getFlowNode();
				// Only workspace nodes are kept; flow nodes of any other kind are skipped.
				if (flowNode instanceof IWorkspaceHandle) {
					// With an allow-list of {A} and targets A and B, only A is kept; with an empty
					// list, both are.
					if (workspaceToShow.contains(flowNode.getItemId()) || workspaceToShow.isEmpty()) {
						flowWorkspaces.add((IWorkspaceHandle)flowNode);
					}
				}
			}
			
			// The targets are fetched in their current state in one call, and only the values of
			// the returned map are used.
			Collection<IWorkspace> flowFullWorkspaces= RepoFetcher.fetchCurrents(repo, ItemLists.handlesToIds(flowWorkspaces), progress.newChild(25)).values();
			
			final List<AbstractPlaceWrapper> wrappers= new ArrayList<AbstractPlaceWrapper>(flowFullWorkspaces.size());
			// The loop variable hides the workspace field; each wrapper wraps a target workspace,
			// not the source.
			for (IWorkspace workspace : flowFullWorkspaces) {
				wrappers.add(AbstractPlaceWrapper.newWrapper(workspace));
			}
			return wrappers;
		} catch (ItemNotFoundException ex) {
			// Ignore missing items and return an empty list.
			return Collections.EMPTY_LIST;
		}
	}

	protected void detachListeners() {		
		// Nothing was registered if no fetch ever opened a connection.
		if (connection != null) {
			connection.removeGenericListener("flow table", listener); //$NON-NLS-1$
		}
	}
	
	public String getName() {
		return Messages.WorkspaceFlowTargetQuery_2; 
	}
	
}
