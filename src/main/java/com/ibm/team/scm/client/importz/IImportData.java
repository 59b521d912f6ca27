/*
 * Source data and settings for an import: it maps a source user id to a repository contributor,
 * opens and closes the archive, reports the archive's size, and supplies the post-import baseline
 * name, the workspace encoding and whether to import over existing content.
 */
package com.ibm.team.scm.client.importz;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IImportData {
    
    public IContributorHandle getContributor(ITeamRepository repo, String userId, IProgressMonitor monitor) throws TeamRepositoryException;
    
    public boolean openArchive(IProgressMonitor progress) throws TeamRepositoryException;
    
    public void closeArchive();
    
    public int getArchiveSize();
    
    public String getPostImportBaselineName();
    
    public String getWorkspaceEncoding();
    
    public boolean isImportOverExisting();
}
