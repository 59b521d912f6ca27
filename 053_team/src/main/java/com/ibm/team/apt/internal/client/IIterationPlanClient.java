package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.client.planchecker.PlanCheck;
import com.ibm.team.apt.internal.common.IPlanningCommon;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.WorkItemScheduleDTO;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Client-side access to iteration plans, personal plans, estimation mode, progress information and
 * snapshot schedules.
 */
public interface IIterationPlanClient extends IPlanningCommon {
	/**
	 * Fetches the record and returns the plan in resolved form.
	 */
	ResolvedIterationPlan fetchIterationPlan(IIterationPlanRecordHandle handle, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Fetches a personal plan.
	 * 
	 * @param projectArea The project area of this personal plan.
	 * @param planResultItemAttributeHandlersOut The attribute definitions of this personal plan.
	 * @param planItemAttributeOut The attributes that will be displayed in this personal plan. 
	 * @param planChecks The checks that will be performed on this personal plan.
	 * @param contributorHandle The contributor for item selection and attribute values association in this personal plan.
	 * @param monitor The progress monitor.
	 * @return A personal plan.
	 * @throws TeamRepositoryException
	 */
	ResolvedPersonalPlan fetchPersonalPlan(IProjectAreaHandle projectArea,
										   Collection<IAttributeDefinitionDescriptor> planResultItemAttributeHandlersOut,
										   Collection<IPlanningAttribute<?,?>> planItemAttributeOut,
										   Collection<PlanCheck> planChecks,
										   IContributorHandle contributorHandle,
										   IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Returns the top-level work item types for the given process area. If the process does not
	 * have an explicit list of top-level work item types, returns an empty list.
	 * 
	 * @param processArea the process area whose top-level work item types are to be returned.
	 * @param monitor the progress monitor for this request
	 * @return The top-level work item types, or an empty list if the process returns no explicit types.
	 * @throws TeamRepositoryException
	 */
	List<String> fetchTopLevelWorkItemTypes(IProcessAreaHandle processArea, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * DurationSupport calls this only when no estimate mode is cached for the process area.
	 */
	EstimateMode fetchEstimationMode(IProcessAreaHandle processArea, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Retrieve the progress information of the given root work item.
	 * 
	 * @param rootItemHandle
	 * @param monitor
	 * @return progress information
	 * @throws TeamRepositoryException
	 */
	IProgressInformation fetchWorkItemProgress(IWorkItemHandle rootItemHandle, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Retrieve the progress information of the root work items of source iteration plan.
	 * 
	 * @param plan
	 * @param monitor
	 * @return plan information
	 * @throws TeamRepositoryException
	 */
	IProgressInformation fetchPlanProgress(IIterationPlanRecordHandle plan, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Retrieve the progress information of the root work items of source iteration plans.
	 * 
	 * @param plans
	 * @param monitor
	 * @return plans information
	 * @throws TeamRepositoryException
	 */
	List<IProgressInformation> fetchPlanProgress(List<? extends IIterationPlanRecordHandle> plans, IProgressMonitor monitor) throws TeamRepositoryException;
	
	/**
	 * Reads the work item's schedule as recorded in the snapshot of the given type.
	 */
	WorkItemScheduleDTO fetchWorkItemScheduleFromSnapshotType(IWorkItem workItem, String snapshotType, IProgressMonitor monitor) throws TeamRepositoryException;	
}
