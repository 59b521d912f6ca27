/*
 * Flags plan items whose work item holds invalid duration values. run looks up or creates each
 * item's report and adds fatal SchedulingProblems for an invalid duration, corrected estimate or
 * time spent, and for a time spent that holds an encoded time remaining. It adds a warning when
 * the current estimate is below the time spent in time-remaining estimate mode. Cancellation
 * through the monitor throws OperationCanceledException.
 */
package com.ibm.team.apt.internal.client.problems;

import com.ibm.team.apt.internal.client.DurationSupport;
import com.ibm.team.apt.internal.client.EstimateMode;
import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.common.duration.PlanDuration;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.Duration;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Verifies that the plan item does not have an invalid estimate.
 */
public class InvalidEstimateCheck extends PlanItemCheck {

	@Override
	public Collection<PlanItem> computeItemsToCheck(PlanItem planItem, IPlanElementDelta delta) {
		// The delta is ignored; only the given item is checked, never its relatives.
		return Collections.singletonList(planItem);
	}
	
	@Override
	public void run(PlanProblemReport current, Collection<? extends PlanItem> planItems, IProgressMonitor monitor) throws TeamRepositoryException {
		
		// An empty collection returns before the monitor is used, so beginTask and done are not
		// called.
		if (planItems.isEmpty()) {
			return;
		}
		checkCanceled(monitor);
		monitor.beginTask("", planItems.size()); //$NON-NLS-1$
		for (PlanItem planItem : planItems) {
			checkCanceled(monitor);
			// The report is created even if no problem follows, so items with valid values still
			// get an empty report, which removeEmptyReports can later drop.
			PlanItemProblemReport planItemReport = current.createReport(planItem);
			// When no work item is returned, all checks are skipped, but the item still counts one
			// unit of work.
			WorkItem workItem = (WorkItem) planItem.getWorkItem(false);
			if (workItem != null) {
				if (workItem.getDuration() == Duration.INVALID.longValue()) {
					planItemReport.addProblem(new SchedulingProblem(Problem.Severity.FATAL_ERROR, 100, Messages.InvalidEstimateCheck_INVALID_ESTIMATE, planItem, InvalidEstimateCheck.class));
				}
				if (workItem.getCorrectedEstimate() == Duration.INVALID.longValue()) {
					planItemReport.addProblem(new SchedulingProblem(Problem.Severity.FATAL_ERROR, 101, Messages.InvalidEstimateCheck_INVALID_CORRECTEDESTIMATE, planItem, InvalidEstimateCheck.class));
				}
				if (workItem.getTimeSpent() == Duration.INVALID.longValue()) {
					planItemReport.addProblem(new SchedulingProblem(Problem.Severity.FATAL_ERROR, 102, Messages.InvalidEstimateCheck_INVALID_TIMESPENT, planItem, InvalidEstimateCheck.class));
				}
				if (PlanDuration.isEncodedTimeRemaining(workItem.getTimeSpent())) {
					planItemReport.addProblem(new SchedulingProblem(Problem.Severity.FATAL_ERROR, 103, DurationSupport.TIME_REMAINING_EXCEEDS_ESTIMATE.getMessage(), planItem, InvalidEstimateCheck.class));
				}
				// Example: a current estimate of 4 hours with 6 hours spent adds a warning, but
				// only when the plan's estimate mode is TimeRemaining.
				if (planItem.getDuration().getCurrentEstimate() < planItem.getDuration().getTimeSpent()) {
					DurationSupport durationSupport = planItem.getPlan().getDurationSupport();
					if (durationSupport.getEstimateMode() == EstimateMode.TimeRemaining) {
						planItemReport.addProblem(new SchedulingProblem(Problem.Severity.WARNING, 103, DurationSupport.TIME_REMAINING_EXCEEDS_ESTIMATE.getMessage(), planItem, InvalidEstimateCheck.class));
					}
				}
			}
			// One unit per item, matching the total given to beginTask.
			monitor.worked(1);
		}
		monitor.done();
		return;
	}

	/**
	 * A null monitor is accepted here and never cancels.
	 */
	private void checkCanceled(IProgressMonitor monitor) {
		if (monitor != null && monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}

}
