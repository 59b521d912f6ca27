/*
 * Each of the three methods serves one request about a Git commit. It checks the incoming
 * parameter object, resolves the repository descriptor from the repoUUID item id, fetches the
 * IGitResourceService through this service, and returns that service's string result unchanged.
 * The class keeps no state of its own, so calls are independent, and the only order needed is
 * check, resolve, then delegate inside each method.
 */
package com.ibm.team.git.service.internal.resource;

import com.ibm.team.git.common.internal.resource.IGitModeledResourceRestService;
import com.ibm.team.git.common.internal.resource.IGitResourceService;
import com.ibm.team.git.common.internal.util.StringUtils;
import com.ibm.team.git.common.model.IGitRepositoryDescriptor;
import com.ibm.team.git.service.internal.Messages;
import com.ibm.team.git.service.internal.util.GitServiceUtils;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import org.eclipse.osgi.util.NLS;

/**
 * A REST service implementation
 */
public class GitModeledResourceRestService extends AbstractService implements IGitModeledResourceRestService {
	public String getCommitDetails(ParmsCommitDetails commit) throws TeamRepositoryException {
		// Only the parameter object, repoUUID and commitId are checked for being present; the
		// message template is bound with the method name, and IllegalArgumentException is passed
		// as the failure type.
		GitServiceUtils.Assert(	(commit != null) && 
								(!StringUtils.IsNullOrEmpty(commit.repoUUID)) &&
								(!StringUtils.IsNullOrEmpty(commit.commitId)),
								NLS.bind(Messages.getClientString("illegal.argument.method.message"), "GitModeledResourceRestService.getCommitDetails()"),
								IllegalArgumentException.class);
		IGitRepositoryDescriptor rd = GitServiceUtils.fetchGitRepositoryByItemId(this, commit.repoUUID);
		IGitResourceService grs = GitServiceUtils.GetService(this, IGitResourceService.class);
		
		// pathSpecs is forwarded without any check, so whatever it holds, including null, reaches
		// the resource service.
		return grs.getCommitDetails(rd, commit.commitId, commit.pathSpecs);
	}

	public String getCommitSummary(ParmsCommit commit) throws TeamRepositoryException {
		GitServiceUtils.Assert(	(commit != null) && 
								(!StringUtils.IsNullOrEmpty(commit.repoUUID)) &&
								(!StringUtils.IsNullOrEmpty(commit.commitId)),
								NLS.bind(Messages.getClientString("illegal.argument.method.message"), "GitModeledResourceRestService.getCommitSummary()"),
								IllegalArgumentException.class);
		IGitRepositoryDescriptor rd = GitServiceUtils.fetchGitRepositoryByItemId(this, commit.repoUUID);
		IGitResourceService grs = GitServiceUtils.GetService(this, IGitResourceService.class);
		
		// Unlike getCommitDetails, no path filter is passed, only the descriptor and commit id.
		return grs.getCommitSummary(rd, commit.commitId);
	}

	public String getFileDiffData(ParmsDiff diffParms) throws TeamRepositoryException {
		GitServiceUtils.Assert(	(diffParms != null) && 
								(!StringUtils.IsNullOrEmpty(diffParms.repoUUID)) &&
								(!StringUtils.IsNullOrEmpty(diffParms.commitId)),
								NLS.bind(Messages.getClientString("illegal.argument.method.message"), "GitModeledResourceRestService.getFileDiffData()"),
								IllegalArgumentException.class);
		IGitRepositoryDescriptor rd = GitServiceUtils.fetchGitRepositoryByItemId(this, diffParms.repoUUID);
		IGitResourceService grs = GitServiceUtils.GetService(this, IGitResourceService.class);

		// A single pathSpec, also unchecked, is passed with the commit id to pick the file whose
		// diff is returned.
		return grs.getFileDiffData(rd, diffParms.commitId, diffParms.pathSpec);
	}
}
