/*
 * Takes a REST request describing one Git commit and links that commit to work items, optionally
 * as an impersonated user. After the parameters are checked, the commit fields are normalized with
 * HTTPUtil tab and comma handling and packed into a CommitInfo. The target work items come from
 * the request's explicit IDs or, failing that, from IDs parsed out of the commit comment. With
 * none found the call logs a warning and does nothing; otherwise the commit and IDs go to
 * IGitWorkItemLinkService.associateWorkItem.
 */
package com.ibm.team.git.service.internal;

import com.ibm.team.git.common.CommitInfo;
import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.internal.IGitWorkItemLinkRestService;
import com.ibm.team.git.common.internal.IGitWorkItemLinkService;
import com.ibm.team.git.service.internal.util.GitServiceUtils;
import com.ibm.team.git.service.internal.util.GitUtils;
import com.ibm.team.git.service.internal.util.HTTPUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IImpersonationService;

import java.util.Arrays;

import org.apache.commons.logging.Log;

public class GitWorkItemLinkRestService extends AbstractService implements IGitWorkItemLinkRestService {

	private static final Log _trace = GitCommonPlugin.getComponentLogger();

	@Override
	public void postAssociateWorkItem(final ParmsPostAssoicateWorkItem parms) throws TeamRepositoryException {

		if (parms == null) {
			_trace.error("GitWorkItemLinkRestService.postAssociateWorkItem(): invalid input");
			throw new IllegalArgumentException("Invalid input to PostAssociateWorkItem");
		}
		// Every commit field except creationDate and workitemIDs is required; workitemIDs may be
		// null because getWorkItems falls back to the comment.
		if (parms.repositoryKey == null || parms.commitSha1 == null || parms.commitComment == null || parms.committerName == null
				|| parms.committerEmail == null) {
			_trace.error("GitWorkItemLinkRestService.postAssociateWorkItem(): invalid input 2");
			throw new IllegalArgumentException("Invalid input to ParmsPostAssociateWorkItem");
		}

		// if we are impersonating, do it here and have the impersonated run invoke the appropriate pieces of logic.
		if (parms.impersonateAs == null || parms.impersonateAs.length() == 0) {
			if (_trace.isDebugEnabled())
				_trace.debug("GitWorkItemLinkRestService.postAssociateWorkItem(): impersonateAs = null/empty");
			invokeGitWorkItemLinkService(parms);
		} else {
			if (_trace.isDebugEnabled())
				_trace.debug(String.format("GitWorkItemLinkRestService.postAssociateWorkItem(): impersonateAs = %s", parms.impersonateAs));
			// Same split as the validation endpoints: the runnable captures the final parms and
			// runs the linking under the impersonateAs identity.
			IImpersonationService.ImpersonationRunnable runnable = new IImpersonationService.ImpersonationRunnable() {
				@Override
				public void run() throws Exception {
					invokeGitWorkItemLinkService(parms);
				}
			};

			GitServiceUtils.Impersonate(this, runnable, parms.impersonateAs);

		}

	}

	private void invokeGitWorkItemLinkService(final ParmsPostAssoicateWorkItem parms) throws TeamRepositoryException {
		IGitWorkItemLinkService s = (IGitWorkItemLinkService) this.getService(IGitWorkItemLinkService.class);
		if (s == null) {
			_trace.error("GitWorkItemLinkRestService.invokeGitWorkItemLinkService(): invalid input");
			throw new TeamRepositoryException("Could not get IGitWorkItemLinkService");
		}

		if (_trace.isDebugEnabled())
			_trace.debug(String.format("GitWorkItemLinkRestService.invokeGitWorkItemLinkService(): commit comment = %s", parms.commitComment));
		// Tabs are replaced before commas are decoded, and the result is written back into parms,
		// so the fallback parse in getWorkItems reads the decoded comment.
		parms.commitComment = HTTPUtil.decodeComma(HTTPUtil.replaceTab(parms.commitComment));
		if (_trace.isDebugEnabled())
			_trace.debug(String.format("GitWorkItemLinkRestService.invokeGitWorkItemLinkService(): decoded commit comment = %s",
					parms.commitComment));

		CommitInfo commitData = new CommitInfo(parms.repositoryKey, parms.commitSha1, parms.commitComment, parms.committerName,
				parms.committerEmail, HTTPUtil.replaceTab(parms.creationDate));

		String wi[] = this.getWorkItems(parms);
		// A null or empty list ends the call with only a warning, so a commit that references no
		// work item is not treated as an error.
		if (wi == null || wi.length <= 0) {
			_trace.warn("GitWorkItemLinkRestService.invokeGitWorkItemLinkService(): No work item specified, ignoring the call to associate work item with git commit");
			return;
		}
		if (_trace.isDebugEnabled())
			_trace.debug(String.format("GitWorkItemLinkRestService.invokeGitWorkItemLinkService(): WI = %s", Arrays.toString(wi)));
		s.associateWorkItem(commitData, wi);

	}

	private String[] getWorkItems(final ParmsPostAssoicateWorkItem parms) {
		// Explicit IDs win whenever at least one is given, and the comment is parsed only when the
		// array is null or empty. For example, workitemIDs of length zero falls through to the
		// comment parser.
		if (parms.workitemIDs != null && parms.workitemIDs.length >= 1)
			return parms.workitemIDs;
		return GitUtils.getWorkItemsFromCommitComment(parms.commitComment);
	}

}
