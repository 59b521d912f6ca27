package com.ibm.team.repository.rcp.ui.operations;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;

/**
 * An operation for repository work.
 */
public abstract class RepositoryOperation implements Operation {
	private final Collection<ITeamRepository> repos;

	/**
	 * Create an instance that is not associated with any repository.
	 */
	public RepositoryOperation() {
		repos= null;
	}

	/**
	 * Create an instance that is associated with a repository.
	 * 
	 * @param repo
	 *            The repository.
	 */
	public RepositoryOperation(ITeamRepository repo) {
		// A null repository is accepted here. ensureLoggedIn skips null entries.
		this.repos = Collections.singletonList(repo);
	}
	
	/**
	 * Create an instance that is associated with a set of repositories
	 * 
	 * @param repos the repositories (may be <code>null</code>)
	 */
	public RepositoryOperation(Collection<ITeamRepository> repos){
		this.repos = repos;
	}

	/**
	 * @param monitor
	 *            The progress monitor to use
	 * @param problems
	 *            An {@link IStatusCollector status collector} used for reporting
	 *            problems.
	 */
	public final void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
		try {
			// 5 of the 100 ticks go to logging in and 95 to the work itself.
			SubMonitor progress= SubMonitor.convert(monitor, 100);
			ensureLoggedIn(progress.newChild(5));
			repositoryRun(progress.newChild(95), problems);
		} catch (TeamRepositoryException e) {
			Object data= e.getData();
			// A status carried in the exception data is used as the reason directly, which keeps
			// its details. Otherwise the exception is wrapped in a new status.
			if (data instanceof IStatus) {
				throw new OperationFailedException((IStatus)data);
			} else {
				throw new OperationFailedException(StatusUtil.newStatus(this, e));
			}
		}
	}

	/**
	 * Ensures that the associated repositories are logged in, logging in those that are
	 * not.
	 * 
	 * @param monitor
	 *            The progress monitor to use
	 * @throws TeamRepositoryException
	 *             If a repository could not be logged in.
	 */
	protected void ensureLoggedIn(IProgressMonitor monitor) throws TeamRepositoryException {
		// A null collection means no repositories, so nothing is logged in.
		if (repos!=null){
			for (ITeamRepository repo : repos){
				if (repo != null && !repo.loggedIn()) {
					// Every repository's login reports to the same 5-tick monitor.
					repo.login(monitor);
				}
			}
		}
	}

	/**
	 * Performs work against the repository.
	 * 
	 * @param monitor
	 *            The progress monitor to use
	 * @param problems
	 *            An {@link IStatusCollector status collector} used for reporting
	 *            problems.
	 * @throws TeamRepositoryException
	 * @throws OperationFailedException
	 */
	public abstract void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException,
			OperationFailedException;
}
