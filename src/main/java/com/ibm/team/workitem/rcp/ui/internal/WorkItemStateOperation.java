/*
 * Bulk-edit operation that moves a work item through a given workflow action and, optionally, sets
 * a resolution. apply reads the item's current state and the workflow info for the item. It then
 * checks that the action is offered from that state and, when a resolution is given, that the
 * action accepts it, before setting both on the working copy. Each outcome is a
 * WorkItemChangeStatus: ERROR for an unknown state or workflow, OK when applied, INFO when the
 * action or resolution does not apply.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class WorkItemStateOperation implements IBulkEditOperation {
    
    private final Identifier<IWorkflowAction> fActionId;
    /**
     * May be null; then apply only sets the workflow action.
     */
    private final Identifier<IResolution> fResolutionId;
    
    public WorkItemStateOperation(Identifier<IWorkflowAction> actionId, Identifier<IResolution> resolutionId) {
        fActionId = actionId;
        fResolutionId = resolutionId;
    }
    
    /**
     * Apply the workflow action, and the resolution if one is given, to the work item.
     *
     * @param workingCopy The work item working copy
     * @param progress The progress monitor
     * @return a status describing the change
     */
    public IStatus apply(WorkItemWorkingCopy workingCopy, IProgressMonitor progress) throws TeamRepositoryException {
        IWorkItem workItem = (IWorkItem) workingCopy.getWorkItem();
        Identifier<IState> currentState = workItem.getState2();
        if (currentState  == null) {
            return new WorkItemChangeStatus(workItem, IStatus.ERROR, Messages.WorkItemStateOperation_UNKNOWN_STATE_ERROR_STATUS);
        }

        ITeamRepository teamRepository = workingCopy.getTeamRepository();
        IWorkItemClient client = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
        IWorkflowInfo workflowInfo = client.findWorkflowInfo(workItem, progress);
        if (workflowInfo == null) {
            return new WorkItemChangeStatus(workItem, IStatus.ERROR, Messages.WorkItemStateOperation_UNKNOWN_WORKFLOW_ERROR_STATUS);
        }

        // The actions that the workflow offers from the current state; fActionId must be one of
        // them.
        Identifier[] actionIds = workflowInfo.getActionIds(currentState);
        for (Identifier<IWorkflowAction> id : actionIds) {
            if (id.equals(fActionId)) {
                if (fResolutionId == null) {
                    workingCopy.setWorkflowAction(fActionId.getStringIdentifier());
                    return new WorkItemChangeStatus(workItem, Status.OK_STATUS);
                }
                
                // If the action accepts only, say, [fixed, duplicate] and fResolutionId is
                // neither, the loop breaks and INFO is returned with the working copy unchanged.
                Identifier[] validResIds = workflowInfo.getResolutionIds(fActionId);
                if (Arrays.asList(validResIds).contains(fResolutionId)) {
                    // The resolution is set on the work item before the action is set on the
                    // working copy.
                    workItem.setResolution2(fResolutionId);
                    workingCopy.setWorkflowAction(fActionId.getStringIdentifier());
                    return new WorkItemChangeStatus(workItem, Status.OK_STATUS);
                }
                break;
            }
        }
        
        return new WorkItemChangeStatus(workItem, IStatus.INFO, Messages.WorkItemStateOperation_ACTION_NOT_APPLICABLE_INFO_STATUS);
    }

    /**
     * Always reports changes, whatever apply would do to a given item.
     */
    public boolean hasChanges() {
        return true;
    }

    public String[] getProperties() {
        // The properties this operation can alter: state, through the workflow action, and
        // resolution.
        return new String[] { IWorkItem.STATE_PROPERTY, IWorkItem.RESOLUTION_PROPERTY };
    }
}
