/*
 * Operation advisor that blocks create, edit and delete of formal review data when the target
 * state belongs to the approved or closed state group of its workflow. needsToSatisfyConstraint
 * decides whether the check applies, and a requested overrule skips it. testSatisfyConstraint then
 * reports a problem through the context rather than throwing.
 */
package com.ibm.rqm.process.service.internal.advisors;

import com.ibm.rqm.planning.common.service.IWorkflowService;
import com.ibm.rqm.planning.common.service.SaveOperationParameters;
import com.ibm.rqm.planning.service.internal.advisors.AbstractConstraintOperationAdvisor;
import com.ibm.rqm.planning.service.internal.utils.ProcessWorkflowUtil;
import com.ibm.rqm.process.service.internal.rest.Messages;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

public class RestrictSaveFormalReviewConstraintAdvisor extends AbstractConstraintOperationAdvisor {

	/**
	 * Registers the three actions this advisor applies to.
	 */
	public RestrictSaveFormalReviewConstraintAdvisor() {
		addSupportedAction("create");
		addSupportedAction("edit");
		addSupportedAction("delete");
	}

	@Override
	public String getConstraintId() {
	    return "com.ibm.rqm.planning.common.save.advisors.RestrictSaveFormalReviewConstraintAdvisor";
	}

	@Override
	public boolean needsToSatisfyConstraint(OperationAdvisorContext context) throws TeamRepositoryException {
		
		@SuppressWarnings("rawtypes")
		SaveOperationParameters saveParams = (SaveOperationParameters)context.getOperationData();
		
		if ( (saveParams != null) && (saveParams instanceof SaveOperationParameters) ) {
			// The constraint is waived only when save parameters exist and request an overrule.
			// Null operation data falls through to true.
			return ! saveParams.isOverruleRequested();
		}
		
		return true;
	}

	@Override
	public void testSatisfyConstraint(OperationAdvisorContext context) throws TeamRepositoryException {
		Object data = context.getOperationData();
		
		// Operation data of any other type passes without a check.
		if (data instanceof SaveOperationParameters) {
			
			@SuppressWarnings("rawtypes")
			SaveOperationParameters saveParams = (SaveOperationParameters) data;
	
			IWorkflowService.StateGroupCategory APPROVED = IWorkflowService.StateGroupCategory.APPROVED;
			IWorkflowService.StateGroupCategory CLOSED = IWorkflowService.StateGroupCategory.CLOSED;
	
			// workflowType and state come from the save parameters' attributes. The complete
			// project area is fetched so the workflow utility can resolve the state's group for
			// that workflow type.
			String workflowType = (String) saveParams.getAttribute("workflowType");
			String state = (String) saveParams.getAttribute("state");
	
	
			IProjectAreaHandle projectAreaHandle = context.getProjectAreaHandle();
	
			IProcessArea projectArea = (IProcessArea) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
	
			ProcessWorkflowUtil workflowUtil = new ProcessWorkflowUtil(projectArea, (IProcessServerService) getService(IProcessServerService.class));
	
			boolean isApproved = workflowUtil.stateBelongsToStateGroup(state, APPROVED, workflowType);
			boolean isClosed = workflowUtil.stateBelongsToStateGroup(state, CLOSED, workflowType);
	
			// For example, a state in the APPROVED group reports the precondition message together
			// with the formal review explanation.
			if (isApproved || isClosed) {
				reportProblem(context, Messages.getClientString("ConstraintAdvisor_PreconditionNotMet"), Messages
						.getClientString("ConstraintAdvisor_DoNotAllowModificationsOfFormalReviewForApprovedArtifacts"));
			}
		}
	}

}
