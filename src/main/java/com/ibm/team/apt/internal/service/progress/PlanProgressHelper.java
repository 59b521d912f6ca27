/*
 * Computes progress for one or more iteration plans through an injected progress service and
 * copies each result into a transfer object, either a REST DTO or an RCP DTO. Each public method
 * creates an empty DTO from the matching factory, fetches an IProgressInformation through a
 * private overload, then fills the DTO with the transform overload for that DTO type. The only
 * state is the service reference, which is set once at construction and shared by all calls.
 */
package com.ibm.team.apt.internal.service.progress;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressInformation.Unit;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_IterationPlanProgress2;
import com.ibm.team.apt.internal.common.rcp.dto.RcpFactory;
import com.ibm.team.apt.internal.common.rest.dto.IterationPlanProgressDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlanProgressHelper{

	/**
	 * Service that does the actual progress computation; every public method delegates to it.
	 */
	private IPlanProgressService fPlanProgressService;

	public PlanProgressHelper(IPlanProgressService planProgressService) throws TeamRepositoryException {
		fPlanProgressService = planProgressService;
	}

	public IterationPlanProgressDTO getIterationPlanProgressRest(IIterationPlanRecordHandle plan,
			boolean includeAdditionaInfo) throws TeamRepositoryException {
		// Defaults forceComplexity to false, so callers that do not care about complexity get the
		// service's normal behaviour.
		return getIterationPlanProgressRest(plan, includeAdditionaInfo, false);
	}

	public IterationPlanProgressDTO getIterationPlanProgressRest(IIterationPlanRecordHandle plan,
			boolean includeAdditionaInfo, boolean forceComplexity) throws TeamRepositoryException {
		IterationPlanProgressDTO result = RestFactory.eINSTANCE.createIterationPlanProgressDTO();
		IProgressInformation progressInformation = getIterationPlanProgress(plan, includeAdditionaInfo, forceComplexity);
		transform(progressInformation, result);
		return result;
	}

	public List<IterationPlanProgressDTO> getIterationPlansProgressRest(List<IIterationPlanRecordHandle> plans,
			boolean includeAdditionalInfo) throws TeamRepositoryException {

		// One bulk service call covers all plans; this path has no forceComplexity option. The
		// result list holds one DTO per returned progress entry, in the service's order.
		List<IProgressInformation> progressInformations = getIterationPlansProgress(plans, includeAdditionalInfo);
		// Presized to the number of progress entries, since exactly one DTO is added for each.
		List<IterationPlanProgressDTO> result = new ArrayList<IterationPlanProgressDTO>(progressInformations.size());
		for (Iterator<IProgressInformation> iterator = progressInformations.iterator(); iterator.hasNext();) {
			IProgressInformation progressInformation = iterator.next();
			IterationPlanProgressDTO dto = RestFactory.eINSTANCE.createIterationPlanProgressDTO();
			transform(progressInformation, dto);
			result.add(dto);
		}

		return result;
	}

	public DTO_IterationPlanProgress2 getIterationPlanProgressRcp(IIterationPlanRecordHandle plan)
			throws TeamRepositoryException {
		DTO_IterationPlanProgress2 result = RcpFactory.eINSTANCE.createDTO_IterationPlanProgress2();
		// The RCP path always requests the additional information and never forces complexity.
		IProgressInformation progressInformation = getIterationPlanProgress(plan, true);
		transform(progressInformation, result);
		return result;
	}

	private IProgressInformation getIterationPlanProgress(IIterationPlanRecordHandle plan,
			boolean includeAdditionaInfo) throws TeamRepositoryException {
		// Same default as the public REST overload: forceComplexity is false.
		return getIterationPlanProgress(plan, includeAdditionaInfo, false);
	}

	private IProgressInformation getIterationPlanProgress(IIterationPlanRecordHandle plan,
			boolean includeAdditionaInfo, boolean forceComplexity) throws TeamRepositoryException {
		return fPlanProgressService.computeProgressForPlan(plan, includeAdditionaInfo, forceComplexity);
	}

	private List<IProgressInformation> getIterationPlansProgress(List<IIterationPlanRecordHandle> plans,
			boolean includeAdditionalInfo) throws TeamRepositoryException {
		return fPlanProgressService.computeProgressForPlans(plans, includeAdditionalInfo);
	}

	/**
	 * Counts and real-time values are copied as they are. The Unit.TIME step totals go into the
	 * work-hours fields, and the time estimated count goes into the plain estimatedCount setter.
	 * The Unit.COMPLEXITY values go into the complexity fields.
	 */
	private static void transform(IProgressInformation from, IterationPlanProgressDTO to) {
		to.setOpenCount(from.getOpenCount());
		to.setCloseCount(from.getCloseCount());

		to.setRealTimeDone(from.getRealTimeDone());
		to.setRealTimeLeft(from.getRealTimeLeft());

		to.setWorkHoursDone(from.getStepsDone(Unit.TIME));
		to.setWorkHoursLeft(from.getStepsLeft(Unit.TIME));
		to.setEstimatedCount(from.getEstimatedCount(Unit.TIME));

		to.setComplexityUnitsDone(from.getStepsDone(Unit.COMPLEXITY));
		to.setComplexityUnitsLeft(from.getStepsLeft(Unit.COMPLEXITY));
		to.setComplexityUnitsEstimatedCount(from.getEstimatedCount(Unit.COMPLEXITY));
	}

	/**
	 * Copies the same ten values as the REST overload, using the same unit-to-field mapping, so
	 * the two DTO types report matching numbers for the same plan.
	 */
	private static void transform(IProgressInformation from, DTO_IterationPlanProgress2 to) {
		to.setOpenCount(from.getOpenCount());
		to.setCloseCount(from.getCloseCount());

		to.setRealTimeDone(from.getRealTimeDone());
		to.setRealTimeLeft(from.getRealTimeLeft());

		to.setWorkHoursDone(from.getStepsDone(Unit.TIME));
		to.setWorkHoursLeft(from.getStepsLeft(Unit.TIME));
		to.setEstimatedCount(from.getEstimatedCount(Unit.TIME));

		to.setComplexityUnitsDone(from.getStepsDone(Unit.COMPLEXITY));
		to.setComplexityUnitsLeft(from.getStepsLeft(Unit.COMPLEXITY));
		to.setComplexityUnitsEstimatedCount(from.getEstimatedCount(Unit.COMPLEXITY));
	}

}
