/*
 * Checks Git operations on the server against licenses, repository registration and access, and
 * process rules. validatePush checks the license, then its inputs, then gets the process server
 * service and confirms the repository is registered and reachable. If the pushed remote ref and
 * hint map to an owning process area, it then runs a ValidatePushCommitsOperation through that
 * area's advisors. validateAccess checks that the key is non-empty, then the license and
 * repository access. Each check goes through GitServiceUtils helpers that receive this service as
 * context.
 */
package com.ibm.team.git.service.internal;

import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.PushCommitInfo;
import com.ibm.team.git.common.internal.IGitOperationService;
import com.ibm.team.git.common.internal.util.StringUtils;
import com.ibm.team.git.common.model.IGitRepositoryDescriptor;
import com.ibm.team.git.service.internal.operations.ValidatePushCommitsOperation;
import com.ibm.team.git.service.internal.util.GitServiceUtils;
import com.ibm.team.git.service.internal.util.ItemUtils;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import org.apache.commons.logging.Log;
import org.eclipse.osgi.util.NLS;

public class GitOperationService extends AbstractService implements IGitOperationService {

	private static final Log _trace = GitCommonPlugin.getComponentLogger();

	@Override
	public void validatePush(String repositoryKey, PushCommitInfo commitsBeingPushed) throws TeamRepositoryException {
		if (_trace.isDebugEnabled())
			_trace.debug(String.format("GitOperationService.validatePush(): repo key = %s", repositoryKey));

		// The license is checked before the arguments, so an unlicensed caller fails even with bad
		// input.
		GitServiceUtils.assertLicenses(this, "com.ibm.team.process.git.operation.push");

		// Sanity check first
		if (repositoryKey == null || commitsBeingPushed == null || commitsBeingPushed.commitInfo.length <= 0) {
			// Reached on a null key, null commit info, or a commit array of length zero, so an
			// empty push counts as invalid.
			_trace.error("GitOperationService.validatePush(): Invalid input");
			throw new IllegalArgumentException("Invalid input to validatePush API");
		}

		// This service is needed later to run the advisors, and its absence raises
		// TeamRepositoryException rather than IllegalArgumentException.
		IProcessServerService procServerSvc = (IProcessServerService) getService(IProcessServerService.class);
		if (procServerSvc == null) {
			_trace.error("GitOperationService.validatePush(): Invalid input");
			throw new TeamRepositoryException("Could not get Process Server service");
		}

		// Lets check if this repository is registerd
		GitServiceUtils.ValidateRepositoryAccess(this, repositoryKey);
		// The registered descriptor, together with the remote ref and operation hint, decides
		// which process area owns the push.
		IGitRepositoryDescriptor rd = GitServiceUtils.fetchRegisteredRepositoryByKey(this, repositoryKey);

		// Run the push operation through the advisors of the owning process area, if there is one
		IProcessAreaHandle hOwner = GitServiceUtils.getProcessArea(this, rd, commitsBeingPushed.remoteRef, commitsBeingPushed.opHint);
		// With no owning process area, the push gets no advisor checks and the method returns
		// normally.
		if (hOwner != null) {
			IProcessArea procArea = ItemUtils.FetchItemFromHandle(this, hOwner, IProcessArea.class);
			ValidatePushCommitsOperation op = new ValidatePushCommitsOperation(this, "com.ibm.team.process.git.operation.push", commitsBeingPushed, procArea);
			procServerSvc.getServerProcess(procArea).adviseAndExecute(op);
		}
		return;
	}

	/**
	 * Unlike validatePush, this method checks the key before the license, and a null or empty key
	 * raises IllegalArgumentException through GitServiceUtils.Assert.
	 */
	@Override
	public void validateAccess(String repositoryKey) throws TeamRepositoryException {
		// Sanity check first
		GitServiceUtils.Assert(!StringUtils.IsNullOrEmpty(repositoryKey),
			NLS.bind(Messages.getClientString("illegal.argument.method.message"), "validateAccess()"),//$NON-NLS-1$
			IllegalArgumentException.class);
		if (_trace.isDebugEnabled())
			_trace.debug(String.format("GitOperationService.validateAccess(): repo key = %s", repositoryKey));



		// Repository access uses its own license operation id, separate from the push id.
		GitServiceUtils.assertLicenses(this, "com.ibm.team.process.git.operation.git_repository_access");
		GitServiceUtils.ValidateRepositoryAccess(this, repositoryKey);
	}

}
