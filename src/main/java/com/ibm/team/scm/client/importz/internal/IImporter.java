package com.ibm.team.scm.client.importz.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.importz.IImportData;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Builds an archive from import data; repository failures surface as TeamRepositoryException.
 */
public interface IImporter {

    /**
     * Creates a change set archive from the import data.
     */
    public void createChangeSetArchive(IImportData importData, IProgressMonitor monitor) throws TeamRepositoryException;

}
