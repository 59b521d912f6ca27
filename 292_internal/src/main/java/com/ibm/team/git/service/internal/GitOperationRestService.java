/*
 * Receives push-validation and access-validation requests from the REST layer, checks their
 * parameters and hands them to the Git operation service, optionally running the work as another
 * user. Each public entry point either calls its private invoke method directly or wraps that call
 * in an impersonation runnable passed to GitServiceUtils.Impersonate. For a push, the parallel
 * per-commit arrays in the parameters are combined into PushCommitInfo.CommitInfo records before
 * validatePush is called with the repository key.
 */
package com.ibm.team.git.service.internal;

import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.PushCommitInfo;
import com.ibm.team.git.common.internal.IGitOperationRestService;
import com.ibm.team.git.common.internal.IGitOperationService;
import com.ibm.team.git.common.internal.util.StringUtils;
import com.ibm.team.git.service.internal.util.GitServiceUtils;
import com.ibm.team.git.service.internal.util.HTTPUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IImpersonationService;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.eclipse.osgi.util.NLS;

public class GitOperationRestService extends AbstractService implements IGitOperationRestService  {

	private static final Log _trace = GitCommonPlugin.getComponentLogger();

	@Override
	public void postValidatePush(final ParmsPostValidatePush parms) throws TeamRepositoryException {

		if (parms == null) {
			_trace.error("GitOperationRestService.postValidatePush(): Invalid input (parms = null)");
			throw new IllegalArgumentException("Invalid input to postValidatePush");
		}
		// repositoryKey and gitUser are the only fields checked up front; the per-commit arrays
		// are checked only when they are copied in invokeGitValidatePush.
		if (parms.repositoryKey == null || parms.gitUser == null) {
			_trace.error("GitOperationRestService.postValidatePush(): Invalid input (repokey or gitUser null)");
			throw new IllegalArgumentException("Invalid input to postValidatePush");
		}

		// if we are impersonating, do it here and have the impersonated run invoke the appropriate pieces of logic.
		if (parms.impersonateAs == null || parms.impersonateAs.length() == 0) {
			if (_trace.isDebugEnabled())
				_trace.debug("GitOperationRestService.postValidatePush(): impersonateAs = null/empty");
			// With no impersonateAs value, the validation runs as the caller of this REST service.
			invokeGitValidatePush(parms);
		} else {
			if (_trace.isDebugEnabled())
				_trace.debug(String.format("GitOperationRestService.postValidatePush(): impersonateAs = %s", parms.impersonateAs));
			// The runnable captures the final parms, so the same validation runs under the
			// impersonateAs identity instead of the caller's.
			IImpersonationService.ImpersonationRunnable runnable = new IImpersonationService.ImpersonationRunnable() {
				@Override
				public void run() throws Exception {
					invokeGitValidatePush(parms);
				}
			};
			GitServiceUtils.Impersonate(this, runnable, parms.impersonateAs);
		}
	}

	@Override
	public void postValidateAccess(final ParmsPostValidateAccess parms) throws TeamRepositoryException {
		// Asserts a non-null parms with a non-empty repository key, passing
		// IllegalArgumentException as the failure type; unlike postValidatePush, gitUser is not
		// required here.
		GitServiceUtils.Assert((parms != null && !StringUtils.IsNullOrEmpty(parms.repositoryKey)),
			NLS.bind(Messages.getClientString("illegal.argument.method.message"), "GitOperationRestService.postValidateAccess()"),//$NON-NLS-1$
			IllegalArgumentException.class);

		// if we are impersonating, do it here and have the impersonated run invoke the appropriate pieces of logic.
		if (StringUtils.IsNullOrEmpty(parms.impersonateAs)) {
			if (_trace.isDebugEnabled())
				_trace.debug("GitOperationRestService.postValidateAccess(): impersonateAs = null/empty");
			invokeGitValidateAccess(parms);
		} else {
			if (_trace.isDebugEnabled())
				_trace.debug(String.format("GitOperationRestService.postValidateAccess(): impersonateAs = %s", parms.impersonateAs));
			IImpersonationService.ImpersonationRunnable runnable = new IImpersonationService.ImpersonationRunnable() {
				@Override
				public void run() throws Exception {
					invokeGitValidateAccess(parms);
				}
			};
			GitServiceUtils.Impersonate(this, runnable, parms.impersonateAs);
		}
	}
	
	
	private void invokeGitValidateAccess(final ParmsPostValidateAccess parms)
			throws TeamRepositoryException {
		// Delegates straight to validateAccess, which checks the key again and applies the license
		// and repository access checks.
		IGitOperationService s = GitServiceUtils.GetService(this, IGitOperationService.class);
		if (_trace.isDebugEnabled())
			_trace.debug(String.format("GitOperationRestService.invokeGitValidateAccess(): repo key = %s", parms.repositoryKey));

		s.validateAccess(parms.repositoryKey);
	}

	private void invokeGitValidatePush(final ParmsPostValidatePush parms) throws TeamRepositoryException {
		IGitOperationService s = GitServiceUtils.GetService(this, IGitOperationService.class);
		if (s == null) {
			_trace.error("GitOperationRestService.invokeGitValidatePush(): Invalid input");
			throw new TeamRepositoryException("Could not get IGitOperationService");
		}

		if (_trace.isDebugEnabled())
			_trace.debug(String.format("GitOperationRestService.invokeGitValidatePush(): commit comment = %s", Arrays.toString(parms.commitComment)));
		// Comments are decoded by HTTPUtil.decodeComma before they are copied, and the decoded
		// array replaces the one in parms, so the two debug lines show the raw and the decoded
		// form.
		parms.commitComment = HTTPUtil.decodeComma(parms.commitComment);
		if (_trace.isDebugEnabled())
			_trace.debug(String.format("GitOperationRestService.invokeGitValidatePush(): decoded commit comment = %s", Arrays.toString(parms.commitComment)));

		PushCommitInfo.CommitInfo commitInfo[];
		try {
            // The length of commitSha1 sets the commit count, and the comment, name and email
            // arrays must be at least that long. For example, two SHA-1s with only one committer
            // name overflow at index 1, which the catch below turns into a
            // TeamRepositoryException; extra entries in the longer arrays are ignored.
            commitInfo = new PushCommitInfo.CommitInfo[parms.commitSha1.length];
			for (int i=0; i<commitInfo.length; i++) {
				commitInfo[i] = new PushCommitInfo.CommitInfo();
				commitInfo[i].commitSha1 = parms.commitSha1[i];
				commitInfo[i].commitComment = parms.commitComment[i];
				commitInfo[i].committerName = parms.committerName[i];
				commitInfo[i].committerEmail = parms.committerEmail[i];
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			_trace.error("GitOperationRestService.invokeGitValidatePush(): Commit array index out of bounds", e);
			throw new TeamRepositoryException("Incorrect commit constructs");
		}

		// The push range, git user, remote ref and operation hint travel with the commits;
		// GitOperationService.validatePush later uses remoteRef and opHint to find the owning
		// process area.
		PushCommitInfo commitsBeingPushed = new PushCommitInfo(parms.baseRevSha1, parms.endRevSha1, parms.gitUser, parms.remoteRef, parms.opHint,
				commitInfo, (IWorkItemServer) this.getService(IWorkItemServer.class));

		if (_trace.isDebugEnabled())
			_trace.debug(String.format("GitOperationRestService.invokeGitValidatePush(): repo key = %s", parms.repositoryKey));

		s.validatePush(parms.repositoryKey, commitsBeingPushed);
	}
}
