/*
 * Creates a new repository workspace from the values gathered in a TeamPlaceWorkingCopy, then
 * fills it in while holding a write lock on it. repositoryRun first creates the workspace and sets
 * its owner and read scope, then, under the lock, adds the requested components, writes the flow
 * table of collaborations, optionally files the workspace in a folder, and activates it when the
 * logged-in user owns it. The working copy is the shared state: it supplies the inputs and
 * receives the new workspace's wrapper and connection and the component wrappers. setFlowTable is
 * public and static, taking the workspace connection and working copy as arguments.
 */
package com.ibm.team.filesystem.ui.operations;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.utils.FlowNodeLock;
import com.ibm.team.filesystem.client.internal.utils.FlowTableUtil;
import com.ibm.team.filesystem.client.internal.utils.WorkspaceLockUtil;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.ui.views.CollaborationEntry;
import com.ibm.team.filesystem.ui.views.ComponentEntry;
import com.ibm.team.filesystem.ui.views.TeamPlaceWorkingCopy;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.operations.AddToFolderOperation;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IReadScope;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class NewWorkspaceOperation extends RepositoryOperation {

	/**
	 * Source of the name, owner, components and collaborations, and the place where results are
	 * written back.
	 */
	private final TeamPlaceWorkingCopy workingCopy;

	public NewWorkspaceOperation(TeamPlaceWorkingCopy workingCopy) {
		this.workingCopy = workingCopy;
	}

	/**
	 * Add components if possible.
	 * 
	 * @param workspace
	 *            the newly created workspace
	 * @throws TeamRepositoryException
	 */
	private void createComponents(IWorkspaceConnection workspace, IProgressMonitor monitor)
	throws TeamRepositoryException {
		// Splits the work 25 to building one addition op per component and 75 to applying them in
		// a single call; with 4 components each op gets a quarter of the 25.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Works on a copy of the working copy's list, so the indices used below refer to this
		// snapshot.
		List<ComponentEntry> componentsToAdd = new ArrayList<ComponentEntry>(workingCopy.getComponentsToAdd());
		// With nothing to add, return before touching the repository; the workspace stays without
		// components.
		if (componentsToAdd.isEmpty())
			return;
		ITeamRepository repo = workspace.teamRepository();
		List<IFlowNodeConnection.IComponentOp> addOps = new ArrayList<IFlowNodeConnection.IComponentOp>();
		SubMonitor collectOpsProgress = progress.newChild(25).setWorkRemaining(componentsToAdd.size());
		for (ComponentEntry entry : componentsToAdd) {
			addOps.add(EditWorkspaceOperation.getAdditionOp(workspace, entry, collectOpsProgress.newChild(1)));
		}
		// If this throws, no entry receives a component wrapper because the loop below is never
		// reached.
		workspace.applyComponentOperations(addOps, progress.newChild(75));
		// With no errors, all components are assumed to have been added.
		for (int i = 0; i < componentsToAdd.size(); i++) {
			// addOps was filled in the same order as componentsToAdd, so index i pairs each entry
			// with its op; the op's component is wrapped and stored on the entry.
			ComponentEntry entry = componentsToAdd.get(i);
			IFlowNodeConnection.IComponentOp op = addOps.get(i);
			entry.setComponent(new ComponentWrapper(repo, (IComponent) op.getComponent()));
		}
	}

	/**
	 * Create workspace and set the owner.
	 * 
	 * @return new workspace
	 * @throws TeamRepositoryException
	 */
	private IWorkspaceConnection createWorkspace(IProgressMonitor monitor) throws TeamRepositoryException {
		// Gives 75 of 100 units to creating the workspace and 25 to setting owner and visibility.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ITeamRepository repo = workingCopy.getRepository();
		IContributor loggedinContributorHandle = repo.loggedInContributor();
		IContributorHandle owner = (IContributorHandle) workingCopy.getOwner();
		// Compares item ids, not object identity.
		boolean ownerIsUser = owner.sameItemId(loggedinContributorHandle);
		String name = workingCopy.getPlaceName();
		String description = workingCopy.getDescription();
		IReadScope readScope = workingCopy.getReadScope();
		// The workspace is created with the logged-in contributor as owner; the chosen owner is
		// applied by the next call.
		IWorkspaceConnection connection = SCMPlatform.getWorkspaceManager(repo).createWorkspace(
				loggedinContributorHandle, name, description, progress.newChild(75));
		// When the chosen owner is the logged-in user, IScmService.NOOP_OWNER is passed in place
		// of the owner; the read scope is set in either case.
		connection.setOwnerAndVisibility(ownerIsUser ? IScmService.NOOP_OWNER : owner, readScope,
				progress.newChild(25));
		progress.setWorkRemaining(0);
		// Stores the new workspace on the working copy so the caller can reach it after the
		// operation.
		workingCopy.setWorkspaceWrapper(WorkspaceUtil.toWrapper(connection));
		workingCopy.setWorkspaceConnection(connection);
		return connection;
	}

	public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException,
	FileSystemException {
		// Progress weights: 14 create, 1 lock, 70 components, 10 flow table and 10 folder filing.
		SubMonitor progress = SubMonitor.convert(monitor, Messages.NewWorkspaceOperation_creating, 100);
		// Create workspace without flow table.
		IWorkspaceConnection workspace = createWorkspace(progress.newChild(14));
		// Lock the workspace for the rest of the processing.
		FlowNodeLock workspaceLock = WorkspaceLockUtil.acquireWrite(workspace, progress.newChild(1));
		// The workspace already exists before this try, so a failure below leaves it created; the
		// finally only finishes progress and releases the lock.
		try {
			createComponents(workspace, progress.newChild(70));
			setFlowTable(workspace, workingCopy, progress.newChild(10));
			ITeamRepository repo = workingCopy.getRepository();
			IAuditable owner = workingCopy.getOwner();
			// Filing happens only when the folder is in the same repository, the owner is the
			// logged-in user, and either the root folder was requested or a parent folder was
			// chosen.
			if (repo.equals(workingCopy.getFolderRepo()) &&
					owner.sameItemId(repo.loggedInContributor()) &&
					(workingCopy.shouldAddToRootFolder() || workingCopy.getParentFolder() != null)) {
				// Any exception from filing is logged and swallowed, so the workspace is still
				// tracked and the operation continues.
				try {
					AddToFolderOperation addChildrenOperation = new AddToFolderOperation();
					// A team-area owner is replaced by the working copy's parent owner as folder
					// owner; any other owner is used as is.
					IAuditable folderOwner = owner instanceof ITeamArea ? workingCopy.getParentOwner() : owner;
					addChildrenOperation.add(folderOwner, workingCopy.getParentFolder(), workspace.getResolvedWorkspace());
					addChildrenOperation.run(progress.newChild(10), problems);
				} catch (Exception e) {
					// cannot add children to folder, don't really need to propagate
					StatusUtil.log(this, e);
				}
			}
			track(workspace);
		} finally {
			progress.done();
			WorkspaceLockUtil.release(workspaceLock);
		}
	}

	/**
	 * Activates the workspace only when the owner read from the connection is the logged-in
	 * contributor, so workspaces owned by other contributors or by team areas are not activated.
	 */
	private void track(final IWorkspaceConnection workspace) {
		if (workspace.getOwner().sameItemId(workspace.teamRepository().loggedInContributor())) {
			FileSystemResourcesPlugin.getActiveWorkspaceManager().activate(workspace.getResolvedWorkspace());
		}
	}

	/**
	 * Edits a working copy of the workspace's flow table and writes it back with one setFlowTable
	 * call; with no collaborations to add, nothing is written, not even the default or current
	 * collaborations.
	 */
	public static void setFlowTable(IWorkspaceConnection workspace, TeamPlaceWorkingCopy workingCopy,
			IProgressMonitor monitor) throws TeamRepositoryException {
		List collaborationsToAdd = workingCopy.getCollaborationsToAdd();
		SubMonitor progress = SubMonitor.convert(monitor, collaborationsToAdd.size());
		if (!collaborationsToAdd.isEmpty()) {
			IFlowTable flowTable = workspace.getFlowTable().getWorkingCopy();
			Iterator i = collaborationsToAdd.iterator();
			while (i.hasNext()) {
				CollaborationEntry entry = (CollaborationEntry) i.next();
				// Each entry takes one unit whether it is fetched or skipped; done() below
				// consumes it for deleted entries.
				SubMonitor conditionalProgress = progress.newChild(1).setWorkRemaining(1);
				// Deleted entries get neither a flow link nor component scopes.
				if (!entry.isDeleted()) {
					IWorkspaceConnection remote = entry.getCollaboration().getWorkspaceConnection(
							conditionalProgress.newChild(1));
					// low bits of the flow direction: 1 incoming, 2 outgoing, 3 both
					if ((entry.getFlowDirection() & 0xf) == 3) {
						FlowTableUtil.addCollaboration(flowTable, workspace, remote);
					} else {
						if ((entry.getFlowDirection() & 0xf) == 1) {
							FlowTableUtil.addIncomingCollaboration(flowTable, workspace, remote);
						}
						if ((entry.getFlowDirection() & 0xf) == 2) {
							FlowTableUtil.addOutgoingCollaboration(flowTable, workspace, remote);
						}
					}
					// Scopes are set for every non-deleted entry, even when the low four bits are
					// not 1, 2 or 3 and no flow link was added.
					flowTable.setComponentScopes(entry.getCollaboration().getWorkspace(), entry
							.getComponentScopes());
				}
				conditionalProgress.done();
			}
			// Each default and current collaboration is set only when its entry exists and is not
			// deleted; otherwise the flow table keeps what its working copy held.
			CollaborationEntry defaultEntry = workingCopy.getDefaultIncomingCollaboration();
			if (defaultEntry != null && !defaultEntry.isDeleted()) {
				IWorkspaceHandle defaultWorkspaceHandle = (IWorkspaceHandle) defaultEntry.getCollaboration()
				.getWorkspace().getItemHandle();
				FlowTableUtil.setDefaultIncomingCollaboration(flowTable, defaultWorkspaceHandle);
			}
			defaultEntry = workingCopy.getDefaultOutgoingCollaboration();
			if (defaultEntry != null && !defaultEntry.isDeleted()) {
				IWorkspaceHandle defaultWorkspaceHandle = (IWorkspaceHandle) defaultEntry.getCollaboration()
				.getWorkspace().getItemHandle();
				FlowTableUtil.setDefaultOutgoingCollaboration(flowTable, defaultWorkspaceHandle);
			}
			CollaborationEntry currentEntry = workingCopy.getCurrentIncomingCollaboration();
			if (currentEntry != null && !currentEntry.isDeleted()) {
				IWorkspaceHandle currentWorkspaceHandle = (IWorkspaceHandle) currentEntry.getCollaboration()
				.getWorkspace().getItemHandle();
				FlowTableUtil.setCurrentIncomingCollaboration(flowTable, currentWorkspaceHandle);
			}
			currentEntry = workingCopy.getCurrentOutgoingCollaboration();
			if (currentEntry != null && !currentEntry.isDeleted()) {
				IWorkspaceHandle currentWorkspaceHandle = (IWorkspaceHandle) currentEntry.getCollaboration()
				.getWorkspace().getItemHandle();
				FlowTableUtil.setCurrentOutgoingCollaboration(flowTable, currentWorkspaceHandle);
			}
			// The only point where the edited flow table is written to the workspace.
			workspace.setFlowTable(flowTable, progress.newChild(30));
		}
	}

}
