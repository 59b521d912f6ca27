/*
 * Applies a list of patch hunks and blocks the caller until the work ends, returning how many
 * operations succeeded. The patch is computed on the patch model's realm thread. It is then
 * applied by a user job inside a workspace runnable. Per-hunk results are posted back to the
 * realm, which removes the successful hunks and stores a status on the others. One-element arrays
 * carry the count and any exception from the job thread to the caller, whose wait is released
 * through a shared lock and flag.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.patches.ParsedPatch;
import com.ibm.team.filesystem.rcp.core.internal.patches.PatchResult;
import com.ibm.team.filesystem.rcp.core.patches.LocalFileOp;
import com.ibm.team.filesystem.rcp.core.patches.PatchModel;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.util.List;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Accept a set of hunks and return the actual number that were successfully applied.
 * Errors for failed hunks will be set on the LocalFileOp models.
 *
 */
public class AcceptHunksOperation {

	/**
	 * Applies the hunks in a user job and waits for it to finish.
	 * Returns the number of operations that were applied successfully.
	 */
	public static int acceptHunks(final List<LocalFileOp> hunks, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		// Captured locals must be final, so single-slot arrays let the inner classes hand values
		// back to this thread.
		final int[] resolvedCount = new int[1];
		final TeamRepositoryException[] teamRepositoryExceptions = new TeamRepositoryException[1];
		final FileSystemClientException[] clientExceptions = new FileSystemClientException[1];
		// The flag lets the caller skip waiting when the job already finished before it reached
		// the lock, since a notify sent earlier would otherwise be missed.
		final boolean[] finished = new boolean[1];
		final Object semaphore = new Object();
		final PatchModel model = PatchModel.getDefault();

		// compute the patch on the model thread
		model.getRealm().asyncExec(new Runnable() {
			public void run() {

				// The patch is built on the realm thread before the job is scheduled, so the job
				// only touches the parsed result.
				final ParsedPatch parsedPatch = LocalFileOp.computePatch(hunks);

				Job newJob = new Job(Messages.AcceptHunksOperation_0) {

					@Override
					protected IStatus run(IProgressMonitor m) {
						try {
							// apply the hunks
							ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
								public void run(final IProgressMonitor monitor) throws CoreException {
									SubMonitor progress = SubMonitor.convert(monitor, 100);

									try {
										final PatchResult result = parsedPatch.apply(progress.newChild(100));
										final int resolved = result.getSuccessfulOpCount();
										// Hunk updates are posted to the realm asynchronously, so
										// the caller can be released before the hunks have been
										// removed or marked.
										model.getRealm().asyncExec(new Runnable() {
											public void run() {
												// set the hunks to be successes or failures
												try {
													for (LocalFileOp next : hunks) {
														// Each hunk is matched to its result by the file's
														// versionable path plus its op.
														IStatus status = result.getResult(next.getFile().getVersionablePath(), next.getOp());
														if (status == null) // should not occur
															status = StatusUtil.newStatus(this, IStatus.WARNING, Messages.AcceptHunksOperation_1);
														if (status.isOK()) {
															PatchModel.getDefault().removeHunk(next);
														} else {
															next.setStatus(status);
														}
													}
												} finally {
													// The result is disposed only after the realm loop
													// has read every status from it.
													result.dispose();
												}
											}
										});
										// The count is stored only when apply returns normally, so
										// on an exception the method returns zero or throws.
										resolvedCount[0] = resolved;
									} catch (TeamRepositoryException e) {
										teamRepositoryExceptions[0] = e;
									} catch (FileSystemClientException e) {
										clientExceptions[0] = e;
									} finally {
										// Cleanup and the wake-up happen whether apply succeeds or
										// throws, so the waiting caller is released.
										parsedPatch.dispose();
										synchronized (semaphore) {
											finished[0] = true;
											semaphore.notifyAll();
										}
									}
								}
							}, m);
						} catch (CoreException e) {
							// A CoreException becomes the job's status and is not seen by the
							// caller.
							return e.getStatus();
						}
						return Status.OK_STATUS;
					}
				};
				newJob.setUser(true);
				newJob.schedule();
			}
		});

		try {
			synchronized (semaphore) {
				if (!finished[0])
					semaphore.wait();
			}

		} catch (InterruptedException e) {
		}
		// Saved exceptions are rethrown wrapped on the caller's thread, with repository errors
		// checked before client errors.
		if (teamRepositoryExceptions[0] != null)
			throw new TeamRepositoryException(teamRepositoryExceptions[0]);
		if (clientExceptions[0] != null)
			throw new FileSystemClientException(StatusUtil.newStatus(AcceptHunksOperation.class, clientExceptions[0]));
		return resolvedCount[0];
	}
}
