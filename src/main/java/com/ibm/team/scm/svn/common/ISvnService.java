package com.ibm.team.scm.svn.common;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.scm.svn.common.model.SvnPackage;

/**
 * The rest service for updating storage info about a svn repository being
 * browsed through SCM Web Access.
 * 
 * 
 */
public interface ISvnService extends ITeamModelledRestService {
    /**
     * Item type of the modelled svn repository item; it is resolved once, when the interface is
     * initialized.
     */
    final IItemType REPO_ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
            SvnPackage.eINSTANCE.getSvnRepository().getName(), "com.ibm.team.scm.svn"); //$NON-NLS-1$
    
	/**
	 * Get all repositories.
	 */
    ISvnRepository[] getRepositories() throws TeamRepositoryException;

	/**
	 * Create a repository in the location or update the revision.
	 */
	ISvnRepository postRepository(PostRepositoryParameters parameters) throws TeamRepositoryException;

	/**
	 * create chooses between adding a repository for url and only updating its revision; it
	 * defaults to false.
	 */
	static final class PostRepositoryParameters implements IParameterWrapper {
        public boolean create = false;
		public String url;
		public long    revision;
    }

	/**
	 * Delete a repository from the location
	 */
	void postDeleteRepository(DeleteRepositoryParameters parameters) throws TeamRepositoryException;

	static final class DeleteRepositoryParameters implements IParameterWrapper {
        public String url;
        public boolean deleteLinks;
    }

	/**
	 * The SCM Web Access server asks for a scan of the repository.
	 */
	ISvnRepository postScanRequest(ScanRequestParameters req) throws TeamRepositoryException;

	public static class ScanRequestParameters implements IParameterWrapper {
        public String url;
    }

	/**
	 * The SCM Web Access server reports the result of scanning the
	 * repository: the last scanned revision, whether authentication failed
	 * and an error message, if any.
	 */
    void postScanResult(ScanResultParameters req) throws TeamRepositoryException;

	/**
	 * Parameters are matched to a repository by url; errorMessage may be null when the scan
	 * reported no error.
	 */
	static final class ScanResultParameters implements IParameterWrapper {

	    public String url;

	    public long lastScannedRevision;
	    public boolean authenticationFailure;
	    public String errorMessage;
	}
}
