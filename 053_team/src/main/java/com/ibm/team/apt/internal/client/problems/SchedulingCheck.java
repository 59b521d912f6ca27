/*
 * Warns about connected, unresolved, non-auxiliary plan items that have a scheduled time. A
 * warning is raised for a missing estimate, for a due date already past the plan's reference time
 * or before the scheduled end, or for a scheduled end after the target iteration's end.
 * computeItemsToCheck always rechecks the changed item alone, and run adds one warning per finding
 * to that item's report. Every date comparison goes through before, which compares calendar days
 * only.
 */
package com.ibm.team.apt.internal.client.problems;

import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.common.Timespan;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Detects scheduled work items that have no estimate, are due before they are
 * completed, or are completed after the end of their iteration.
 *
 */
public class SchedulingCheck extends PlanItemCheck {

	public Collection<PlanItem> computeItemsToCheck(PlanItem item, IPlanElementDelta delta) {
		return Collections.singletonList(item);
	}

	public void run(PlanProblemReport report, Collection<? extends PlanItem> planItems, IProgressMonitor monitor)
			throws TeamRepositoryException {

		if (planItems.isEmpty())
			return;

		ResolvedPlan plan = report.getPlan();

		checkCanceled(monitor);

		// One unit per item, but worked is reached only for items not skipped by the check below.
		monitor.beginTask("", planItems.size()); //$NON-NLS-1$

		for (PlanItem planItem : planItems) {
			checkCanceled(monitor);

			if (!planItem.isConnected() || planItem.isResolved() || planItem.isAuxiliaryPlanItem())
				continue;

			PlanItemProblemReport planItemReport = report.createReport(planItem);

			monitor.setTaskName(NLS.bind(Messages.SchedulingCheck_MONITOR_CHECK_WORK_ITEM, new Object[]{String.valueOf(planItem.getId())}));

			Timespan scheduledTime = planItem.getScheduledTime();

			// Items without a scheduled time still get a report, just with no problems.
			if (scheduledTime != null) {
				if (!planItem.getDuration().isSpecified()) {
					String message = MessageFormat.format(Messages.SchedulingCheck_PLANED_BUT_NO_ESTIMATE);
					planItemReport.addProblem(new SchedulingProblem(Problem.Severity.WARNING, 9, message, planItem, SchedulingCheck.class));
				}

				Timestamp dueDate = planItem.getDueDate();

				if (dueDate != null) {
					// A due date already past the reference time (id 8) takes the place of the
					// due-before-end warning (id 3), so at most one of the two is added.
					if (before(dueDate, plan.getReferenceTime()))  {
						String message = MessageFormat.format(Messages.SchedulingCheck_HAS_DUE_DATE, dueDate);
						planItemReport.addProblem(new SchedulingProblem(Problem.Severity.WARNING, 8, message, planItem, SchedulingCheck.class));
					} else if (before(dueDate, scheduledTime.getEnd())) {
						String message = MessageFormat.format(Messages.SchedulingCheck_IS_DUE_ON, dueDate, scheduledTime.getEnd());
						planItemReport.addProblem(new SchedulingProblem(Problem.Severity.WARNING, 3, message, planItem, SchedulingCheck.class));
					}
				}

				IIteration target = planItem.getTarget();

				if (target != null) {
					Date planEnd = target.getEndDate();
					// An iteration with no end date is not checked.
					if (planEnd != null && before(planEnd, scheduledTime.getEnd())) {
						String message = MessageFormat.format(Messages.SchedulingCheck_COMPLETED_AFTER_ITERATION_END, scheduledTime.getEnd(), planEnd);
						planItemReport.addProblem(new SchedulingProblem(Problem.Severity.WARNING, 4, message, planItem, SchedulingCheck.class));
					}


				}
			}

			monitor.worked(1);
		}
		monitor.done();
	}

	/**
	 * Collects scheduled plan items reached through work-item references: with the flag set, those
	 * starting on a day before this item's end day, otherwise those ending on a day after this
	 * item's start day. Each reference is cast to IItemReference; non-work-item targets and items
	 * not in the plan are skipped.
	 */
	private List<PlanItem> findBadReferences(ResolvedPlan plan, Timespan scheduledTime, List<IReference> references, boolean findReferencesBeforeScheduledTime) {
		List<PlanItem> result = new ArrayList<PlanItem>();

		for (IReference reference : references) {
			IItemHandle referencedItem = ((IItemReference)reference).getReferencedItem();
			if (referencedItem instanceof IWorkItemHandle) {
				PlanItem otherItem = plan.getPlanItem((IWorkItemHandle)referencedItem);
				if (otherItem != null) {
					Timespan otherScheduledTime = otherItem.getScheduledTime();
					if (otherScheduledTime != null && (findReferencesBeforeScheduledTime ?
							before(otherScheduledTime.getStart(), scheduledTime.getEnd()) :
							before(scheduledTime.getStart(), otherScheduledTime.getEnd())))
						result.add(otherItem);
				}
			}
		}

		return result;
	}

	private void checkCanceled(IProgressMonitor monitor) {
		if (monitor != null && monitor.isCanceled())
			throw new OperationCanceledException();
	}

	/**
	 * True only when t1 falls on an earlier calendar day than t2, so two times on the same day
	 * never count as before.
	 */
	private boolean before(Date t1, Date t2) {
		return trimToDay(t1).before(trimToDay(t2));
	}

	/**
	 * Sets the time of day to midnight in the default time zone, keeping the date.
	 */
	private Calendar trimToDay(Date t) {
		Calendar c = Calendar.getInstance();
		c.setTime(t);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

}
