/*
 * Saves a sync rule together with its sync info as an advisable project-area operation. run first
 * has the interop service store the rule and info, which yields a handle. It then fetches the full
 * rule by that handle, so fSavedItem holds the stored rule rather than the input. getActions
 * reports create for a rule not yet stored and modify otherwise.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.internal.SyncInfo;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public class SaveSyncRuleOperation extends InteropProjectOperation<ISyncRule> {
    private static final String OPERATION_ID = "com.ibm.team.interop.server.saveSyncRule";

    private static final String[] CREATE_ACTIONS = { "create" };

    private static final String[] MODIFY_ACTIONS = { "modify" };

    /**
     * Sync info stored by the same service call that saves the rule.
     */
    private final SyncInfo fSyncInfo;

    public SaveSyncRuleOperation(ISyncRule syncRule, SyncInfo syncInfo, IProjectArea projectArea, InteropService interopService) {
        super(OPERATION_ID, syncRule, projectArea, interopService);
        fSyncInfo = syncInfo;
    }

    public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
        ISyncRuleHandle syncRuleHandle = fInteropService.doSaveSyncRuleInfo(fOperationItem, fSyncInfo);
        fSavedItem = fInteropService.fetchSyncRule(syncRuleHandle);
        return null;
    }

    public String[] getActions() throws TeamRepositoryException {
        return fOperationItem.isNewItem() ? CREATE_ACTIONS : MODIFY_ACTIONS;
    }
}
