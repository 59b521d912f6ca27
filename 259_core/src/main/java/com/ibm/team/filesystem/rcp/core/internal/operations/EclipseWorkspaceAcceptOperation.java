/*
 * Accept operation that runs its locked work as an Eclipse workspace runnable and swaps in
 * Eclipse-aware update and verify steps. execute captures a download-aware progress monitor in a
 * field before delegating, and getUpdateOperation passes that field to each update operation it
 * creates. runWithinFileSystemLock adapts the checked exceptions of an IRunnableWithProgress to
 * what IWorkspace.run allows, then restores them afterwards.
 */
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
 * A file System Update operation that can suspend the workspace while performing the update.
 */
public class EclipseWorkspaceAcceptOperation extends AcceptOperation {

	/**
	 * Null until execute sees an IDownloadMonitor. It is never cleared afterwards, so a later
	 * execute with a plain monitor keeps the earlier one.
	 */
	IDownloadMonitor downloadMonitor= null;
	/**
	 * @param dilemmaHandler
	 */
	public EclipseWorkspaceAcceptOperation(AcceptDilemmaHandler dilemmaHandler) {
		super(dilemmaHandler);
	}

	protected UpdateOperation getUpdateOperation(IWorkspaceConnection workspaceConnection, List<IUpdateReport> updateReports, int updatesToProcessFlags, UpdateDilemmaHandler problemHandler) {
		return new EclipseWorkspaceUpdateOperation(workspaceConnection, updateReports, updatesToProcessFlags, problemHandler,downloadMonitor);
	}
	
	protected VerifySharesOperation getVerifyOperation(OutOfSyncDilemmaHandler problemHandler) {
		return new EclipseWorkspaceVerifySharesOperation(problemHandler);
	}
	
	/**
	 * Run the given runnable as an IWorkspaceRunnable, rethrowing any InvocationTargetException it raised.
	 */
	protected void runWithinFileSystemLock(final IRunnableWithProgress runnableWithProgress, IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// IWorkspaceRunnable.run may throw only CoreException, so an InvocationTargetException is
		// parked in this one-element array and rethrown once the workspace run returns.
		final InvocationTargetException[] invocationTargetExceptions = new InvocationTargetException[1];
		IWorkspaceRunnable workspaceOp= new IWorkspaceRunnable(){
			public void run(IProgressMonitor monitor) throws CoreException {
				try {
					runnableWithProgress.run(monitor);
				} catch (InvocationTargetException e) {
					invocationTargetExceptions[0]= e;
				} catch (InterruptedException e) {
					// Cancellation leaves as an unchecked OperationCanceledException rather than
					// as InterruptedException, which run cannot declare.
					throw new OperationCanceledException();
				}
			}
			
		};
		try {
			ResourcesPlugin.getWorkspace().run(workspaceOp, monitor);
			// This check lies inside the try, but the rethrown exception is not a CoreException,
			// so it reaches the caller unwrapped.
			if(invocationTargetExceptions[0] != null) {
				throw invocationTargetExceptions[0];
			}
		} catch (CoreException e){
			// Failures from the workspace itself are wrapped, so the method still throws only
			// InvocationTargetException or InterruptedException.
			throw new InvocationTargetException(e);
		}
		
	}

	protected void execute(IProgressMonitor progress) throws FileSystemClientException, TeamRepositoryException {
		// Must run before super.execute so that update operations built after this point receive
		// the monitor. Any other monitor type leaves the field unchanged.
		if(progress instanceof IDownloadMonitor) {
			this.downloadMonitor= (IDownloadMonitor)progress;
		}
		super.execute(progress);
	}
	
	

}
