/*
 * Applies a list of patch hunks to local files and blocks the caller until the work finishes,
 * returning the number of successfully applied operations. acceptHunks posts a runnable to the
 * patch model's realm, which computes one patch from all hunks and enqueues its application on a
 * new JobRunner inside a workspace runnable. After applying, a second realm runnable removes hunks
 * whose result is OK and marks the rest with their status. The caller waits on a shared semaphore
 * that the job's finally block signals, then rethrows any exception the job recorded.
 */
package com.ibm.team.filesystem.ui.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedPatch;
import com.ibm.team.filesystem.rcp.core.internal.patches.PatchResult;
import com.ibm.team.filesystem.rcp.core.patches.LocalFileOp;
import com.ibm.team.filesystem.rcp.core.patches.PatchModel;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;

import java.util.List;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;

public class AcceptHunksOperation {
	public static int acceptHunks(final List<LocalFileOp> hunks, final IProgressMonitor monitor) throws TeamRepositoryException,
    FileSystemClientException {
		// One-element arrays let the anonymous classes write results back to this method, since
		// captured locals must be final.
		final int[] resolvedCount = new int[1];
		final TeamRepositoryException[] teamRepositoryExceptions = new TeamRepositoryException[1];
		final FileSystemClientException[] clientExceptions = new FileSystemClientException[1];
		final boolean[] finished = new boolean[1];
		// Guards finished; the flag is set before notifyAll, so a caller that reaches the wait
		// late sees it and does not block.
		final Object semaphore = new Object();
		final PatchModel model = PatchModel.getDefault();
		model.getRealm().asyncExec(new Runnable() {
			public void run() {
				final ParsedPatch parsedPatch = LocalFileOp.computePatch(hunks);
				JobRunner runner = new JobRunner(false);
				runWorkspaceOperation(runner,
						Messages.AcceptHunksOperation_1,
						new RepositoryOperation() {
					public void repositoryRun(IProgressMonitor reporter, IStatusCollector problems)
					throws TeamRepositoryException, OperationFailedException {
						// All 100 progress units go to applying the patch.
						SubMonitor progress = SubMonitor.convert(reporter, 100);
						try {
							final PatchResult result = parsedPatch.apply(progress.newChild(100));
							final int resolved =result.getSuccessfulOpCount();
							// Hunk bookkeeping is posted back to the realm, so it may run after
							// acceptHunks has already returned.
							model.getRealm().asyncExec(new Runnable() {
								public void run() {
									try {
										for (LocalFileOp next : hunks) {
											IStatus status = result.getResult(next.getFile().getVersionablePath(), next.getOp());
											// A hunk with no recorded result gets a warning
											// status, so it stays in the model instead of being
											// removed.
											if (status == null) {
												status = StatusUtil.newStatus(this, IStatus.WARNING, Messages.AcceptHunksOperation_0);
											}
											// Successful hunks leave the model; failed ones stay
											// and carry their status.
											if (status.isOK()) {
												PatchModel.getDefault().removeHunk(next);
											} else {
												next.setStatus(status);
											}
										}
									} finally {
										// The result is disposed only after every hunk has been
										// checked, even if the loop throws.
										result.dispose();
									}
								}
							});
							// Set only when apply returns; after an exception the count stays 0.
							resolvedCount[0] = resolved;
						} catch (TeamRepositoryException e) {
							teamRepositoryExceptions[0] = e;
						} catch (FileSystemClientException e) {
							clientExceptions[0] = e;
						} finally {
							// Runs on every exit path, so the waiting caller is always released
							// once the job body ends.
							parsedPatch.dispose();
							synchronized(semaphore) {
								finished[0] = true;
								semaphore.notifyAll();
							}
						}
					}
				});
			}
		});
		try {
			// wait for completion
			synchronized(semaphore) {
				// An interrupt ends the wait early, and the method then reports whatever has been
				// recorded so far, possibly 0.
				if (!finished[0]) semaphore.wait();
			}
		} catch (InterruptedException e) {
			// do nothing
		}
		// Exceptions captured in the job are rethrown on the caller's thread, wrapped in new
		// instances.
		if (teamRepositoryExceptions[0] != null) {	throw new TeamRepositoryException(teamRepositoryExceptions[0]);	}
		if (clientExceptions[0] != null) { throw new FileSystemClientException(StatusUtil.newStatus(AcceptHunksOperation.class, clientExceptions[0]));	}
		return resolvedCount[0];
	}

	/**
	 * Enqueues op so that it runs inside IWorkspace.run, which batches resource change
	 * notifications until the whole operation ends.
	 */
	static void runWorkspaceOperation(IOperationRunner runner, String operationName, final Operation op) {
		runner.enqueue(operationName, new Operation() {
			public void run(final IProgressMonitor monitor, final IStatusCollector problems) throws OperationFailedException {
				try {
					ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
						public void run(IProgressMonitor monitor1) throws CoreException {
							try {
								op.run(monitor1, problems);
							} catch (OperationFailedException e) {
								// OperationFailedException cannot pass through IWorkspaceRunnable,
								// so it is carried out as a CoreException and turned back below.
								throw new CoreException(StatusUtil.newStatus(this, e));
							}
						}
					}, monitor);
				} catch (CoreException e) {
					throw new OperationFailedException(StatusUtil.newStatus(this, e));
				}
			}
		});
	}
}
