/*
 * Represents one time-span group for one owner in a structured plan view. canAdopt decides whether
 * a dragged plan item may join the group. adopt assigns the owner and, for scheduled spans,
 * retargets the item to a suggested iteration and then schedules it through doSchedule. doSchedule
 * reads the group's current children from the view model to pick a time. compareTo, equals and
 * hashCode use the span and the owner's item id.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.client.IScheduleItem;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.common.Timespan;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.Date;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class TimeElement extends GroupElement {
	
	private final TimeSpanDefinition fTimeSpan;
	private final IContributor fOwner;
	
	public TimeElement(IContributor owner, TimeSpanDefinition timeSpan) {
		// Both arguments are required, so the later owner null check in adopt never fails.
		Assert.isLegal(owner != null && timeSpan != null);
		fOwner= owner;
		fTimeSpan= timeSpan;
	}

	public TimeSpanDefinition getTimeSpan() {
		return fTimeSpan;
	}

	@Override
	public String getId() {
		// The id comes from the owner alone, so elements for the same owner but different spans
		// report the same id.
		return fOwner.getItemId().getUuidValue();
	}
	
	@Override
	public String getLabel() {
		return fTimeSpan.getLabel();
	}

	/**
	 * Accepts only plan items, and never into the UNSCHEDULED span. The span's past flag must
	 * match the item's resolved state. For example, a resolved item dropped on a future span is
	 * rejected.
	 */
	@Override
	public boolean canAdopt(PlanElement toAdopt, IViewEntry<GroupElement> groupEntry) {
		if (!(toAdopt instanceof PlanItem)) {
			return false;
		}
		if (fTimeSpan == TimeSpanDefinition.UNSCHEDULED) {
			return false;
		}
		if (fTimeSpan.isPast() != ((PlanItem) toAdopt).isResolved()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Any PlanItem is accepted and true is returned, even when the repository call fails. That
	 * failure is only logged, and monitor.done runs in every case.
	 */
	@Override
	public boolean adopt(PlanElement toAdopt, IViewEntry<? extends GroupElement> groupEntry, IProgressMonitor monitor) {
		if (!(toAdopt instanceof PlanItem)) {
			return false;
		}
		final PlanItem planItem= (PlanItem) toAdopt;
		if (fOwner != null) {
			planItem.setOwner(fOwner);
		}
		if (fTimeSpan != TimeSpanDefinition.UNSCHEDULED) {
			monitor.beginTask(Messages.TimeElement_MONITOR_ADOPT_WORKITEMS, 2);
			try {
				ResolvedPlan plan= toAdopt.getPlan();
				// Half of the two-unit task goes to the iteration suggestion. A null suggestion
				// leaves the current target unchanged.
				IIteration iteration= plan.suggestCurrentIteration(planItem, new SubProgressMonitor(monitor, 1));
				if (iteration != null) {
					planItem.setTarget(iteration);
				}
				doSchedule(planItem, groupEntry);
			} catch (TeamRepositoryException e) {
				PlanningUIPlugin.log(e);
			} finally {
				monitor.done();
			}
		}
		return true;
	}
	
	@Override
	public int compareTo(GroupElement o) {
		// Two scheduled spans use the span definitions' own order. UNSCHEDULED sorts after any
		// other span, and two UNSCHEDULED spans compare 0. Non-time groups fall back to the
		// superclass order.
		if (o instanceof TimeElement) {
			TimeSpanDefinition t1= getTimeSpan();
			TimeSpanDefinition t2= ((TimeElement) o).getTimeSpan();
			if (t1 != TimeSpanDefinition.UNSCHEDULED && t2 != TimeSpanDefinition.UNSCHEDULED) {
				return t1.compareTo(t2);
			}
			return ((t1 == TimeSpanDefinition.UNSCHEDULED) ? 1 : 0) - ((t2 == TimeSpanDefinition.UNSCHEDULED) ? 1 : 0);
		}
		return super.compareTo(o);
	}

	@Override
    public boolean equals(Object obj) {
		if (this == obj)
            return true;
		// Requires an exact class match, so a subclass instance never equals a TimeElement.
		if (obj == null || ! obj.getClass().equals(getClass()))
            return false;
		TimeElement other = (TimeElement) obj;
		if (! (fOwner.sameItemId(other.fOwner) && fTimeSpan.equals(other.fTimeSpan))) {
			return false;
		}
        return true;
    }

	@Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same two parts as equals (owner item id and span), keeping hashCode consistent
        // with it.
        result = prime * result + fOwner.getItemId().hashCode();
        result = prime * result + fTimeSpan.hashCode();
        return result;
    }
	
	/**
	 * Inside a model read, finds the earliest start and latest end among the group's scheduled
	 * children. It then schedules the item at the midpoint of that range, but not before the
	 * plan's reference time.
	 */
	private void doSchedule(final PlanItem planItem, final IViewEntry<? extends GroupElement> groupEntry) {
		long[] startEnd= (long[])groupEntry.getModel().readModel(new IViewModelReadFunction<long[], RuntimeException>() {
			public long[] run(IViewModelReader readAccessor) throws RuntimeException {
				Date startTime= null;
				Date endTime= null;
				for (Object child : readAccessor.getEntryNavigator(false).children(groupEntry)) {
					if (child instanceof IScheduleItem) {
						Timespan scheduledTime= ((IScheduleItem) child).getScheduledTime();
						if (scheduledTime != null) {
							if (startTime == null || scheduledTime.getStart().before(startTime)) {
								startTime= scheduledTime.getStart();
							}
							if (endTime == null || scheduledTime.getEnd().after(endTime)) {
								endTime= scheduledTime.getEnd();
							}
						}
					}
				}
				// Each bound falls back to the span definition independently when no child
				// supplies it.
				long start= (startTime != null ? startTime : fTimeSpan.getStartTime()).getTime();
				long end= (endTime != null ? endTime : fTimeSpan.getEndTime()).getTime();
				return new long[] { start, end };
			}
		});
		// Halving the difference avoids the overflow risk of summing two longs. For start 1000 and
		// end 5000, the schedule time is 1000 + 2000 = 3000.
		Date scheduleTime= new Date(startEnd[0] + ((startEnd[1] - startEnd[0]) / 2));
		Date referenceTime= planItem.getPlan().getReferenceTime();
		if (scheduleTime.before(referenceTime)) {
			scheduleTime= referenceTime;
		}
		planItem.schedule(scheduleTime);
	}
	
}
