package com.ibm.team.repository.rcp.ui.operations;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * An abstract operation that provides repository access and makes sure the repository is logged in before running <code>repositoryRun()</code>. Subclasses should implement
 * <code>repositoryRun()</code> rather than <code>run()</code>.
 *
 * @see {@link JobRunner}, {@link StatusCollector}
 */
public abstract class RepositoryOperation implements Operation {
    /**
     * Null means no repository access is needed. Null entries are skipped at login.
     */
    private final Collection<ITeamRepository> repos;

    /**
     * Constructs an operation that needs no repository access.
     */
    public RepositoryOperation() {
        this.repos = null;
    }

    /**
     * Constructs an operation that guarantees the provided repository will be logged in before <code>repositoryRun()</code> is run.
     *
     * @param repo repository that needs to be logged in before 'repositoryRun' will be called.
     */
    public RepositoryOperation(ITeamRepository repo) {
        this.repos = Collections.singletonList(repo);
    }

    /**
     * Constructs an operation that guarantees the provided repositories will be logged in before <code>repositoryRun()</code> is run.
     *
     * @param repos repositories that need to be logged in before 'repositoryRun' will be called.
     */
    public RepositoryOperation(Collection<ITeamRepository> repos) {
        // The collection is stored as given, so later changes to it affect which repositories get
        // logged in.
        this.repos = repos;
    }

    /**
     * Checks that the operation depends on a Repository and that it is logged in to it. If not, it attempt to log in first and then calls the abstract <code>repositoryRun()</code>
     */
    public final void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
        try {
            // Login gets 5 of 100 units, shared by all repositories. The operation itself gets 95.
            SubMonitor progress = SubMonitor.convert(monitor, 100);
            ensureLoggedIn(progress.newChild(5));
            repositoryRun(progress.newChild(95), problems);
        } catch (TeamRepositoryException e) {
            throw new OperationFailedException(StatusUtil.newStatus(this, e));
        }
    }

    protected void ensureLoggedIn(IProgressMonitor monitor) throws TeamRepositoryException {
        if (repos != null) {
            for (ITeamRepository repo : repos) {
                // Repositories already logged in are skipped. The others log in one after another
                // on the same monitor.
                if (repo != null && !repo.loggedIn())
                    repo.login(monitor);
            }
        }
    }

    /**
     * Does the operation's work once the repositories are logged in.
     */
    public abstract void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException;

}
