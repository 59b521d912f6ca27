/*
 * Process advisor that rejects Git pushes whose commit comments lack a work item hint. run checks
 * its arguments and the operation data, which must be a PushCommitInfo, and throws
 * IllegalArgumentException otherwise. Pushes that delete a branch or commits are let through
 * without checks. Each remaining commit comment is passed to GitUtils.isWorkitemHintGiven along
 * with the push's work item service, and each failure adds a problem to the collector rather than
 * stopping the loop.
 */
package com.ibm.team.git.service.internal.operations.advisors;

import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.PushCommitInfo;
import com.ibm.team.git.common.internal.util.StringUtils;
import com.ibm.team.git.service.internal.Messages;
import com.ibm.team.git.service.internal.util.GitUtils;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;

public class RequireWorkItemHintInCommentValidator implements
		IOperationAdvisor {
	private static final Log _trace = GitCommonPlugin.getComponentLogger();

	/**
	 * Identifier attached to every problem info this advisor reports.
	 */
	private static String OPERATION_ID = "com.ibm.team.git.service.operationadvisor.requireWorkItemHintInComment";  
	   
    public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector, IProgressMonitor monitor) 
        throws TeamRepositoryException	
    {
    	if (operation == null || advisorConfiguration == null || collector == null)
    	{
    		_trace.error("RequireWorkItemHintInCommentValidator.run(): invalid input");
    		throw new java.lang.IllegalArgumentException("Invalid input to Require Work Item Hint In Comment Validator");
    	}
    	
    	Object opData = operation.getOperationData();    
    	if ((opData == null) || !(opData instanceof PushCommitInfo))
    	{
    		_trace.error("RequireWorkItemHintInCommentValidator.run(): invalid op data");
    		throw new java.lang.IllegalArgumentException("Invalid operation data to Require Work Item Hint in Comment validator");
    	}
    	
    	PushCommitInfo pci = (PushCommitInfo)opData;

		if (_trace.isDebugEnabled()) {
			_trace.debug(String.format(
					"RequireWorkItemHintInCommentValidator.run(): git user = %s",
					pci.gitUser));
			_trace.debug(String.format(
					"RequireWorkItemHintInCommentValidator.run(): returning advise; op hint = %s",
					pci.opHint));
		}

		// An exempt push returns here before any comment is examined, so it reports no problems at
		// all.
		if (shouldNotRunAdvise(pci)) {
			return;
		}
    	
    	// A missing entry or a zero-length comment is treated as malformed input and aborts the
    	// whole advice with an exception, whereas a comment without a hint only adds a problem; so
    	// three commits lacking hints produce three problems, all reported together.
    	for (PushCommitInfo.CommitInfo commitInfo : pci.commitInfo) {
			if (commitInfo == null || commitInfo.commitComment.length() <= 0) {
				_trace.error("RequireWorkItemHintInCommentValidator.run(): commit info is null or no comment");
				throw new java.lang.IllegalArgumentException(
						"No commit comments available to Require Work Item Hint in Comment Validator");
			}

			String comment = commitInfo.commitComment;
			if (StringUtils.IsNullOrEmpty(comment)) {
				_trace.error("RequireWorkItemHintInCommentValidator.run(): comment is null or empty");
				collector.addInfo(collector.createProblemInfo(
						Messages.getClientString("InvalidCommentSummary"),
						Messages.getClientString("InvalidCommentDescription"),
						OPERATION_ID));
			} else if (!GitUtils.isWorkitemHintGiven(comment, pci.wiService)) {
				_trace.error(String
						.format("RequireWorkItemHintInCommentValidator.run(): No WI hint mentioned in commit comment %s",
								comment));
				collector.addInfo(collector.createProblemInfo(Messages
						.getClientString("MissingWorkItemHintSummary"),
						Messages.getClientString("MissingWorkItemHintDescription"),
						OPERATION_ID));
			}
    	}
    }
    
    /**
     * True when GitUtils reports that the push deletes a branch or deletes commits; either case
     * alone is enough to skip validation.
     */
    private boolean shouldNotRunAdvise(PushCommitInfo pci) {
		if (GitUtils.isPushDeleteBranch(pci) || GitUtils.isPushDeleteCommit(pci)) {
			return true;
		}
		return false;
	}
}
