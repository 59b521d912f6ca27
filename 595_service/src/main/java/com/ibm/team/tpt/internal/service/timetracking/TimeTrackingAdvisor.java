/*
 * Reports a problem when a work item save adds time-tracking entries and the saving user is not
 * the work item's owner. run passes only save operations to validateTimeTrackingInfo. That method
 * gets the owner attribute and compares the current user with the owner in the new state. It
 * reports through the collector, using the summary and description helpers to supply the message
 * texts.
 */
package com.ibm.team.tpt.internal.service.timetracking;

import com.ibm.team.links.common.IReference;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.tpt.internal.service.util.Messages;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.ISaveParameter;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.internal.util.AttributesAdvisorHelper;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class TimeTrackingAdvisor implements IOperationAdvisor {

	/**
	 * Id given to every problem info this advisor creates; ID is the same value.
	 */
	public static final String ADVISOR_ID = "com.ibm.team.tpt.advisor.checkOwnerTimeTracking"; //$NON-NLS-1$
	public static final String ID = ADVISOR_ID;

	/**
	 * Code passed to getErrorSummary and getErrorDescription to pick the owner-check messages; any
	 * other code gets an empty string.
	 */
	private static final int TIME_SHEET_MODIFICATION = 1;

	/**
	 * Key passed with the work item and owner attribute to AttributesAdvisorHelper.createData,
	 * which builds the data attached to the reported problem.
	 */
	private static final String OWNER_CHECK_PROPERTIES = "timeTrackingOwnerCheck"; //$NON-NLS-1$
	
	public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration,
			IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
		// Operations whose data is not a save parameter pass without any report.
		Object data = operation.getOperationData();
		if (data instanceof ISaveParameter) {
			ISaveParameter saveParameter = (ISaveParameter) data;
			validateTimeTrackingInfo(advisorConfiguration, saveParameter, collector, monitor);
		} 
	}
	
	private void validateTimeTrackingInfo(IProcessConfigurationElement advisorConfiguration,
			ISaveParameter saveParameter, IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
		IAuditable newAuditable = saveParameter.getNewState();
		// Saves of items other than work items are not checked.
		if (!(newAuditable instanceof IWorkItem)) {
			return;
		}

		IAuditableCommon auditableCommon = saveParameter.getSaveOperationParameter().getAuditableCommon();
		IWorkItemCommon workItemCommon = auditableCommon.getPeer(IWorkItemCommon.class);

		IWorkItem newWorkItem = (IWorkItem) newAuditable;
		// The owner attribute is looked up in the work item's project area; if it is not found,
		// the check is skipped, since createData needs it.
		IAttribute attribute = workItemCommon.findAttribute(newWorkItem.getProjectArea(), WorkItem.OWNER_PROPERTY, monitor);
		if (attribute == null) {
			return;
		}
		
		IContributorHandle loggedUserHandle = auditableCommon.getUser();
		IContributorHandle currentWIOwnerHandle = null;
		
		// get the owner from the new state of the work item
		currentWIOwnerHandle = newWorkItem.getOwner();

		IWorkItemReferences referencesNew = saveParameter.getNewReferences();

		// Only references created in this save with the work-time end point count; references that
		// already existed do not trigger the check.
		List<IReference> changedReferences = referencesNew.getCreatedReferences(WorkItemEndPoints.WORK_TIME);
		// Both conditions must hold: user A adding a time entry to a work item owned by B gives
		// one problem, while A adding one to A's own work item gives none.
		if (changedReferences != null && !changedReferences.isEmpty() && !loggedUserHandle.sameItemId(currentWIOwnerHandle)) {

			IAdvisorInfo info = collector.createProblemInfo(getErrorSummary(TIME_SHEET_MODIFICATION),
					getErrorDescription(TIME_SHEET_MODIFICATION),
					ADVISOR_ID);
			// Marks the saved work item as the object the problem refers to.
			info.setProblemObject(newWorkItem.getItemHandle());

			info.setData(AttributesAdvisorHelper.createData(newWorkItem, attribute, OWNER_CHECK_PROPERTIES));
			collector.addInfo(info);
		}
	}

	private String getErrorDescription(int error) {
		if (error == TIME_SHEET_MODIFICATION) {
			return Messages.getString("TimeTrackingAdvisor.OWNER_ADVISOR.explanation"); //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}

	private String getErrorSummary(int error) {
		if (error == TIME_SHEET_MODIFICATION) {
			return Messages.getString("TimeTrackingAdvisor.OWNER_ADVISOR.summary"); //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}

}
