package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.internal.operations.AcceptOperation;
import com.ibm.team.filesystem.client.internal.operations.UpdateOperation;
import com.ibm.team.filesystem.client.internal.operations.VerifySharesOperation;
import com.ibm.team.filesystem.client.internal.utils.IRunnableWithProgress;
import com.ibm.team.filesystem.client.operations.AcceptDilemmaHandler;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.operations.EclipseWorkspaceUpdateOperation;
import com.ibm.team.filesystem.rcp.core.operations.EclipseWorkspaceVerifySharesOperation;
import com.ibm.team.filesystem.rcp.core.operations.IDownloadMonitor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * An accept operation that updates an Eclipse workspace. The file system work is run
 * as a workspace runnable so that resource deltas are batched.
 * 
 */
public class EclipseWorkspaceAcceptOperation extends AcceptOperation {

	// The download monitor for the update
	IDownloadMonitor downloadMonitor = null;

	public EclipseWorkspaceAcceptOperation(AcceptDilemmaHandler dilemmaHandler) {
		super(dilemmaHandler);
	}

	/** 
	 * Gets an update operation that runs within the Eclipse workspace API lock, passing along
	 * the download monitor if one was supplied.
	 */
	@Override
	protected UpdateOperation getUpdateOperation(IWorkspaceConnection workspaceConnection, List<IUpdateReport> updateReports, int updatesToProcessFlags, UpdateDilemmaHandler problemHandler) {
		// downloadMonitor is null unless execute received an IDownloadMonitor.
		return new EclipseWorkspaceUpdateOperation(workspaceConnection, updateReports, updatesToProcessFlags, problemHandler, downloadMonitor);
	}

	/**
	 * Gets a verify operation that runs within the Eclipse workspace lock
	 */
	protected VerifySharesOperation getVerifyOperation(OutOfSyncDilemmaHandler problemHandler) {
		return new EclipseWorkspaceVerifySharesOperation(problemHandler);
	}

	/**
	 * Runs the given runnable with progress as an IWorkspaceRunnable, so that
	 * resource change events are batched until it completes.
	 */
	@Override
	protected void runWithinFileSystemLock(final IRunnableWithProgress runnableWithProgress, IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// One-element array because the anonymous runnable can only capture final locals.
		final InvocationTargetException[] invocationTargetExceptions = new InvocationTargetException[1];

		// Run inside the workspace so resource deltas are batched
		IWorkspaceRunnable workspaceOp = new IWorkspaceRunnable() {
			@Override
			public void run(IProgressMonitor monitor) throws CoreException {
				try {
					runnableWithProgress.run(monitor);
				}catch (InvocationTargetException e) {
					// IWorkspaceRunnable.run may only throw CoreException, so this is stored and
					// rethrown once the workspace run returns.
					invocationTargetExceptions[0] = e;
				}catch (InterruptedException e) {
					// OperationCanceledException is unchecked, so it passes out of this method as
					// is rather than as InterruptedException.
					throw new OperationCanceledException();
				}
			}
		};
		try {
			ResourcesPlugin.getWorkspace().run(workspaceOp, monitor);
			if(invocationTargetExceptions[0] != null)
				throw invocationTargetExceptions[0];
		}catch (CoreException e) {
			// Failures raised by the workspace itself are wrapped so callers handle one exception
			// type.
			throw new InvocationTargetException(e);
		}
	}
	
	/** 
	 * Runs with a custom download monitor if the monitor is of the correct type
	 */
	@Override
	protected void execute(IProgressMonitor progress) throws FileSystemClientException, TeamRepositoryException {
		// Set before super.execute so update operations created afterwards get it. It is never
		// reset, so a later call with a plain monitor keeps the previous download monitor.
		if(progress instanceof IDownloadMonitor)
			downloadMonitor = (IDownloadMonitor)progress;
		super.execute(progress);
	}
}
