package com.ibm.team.repository.rcp.ui.operations;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface to describe RCP operations that can be executed.
 * <p>
 * These operations should be scheduled using an {@link IOperationRunner}, which
 * implements the {@link IOperationRunner#enqueue(String, Operation) enqueue} method to
 * manage work in the background.
 * </p>
 * 
 * @see IOperationRunner
 */
public interface Operation {
	/**
	 * Runs the operation, relaying the progress to the specified monitor, and potential
	 * problems to the <code>IStatusCollector</code>.
	 * 
	 * @param monitor
	 *            A progress monitor to query regarding cancelation, and to relay progress
	 *            to after reasonable units of work have been accomplished.
	 * @param problems
	 *            A status collector for recording problems and exceptions.
	 * @throws OperationFailedException
	 *             if the operation fails and gives a reason.
	 */
	public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException;
}
