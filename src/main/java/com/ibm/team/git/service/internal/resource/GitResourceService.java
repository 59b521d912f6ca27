/*
 * Server-side service that reads commit data from the remote Git repository behind a registered
 * descriptor. Each public method runs the same steps: validate the arguments, check repository
 * access for the descriptor, open a new proxy over a remote connection, and call it.
 * getCommitSummary also attaches the work items named in the commit message and serializes the
 * summary to JSON. Failures are logged and rethrown as TeamRepositoryException. Remote error codes
 * become localized messages carrying the URL or commit id, HTTP and serialization failures become
 * a localized "error fetching" message, and any other throwable is wrapped directly.
 */
package com.ibm.team.git.service.internal.resource;

import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.team.git.common.CommitSummary;
import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.GitRemoteRepositoryException;
import com.ibm.team.git.common.WorkItemInfo;
import com.ibm.team.git.common.internal.resource.IGitResourceService;
import com.ibm.team.git.common.internal.util.StringUtils;
import com.ibm.team.git.common.model.IGitRepositoryDescriptor;
import com.ibm.team.git.service.internal.Messages;
import com.ibm.team.git.service.internal.resource.proxy.GitRepositoryProxyService;
import com.ibm.team.git.service.internal.resource.proxy.IGitRepositoryProxyService;
import com.ibm.team.git.service.internal.resource.proxy.IGitRepositoryProxyService.GitRemoteServiceError;
import com.ibm.team.git.service.internal.util.GitServiceUtils;
import com.ibm.team.git.service.internal.util.GitUtils;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.http.HttpException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class GitResourceService extends AbstractService implements IGitResourceService {

	/**
	 * A single logger shared by every method. Debug output is built only when debug is enabled, so
	 * String.format is skipped otherwise.
	 */
	private static final Log _trace = GitCommonPlugin.getComponentLogger();

	public GitResourceService() {
		super();
	}

	/**
	 * Returns the proxy's string unchanged. pathSpecs may be null; it is only logged when non-null
	 * and is otherwise passed through as is.
	 */
	public String getCommitDetails(IGitRepositoryDescriptor rd, String commitId, String[] pathSpecs) throws TeamRepositoryException {
		// Only rd and commitId are checked; a null rd or an empty commitId fails with
		// IllegalArgumentException as the exception type.
		GitServiceUtils.Assert(
				(null != rd) && !StringUtils.IsNullOrEmpty(commitId), NLS.bind(Messages.getClientString("illegal.argument.method.message"), "GitResourceService.getCommitDetails()"),
				IllegalArgumentException.class);

		if (_trace.isDebugEnabled()) {
			_trace.debug(String.format("GitResourceService.getCommitDetails(): repository url = %s, commitId = %s", rd.getUrl(), commitId));
			if (null != pathSpecs) {
				_trace.debug(String.format("GitResourceService.getCommitDetails(): path specs = %s", Arrays.toString(pathSpecs)));
			}
		}

		// Runs before any connection is opened, so a failed access check never reaches the remote
		// repository.
		GitServiceUtils.ValidateRepositoryAccess(this, rd);

		// A new proxy and connection are created on each call; nothing is cached between calls.
		IGitRepositoryProxyService grps = GitRepositoryProxyService.CreateInstance(GitServiceUtils.getGitRemoteRepositoryConnection(this, rd));
		try {
			return grps.getCommitDetails(commitId, pathSpecs);
		} catch (GitRemoteRepositoryException e) {
			// Each error constant gets a different set of arguments: REPO_NOT_FOUND gets the URL,
			// REPO_OR_COMMIT_NOT_FOUND gets the URL and commit id, FETCHING_COMMIT_DETAILS gets
			// the commit id, and any other constant gets none.
			GitRemoteServiceError errEnum = GitRemoteServiceError.fromErrorCode(e.getErrorCode());
			String errorMessage = null;
			
			if (errEnum == GitRemoteServiceError.REPO_NOT_FOUND) {
				errorMessage = errEnum.getLocalizedErrorMessage(rd.getUrl());
			} else if (errEnum == GitRemoteServiceError.REPO_OR_COMMIT_NOT_FOUND) {
				errorMessage = errEnum.getLocalizedErrorMessage(rd.getUrl(), commitId);
			} else if (errEnum == GitRemoteServiceError.FETCHING_COMMIT_DETAILS) {
				errorMessage = errEnum.getLocalizedErrorMessage(commitId);
			} else {
				errorMessage = errEnum.getLocalizedErrorMessage();
			}
			
			_trace.error(String.format("GitResourceService.getCommitDetails(): %s", errorMessage), e);
			// Keeps the remote exception as the cause, unlike the HTTP branch below.
			throw new TeamRepositoryException(errorMessage, e);
		} catch (HttpException exp) {
			_trace.error("GitResourceService.getCommitDetails(): ", exp);
			// The HttpException is logged but not chained; the thrown message names only the
			// commit id.
			throw new TeamRepositoryException(NLS.bind(Messages.getClientString("error_fetching_commit_details_for"), commitId));
		} catch (Throwable t) {
			_trace.error("GitResourceService.getCommitDetails(): ", t);
			throw new TeamRepositoryException(t);
		}
	}

	/**
	 * Returns the commit summary as a JSON string after the work items referenced in its message
	 * have been attached.
	 */
	public String getCommitSummary(IGitRepositoryDescriptor rd, String commitId) throws TeamRepositoryException {
		GitServiceUtils.Assert(
				(null != rd) && !StringUtils.IsNullOrEmpty(commitId), NLS.bind(Messages.getClientString("illegal.argument.method.message"), "GitResourceService.getCommitSummary()"),
				IllegalArgumentException.class);

		if (_trace.isDebugEnabled()) {
			_trace.debug(String.format("GitResourceService.getCommitSummary(): repository url = %s, commitId = %s", rd.getUrl(), commitId));
		}

		GitServiceUtils.ValidateRepositoryAccess(this, rd);

		IGitRepositoryProxyService cms = GitRepositoryProxyService.CreateInstance(GitServiceUtils.getGitRemoteRepositoryConnection(this, rd));
		try {
			CommitSummary summary = cms.getCommitSummary(commitId);
			// Runs inside the try, so any exception from the work item lookup goes through the
			// catch clauses below.
			setWorkItemInfo(summary);
			JsonSerializer serializer = new JsonSerializer();
			return serializer.serialize(summary);
		} catch (GitRemoteRepositoryException e) {
			GitRemoteServiceError errEnum = GitRemoteServiceError.fromErrorCode(e.getErrorCode());
			String errorMessage = null;
			
			if (errEnum == GitRemoteServiceError.REPO_NOT_FOUND) {
				errorMessage = errEnum.getLocalizedErrorMessage(rd.getUrl());
			} else if (errEnum == GitRemoteServiceError.REPO_OR_COMMIT_NOT_FOUND) {
				errorMessage = errEnum.getLocalizedErrorMessage(rd.getUrl(), commitId);
			} else if (errEnum == GitRemoteServiceError.FETCHING_COMMIT_SUMMARY) {
				errorMessage = errEnum.getLocalizedErrorMessage(commitId);
			} else {
				errorMessage = errEnum.getLocalizedErrorMessage();
			}
			
			_trace.error(String.format("GitResourceService.getCommitSummary(): %s", errorMessage), e);
			throw new TeamRepositoryException(errorMessage, e);
		} catch (SerializeException exp) {
			_trace.error("GitResourceService.getCommitSummary(): ", exp);
			throw new TeamRepositoryException(NLS.bind(Messages.getClientString("error_fetching_commit_summary_for"), commitId));
		} catch (HttpException exp) {
			_trace.error("GitResourceService.getCommitSummary(): ", exp);
			throw new TeamRepositoryException(NLS.bind(Messages.getClientString("error_fetching_commit_summary_for"), commitId));
		} catch (Throwable t) {
			_trace.error("GitResourceService.getCommitSummary(): ", t);
			throw new TeamRepositoryException(t);
		}
	}

	/**
	 * Reuses the proxy's commit details call with a one-element path array. pathSpec is not
	 * validated, so a null pathSpec is sent as an array holding null.
	 */
	public String getFileDiffData(IGitRepositoryDescriptor rd, String commitId, String pathSpec) throws TeamRepositoryException {
		GitServiceUtils.Assert(
				(null != rd) && !StringUtils.IsNullOrEmpty(commitId), NLS.bind(Messages.getClientString("illegal.argument.method.message"), "GitResourceService.getFileDiffData()"),
				IllegalArgumentException.class);

		if (_trace.isDebugEnabled()) {
			_trace.debug(String.format("GitResourceService.getFileDiffData(): repository url = %s, commitId = %s", rd.getUrl(), commitId));
		}

		GitServiceUtils.ValidateRepositoryAccess(this, rd);

		// get diff data for file for this commit
		IGitRepositoryProxyService cms = GitRepositoryProxyService.CreateInstance(GitServiceUtils.getGitRemoteRepositoryConnection(this, rd));
		try {
			return cms.getCommitDetails(commitId, new String[] { pathSpec });
		} catch (GitRemoteRepositoryException e) {
			GitRemoteServiceError errEnum = GitRemoteServiceError.fromErrorCode(e.getErrorCode());
			String errorMessage = null;
			
			if (errEnum == GitRemoteServiceError.REPO_NOT_FOUND) {
				errorMessage = errEnum.getLocalizedErrorMessage(rd.getUrl());
			} else if (errEnum == GitRemoteServiceError.REPO_OR_COMMIT_NOT_FOUND) {
				errorMessage = errEnum.getLocalizedErrorMessage(rd.getUrl(), commitId);
			} else if (errEnum == GitRemoteServiceError.FETCHING_COMMIT_DETAILS) {
				errorMessage = errEnum.getLocalizedErrorMessage(commitId);
			} else {
				errorMessage = errEnum.getLocalizedErrorMessage();
			}
			
			_trace.error(String.format("GitResourceService.getFileDiffData(): %s", errorMessage), e);
			throw new TeamRepositoryException(errorMessage, e);
		} catch (HttpException exp) {
			_trace.error("GitResourceService.getFileDiffData(): ", exp);
			// Binds two arguments in order: the path first, then the commit id.
			throw new TeamRepositoryException(NLS.bind(Messages.getClientString("error_fetching_diff_data_for"), new String[] { pathSpec, commitId }));
		} catch (Throwable t) {
			_trace.error("GitResourceService.getFileDiffData(): ", t);
			throw new TeamRepositoryException(t);
		}
	}

	/**
	 * Pulls work item ids out of the commit message, passing the whitespace regex to the helper.
	 * It looks the ids up and stores their id, UUID and plain-text summary on the summary object.
	 */
	private void setWorkItemInfo(CommitSummary summary) throws TeamRepositoryException {
		String[] workItemIdsAsString = GitUtils.getWorkItemsFromCommitComment(summary.getCommitMessage(), "\\s+");

		// Tokens that are not integers are dropped here; for example, the tokens 12, abc and 7
		// become the ids 12 and 7.
		List<Integer> workItemIds = parseWorkItemIds(workItemIdsAsString);

		IWorkItemServer ws = (IWorkItemServer) getService(IWorkItemServer.class);

		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);

		ArrayList<WorkItemInfo> workItemInfos = new ArrayList<WorkItemInfo>();
		// All ids are looked up in one call.
		List<IWorkItemHandle> whs = ws.findWorkItemsById(workItemIds, new NullProgressMonitor());

		// If the lookup returns null, the method returns early and leaves the summary's work items
		// untouched. An empty list still sets an empty array.
		if (null != whs) {
			for (IWorkItemHandle wh : whs) {
				// Each handle is fetched separately, so the number of fetches equals the number of
				// work items found.
				IWorkItem wi = (IWorkItem) itemService.fetchItem(wh, null);
				WorkItemInfo wiInfo = new WorkItemInfo(wi.getId(), wi.getItemId().getUuidValue(), wi.getHTMLSummary().getPlainText());
				workItemInfos.add(wiInfo);
			}
		} else {
			return;
		}

		// The array is sized exactly, so toArray fills it and returns that same array.
		WorkItemInfo[] workItemInfoArr = new WorkItemInfo[workItemInfos.size()];
		summary.setWorkItems(workItemInfos.toArray(workItemInfoArr));
	}

	/**
	 * Keeps input order and duplicates. Each token that Integer.parseInt rejects is logged as an
	 * error and skipped, including tokens out of int range such as 99999999999; a null token is
	 * also rejected. A null array is not guarded against.
	 */
	private List<Integer> parseWorkItemIds(String[] workItemIds) {
		ArrayList<Integer> workItemIdsInt = new ArrayList<Integer>();

		for (String workItemId : workItemIds) {
			try {
				Integer workItemIdInt = Integer.parseInt(workItemId);
				workItemIdsInt.add(workItemIdInt);
			} catch (NumberFormatException exp) {
				_trace.error("GitResourceService.parseWorkItemIds(): Error parsing work item id", exp);
			}
		}

		return workItemIdsInt;
	}
}
