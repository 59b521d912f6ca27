/*
 * Contract for producing a change set archive from import data while reporting progress to a
 * monitor.
 */
package com.ibm.team.scm.client.importz;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IChangeSetArchiveCreator {
    
    void createChangeSetArchive(IImportData data, IProgressMonitor monitor) throws TeamRepositoryException;
}
