/*
 * Queues folder move and rename requests against repository workspaces and then applies them as
 * one Eclipse workspace change. Callers register requests through the add methods. execute takes a
 * write lock over every workspace and component pair the requests touch, runs processRequests
 * inside a workspace runnable, and releases the lock afterward. processRequests may verify shares,
 * checks in pending local changes, performs each move, and runs an update so local files match the
 * returned report. Renames are grouped per connection and committed after all moves, with one
 * update per connection.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaStore;
import com.ibm.team.filesystem.client.internal.operations.ChangeHistoryChangeSetsOperation;
import com.ibm.team.filesystem.client.internal.operations.VerifySharesOperation;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.FlowNodeLock;
import com.ibm.team.filesystem.client.internal.utils.LoadedConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.WorkspaceLockUtil;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.operations.EclipseWorkspaceUpdateOperation;
import com.ibm.team.filesystem.rcp.core.operations.EclipseWorkspaceVerifySharesOperation;
import com.ibm.team.filesystem.rcp.core.operations.IMoveFoldersOperation;
import com.ibm.team.filesystem.rcp.core.operations.MoveFoldersDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.operations.NewCheckInOperation;
import com.ibm.team.repository.client.util.ThreadCheck;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * 
 * Request that must be set:
 * {@link EclipseWorkspaceMoveFoldersOperation#addMoveWithinComponentRequest(IWorkspaceConnection, IComponentHandle, IFolderHandle[], IFolderHandle[], String)}
 * or
 * {@link EclipseWorkspaceMoveFoldersOperation#addMoveAcrossComponentRequest(IWorkspaceConnection, IComponentHandle, IFolderHandle[], IComponentHandle, IFolderHandle[], String, String)}
 */
public class EclipseWorkspaceMoveFoldersOperation extends ChangeHistoryChangeSetsOperation implements IMoveFoldersOperation {
	
	/**
	 * One move batch: foldersToMove[i] is placed under toDestinationFolders[i]. A within-component
	 * request stores the same component as source and target and the same comment twice;
	 * processRequests uses the matching item ids to pick the within-component path.
	 */
	private class MoveRequest {
		final IWorkspaceConnection workspaceConnection;
		final IComponentHandle sourceComponent;
		final IFolderHandle[] foldersToMove;
		final IComponentHandle targetComponent;
		final IFolderHandle[] toDestinationFolders;
		final String sourceChangeSetComment;
		final String targetChangeSetComment;
		public MoveRequest(IWorkspaceConnection workspaceConnection,
				IComponentHandle sourceComponent,
				IFolderHandle[] foldersToMove,
				IComponentHandle targetComponent,
				IFolderHandle[] toDestinationFolders, String sourceChangeSetComment, String targetChangeSetComment) {
			this.workspaceConnection = workspaceConnection;
			this.sourceComponent = sourceComponent;
			this.foldersToMove = foldersToMove;
			this.targetComponent = targetComponent;
			this.toDestinationFolders = toDestinationFolders;
			this.sourceChangeSetComment = sourceChangeSetComment;
			this.targetChangeSetComment = targetChangeSetComment;
		}
	}

	/**
	 * One rename batch: foldersToRename[i] receives newNames[i]. addRenameRequest guarantees both
	 * arrays have the same length.
	 */
	private class RenameRequest {
		final IWorkspaceConnection workspaceConnection;
		final IComponentHandle component;
		final IFolderHandle[] foldersToRename;
		final String[] newNames;
		final String changeSetComment;
		
		public RenameRequest(IWorkspaceConnection workspaceConnection,
				IComponentHandle component,
				IFolderHandle[] foldersToRename,
				String[] newNames, String changeSetComment) {
			this.workspaceConnection = workspaceConnection;
			this.component = component;
			this.foldersToRename = foldersToRename;
			this.newNames = newNames;
			this.changeSetComment = changeSetComment;
		}
	}
	
	
	/**
	 * Kept in insertion order, so moves run in the order they were added.
	 */
	private List<MoveRequest> moveRequests;
	/**
	 * Grouped by connection so that each connection gets a single change-set commit and one update
	 * run. Being a HashMap, the order in which connections are processed is not fixed.
	 */
	private Map<IWorkspaceConnection, List<RenameRequest>> renameRequests;
	/**
	 * Same handler that is passed to the superclass, kept with its specific type so
	 * processRequests can ask willIgnoreAllSharesOutOfSync and hand it to the verify and update
	 * operations.
	 */
	private MoveFoldersDilemmaHandler moveDilemmaHandler;
	
	/**
	 * @param dilemmaHandler the dilemma handler to use, or <code>null</code> for the default handler
	 */
	public EclipseWorkspaceMoveFoldersOperation(MoveFoldersDilemmaHandler dilemmaHandler) {
		// A null handler is replaced by the default here and again for moveDilemmaHandler below.
		super(dilemmaHandler == null ? MoveFoldersDilemmaHandler.getDefault_2() : dilemmaHandler);
		moveDilemmaHandler = dilemmaHandler == null ? MoveFoldersDilemmaHandler.getDefault_2() : dilemmaHandler;
		moveRequests = new ArrayList<MoveRequest>();
		renameRequests = new HashMap<IWorkspaceConnection, List<RenameRequest>>();
	}
	
	@Override
	protected void execute(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		// The operation contacts the repository, so it first checks that long-running work is
		// allowed on the calling thread.
		ThreadCheck.checkLongOpsAllowed();
		monitor.setTaskName(Messages.EclipseWorkspaceMoveFoldersOperation_0); 
		
		SubMonitor progress = SubMonitor.convert(monitor, Messages.EclipseWorkspaceMoveAcrossComponent_ProgressMessage, 100);
		
		// The set is computed before locking, so the lock covers exactly the components named by
		// requests added before execute starts.
		final Collection<ConfigurationDescriptor> affectedConfigurations = getAffectedConfigurations();
		FlowNodeLock workspaceLock = WorkspaceLockUtil.acquireWrite(affectedConfigurations);
		try {
			// IWorkspaceRunnable.run may only throw CoreException, so a TeamRepositoryException is
			// carried out through this one-element array and rethrown once the workspace run
			// returns.
			final TeamRepositoryException[] teamRepoException = new TeamRepositoryException[1];
			IWorkspaceRunnable workspaceOp = new IWorkspaceRunnable() {
				@Override
				public void run(IProgressMonitor monitor) throws CoreException {
					try {
						processRequests(affectedConfigurations, monitor);
					} catch (TeamRepositoryException e) {
						teamRepoException[0] = e;
					}
				}
			};
			// All requests run as one batched workspace change, which receives 90 of the 100
			// ticks.
			ResourcesPlugin.getWorkspace().run(workspaceOp, progress.newChild(90));
			if (teamRepoException[0] != null) {
				throw teamRepoException[0];
			}
		} catch (FileSystemClientException e) {
			throw e;
		} catch (CoreException e) {
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
		} finally {
			// Runs on every path, including exceptions, so the lock is never left held.
			WorkspaceLockUtil.release(workspaceLock);
		}
	}
	
	/**
	 * A set collapses repeated pairs, including the identical source and target pair of a
	 * within-component move, as far as ConfigurationDescriptor equality allows.
	 */
	private Collection<ConfigurationDescriptor> getAffectedConfigurations() {
		HashSet<ConfigurationDescriptor> configurations = new HashSet<ConfigurationDescriptor>();
		for (MoveRequest request : moveRequests) {
			configurations.add(new ConfigurationDescriptor(request.workspaceConnection, request.sourceComponent));
			configurations.add(new ConfigurationDescriptor(request.workspaceConnection, request.targetComponent));
		}
		for (List<RenameRequest> requestList : renameRequests.values()) {
			for (RenameRequest request: requestList) {
				configurations.add(new ConfigurationDescriptor(request.workspaceConnection, request.component));
			}
		}
		return configurations;
	}
	
	/**
	 * Rejects a null connection, component or array, or any null folder, with an argument-less
	 * IllegalArgumentException; the comment may be null. For example, folders [A, B] with
	 * destinations [X, Y] move A under X and B under Y, while lengths 2 and 1 are rejected.
	 */
	public void addMoveWithinComponentRequest(IWorkspaceConnection workspaceConnection, 
			IComponentHandle component, 
			IFolderHandle[] foldersToMove, 
			IFolderHandle[] toDestinationFolders,
			String changeSetComment) {
		if (workspaceConnection == null) {
			throw new IllegalArgumentException();
		}
		if (component == null) {
			throw new IllegalArgumentException();
		}
		if (foldersToMove == null) {
			throw new IllegalArgumentException();
		}
		for (IFolderHandle folder : foldersToMove) {
			if (folder == null) {
				throw new IllegalArgumentException();
			}
		}
		if (toDestinationFolders == null) {
			throw new IllegalArgumentException();
		}
		for (IFolderHandle folder : toDestinationFolders) {
			if (folder == null) {
				throw new IllegalArgumentException();
			}
		}
		if (foldersToMove.length != toDestinationFolders.length) {
			throw new IllegalArgumentException();
		}
		
		// The component is stored as both source and target and the comment for both sides, which
		// marks this as a within-component move.
		MoveRequest request = new MoveRequest(workspaceConnection,
				component,
				foldersToMove,
				component,
				toDestinationFolders,
				changeSetComment,
				changeSetComment);
		
		moveRequests.add(request);
	}
	
	/**
	 * Checks the connection, component and both arrays and requires one name per folder;
	 * individual array elements are not checked here, and the comment may be null.
	 */
	public void addRenameRequest(IWorkspaceConnection workspaceConnection,
			IComponentHandle component,
			IFolderHandle[] foldersToRename,
			String[] newFolderName,
			String changeSetComment) {
		if (workspaceConnection == null) {
			throw new IllegalArgumentException("WorkspaceConnection must be supplied for rename request"); //$NON-NLS-1$
		}
		if (component == null) {
			throw new IllegalArgumentException("Component must be supplied for rename request"); //$NON-NLS-1$
		}
		if (foldersToRename == null) {
			throw new IllegalArgumentException("Folders to be renamed must be supplied for rename request"); //$NON-NLS-1$
		}
		if (newFolderName == null) {
			throw new IllegalArgumentException("New folder names must be supplied"); //$NON-NLS-1$
		}
		if (foldersToRename.length != newFolderName.length) {
			throw new IllegalArgumentException("There must be a new name for each and every folder"); //$NON-NLS-1$
		}
		
		RenameRequest request = new RenameRequest(workspaceConnection,
				component,
				foldersToRename,
				newFolderName,
				changeSetComment);
		
		// Get-or-create: a second request on the same connection joins the same list and is
		// committed together with the first in processRenames.
		List<RenameRequest> requestsForWorkspace = renameRequests.get(workspaceConnection);
		if (requestsForWorkspace == null) {
			requestsForWorkspace = new ArrayList<RenameRequest>();
			renameRequests.put(workspaceConnection, requestsForWorkspace);
		}
		requestsForWorkspace.add(request);
	}
	
	/**
	 * Same checks as a within-component move, plus both components must be present and have
	 * different item ids; moves inside one component are added with addMoveWithinComponentRequest.
	 * Destination entries are not null-checked here.
	 */
	public void addMoveAcrossComponentRequest(IWorkspaceConnection workspaceConnection,
			IComponentHandle sourceComponent,
			IFolderHandle[] foldersToMove,
			IComponentHandle targetComponent,
			IFolderHandle[] toDestinationFolders,
			String sourceChangeSetComment,
			String targetChangeSetComment) {
		if (workspaceConnection == null) {
			throw new IllegalArgumentException();
		}
		if (sourceComponent == null) {
			throw new IllegalArgumentException();
		}
		if (targetComponent == null) {
			throw new IllegalArgumentException();
		}
		if (sourceComponent.sameItemId(targetComponent)) {
			throw new IllegalArgumentException();
		}

		if (foldersToMove == null) {
			throw new IllegalArgumentException();
		}
		for (IFolderHandle folder : foldersToMove) {
			if (folder == null) {
				throw new IllegalArgumentException();
			}
		}
		if (toDestinationFolders == null) {
			throw new IllegalArgumentException();
		}
		if (foldersToMove.length != toDestinationFolders.length) {
			throw new IllegalArgumentException();
		}
		
		MoveRequest request = new MoveRequest(workspaceConnection,
				sourceComponent,
				foldersToMove,
				targetComponent,
				toDestinationFolders,
				sourceChangeSetComment,
				targetChangeSetComment);
		
		moveRequests.add(request);
	}
	
	private void processRequests(Collection<ConfigurationDescriptor> affectedConfigurations, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		// Ten ticks for share verification plus 100 for each move request, which spends 50 on the
		// move and 50 on its update.
		SubMonitor progress = SubMonitor.convert(monitor, 10 + 100 * moveRequests.size());
		
		// Verification runs only when enabled and the handler will not ignore out-of-sync shares
		// anyway; it then checks every affected pair before anything is changed.
		if (verifyInSyncEnabled() && !moveDilemmaHandler.willIgnoreAllSharesOutOfSync()) {
			VerifySharesOperation verifyOp = new EclipseWorkspaceVerifySharesOperation(moveDilemmaHandler);
			for (ConfigurationDescriptor configurationDescriptor : affectedConfigurations) {
				verifyOp.addToVerify((IWorkspaceConnection) configurationDescriptor.getConnection(null), configurationDescriptor.componentHandle);
			}
			verifyOp.run(progress.newChild(10));
		}
		checkCancelled(progress);
		
		// Pending local changes in the affected components are checked in first, with the move
		// handler resolving any dilemmas.
		checkinPendingChanges(affectedConfigurations, moveDilemmaHandler, progress.newChild(30));
		checkCancelled(progress);
		
		/*
		 * Note: this is done after the pending changes are checked in.
		 */
		HashSet<ConfigurationDescriptor> loadedComponents = getLoadedComponents(progress.newChild(10));
		
		for (MoveRequest moveRequest : moveRequests) {
			IUpdateReport report;
			// Matching item ids mark a request added through addMoveWithinComponentRequest.
			if (moveRequest.sourceComponent.sameItemId(moveRequest.targetComponent)) {
				report = moveFoldersWithinComponent(moveRequest, progress.newChild(50));
			} else {
				
				 /*  If moving across components and the destination component is not loaded but the
					source component is, then load the destination component before the move is done.
				*/
				if (loadedComponents.contains(new ConfigurationDescriptor(moveRequest.workspaceConnection, moveRequest.sourceComponent))
					&& !loadedComponents.contains(new ConfigurationDescriptor(moveRequest.workspaceConnection, moveRequest.targetComponent))) {  
					// The full component item is fetched because LoadedConfigurationDescriptor
					// needs an IComponent; the copy file area then records the target as loaded
					// before the move is made.
					IComponent component = (IComponent) moveRequest.workspaceConnection.teamRepository().itemManager().fetchCompleteItem(moveRequest.targetComponent, 0, progress.newChild(1));
					CopyFileAreaStore.getDefaultCopyFileArea().componentLoaded(new LoadedConfigurationDescriptor(moveRequest.workspaceConnection, component), progress.newChild(1));
				} else {
					// Consumes the same 2 ticks as the two 1-tick children on the other branch, so
					// both branches spend 2 + 48 = 50 on the move.
					progress.worked(2);
				}
				
				report = moveRequest.workspaceConnection.moveFoldersBetweenComponents(moveRequest.sourceComponent, 
						moveRequest.targetComponent, 
						moveRequest.foldersToMove, 
						moveRequest.toDestinationFolders, 
						moveRequest.sourceChangeSetComment, 
						moveRequest.targetChangeSetComment, 
						progress.newChild(48));
			}
			checkCancelled(progress);

			// Applies the move's report to the local workspace. Share verification was already
			// decided at the start of processRequests, so it is turned off for this update.
			EclipseWorkspaceUpdateOperation op = new EclipseWorkspaceUpdateOperation(moveRequest.workspaceConnection, 
					Collections.singletonList(report),
					3,
					moveDilemmaHandler);
			disableVerifyInSync(op);		
			progress.subTask(Messages.EclipseWorkspaceMoveFoldersOperation_PROGRESS_UPDATES); 
			op.run(progress.newChild(50));
		}
		
		// Renames run only after every move has been applied, one commit and update per
		// connection.
		for (Map.Entry<IWorkspaceConnection, List<RenameRequest>> renameRequest : renameRequests.entrySet()) {
			processRenames(renameRequest.getKey(), renameRequest.getValue(), progress.newChild(100));
		}
	}
	
	/**
	 * Fetches the full folders, reparents a working copy of each, queues a save for it in a
	 * change-set chooser with the source comment, and commits once to produce the report. Folders
	 * are paired with destinations by index i, so this relies on fullToMove keeping the order of
	 * foldersToMove.
	 */
	private IUpdateReport moveFoldersWithinComponent(MoveRequest moveRequest, IProgressMonitor progress) throws TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		
		List<IFolderHandle> toMove = Arrays.asList(moveRequest.foldersToMove);
		
		List<IFolder> fullToMove = moveRequest.workspaceConnection.configuration(moveRequest.sourceComponent).fetchCompleteItems(toMove, monitor.newChild(10));
		
		ChangeSetChooser changeSetChooser = new ChangeSetChooser(moveRequest.workspaceConnection, null);
		
		int i=0;
		SubMonitor iterProgress = monitor.newChild(5);
		// One tick per folder for queuing its save.
		iterProgress.setWorkRemaining(fullToMove.size());
		for (IFolder folder : fullToMove) {
			// Changes are made on a working copy, not on the fetched item.
			folder = (IFolder) folder.getWorkingCopy();
			folder.setParent(moveRequest.toDestinationFolders[i]);
			i++;
			
			IWorkspaceConnection.IConfigurationOp op = moveRequest.workspaceConnection.configurationOpFactory().save(folder);
			
			changeSetChooser.toCommit(moveRequest.sourceComponent, folder, op, null, moveRequest.sourceChangeSetComment, iterProgress.newChild(1));
		}
		
		// The single commit covers every folder in the request, and its report drives the update
		// in processRequests.
		return changeSetChooser.commit(monitor.newChild(85));
	}
	
	/**
	 * Budget is 100 ticks for the commit and update (50 each) plus 15 per request (10 to fetch, 5
	 * to queue saves); two requests give 130 ticks.
	 */
	private void processRenames(IWorkspaceConnection workspaceConnection, List<RenameRequest> renames, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100 + 15 * renames.size());
		
		// One chooser is shared by all requests on this connection, so their renames go out in one
		// commit and need one update.
		ChangeSetChooser changeSetChooser = new ChangeSetChooser(workspaceConnection, null);
		for (RenameRequest request : renames) {
			List<IFolderHandle> toRename = Arrays.asList(request.foldersToRename);
			
			List<IFolder> fullToRename = workspaceConnection.configuration(request.component).fetchCompleteItems(toRename, progress.newChild(10));
			
			int i=0;
			SubMonitor iterProgress = progress.newChild(5);
			iterProgress.setWorkRemaining(fullToRename.size());
			for (IFolder folder : fullToRename) {
				folder = (IFolder) folder.getWorkingCopy();
				// Each folder takes the name at the same index, which addRenameRequest ensured
				// exists.
				folder.setName(request.newNames[i]);
				i++;
				
				IWorkspaceConnection.IConfigurationOp op = workspaceConnection.configurationOpFactory().save(folder);
				
				changeSetChooser.toCommit(request.component, folder, op, null, request.changeSetComment, iterProgress.newChild(1));
			}
		}
		
		IUpdateReport report = changeSetChooser.commit(progress.newChild(50));
		checkCancelled(progress);
		
		EclipseWorkspaceUpdateOperation op = new EclipseWorkspaceUpdateOperation(workspaceConnection, 
				Collections.singletonList(report),
				3,
				moveDilemmaHandler);
		disableVerifyInSync(op);		
		progress.subTask(Messages.EclipseWorkspaceMoveFoldersOperation_PROGRESS_UPDATES); 
		op.run(progress.newChild(50));
	}
	
	/**
	 * Converts each loaded component into a ConfigurationDescriptor so processRequests can look up
	 * source and target pairs with descriptors of the same type.
	 */
	private HashSet<ConfigurationDescriptor> getLoadedComponents(IProgressMonitor monitor) throws FileSystemClientException {
		HashSet<ConfigurationDescriptor> result = new HashSet<ConfigurationDescriptor>();
		
		Collection<LoadedConfigurationDescriptor> loadedComponents = CopyFileAreaStore.getDefaultCopyFileArea().allLoadedComponents(monitor);
		
		for (LoadedConfigurationDescriptor loadedComponent : loadedComponents) {
			result.add(new ConfigurationDescriptor(loadedComponent.id,
					loadedComponent.uri,
					loadedComponent.connectionHandle,
					loadedComponent.componentHandle));
		}
		
		return result;
	}

	/**
	 * Supplies a NewCheckInOperation built from the given connection, component, changes, comment
	 * and commit handler.
	 */
	@Override
	public IFileSystemOperation getCheckInOperation(IWorkspaceConnection connection, IComponentHandle componentHandle,
			ILocalChange[] changes, String comment, CommitDilemmaHandler commitDilemmaHandler) {
		return new NewCheckInOperation(connection, componentHandle, changes, comment, commitDilemmaHandler);
	}
}
