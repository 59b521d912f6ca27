/*
 * Turns a plan model into the request body for creating a snapshot: one entry per work item, one
 * per iteration reached from the plan's focus iteration, plus the plan record and the focus
 * iteration itself. The constructor does all the work in a fixed order, asking a
 * PlanRollupCalculator first for plan-element rollups and then for iteration rollups, and later
 * steps only read the results the calculator holds. Work counts, estimates and actual dates go
 * into estimate rollups; when the complexity attribute is defined, size rollups in the complexity
 * unit are added. The finished DTO is read back through the getters.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.util;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.IUIItemHierarchy;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.shared.client.internal.progress.ProgressInformation;
import com.ibm.team.apt.shared.client.internal.scheduler.PlanRollupCalculator;
import com.ibm.team.apt.shared.client.internal.scheduler.RollupData;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.dto.CreateSnapshotDTO;
import com.ibm.team.apt.web.client.internal.dto.EstimateRollupDTO;
import com.ibm.team.apt.web.client.internal.dto.IterationWithRollupDTO;
import com.ibm.team.apt.web.client.internal.dto.PlanItemDTO;
import com.ibm.team.apt.web.client.internal.dto.ProcessItemDTO;
import com.ibm.team.apt.web.client.internal.dto.SizeRollupDTO;
import com.ibm.team.apt.web.client.internal.dto.SnapshotDTO;
import com.ibm.team.apt.web.client.internal.dto.WorkItemWithRollupDTO;

public class BuildSnapshotDTO extends DojoObject {
	/**
	 * Holds the rollups computed in the constructor; every fetch method reads from it and none
	 * recomputes.
	 */
	private final PlanRollupCalculator fPlanRollupCalculator;
	private CreateSnapshotDTO fCreateSnapshotDTO;
	/**
	 * Set in the constructor only after both rollup computations; getComplexityUnit and
	 * fetchSizeRollUp read it, so it must be set before either runs.
	 */
	private boolean isComplexityDefined = false;
	private IProgressInformation.Unit fComplexityUnit;

	public BuildSnapshotDTO(IPlanModel planModel) {
		PlanningClient2 planningClient = PlanningClient2.getInstance();
		fPlanRollupCalculator = new PlanRollupCalculator(planningClient);
		fCreateSnapshotDTO = new CreateSnapshotDTO();
		// Order matters: this computes the plan-element rollups that fetchRollupData reads, and
		// the iteration rollups on the next line must exist before populateIterations and
		// populateProcessItem look them up.
		populateWorkItems(fCreateSnapshotDTO, planModel);
		computeIterationRollupData(planModel);
		isComplexityDefined = fPlanRollupCalculator.isComplexityAttributeDefined();
		// Depends on isComplexityDefined from the previous line; if the two lines were swapped,
		// the unit would always be null.
		fComplexityUnit = getComplexityUnit(planModel);
		populateIterations(fCreateSnapshotDTO, planModel);
		populatePlanItem(fCreateSnapshotDTO, planModel);
		populateProcessItem(fCreateSnapshotDTO, planModel);
	}
	
	public CreateSnapshotDTO getCreateSnapshotDTO() {
		return fCreateSnapshotDTO;
	}
	
	/**
	 * Returns null when no complexity attribute is defined, so callers leave the size rollup
	 * unset. When it is defined but the iteration has no rollup data, an empty SizeRollupDTO comes
	 * back instead.
	 */
	public SizeRollupDTO fetchSizeRollUp(IIteration iteration, IPlanModel planModel) {
		if(isComplexityDefined) {			
			SizeRollupDTO sizeRollUp = new SizeRollupDTO();
			RollupData rollupData = fPlanRollupCalculator.getIterationRollupData(iteration);
			if(rollupData != null) {
				ProgressInformation progressInformation = rollupData.progressInformation;
				sizeRollUp.size = progressInformation.getSteps(fComplexityUnit);
				sizeRollUp.sizeCompleted = progressInformation.getStepsDone(fComplexityUnit);
				sizeRollUp.sizedCount = progressInformation.getEstimatedCount(fComplexityUnit);
				sizeRollUp.unit = fComplexityUnit.name();
			}
			return sizeRollUp;
		}
		return null;
	}

	private void populateIterations(final CreateSnapshotDTO snapshotDTO, final IPlanModel planModel) {
		// Stays empty when the model has no iteration hierarchy, so the snapshot still gets an
		// array rather than nothing.
		final IterationWithRollupDTO[] iterations = (IterationWithRollupDTO[]) JSArrays.create();
		IUIItemHierarchy<IIteration> hierarchy = (IUIItemHierarchy<IIteration>) planModel
				.getAttributeValue(IPlanModel.ITERATION_HIERARCHY);
		IIteration focus = (IIteration) planModel.getAttributeValue(IResolvedPlan.PLAN_ITERATION);
		if (hierarchy != null) {
			// Visits the iterations the hierarchy walks from the focus iteration; each visit
			// appends one DTO, so the array order follows the walk.
			hierarchy.forEach(focus, new IUIItemHierarchy.ICallback<IIteration>() {
				@Override
				public void call(IIteration iteration) {
					IterationWithRollupDTO iterationDTO = new IterationWithRollupDTO();
					iterationDTO.itemId = iteration.getItemId();
					iterationDTO.stateId = iteration.getStateId();
					RollupData iterationRollupData = fPlanRollupCalculator.getIterationRollupData(iteration);
					IInstant startDate = iterationRollupData != null ? iterationRollupData.startDate : null;
					IInstant finishDate = iterationRollupData != null ? iterationRollupData.endDate : null;
					// A missing rollup or date becomes 0 here, not null; for example, an iteration
					// with a start but no end gets its real start time and a scheduledEnd of 0.
					iterationDTO.scheduledStart = startDate != null ? startDate.getTime() : 0;
					iterationDTO.scheduledEnd = finishDate != null ? finishDate.getTime() : 0;
					// Estimate rollups are attached only to iterations that have both dates; the
					// others are left without one.
					if (startDate != null && finishDate != null) {
						iterationDTO.estimateRollUp = fetchIterationRollupData(iteration);
					}
					iterationDTO.sizeRollUp= fetchSizeRollUp(iteration, planModel);
					JSArrays.push(iterations, iterationDTO);
				}
			});
		}
		snapshotDTO.iterations = iterations;
	}

	private void populatePlanItem(CreateSnapshotDTO snapshotDTO, IPlanModel planModel) {
		PlanItemDTO planItem = new PlanItemDTO();
		// The plan record comes from the model's resolved-plan adapter; only its item and state
		// ids go into the snapshot.
		IPlanRecord planRecord = ((IResolvedPlan) planModel.getAdapter(IResolvedPlan.class)).getPlanRecord();
		planItem.stateId = planRecord.getStateId();
		planItem.itemId = planRecord.getItemId();
		snapshotDTO.planItem = planItem;
	}

	private void populateProcessItem(CreateSnapshotDTO snapshotDTO, IPlanModel planModel) {
		ProcessItemDTO processItem = new ProcessItemDTO();

		// Get start and finish dates from the focus iteration
		IIteration iteration = (IIteration) planModel.getAttributeValue(IResolvedPlan.PLAN_ITERATION);
		processItem.itemId = iteration.getItemId();
		processItem.stateId = iteration.getStateId();
		if (iteration != null) {
			IInstant iterationStartDate = null;
			IInstant iterationEndDate = null;
			// Dates from the rollup take priority, and each end separately falls back to the
			// iteration's own date when the rollup lacks it. For example, a rollup with a start
			// but no end gives the rollup's start and the iteration's end date.
			RollupData rollupData = fPlanRollupCalculator.getIterationRollupData(iteration);
			if (rollupData != null) {
				iterationStartDate = rollupData.startDate;
				iterationEndDate = rollupData.endDate;
			}
			if (iterationStartDate == null) {
				iterationStartDate = iteration.getStartDate();
			}
			if (iterationStartDate != null) {
				processItem.scheduledStart = iterationStartDate.getTime();
			}
			if (iterationEndDate == null) {
				iterationEndDate = iteration.getEndDate();
			}
			if (iterationEndDate != null) {
				processItem.scheduledEnd = iterationEndDate.getTime();
			}
		}
		processItem.estimateRollUp = fetchIterationRollupData(iteration);
		processItem.sizeRollUp= fetchSizeRollUp(iteration, planModel);
		snapshotDTO.processItem = processItem;
	}

	/**
	 * Gives an empty rollup rather than null when the calculator has nothing for the iteration.
	 * Missing work durations count as 0, and actual dates are set only when present.
	 */
	private EstimateRollupDTO fetchIterationRollupData(IIteration iteration) {
		EstimateRollupDTO estimateRollup = new EstimateRollupDTO();
		RollupData rollupData = fPlanRollupCalculator.getIterationRollupData(iteration);
		if (rollupData != null) {
			if(rollupData.actualstartDate != null)
				estimateRollup.actualStart = rollupData.actualstartDate.getTime();
			if(rollupData.actualendDate != null)
				estimateRollup.actualEnd = rollupData.actualendDate.getTime();
			estimateRollup.estimatedCount = rollupData.estimatedCount;
			IDuration workEstimated = rollupData.workEstimated;
			estimateRollup.work = workEstimated != null ? JSMath.max(workEstimated.getMilliseconds(), -3) : 0;
			estimateRollup.resolvedCount = rollupData.resolvedCount;
			estimateRollup.newCount = rollupData.todoItemsCount;
			estimateRollup.inProgressCount = rollupData.inProgressCount;
			IDuration workDone = rollupData.workDone;
			estimateRollup.workCompleted = workDone != null ? JSMath.max(workDone.getMilliseconds(), -3) : 0;
		}
		return estimateRollup;
	}

	/**
	 * Relies on rollups already computed by computePlanElementRollupData in populateWorkItems; the
	 * fields it fills mirror those of fetchIterationRollupData.
	 */
	private EstimateRollupDTO fetchRollupData(IPlanElement planElement) {
		EstimateRollupDTO estimateRollup = new EstimateRollupDTO();
		RollupData rollupData = fPlanRollupCalculator.getPlanItemRollupData(planElement);
		estimateRollup.estimatedCount = rollupData.estimatedCount;
		IDuration workEstimated = rollupData.workEstimated;
		estimateRollup.work = workEstimated != null ? JSMath.max(workEstimated.getMilliseconds(), -3) : 0;
		estimateRollup.resolvedCount = rollupData.resolvedCount;
		estimateRollup.newCount = rollupData.todoItemsCount;
		estimateRollup.inProgressCount = rollupData.inProgressCount;
		IDuration workDone = rollupData.workDone;
		estimateRollup.workCompleted = workDone != null ? JSMath.max(workDone.getMilliseconds(), -3) : 0;
		if(rollupData.actualstartDate != null)
			estimateRollup.actualStart = rollupData.actualstartDate.getTime();
		if(rollupData.actualendDate != null)
			estimateRollup.actualEnd = rollupData.actualendDate.getTime();
		return estimateRollup;
	}

	private void populateWorkItems(CreateSnapshotDTO snapshotDTO, IPlanModel planModel) {
		IPlanElement[] planElements = planModel.getAllPlanElements();
		WorkItemWithRollupDTO[] workitemDTOArray = (WorkItemWithRollupDTO[]) JSArrays.create();
		// Computed for the whole element list before the loop, because fetchRollupData looks up
		// the results one element at a time.
		fPlanRollupCalculator.computePlanElementRollupData(planElements);
		for (int i = 0; i < planElements.length; i++) {
			WorkItemWithRollupDTO workitemDTO = new WorkItemWithRollupDTO();
			IPlanItem planItem = (IPlanItem) planElements[i].getAdapter(IPlanItem.class);
			// Elements that do not adapt to a plan item are skipped, so the result can hold fewer
			// entries than planElements.
			if (planItem != null) {
				IWorkItem workItem = planItem.getWorkItem();
				workitemDTO.itemId = workItem.getItemId();
				workitemDTO.stateId = workItem.getStateId();
				ITimespan timespan = planItem.getScheduledTime();
				if (timespan != null) {
					workitemDTO.scheduledStart = timespan.getStart().getTime();
					workitemDTO.scheduledEnd = timespan.getEnd().getTime();
				}
				// rollup taken from the element this work item was built from
				workitemDTO.estimateRollUp = fetchRollupData(planElements[i]);
				JSArrays.push(workitemDTOArray, workitemDTO);
			}
		}
		snapshotDTO.workItems = workitemDTOArray;
	}

	private void computeIterationRollupData(IPlanModel planModel) {
		fPlanRollupCalculator.computeIterationRollupData(planModel);
	}

	/**
	 * Builds a lighter DTO that shares only the processItem object of the create request; no other
	 * part is carried over.
	 */
	public SnapshotDTO getSnapshotDTO() {
		SnapshotDTO snapshotDTO = new SnapshotDTO();
		snapshotDTO.processItem = fCreateSnapshotDTO.processItem;
		return snapshotDTO;
	}
	
	/**
	 * Returns null when no complexity attribute is defined; fetchSizeRollUp never uses that null
	 * because it checks the same flag first.
	 */
	private IProgressInformation.Unit getComplexityUnit(IPlanModel planModel) {
		if(isComplexityDefined) {
			return IProgressInformation.Unit.COMPLEXITY;
		}
		return null;
	}
}
