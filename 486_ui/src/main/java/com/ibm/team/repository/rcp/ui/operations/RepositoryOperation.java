/*
 * Runs a subclass's work after making sure each associated repository is logged in. run splits
 * progress between login and repositoryRun. It wraps any TeamRepositoryException from either step
 * in an OperationFailedException. The repository set may be null, in which case no login happens,
 * or a single repository or a collection.
 */
package com.ibm.team.repository.rcp.ui.operations;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * An operation which has the particular concept of being associated with a
 * given repository.
 * 
 *
 */
public abstract class RepositoryOperation implements Operation {
    private final Collection<ITeamRepository> repos;
    
    public RepositoryOperation() {
        this.repos = null;
    }

    public RepositoryOperation(ITeamRepository repo) {
        // A null repo still gives a one-element list; ensureLoggedIn skips null entries.
        this.repos = (Collection)Collections.singletonList(repo);
    }
    
    public RepositoryOperation(Collection<ITeamRepository> repos) {
        this.repos = repos;
    }    
    
    public final void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
        try {
            // With 100 units, login gets 5 and the body gets 95, so the body's progress dominates
            // the bar.
            SubMonitor progress = SubMonitor.convert(monitor, 100);
            ensureLoggedIn(progress.newChild(5));
            
            repositoryRun(progress.newChild(95), problems);
        } catch (TeamRepositoryException e) {
            throw new OperationFailedException(StatusUtil.newStatus(this, e));
        }
    }
    
    protected void ensureLoggedIn(IProgressMonitor monitor) throws TeamRepositoryException {
        if(repos != null) {
            for (ITeamRepository repo : repos) {
                // Repositories that are already logged in are skipped, so repeated runs do not log
                // in again.
                if(repo != null && !repo.loggedIn()) {
                    repo.login(monitor);
                }
            }
        }
    }
    
    /**
     * Runs only after ensureLoggedIn succeeds; a TeamRepositoryException thrown here is wrapped by
     * run.
     */
    public abstract void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException;
}
