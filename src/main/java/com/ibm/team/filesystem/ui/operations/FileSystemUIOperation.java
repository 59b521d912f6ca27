/*
 * Base class for repository operations whose work uses the file system client. Constructors hand
 * the repositories to the superclass, and a single repository is wrapped in a one-element list.
 * The final repositoryRun calls the subclass's filesystemRun. It converts
 * FileSystemClientException into OperationFailedException, with a status built from this operation
 * and the exception, while the other declared exceptions pass through unchanged.
 */
package com.ibm.team.filesystem.ui.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class FileSystemUIOperation extends RepositoryOperation {

    public FileSystemUIOperation() {
        super();
    }

    public FileSystemUIOperation(ITeamRepository repo) {
        super(Collections.singletonList(repo));
    }

    public FileSystemUIOperation(Collection<ITeamRepository> repos) {
        super(repos);
    }
    
    /**
     * Being final, this wrapper cannot be overridden, so every subclass gets the same exception
     * conversion.
     */
    public final void repositoryRun(IProgressMonitor monitor,
            IStatusCollector problems) throws TeamRepositoryException,
            OperationFailedException {
        try {
            filesystemRun(monitor, problems);
        } catch (FileSystemClientException e) {
            throw new OperationFailedException(StatusUtil.newStatus(this, e));
        }
        
    }

    /**
     * Subclasses put their work here and may throw FileSystemClientException directly instead of
     * converting it.
     */
    public abstract void filesystemRun(IProgressMonitor monitor,
            IStatusCollector problems) throws TeamRepositoryException, FileSystemClientException,
            OperationFailedException;
}
