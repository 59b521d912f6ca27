/*
 * Process-governed operation that deletes a sync rule. The constructor stores the rule and project
 * area through InteropProjectOperation. run forwards the rule to InteropService.doDeleteSyncRule,
 * and getActions names the one action checked for it.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public class DeleteSyncRuleOperation extends InteropProjectOperation<ISyncRule> {
    private static final String OPERATION_ID = "com.ibm.team.interop.server.deleteSyncRule";
    
    public DeleteSyncRuleOperation(ISyncRule syncRule, IProjectArea projectArea, InteropService interopService) {
        super(OPERATION_ID, syncRule, projectArea, interopService);
    }
    
    @Override
    public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor)
            throws TeamRepositoryException {
        fInteropService.doDeleteSyncRule(fOperationItem);
        // No report is produced; failures from the service call propagate as
        // TeamRepositoryException.
        return null;
    }
    
    @Override
    public String[] getActions() throws TeamRepositoryException {
        return ACTIONS;
    }
    /**
     * Shared by every instance and returned unchanged by getActions.
     */
    private final static String[] ACTIONS = new String[] {"delete"};

}
