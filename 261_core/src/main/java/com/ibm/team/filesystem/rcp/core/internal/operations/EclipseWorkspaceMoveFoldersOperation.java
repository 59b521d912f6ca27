package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaStore;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.internal.operations.VerifySharesOperation;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.FlowNodeLock;
import com.ibm.team.filesystem.client.internal.utils.LoadedConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.WorkspaceLockUtil;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.IShareableToLoad;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.operations.EclipseWorkspaceUpdateOperation;
import com.ibm.team.filesystem.rcp.core.operations.EclipseWorkspaceVerifySharesOperation;
import com.ibm.team.filesystem.rcp.core.operations.IMoveFoldersOperation;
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
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * An operation that can move folders between and within components in an Eclipse workspace. During the 
 * move operation the local files belonging to the objects being moved are also moved.
 * 
 * The operation can verify that the affected components are in-sync with the repository. 
 */
@SuppressWarnings("restriction")
public class EclipseWorkspaceMoveFoldersOperation extends FileSystemOperation implements IMoveFoldersOperation {
	private List<MoveRequest> requests; // List of move requests to be served by this operation

	private UpdateDilemmaHandler updateDilemmaHandler; // The dilemma handler (e.g. collision handler) used for automatic updates performed by this operation
			
	/**
	 * Construct a new operation that can move folders within and between components in an Eclipse workspace.
	 * 
	 * @param dilemmaHandler the update dilemma handler to handle the various issues that can arise 
	 * for components that are updated by this operation, or <code>null</code> for the default handler
	 */
	public EclipseWorkspaceMoveFoldersOperation(UpdateDilemmaHandler  dilemmaHandler) {
		// A null handler is replaced by the default, so the superclass and the field always hold
		// the same handler.
		super(dilemmaHandler == null ? UpdateDilemmaHandler.getDefault() : dilemmaHandler);
		this.updateDilemmaHandler = dilemmaHandler == null ? UpdateDilemmaHandler.getDefault() : dilemmaHandler;
		requests = new ArrayList<MoveRequest>();
	}
	
	@Override
	protected void execute(final IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		ThreadCheck.checkLongOpsAllowed();
		monitor.setTaskName(Messages.EclipseWorkspaceMoveFoldersOperation_0);
        final SubMonitor progress= SubMonitor.convert(monitor, Messages.EclipseWorkspaceMoveAcrossComponent_ProgressMessage, 100);
        // Computed once, before the verify step and before locking, so both use the same source
        // and target configurations for every request.
        final Collection<ConfigurationDescriptor> affectedConfigurations = getAffectedConfigurations();
        
        // Do a verify operation to be sure that everything is in sync
        if (verifyInSyncEnabled() && !updateDilemmaHandler.willIgnoreAllSharesOutOfSync()) {
        	final VerifySharesOperation   verifyOp =  new EclipseWorkspaceVerifySharesOperation(updateDilemmaHandler);        	
			
			for (ConfigurationDescriptor  configurationDescriptor : affectedConfigurations) {
				verifyOp.addToVerify((IWorkspaceConnection) configurationDescriptor.getConnection(null), configurationDescriptor.componentHandle);
			}
			
			verifyOp.run(progress.newChild(10));
        }
        
		checkCancelled(progress);

		// The write lock is taken only after verification and is always released in the finally
		// block, also on failure or cancellation.
		final FlowNodeLock workspaceLock = WorkspaceLockUtil.acquireWrite(affectedConfigurations);
		try {

			// Used for the updates after each move: every out-of-sync report is answered with 0
			// without asking the user, while collisions and new items still go to the caller's
			// handler.
			final UpdateDilemmaHandler ignoreSyncs =  // A dilemma handler that ignores shares out of sync and delegates the other dilemmas
			new UpdateDilemmaHandler() {
				@Override
				public int outOfSync(final Collection<IShareOutOfSync> sharesOutOfSync) {return 0;}

				@Override
				public boolean willIgnoreAllSharesOutOfSync() {return true;}
				
				@Override
				public int collision(final Collection<ICollision> collisions,
						final Collection<IRemovedShare> removedShares, final Collection<IShareOutOfSync> sharesOutOfSync) {
					return updateDilemmaHandler.collision(collisions, removedShares, sharesOutOfSync);
				}

				@Override
				public int newItemsToLoad(final Collection<IShareableToLoad> sharesToLoad) {
					return updateDilemmaHandler.newItemsToLoad(sharesToLoad);
				}
			};
			
			// IWorkspaceRunnable.run may only throw CoreException, so a repository failure is
			// parked here and rethrown once the workspace run has returned.
			final TeamRepositoryException[] teamRepoException= new TeamRepositoryException[1];
			final IWorkspaceRunnable workspaceOp= new IWorkspaceRunnable() {
				public void run(final IProgressMonitor monitor) throws CoreException {
					// One tick block for the loaded-component scan plus 100 per request, split 50
					// for the move and 50 for the update; with 3 requests this is 10 + 300 = 310
					// ticks.
					final SubMonitor progress = SubMonitor.convert(monitor, 10+100*requests.size());
					try {
						
						// Build up a list of the components for which this workspace has local files
						final HashSet<ConfigurationDescriptor> loadedComponents = getLoadedComponents(progress.newChild(10));
						
						for (final MoveRequest moveRequest : requests) {

							final IUpdateReport report;
							if (moveRequest.sourceComponent.sameItemId(moveRequest.targetComponent)) {
								// The folders to be moved are within the same component
								report = moveFoldersWithinComponent(moveRequest, progress.newChild(50));
							} else {
								// The folders are moved to a different component
								if (loadedComponents.contains(new ConfigurationDescriptor(moveRequest.workspaceConnection, moveRequest.sourceComponent))
										&& !loadedComponents.contains(new ConfigurationDescriptor(moveRequest.workspaceConnection, moveRequest.targetComponent))) {
									
									// The target component was not loaded prior to this operation. Therefore it has to be
									// added to the list of components in this workspace
									final IComponent targetComponent = (IComponent) moveRequest.workspaceConnection.teamRepository().itemManager().fetchCompleteItem(moveRequest.targetComponent, 0, progress.newChild(1));  	
									// Only when the source has local files and the target does
									// not, the target is recorded as loaded so the moved folders
									// get local files in the update below.
									CopyFileAreaStore.getDefaultCopyFileArea().componentLoaded(new LoadedConfigurationDescriptor(moveRequest.workspaceConnection, targetComponent), progress.newChild(1));
			                		
								} else {
									// Keeps the same 2 ticks as the fetch and register path, so
									// each request still uses 50 ticks in total with the 48 below.
									progress.worked(2);
								}
								
								report = moveRequest.workspaceConnection.moveFoldersBetweenComponents(moveRequest.sourceComponent, moveRequest.targetComponent, moveRequest.foldersToMove, moveRequest.toDestinationFolders, moveRequest.sourceChangeSetComment, moveRequest.targetChangeSetComment, progress.newChild(48));	
							}

							// Cancellation is checked after the move is committed and before its
							// local files are updated.
							checkCancelled(progress);

							// The update covers only the report of this request.
							final EclipseWorkspaceUpdateOperation op = new EclipseWorkspaceUpdateOperation(moveRequest.workspaceConnection, Collections.singletonList(report), 3, ignoreSyncs);
							progress.subTask(Messages.EclipseWorkspaceMoveFoldersOperation_PROGRESS_UPDATES);
							op.run(progress.newChild(50));
						}
					} catch (final TeamRepositoryException e) {
						teamRepoException[0]= e;
					}
				}
			};
			// Runs all moves and updates as one workspace operation and gives it 90 of the 100
			// ticks; the verify step above had the other 10.
			ResourcesPlugin.getWorkspace().run(workspaceOp, progress.newChild(90));
			
			// The first repository failure ends the loop, so later requests are not processed.
			if (teamRepoException[0] != null) {
				throw teamRepoException[0];
			}
		} catch (final FileSystemClientException e) {
			// Rethrown unchanged so it is not wrapped again by the CoreException branch below.
			throw e; 
		} catch (final CoreException e) {
			// Workspace failures are reported to callers as FileSystemClientException.
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
		} finally {
			WorkspaceLockUtil.release(workspaceLock);
		}
	}

	/**
	 * Get the set of all the components loaded in the default copy file area.
	 * 
	 * @param monitor a progress monitor
	 * @return the configurations of the loaded components
	 */
	private HashSet<ConfigurationDescriptor> getLoadedComponents(final IProgressMonitor monitor) throws FileSystemClientException {
		// Loaded entries are rebuilt as ConfigurationDescriptor so that contains() in execute
		// compares the same type that is built from the move requests.
		final HashSet<ConfigurationDescriptor> result = new HashSet<ConfigurationDescriptor>();
		final Collection<LoadedConfigurationDescriptor> loadedComponents = CopyFileAreaStore.getDefaultCopyFileArea().allLoadedComponents(monitor);
		for (final LoadedConfigurationDescriptor loadedComponent : loadedComponents) {
			result.add(new ConfigurationDescriptor(loadedComponent.id, loadedComponent.uri, loadedComponent.connectionHandle, loadedComponent.componentHandle));
		}		
		return result;
	}

	/**
	 * Move the requested folders in the same component
	 * 
	 * @param moveRequest the move request from which information about the move operation is to be found
	 * @param progress a progress monitor to indicate the progress made
	 * @return the update report of the committed changes
	 * @throws TeamRepositoryException if fetching the folders or committing the changes fails
	 */
	private IUpdateReport moveFoldersWithinComponent(final MoveRequest moveRequest, final IProgressMonitor progress)
			throws TeamRepositoryException {
		// Split as 10 for fetching, 5 for preparing the folders and 85 for the commit.
		final SubMonitor monitor = SubMonitor.convert(progress, 100);
		final java.util.List<IFolderHandle> toMove= Arrays.asList(moveRequest.foldersToMove);
		final List<IFolder> fullToMove = moveRequest.workspaceConnection.configuration(moveRequest.sourceComponent).fetchCompleteItems(toMove, monitor.newChild(10));
		final ChangeSetChooser changeSetChooser = new ChangeSetChooser(moveRequest.workspaceConnection, null);
		int i=0;
		final SubMonitor iterProgress = monitor.newChild(5);
		// One tick per fetched folder.
		iterProgress.setWorkRemaining(fullToMove.size());
		for (final IFolder folder : fullToMove) {
			final IFolder wc = (IFolder) folder.getWorkingCopy();
			// The i-th fetched folder gets the i-th destination, so fullToMove must be in the same
			// order as foldersToMove.
			wc.setParent(moveRequest.toDestinationFolders[i++]);
			final IWorkspaceConnection.IConfigurationOp op = moveRequest.workspaceConnection.configurationOpFactory().save(wc);
			// All folders go through one chooser, so they are committed together with the source
			// comment.
			changeSetChooser.toCommit(moveRequest.sourceComponent, wc, op, null,moveRequest.sourceChangeSetComment, iterProgress.newChild(1));
		}
        return changeSetChooser.commit(monitor.newChild(85));
	}

	/**
	 * Figure out which components that are affected by move requests that have been added to this operation.
	 * 
	 * @return a set of configurationDescriptors describing the set of affected components
	 */
	private Collection<ConfigurationDescriptor> getAffectedConfigurations() {
		final HashSet<ConfigurationDescriptor> configurations = new HashSet<ConfigurationDescriptor>();
		for (final MoveRequest request: requests) {
			configurations.add(new ConfigurationDescriptor(request.workspaceConnection, request.sourceComponent));
			configurations.add(new ConfigurationDescriptor(request.workspaceConnection, request.targetComponent));
		}
		return configurations;
	}
	
	/**
	 * Rejects a null connection, component or array, any null entry and arrays of different
	 * length; the comment may be null.
	 */
	public void addMoveWithinComponentRequest(final IWorkspaceConnection workspaceConnection, final IComponentHandle component, final IFolderHandle[] foldersToMove, final IFolderHandle[] toDestinationFolders,  final String changeSetComment) { 
		if (workspaceConnection == null) {
			throw new IllegalArgumentException();  
		}
		if (component == null) {
			throw new IllegalArgumentException();
		}
		if (foldersToMove == null) {
			throw new IllegalArgumentException();
		} else {
			for (final IFolderHandle folder : foldersToMove) {
				if (folder == null) {
					throw new IllegalArgumentException();
				}
			}
		}
		if (toDestinationFolders == null) {
			throw new IllegalArgumentException();
		} else {
			for (final IFolderHandle folder : toDestinationFolders) {
				if (folder == null) {
					throw new IllegalArgumentException();
				}
			}
		}
		if (foldersToMove.length != toDestinationFolders.length) {
			throw new IllegalArgumentException();
		}
		
		// The component is both source and target and the comment is used for both sides, which
		// sends the request to the within-component branch in execute.
		final MoveRequest request = new MoveRequest(workspaceConnection, component, foldersToMove, component, toDestinationFolders, changeSetComment, changeSetComment);   
	
		requests.add(request); 
	}
	
	/**
	 * Rejects null arguments, equal source and target, null folders to move and arrays of
	 * different length.
	 */
	public void addMoveAcrossComponentRequest(final IWorkspaceConnection workspaceConnection, final IComponentHandle sourceComponent, final IFolderHandle[] foldersToMove,  final IComponentHandle targetComponent, final IFolderHandle[] toDestinationFolders, final String sourceChangeSetComment, final String targetChangeSetComment) {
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
			throw new IllegalArgumentException();  // This is a within component move...we should not be here
		}
		if (foldersToMove == null) {
			throw new IllegalArgumentException();
		} else {
			for (final IFolderHandle folder : foldersToMove) {
				if (folder == null) {
					throw new IllegalArgumentException();
				}
			}
		}
		if (toDestinationFolders == null) {
			throw new IllegalArgumentException();
		}

		if (foldersToMove.length != toDestinationFolders.length) {
			throw new IllegalArgumentException();
		}
		
		final MoveRequest request = new MoveRequest(workspaceConnection, sourceComponent, foldersToMove, targetComponent, toDestinationFolders, sourceChangeSetComment, targetChangeSetComment);   
	
		requests.add(request); 
	}

	/**
	 *  A description of a move operation
	 */
	private class MoveRequest { 
		final IWorkspaceConnection workspaceConnection; // the workspace connection on which the operation is to be performed
		final IComponentHandle sourceComponent;  // the source component for the folders being moved 
		final IFolderHandle[] foldersToMove; // the set of folders that are to be moved
		final IComponentHandle targetComponent; // the target component for the folders being moved
		final IFolderHandle[] toDestinationFolders; // the list of folders to which the folders to be moved are to be moved
		final String sourceChangeSetComment; // a changeset comment to be added for the source component
		final String targetChangeSetComment; // a changeset comment to be added for the target component
		
		public MoveRequest(final IWorkspaceConnection workspaceConnection, final IComponentHandle sourceComponent, final IFolderHandle[] foldersToMove, final IComponentHandle targetComponent, final IFolderHandle[] toDestinationFolders, final String sourceChangeSetComment, final String targetChangeSetComment) {
			this.workspaceConnection= workspaceConnection;
			this.sourceComponent = sourceComponent;
			this.foldersToMove = foldersToMove;
			this.targetComponent = targetComponent;
			this.toDestinationFolders = toDestinationFolders;
			this.sourceChangeSetComment = sourceChangeSetComment;
			this.targetChangeSetComment = targetChangeSetComment;
		}
	}
}
