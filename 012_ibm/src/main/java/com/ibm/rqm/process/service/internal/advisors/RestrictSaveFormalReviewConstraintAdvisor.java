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

/**
 * 
 * Constraint that checks whether a formal review can be modified or not.
 * If its state belongs to the Approved or Closed state group it can not be updated.
 *
 */
public class RestrictSaveFormalReviewConstraintAdvisor extends AbstractConstraintOperationAdvisor {

	/**
	 * These are the only actions this constraint is registered for.
	 */
	public RestrictSaveFormalReviewConstraintAdvisor() {
		super();
		addSupportedAction("create"); //$NON-NLS-1$
		addSupportedAction("edit");  //$NON-NLS-1$
		addSupportedAction("delete"); //$NON-NLS-1$
	}
	
	@Override
	public String getConstraintId() {
		return "com.ibm.rqm.planning.common.save.advisors.RestrictSaveFormalReviewConstraintAdvisor"; //$NON-NLS-1$
	}

	/**
	 * The constraint is skipped only when save parameters ask for an overrule. Any other operation
	 * data, including null, keeps it in force.
	 */
	@Override
	public boolean needsToSatisfyConstraint(OperationAdvisorContext context)
			throws TeamRepositoryException {
		
		java.lang.Object opParam = context.getOperationData();
		
		// if there is any parameters and it is a instance of SaveOperationParameters
		if (opParam != null && opParam instanceof SaveOperationParameters)
		{
			// check for the overrule requested attribute
			return (!((SaveOperationParameters<?>)opParam).isOverruleRequested());
		}
		else 
		{
			// Its not an instance of SaveOperationParameters
			return true;
		}
	}

	@Override
	public void testSatisfyConstraint(OperationAdvisorContext context)
			throws TeamRepositoryException {
		
		java.lang.Object opParam = context.getOperationData();
		
		// Operation data that is not save parameters, including null, passes with no check, even
		// though needsToSatisfyConstraint returned true for it.
		if (opParam instanceof SaveOperationParameters<?>)
		{
		
			SaveOperationParameters<?> saveParam = (SaveOperationParameters<?>)opParam;
			
			IWorkflowService.StateGroupCategory groupApproved = IWorkflowService.StateGroupCategory.APPROVED;
			IWorkflowService.StateGroupCategory groupClosed = IWorkflowService.StateGroupCategory.CLOSED;

			// Both attributes are cast to String, so a value of another type throws
			// ClassCastException.
			String curWorkflow = (String) saveParam.getAttribute("workflowType"); //$NON-NLS-1$
			String curState = (String) saveParam.getAttribute("state"); //$NON-NLS-1$
			
			IProjectAreaHandle projectAreaHandle = context.getProjectAreaHandle(); 

			ProcessWorkflowUtil wfUtil = new ProcessWorkflowUtil(
					(IProcessArea) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE), 
					(IProcessServerService) getService(IProcessServerService.class));
			
			// Any state the workflow puts in the Approved or Closed group blocks the save,
			// whatever the state is called.
			boolean belongsToApproved = wfUtil.stateBelongsToStateGroup(curState, groupApproved, curWorkflow);
			
			boolean belongsToClosed = wfUtil.stateBelongsToStateGroup(curState, groupClosed, curWorkflow);
			
			// report a problem if updating an approved or closed formal review
			if (belongsToApproved || belongsToClosed) {
				
				// The check uses the state carried in the save data, so create, edit and delete
				// are all refused once that state is approved or closed.
				reportProblem(context, 
						Messages.getClientString("ConstraintAdvisor_PreconditionNotMet"), 
						Messages.getClientString("ConstraintAdvisor_DoNotAllowModificationsOfFormalReviewForApprovedArtifacts")); //$NON-NLS-1$
			}
		}
	}
}
