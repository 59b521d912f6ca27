/*
 * Checks that the committers of pushed commits match the pushing git user: each commit whose
 * committer name, with one surrounding double quote at each end removed, differs from the push's
 * gitUser adds a problem to the collector. run first rejects null inputs and operation data that
 * isn't a PushCommitInfo by throwing rather than reporting. It then skips pushes that GitUtils
 * reports as deleting a branch or commit, and reports an empty git user separately before checking
 * each commit.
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

/**
 * This class is invoked by the advisable operation that processes git push notifications.
 * It compares the expected git user with the committer information
 * in the event and verifies they match (we check if names match).
 * Pushes that delete a branch or a commit are not checked.
 *
 */
public class PushOwnCommitsValidator implements IOperationAdvisor {

	private final static Log _trace = GitCommonPlugin.getComponentLogger();
    /**
     * Identifier passed with each problem info so the reports are attributed to this advisor.
     */
    private static String OPERATION_ID = "com.ibm.team.git.service.operationadvisor.pushOwnCommits";

    @Override
    public void run(
            AdvisableOperation operation,
            IProcessConfigurationElement advisorConfiguration,
            IAdvisorInfoCollector collector, IProgressMonitor monitor)
            throws TeamRepositoryException {
        if (operation == null || advisorConfiguration == null || collector == null) {
            _trace.error("PushOwnCommits.run(): invalid input");
            throw new IllegalArgumentException("Invalid input to Committer name validator");
        }

        Object opData = operation.getOperationData();
        if (opData != null && opData instanceof PushCommitInfo) {
            PushCommitInfo pci = (PushCommitInfo)opData;
            String gitUser = pci.gitUser;
            if (_trace.isDebugEnabled()) {
                _trace.debug(String.format("PushOwnCommits.run(): git user = %s", gitUser));
                _trace.debug(String.format("PushOwnCommits.run(): returning advise; op hint = %s", pci.opHint));
            }

            // Deletion pushes return before any problem is recorded, even when the git user is
            // missing.
            if (shouldNotRunAdvise(pci)) {
                return;
            }

            // An empty user is reported but checking continues. With a null user every commit is
            // then also reported as a mismatch.
            if (gitUser == null || gitUser.length() <= 0) {
                _trace.warn("PushOwnCommits.run(): git user is null / empty");
                collector.addInfo(collector.createProblemInfo(
                        Messages.getClientString("InvalidUserSummary"),
                        Messages.getClientString("InvalidUserDescription"), OPERATION_ID));

            }

            // One problem is added per mismatching commit, so a push of three commits by another
            // committer yields three entries.
            for (PushCommitInfo.CommitInfo commit: pci.commitInfo) {
                // Only one quote at each end is removed, so "\"dev\"" becomes dev; the comparison
                // is otherwise exact and case-sensitive, and a null name stays null and always
                // mismatches.
                String cName = commit.committerName != null ? commit.committerName.replaceAll("^\"|\"$", "") :
                    commit.committerName;
                if (gitUser == null || !gitUser.equals(cName)) {
                    _trace.warn(String.format("PushOwnCommits.run(): Found mismatch - commit %s committer %s", commit.commitSha1, cName));
                    collector.addInfo(collector.createProblemInfo(
                            Messages.getClientString("UserNameMismatchSummary"),
                            Messages.getClientString("UserNameMismatchDescription"), OPERATION_ID));
                }
            }
        } else {
            _trace.error("PushOwnCommits.run(): invalid op data");
            throw new IllegalArgumentException("Invalid operation data to Committer name validator");
        }
    }

    private boolean shouldNotRunAdvise(PushCommitInfo pci) {
        // Either kind of deletion is enough to skip the whole check.
        if (GitUtils.isPushDeleteBranch(pci) || GitUtils.isPushDeleteCommit(pci)) {
            return true;
        }

        return false;
    }
}
