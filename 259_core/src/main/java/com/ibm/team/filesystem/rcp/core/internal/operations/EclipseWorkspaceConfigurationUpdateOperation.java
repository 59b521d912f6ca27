package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaStore;
import com.ibm.team.filesystem.client.internal.operations.WorkspaceUpdateOperation;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.IRunnableWithProgress;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.filesystem.client.operations.IVerifyInSyncOperation;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.client.operations.WorkspaceUpdateDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.operations.EclipseWorkspaceUpdateOperation;
import com.ibm.team.filesystem.rcp.core.operations.EclipseWorkspaceVerifySharesOperation;
import com.ibm.team.filesystem.rcp.core.operations.IDownloadMonitor;
import com.ibm.team.filesystem.rcp.core.operations.NewCheckInOperation;
import com.ibm.team.filesystem.rcp.core.operations.UnshareProjectsOperation;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * An eclipse update operation
 */
public class EclipseWorkspaceConfigurationUpdateOperation extends WorkspaceUpdateOperation  {

	/**
	 * Stays null unless execute receives an IDownloadMonitor. Update operations are given whatever
	 * value this holds when they are built.
	 */
	private IDownloadMonitor downloadMonitor= null;

	/**
	 * @param dilemmaHandler The handler for handle update operation problems
	 */
	public EclipseWorkspaceConfigurationUpdateOperation(WorkspaceUpdateDilemmaHandler dilemmaHandler) {
		super(dilemmaHandler);
	}

	protected void execute(IProgressMonitor progress) throws FileSystemClientException, TeamRepositoryException {
		// This must happen before super.execute. Update operations built during execution read
		// downloadMonitor when they are created.
		if(progress instanceof IDownloadMonitor) {
			this.downloadMonitor= (IDownloadMonitor)progress;
		}
		super.execute(progress);
	}

	/**
	 * Always the default copy file area, whatever workspace is being updated.
	 */
	protected CopyFileAreaStore getCopyFileArea() {
		return CopyFileAreaStore.getDefaultCopyFileArea();
	}
	
	protected IFileSystemOperation getUpdateOperation(IWorkspaceConnection workspaceConnection, List<IUpdateReport> updateReports, int updatesToProcessFlags, UpdateDilemmaHandler problemHandler) {
		// downloadMonitor may still be null here if execute was given a plain progress monitor.
		IFileSystemOperation  updateOperation = new EclipseWorkspaceUpdateOperation(workspaceConnection, updateReports, updatesToProcessFlags, problemHandler, downloadMonitor);
		return updateOperation;
	}
	
	/**
	 * @param problemHandler the dilemma handler
	 */
	protected IVerifyInSyncOperation getVerifyOperation(OutOfSyncDilemmaHandler problemHandler) {
		IVerifyInSyncOperation verifyInSyncOperation = new EclipseWorkspaceVerifySharesOperation(problemHandler);
		return verifyInSyncOperation;
	}

	protected IFileSystemOperation getUnshareProjectsOperation(Set<ConfigurationDescriptor> componentsRemoved) throws FileSystemClientException, TeamRepositoryException {
		// The removed components are passed through unchanged, together with a fixed flag of true.
		UnshareProjectsOperation op = new UnshareProjectsOperation(componentsRemoved, true);
		return op;
	}

	/**
	 * Get an operation for checking in some file system changes
	 * @param connection The workspace connection to the repository
	 * @param componentHandle The handle to the component being updated
	 * @param changes The changes to be used
	 * @param comment The comment to use to describe the delivery
	 * @param commitDilemmaHandler The handler to use if any parts change
	 * @return The operation to check in the changes
	 */
	public IFileSystemOperation getCheckInOperation(IWorkspaceConnection connection, IComponentHandle componentHandle, ILocalChange[] changes, String comment, CommitDilemmaHandler commitDilemmaHandler) {
		// Check-ins requested during an update go through NewCheckInOperation. The create baseline
		// operation uses the same class.
		IFileSystemOperation checkinOperation = new NewCheckInOperation(connection,componentHandle, changes, comment, commitDilemmaHandler);
		return checkinOperation;
	}
	

	/**
	 * Wrap the provided IRunnable in an IWorkspaceRunnable and execute it while
	 * the eclipse workspace is suspended
	 * @param runnableWithProgress The operation
	 * @param monitor A progress monitor
	 * @throws InterruptedException If the operation is cancelled
	 * @throws InvocationTargetException If something goes wrong that prevents the operation from completing.
	 */
	protected void runWithinFileSystemLock(final IRunnableWithProgress runnableWithProgress, IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// One element holder lets the anonymous runnable hand back a checked exception.
		// IWorkspaceRunnable.run may only throw CoreException.
		final InvocationTargetException[] invocationTargetExceptions = new InvocationTargetException[1];
		IWorkspaceRunnable workspaceOp= new IWorkspaceRunnable(){
			public void run(IProgressMonitor monitor) throws CoreException {
				try {
					runnableWithProgress.run(monitor);
				} catch (InvocationTargetException e) {
					invocationTargetExceptions[0]= e;
				} catch (InterruptedException e) {
					// Interruption is turned into the unchecked OperationCanceledException so it
					// can leave the workspace run.
					throw new OperationCanceledException();
				}
			}
			
		};
		try {
			ResourcesPlugin.getWorkspace().run(workspaceOp, monitor);
			// This check runs only after a normal return from the workspace run. A stored target
			// exception is then rethrown as is.
			if(invocationTargetExceptions[0] != null) {
				throw invocationTargetExceptions[0];
			}
		} catch (CoreException e){
			// CoreException from the workspace run is wrapped, so callers see only
			// InvocationTargetException or InterruptedException.
			throw new InvocationTargetException(e);
		}
	}

	
}
