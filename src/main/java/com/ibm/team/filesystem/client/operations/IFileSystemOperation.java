package com.ibm.team.filesystem.client.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An operation on the file system that is set up first and then run once.
 */
public interface IFileSystemOperation {

    /**
     * Runs the operation.
     *
     * @param monitor reports progress; may be null
     * @throws FileSystemClientException when the work on the file system fails
     * @throws TeamRepositoryException when the work with the repository fails
     */
    public void run(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException;
}
