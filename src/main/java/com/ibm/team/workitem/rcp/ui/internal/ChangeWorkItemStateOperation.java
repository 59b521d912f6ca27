/*
 * Applies one workflow action, and optionally a resolution, to each work item working copy, but
 * only where the item's workflow offers that action from the item's current state. Items with no
 * state, no workflow info, or no matching action are skipped. When a resolution is given but the
 * workflow does not allow it for the action, neither the resolution nor the action is set on that
 * item.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class ChangeWorkItemStateOperation extends WorkItemOperation {

	private final Identifier<IWorkflowAction> fActionId;
	private final Identifier<IResolution> fResolutionId;
	
	
	/**
	 * @param label
	 * @param actionId
	 * @param resolutionId (can be null)
	 */
	public ChangeWorkItemStateOperation(String label, Identifier<IWorkflowAction> actionId, Identifier<IResolution> resolutionId) {
		// Requests the state and resolution properties, the ones that the action and the
		// resolution change.
		super(label, ItemProfile.createProfile(IWorkItem.ITEM_TYPE, new String[] {IWorkItem.STATE_PROPERTY, IWorkItem.RESOLUTION_PROPERTY}));
		
		fActionId = actionId;
		fResolutionId = resolutionId;
	}

	/*
	 * @see com.ibm.team.workitem.client.WorkItemOperation#execute(com.ibm.team.workitem.client.WorkItemWorkingCopy[], org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected void execute(WorkItemWorkingCopy[] workingCopies, IProgressMonitor progress) throws TeamRepositoryException {
		Iterator<WorkItemWorkingCopy> iterator = Arrays.asList(workingCopies).iterator();
		while (iterator.hasNext()) {
			WorkItemWorkingCopy workingCopy = iterator.next();
			IWorkItem workItem = (IWorkItem) workingCopy.getWorkItem();
			// A work item without a state has no outgoing actions to check, so it is left
			// unchanged.
			Identifier<IState> stateId = workItem.getState2();
			if (stateId != null) {
				ITeamRepository teamRepo = (ITeamRepository) workingCopy.getTeamRepository();
				// Find correct work-flow and make sure that the action is still valid. 
				IWorkItemClient workItemClient = (IWorkItemClient) teamRepo.getClientLibrary(IWorkItemClient.class);
				IWorkflowInfo fWorkflowInfo = workItemClient.findWorkflowInfo(workItem, progress);
				if (fWorkflowInfo != null) {
					// Actions offered from the item's current state; the search stops at the first
					// id equal to the requested action.
					Identifier<IWorkflowAction>[] validActions = fWorkflowInfo.getActionIds(stateId);
					int i = 0;
					while (i < validActions.length) {
						Identifier<IWorkflowAction> action = validActions[i];
						if (action.equals(fActionId)) {
							// Set the resolution
							if (fResolutionId != null) {
								// Allowed resolutions for this action; for example, with allowed
								// [A, B] a requested C leaves the item with neither the action nor
								// the resolution changed.
								Identifier<IResolution> validResId[] = fWorkflowInfo.getResolutionIds(fActionId);
								// Make sure that the resolution is OK
								List<Identifier<IResolution>> asList = Arrays.asList(validResId);
								if (asList.contains(fResolutionId)) {
									workItem.setResolution2(fResolutionId);
									workingCopy.setWorkflowAction(fActionId.getStringIdentifier());
								}
							} else {
								// No resolution was requested, so only the action is recorded.
								workingCopy.setWorkflowAction(fActionId.getStringIdentifier());
							}
							// All I have to do is set the work-flow action and the resolution if it is not null;
							
							break;
						}
						i++;
					}
				}
			}
		}
		
		
	}

}
