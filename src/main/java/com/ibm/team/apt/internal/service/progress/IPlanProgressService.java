package com.ibm.team.apt.internal.service.progress;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressInformationDetailed;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;

/**
 * Computes progress for plans and work items. PlanProgressHelper turns the plan results into REST
 * and RCP transfer objects.
 */
public interface IPlanProgressService {

	/**
	 * Compute the progress information for a plan
	 *
	 * @param plan the properties of the plan
	 * @param includeAdditionalInfo if <code>true</code> then additional information is computed (e.g. per iteration,
	 *      per category)
	 * @param forceComplexity if <code>true</code> then the progress is calculated using complexity, even if the plan
	 *      is using the <em>time</em> unit.
	 * @throws TeamRepositoryException
	 */
	IProgressInformation computeProgressForPlan(IIterationPlanRecordHandle plan, boolean includeAdditionalInfo,
			boolean forceComplexity)
			throws TeamRepositoryException;

	/**
	 * Batch form of computeProgressForPlan, with no forceComplexity choice. PlanProgressHelper
	 * converts the returned list entry by entry, so its DTO list has exactly the size and order of
	 * what this returns.
	 */
	List<IProgressInformation> computeProgressForPlans(List<IIterationPlanRecordHandle> plans,
			boolean includeAdditionalInfo)
			throws TeamRepositoryException;

	/**
	 * Compute the progress information for a work item
	 *
	 * @param workItem the work item handle
	 * @param includeAdditionalInfo if <code>true</code> then additional information is computed (e.g. per category)
	 * @return the detailed progress information for the work item
	 * @throws TeamRepositoryException
	 */
	IProgressInformationDetailed computeProgressForWorkItem(IWorkItemHandle workItem, boolean includeAdditionalInfo)
			throws TeamRepositoryException;

	/**
	 * Compute the progress information for a set of work items
	 *
	 * @param workItems the work items for which the return corresponding progress information. The order of the returned
	 *      progress information list corresponds with the order of the work items list.
	 * @param projectArea the project area of the work items
	 * @param includeAdditionalInfo if <code>true</code> then additional information is computed (e.g. per category)
	 * @return list of detailed progress information for the work items. The order of the list corresponds with the
	 *      order of the work items list.
	 * @throws TeamRepositoryException
	 */
	List<IProgressInformationDetailed> computeProgressForWorkItems(List<IWorkItemHandle> workItems,
			IProjectAreaHandle projectArea, boolean includeAdditionalInfo) throws TeamRepositoryException;

	/**
	 * Takes plain ID strings instead of handles. Per WorkItemProgressByGroupParams, the group
	 * element is a category or iteration within the given plan.
	 */
	List<IProgressInformationDetailed> computeProgressForWorkItemsByGroup(List<IWorkItemHandle> workItems,
			String projectAreaId, String planId, String groupElementId) throws TeamRepositoryException;

	/**
	 * Returns the progress label provider for the given context
	 */
	IProgressLabelProvider getProgressLabelProvider(Object context) throws TeamRepositoryException;

}
