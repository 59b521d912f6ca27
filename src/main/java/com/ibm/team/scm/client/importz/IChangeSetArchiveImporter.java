package com.ibm.team.scm.client.importz;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Performs one archive import. IMigrationFactory.createArchiveImporter creates it for a given
 * import data, workspace and component.
 */
public interface IChangeSetArchiveImporter {
	
	/**
     * Imports the change set archive.
     * @param progress      the progress monitor
     * @throws TeamRepositoryException if there is a problem with the repository
     * @throws FileSystemException if there is a problem accessing the filesystem
     */
    public abstract void performImport(IProgressMonitor progress) throws TeamRepositoryException, FileSystemException;
}
