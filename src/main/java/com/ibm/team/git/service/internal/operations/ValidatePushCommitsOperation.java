/*
 * Represents a Git push as an advisable process operation, wrapping the PushCommitInfo given at
 * construction so advisors can inspect it. The process framework learns which permissions the push
 * needs from getActions. That method prefers the action carried in the operation hint and
 * otherwise derives one or more actions from the kind of push, using GitUtils predicates over the
 * same PushCommitInfo. Permission denial is reported by exception rather than in a report.
 */
package com.ibm.team.git.service.internal.operations;

import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.PushCommitInfo;
import com.ibm.team.git.common.internal.util.StringUtils;
import com.ibm.team.git.service.internal.util.GitUtils;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Git operation validating pushes
 */
public class ValidatePushCommitsOperation extends AdvisableOperation
{
    private static final Log _trace = GitCommonPlugin.getComponentLogger();

    /**
     * Push details shared by the constructor and getActions; getActions reads pci.opHint directly,
     * so the operation must be built with non-null data.
     */
    private PushCommitInfo pci = null;
    
    /**
     * @param baseService service
     * @param operationId operation id
     * @param operationData operation data
     * @param processArea process area
     */
    public ValidatePushCommitsOperation(AbstractService baseService, 
    		String operationId, PushCommitInfo operationData, IProcessArea processArea) 
    {
        super(operationId, operationData, processArea);
        
		pci = operationData;
    }

    
    public IOperationReport run(IBehaviorConfiguration configuration,
            IProgressMonitor monitor) throws TeamRepositoryException
    {
        return null;
    }
    
    /**
     * @return always true
     */
    public boolean shouldThrowPermissionDeniedException()
    {
        return true;
    }

    /**
     * Computes the actions from the operation hint, or from the push details when there is no hint
     */
    public String[] getActions() 
    {
    	// A non-empty hint wins outright and is returned as the only action, skipping all
    	// derivation below.
    	String action = PushCommitInfo.getActionFromHint(pci.opHint);
		if (! StringUtils.IsNullOrEmpty(action)) {
			if (_trace.isDebugEnabled())
				_trace.debug(String.format("ValidatePushCommitsOperation.getActions(): action = %s", action));
			return new String[] { action };
		} 
		
		// no hint; derive the actions from the push
		_trace.warn("ValidatePushCommitsOperation.getActions(): no action from operation hint");

		List<String> actions = new ArrayList<String>();
		
		// The checks are independent, so one push can yield several actions; for example, a branch
		// deletion that also removes commits gives push.delete.branch followed by
		// push.delete.commits.
		if (GitUtils.isCommitOnNewBranch(pci)) {
			if (GitUtils.isRefaTag(pci)) 
				actions.add("push.new.tag");
			else 
				actions.add("push.new.branch");					
		}
		
		if (GitUtils.isPushDeleteBranch(pci)) {
			if (GitUtils.isRefaTag(pci)) 
				actions.add("push.delete.tag");
			else 
				actions.add("push.delete.branch");
		}
		
		if (GitUtils.isPushDeleteCommit(pci)) {
			actions.add("push.delete.commits");
		}
		
		// An ordinary push matching none of the checks falls back to push.new.commits, so the
		// returned array always holds at least one action.
		if (actions.size() == 0) {
			actions.add("push.new.commits");
		}
		
		if (_trace.isDebugEnabled()) {
			for (String a : actions) {
				_trace.debug(String.format("ValidatePushCommitsOperation.getActions(): computed action = %s", a));
			}
		}
		
		return actions.toArray(new String[actions.size()]);
  } 
}
