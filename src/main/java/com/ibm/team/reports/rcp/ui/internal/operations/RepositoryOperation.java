package com.ibm.team.reports.rcp.ui.internal.operations;

import com.ibm.team.reports.rcp.ui.utils.StatusUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;

/**
 * An operation with the operation executing in the context of a repository.
 * Implementations must have specify {@link ITeamRepository} instances in which the operation runs.
 * 
 * 
 */
public abstract class RepositoryOperation implements Operation {

	/**
	 * Null means the operation needs no repository. A single repository is wrapped in a singleton
	 * list.
	 */
	private final Collection<ITeamRepository> repos;

	/**
	 * Constructor for operations which do not need a repository. 
	 */
	public RepositoryOperation() {
		this.repos = null;
	}

    /**
     * Constructor.
     * @param repo repositories to run in
     */
    public RepositoryOperation(ITeamRepository repo) {
        this.repos = Collections.singletonList(repo);
    }

    /**
     * Constructor.
     * @param repos repositories to run in
     */
    public RepositoryOperation(Collection<ITeamRepository> repos) {
        this.repos = repos;
    }

    /**
     * {@inheritDoc}
     */
    public final void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
        try {
            // Login takes 5 of the 100 units and the work itself takes 95.
            SubMonitor progress= SubMonitor.convert(monitor, 100);
            ensureLoggedIn(progress.newChild(5));
            // Runs only after every login succeeded. A login failure arrives here as
            // TeamRepositoryException.
            repositoryRun(progress.newChild(95), problems);
        } catch (TeamRepositoryException e) {
            Object data = e.getData();
            // A repository exception that carries a status is rethrown with that exact status. Any
            // other is wrapped in a new status.
            if (data instanceof IStatus) {
            	// Extract the embedded IStatus
                throw new OperationFailedException((IStatus)data);
            } else {
                throw new OperationFailedException(StatusUtil.newStatus(this, e));
            }
        }
    }

    /**
     * Ensure that the user is logged in to each repository, otherwise log in.
     * @param monitor the progress monitor to use
     * @throws TeamRepositoryException
     */
    protected void ensureLoggedIn(IProgressMonitor monitor) throws TeamRepositoryException {
        // Null entries and repositories already logged in are skipped. All logins share the same
        // 5-unit monitor.
        if (repos != null) {
            for (ITeamRepository repo : repos) {
                if (repo != null && !repo.loggedIn()) {
                	repo.login(monitor);
                }
            }
        } 
    }

    /**
     * Performs the work of this operation.
     * 
     * @param monitor a progress monitor
     * @param problems a status collector
     * @throws TeamRepositoryException
     * @throws OperationFailedException
     */
    public abstract void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
    throws TeamRepositoryException, OperationFailedException;

}
