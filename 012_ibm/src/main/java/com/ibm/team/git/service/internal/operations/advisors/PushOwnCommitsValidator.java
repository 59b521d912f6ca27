/*
 * Operation advisor that checks a Git push so that each pushed commit's committer name or email
 * matches the pushing Git user, ignoring case and one pair of surrounding double quotes. run
 * validates its inputs, reads the PushCommitInfo operation data and skips pushes that delete a
 * branch or commit. Otherwise it adds a problem to the collector for a missing user and one for
 * each mismatching commit. Missing inputs or other operation data throw IllegalArgumentException.
 */
package com.ibm.team.git.service.internal.operations.advisors;

import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.PushCommitInfo;
import com.ibm.team.git.service.internal.Messages;
import com.ibm.team.git.service.internal.util.GitUtils;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class PushOwnCommitsValidator implements IOperationAdvisor {
    private final static Log _trace = GitCommonPlugin.getComponentLogger();
    private static String OPERATION_ID = "com.ibm.team.git.service.operationadvisor.pushOwnCommits";
    
	public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector, IProgressMonitor monitor)
			throws TeamRepositoryException {
		if(operation != null && advisorConfiguration != null && collector != null)
		{
			Object opData = operation.getOperationData();
			// Operation data of any other type is rejected with an exception rather than ignored.
			if (opData != null && opData instanceof PushCommitInfo) {
				PushCommitInfo pci = (PushCommitInfo) opData;
				String gitUser = pci.gitUser;
				if (_trace.isDebugEnabled()) {
					_trace.debug(String.format("PushOwnCommits.run(): git user = %s", gitUser));
					_trace.debug(String.format("PushOwnCommits.run(): returning advise; op hint = %s", pci.opHint));
				}
				if (shouldNotRunAdvise(pci)) {
					return;
				}
				
				// Reporting the missing user does not end the check: the loop still runs, and with
				// a null user every commit is also reported as a mismatch.
				if (gitUser == null || gitUser.length()<= 0) {
					_trace.warn("PushOwnCommits.run(): git user is null / empty");	
					collector.addInfo(collector.createProblemInfo(Messages.getClientString("InvalidUserSummary"),Messages.getClientString("InvalidUserDescription"),OPERATION_ID));
				}
				
				for (PushCommitInfo.CommitInfo commitInfo : pci.commitInfo) {
					// The pattern strips at most one leading and one trailing double quote, so
					// "\"Ann\"" becomes "Ann"; null stays null and then never equals the user.
					String cName = commitInfo.committerName!=null ? commitInfo.committerName.replaceAll("^\"|\"$", "") : commitInfo.committerName;
					String cEmail = commitInfo.committerEmail!=null ? commitInfo.committerEmail.replaceAll("^\"|\"$", "") : commitInfo.committerEmail;
					if (gitUser == null || (!gitUser.equalsIgnoreCase(cName) && !gitUser.equalsIgnoreCase(cEmail))) {
						_trace.warn(String.format("PushOwnCommits.run(): Found mismatch - commit %s committer %s commiterEmail %s", 
							commitInfo.commitSha1, cName, cEmail));
						
						// One problem is added per mismatching commit, so two bad commits yield
						// two problems.
						collector.addInfo(collector.createProblemInfo(Messages.getClientString("UserNameMismatchSummary"), NLS.bind(Messages.getClientString("UserNameMismatchDescription"), gitUser),OPERATION_ID));
					}
				}
			}
			else
			{
				_trace.error("PushOwnCommits.run(): invalid op data");
				throw new IllegalArgumentException("Invalid operation data to Committer name validator"); //$NON-NLS-1$
			}
		}
		else
		{
			_trace.error("PushOwnCommits.run(): invalid input");
			throw new IllegalArgumentException("Invalid input to Committer name validator"); //$NON-NLS-1$
		}
		
	}

	/**
	 * Method that checks if the advise has to be skipped for this PCI
	 * 
	 * @param pci
	 * 		the {@link PushCommitInfo} item
	 * @return
	 * 		true if the push deletes a branch or a commit and the validation has to be skipped, else false
	 */
	private boolean shouldNotRunAdvise(PushCommitInfo pci) {
		// Deletion pushes carry no new commits to attribute, so the committer check is skipped for
		// them.
		if (GitUtils.isPushDeleteBranch(pci)
			|| GitUtils.isPushDeleteCommit(pci)) {
			return true;
		}
		
		return false;
	}

}
