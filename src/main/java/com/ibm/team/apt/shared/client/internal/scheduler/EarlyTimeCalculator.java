/*
 * Forward pass of a critical-path schedule. calculate walks the elements in the order given by
 * ScheduledElements, and handles each owned element whose ScheduleInfo is still cleared. For each
 * one it derives an early start time from same-target predecessors, then turns that time into
 * early start and end dates using the reference time, the iteration start, a start-no-earlier-than
 * constraint and the worktime scheduler. A second walk rolls dates up from children into parents
 * and reports changed spans to the optional delta builder. The largest early end time and date are
 * kept for a LateTimeCalculator, whose constructor takes values of that kind.
 */
package com.ibm.team.apt.shared.client.internal.scheduler;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.api.common.workitem.IEnumerationElement;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;

public class EarlyTimeCalculator extends DojoObject {
	/**
	 * Largest early end time (start time plus estimate) seen in calculate; it stays -1 when no
	 * owned, cleared element exists.
	 */
	private long fMaxOfEarlyEndTime;
	/**
	 * Latest non-null early end date seen in calculate; a null date never replaces a set one,
	 * while a non-null date replaces a null one.
	 */
	private IInstant fMaxOfEarlyEndDate;
	private final TraditionalSchedulerAttribute fScheduler;
	private final ScheduledElements fElements;
	
	/**
	 * May be null, in which case rollup changes are computed but not reported.
	 */
	private final IPlanModelDeltaBuilder fDeltaBuilder;
	
	public static final String AS_SOON_AS_POSSIBLE = "constraintEnum.literal.asap";
	public static final String START_NO_EARLIER_THAN = "constraintEnum.literal.snet";
	public static final String FINISH_NO_LATER_THAN = "constraintEnum.literal.fnlt";

	public EarlyTimeCalculator(final TraditionalSchedulerAttribute scheduler, IPlanModelDeltaBuilder deltaBuilder, ScheduledElements elements) {
		this.fScheduler = scheduler;
		this.fDeltaBuilder = deltaBuilder;
		this.fElements = elements;
		this.fMaxOfEarlyEndTime = -1;
	}

	public long getMaxOfEarlyTime() {
		return this.fMaxOfEarlyEndTime; 
	}
	
	public IInstant getMaxOfEarlyDate() {
		return this.fMaxOfEarlyEndDate;
	}
	
	
	/**
	 * The rollup walk comes after the scheduling walk because a parent's rollup reads the early
	 * dates of children that may appear later in the list.
	 */
	public void calculate() {
		
		// clearScheduled runs before and after the walks; in between, computeEndDate books each
		// unresolved item's timespan with addToScheduled.
		fScheduler.clearScheduled();

		JSArray<IPlanElement> orderedListOfElements = this.fElements.getOrderedListOfElements();
		for(int i=0;i < orderedListOfElements.length; i++) {
			IPlanElement element = orderedListOfElements.get(i);
			
			Object owner  = element.getAttributeValue(IPlanItem.OWNER); 
			// Ownerless elements are skipped by both walks, though rollupScheduleInfo still
			// recurses into them when they are children.
			if(owner != null) {
				ScheduleInfo scheduleInfo = this.fElements.getScheduleInfo(element);
				
				// Only infos reset by ScheduleInfo.clear (slack -1) are scheduled here.
				if(scheduleInfo.isCleared()) {
					computeEarlyTime(element, scheduleInfo);
					this.fMaxOfEarlyEndTime = JSMath.max(this.fMaxOfEarlyEndTime, scheduleInfo.getEarlyEndTime());
					
					// Must follow computeEarlyTime, because computeDatesFromTime branches on the
					// early start time being 0.
					computeDatesFromTime(element, scheduleInfo);
					
					if(this.fMaxOfEarlyEndDate == null) {
						this.fMaxOfEarlyEndDate = scheduleInfo.getEarlyEndDate();
					}
					else if(scheduleInfo.getEarlyEndDate() != null && scheduleInfo.getEarlyEndDate().after(this.fMaxOfEarlyEndDate)) {
						this.fMaxOfEarlyEndDate = scheduleInfo.getEarlyEndDate();
					}
				}
			}
		}
		
		for(int i=0;i < orderedListOfElements.length; i++) {
			IPlanElement element = orderedListOfElements.get(i);
			
			Object owner  = element.getAttributeValue(IPlanItem.OWNER); 
			if(owner != null) {
				this.rollupScheduleInfo(element);
			}
		}

		this.fScheduler.clearScheduled();
	}


	/**
	 * An early start time of 0 sends the start to computeStartDate. Otherwise the start is the
	 * latest early end date of same-target predecessors, kept no earlier than the reference time,
	 * snapped by the worktime scheduler and checked against the SNET constraint. The end date then
	 * comes from computeEndDate.
	 */
	private void computeDatesFromTime(IPlanElement planElement, ScheduleInfo scheduleInfo) {
		
		TraditionalSchedulerAttribute scheduler =this.fScheduler;
		IInstant startDate = null;
		boolean useStartDateForEndDate = false;

		if(scheduleInfo.getEarlyStartTime() == 0L) {
			startDate = this.computeStartDate(planElement);
		}
		else {
			IPlanElement[] predecessors = scheduler.getPredecessors(planElement);
			if(predecessors != null && predecessors.length > 0) {
				for(int k=0;k< predecessors.length; k++) {
					if(this.fScheduler.sameTarget(planElement, predecessors[k])) {
						ScheduleInfo predScheduleInfo = this.fElements.getScheduleInfo(predecessors[k]);
						if(predScheduleInfo != null) {
							
							IInstant earlyEndDate = predScheduleInfo.getEarlyEndDate();
							if(earlyEndDate != null && (startDate == null || earlyEndDate.after(startDate))) {
								startDate = earlyEndDate;
								useStartDateForEndDate = true;
							}
							
							// never start before the reference time
							if(startDate != null && startDate.before(this.fScheduler.getReferenceTime())) {
								startDate = this.fScheduler.getReferenceTime();
							}
							
						}
					}
				}
			}
			if(startDate == null) {
				startDate = this.computeStartDate(planElement);
			}
			else {
				// Scheduling a Duration(1) from the candidate and reading getStart moves it to
				// where the worktime scheduler would place work.
				startDate = scheduler.getWorktimeScheduler(planElement).schedule(startDate, new Duration(1), true).getStart();
				
				startDate = this.checkSNETConstraint(planElement, startDate);
			}
		}
		scheduleInfo.setEarlyStartDate(startDate);
		
		IInstant computedEndDate = this.computeEndDate(startDate, planElement, useStartDateForEndDate);
		

		
		scheduleInfo.setEarlyEndDate(computedEndDate);
	}

	/**
	 * Memoized through fRollupCalculated, which ScheduleInfo.clear resets. The span starts from
	 * the element's own early dates, and the start is replaced by an actual or resolution start
	 * when one exists. Children, each rolled up first by recursion, then widen the span to the
	 * earliest child start and the latest child end.
	 */
	private void rollupScheduleInfo(IPlanElement planElement) {
		ScheduleInfo scheduleInfo = this.fElements.getScheduleInfo(planElement);
		if(scheduleInfo.fRollupCalculated) {
			return;
		}
		IInstant startDate = scheduleInfo.getEarlyStartDate();
		IInstant endDate = scheduleInfo.getEarlyEndDate();

		
		
		IInstant computedStartDateFromTimespent = this.computeStartDateFromTimespent(planElement);
		if(computedStartDateFromTimespent != null) {
			startDate = computedStartDateFromTimespent;
		}
		
		IPlanElement[] children = this.fScheduler.getChildren(planElement);
		boolean hasChanged = false;

		if(children != null && children.length != 0) {
			// A parent with a zero estimate keeps no dates of its own, so its span is that of its
			// children alone. With an estimate, an own span of 9:00–12:00 and a child span of
			// 8:00–11:00 give 8:00–12:00.
			if(scheduleInfo.getEstimate() == 0) {
				startDate = null;
				endDate = null;
			}		
		
			for(int i=0;i< children.length; i++) {
				IPlanElement child = children[i];
				
				this.rollupScheduleInfo(child);
				ScheduleInfo childScheduleInfo = this.fElements.getScheduleInfo(child);
				
				IInstant childStartDate = childScheduleInfo.getRollupEarlyStartDate();
				if(childStartDate != null && (startDate == null || childStartDate.before(startDate))) {
					startDate = childStartDate;
					hasChanged = true;
				}
				IInstant childEndDate = childScheduleInfo.getRollupEarlyEndDate();
				if(childEndDate != null && (endDate == null || childEndDate.after(endDate))) {
					endDate = childEndDate;
					hasChanged = true;
				}
			}
		}
		
		
		IInstant oldStartDate = scheduleInfo.getRollupEarlyStartDate();
		IInstant oldEndDate = scheduleInfo.getRollupEarlyEndDate();
		scheduleInfo.setRollupEarlyStartDate(startDate);
		scheduleInfo.setRollupEarlyEndDate(endDate);
		
		// A change is reported when an old full span differs from the new dates. It is also
		// reported when there was no old full span and both new dates are set; in that case
		// oldValue is null.
		Timespan oldValue = null;
		if(oldStartDate != null && oldEndDate != null) {
			oldValue = new Timespan(oldStartDate, oldEndDate);
		}

		if(oldValue != null) {
			if(oldStartDate.eq(startDate) && oldEndDate.eq(endDate)) {
				hasChanged = false;
			}
			else {
				hasChanged = true;
			}
		}
		else {
			if(startDate == null ||endDate == null) {
				hasChanged = false;
			}
			else {
				hasChanged = true;
			}
		}
		
		if(hasChanged && this.fDeltaBuilder != null) {
			Timespan newValue = new Timespan(startDate, endDate);
			this.fDeltaBuilder.changed(planElement, IPlanItem.SCHEDULED_TIME, oldValue, newValue);
			this.fDeltaBuilder.changed(planElement, IPlanItem.ACCUMULATED_TIME, oldValue, newValue);
		}
		
		scheduleInfo.fRollupCalculated = true;
	}

	/**
	 * With no predecessors the early start time is 0. Otherwise it is the largest early end time
	 * among same-target predecessors; for example, 28,800,000 and 14,400,000 give 28,800,000.
	 */
	private void computeEarlyTime(IPlanElement planItem, ScheduleInfo scheduleInfo) {
		IPlanElement[] predecessors = this.fScheduler.getPredecessors(planItem);
		if(predecessors == null || predecessors.length == 0) {
			scheduleInfo.setEarlyStartTime(0);
		}
		else {
			long earlyTime = 0;
			for(int i=0;i < predecessors.length; i++) {
				IPlanElement predecessor = predecessors[i];
				if(predecessor != null) {
					
					if(this.fScheduler.sameTarget(planItem, predecessor)) {
						ScheduleInfo predScheduleInfo = this.fElements.getScheduleInfo(predecessor);
						
						if(predScheduleInfo.isEarlyTimeCalculated()) {
							// An early end time of 0 (start 0, estimate 0) falls back to the
							// predecessor's early end date as epoch milliseconds.
							long predEarlyTime = predScheduleInfo.getEarlyEndTime() != 0 ? predScheduleInfo.getEarlyEndTime() : predScheduleInfo.getEarlyEndDate().getTime(); 
							earlyTime = JSMath.max(earlyTime, predEarlyTime);
						}
						else {
							// A predecessor without an early time resets the running maximum to 0,
							// so the list order decides which predecessors count.
							earlyTime = 0;
						}
					}
				}
				else {
					Console.log("Predecessor contains null as element:" + planItem.getIdentifier());
				}
			}
			scheduleInfo.setEarlyStartTime(earlyTime);
		}
	}

	/**
	 * Takes the reference time snapped by the worktime scheduler and moves it to the iteration
	 * start if that is later. It then applies checkSNETConstraint, which snaps the result again.
	 */
	public IInstant computeStartDate(IPlanElement item) {
		IInstant now = this.fScheduler.getReferenceTime();
		
		now = this.fScheduler.getWorktimeScheduler(item).schedule(now, new Duration(1), true).getStart();
		
		IInstant startDate = now;
		
		IIteration iteration = this.fScheduler.getTarget(item);
		IInstant iterationStartDate = null;
		if(iteration != null) {
			iterationStartDate = iteration.getStartDate();
			if(iterationStartDate != null && iterationStartDate.after(now)) {
				startDate = iterationStartDate;
			}
		}
		
		
		return checkSNETConstraint(item, startDate);
	}
	
	/**
	 * Under a start-no-earlier-than constraint, a start before the constraint date becomes the
	 * snapped constraint date; for example, a 9:00 start with a 13:00 constraint gives the snapped
	 * 13:00. Every other case returns the snapped start date.
	 */
	IInstant checkSNETConstraint(IPlanElement item, IInstant startDate) {
		IEnumerationElement constraintType = fScheduler.getConstraintType(item);
		if (constraintType != null && constraintType.getLiteralId().equals(START_NO_EARLIER_THAN)) {
			IInstant constraintDate = fScheduler.getConstraintDate(item);
			if (constraintDate != null && startDate != null && startDate.before(constraintDate)) {
				return fScheduler.getWorktimeScheduler(item).schedule(constraintDate, new Duration(1), true).getStart();
			}
			if (constraintDate != null && startDate != null && startDate.compareTo(constraintDate) >= 0) {
				return fScheduler.getWorktimeScheduler(item).schedule(startDate, new Duration(1), true).getStart();
			}
		}
		
		return fScheduler.getWorktimeScheduler(item).schedule(startDate, new Duration(1), true).getStart();
	}
	
	/**
	 * A resolved item ends at its resolution date and books nothing. Otherwise the scheduler's
	 * duration for the item is scheduled from startDate, the span is booked with addToScheduled,
	 * and its end is returned.
	 */
	public  IInstant computeEndDate(IInstant startDate, IPlanElement planItem, boolean useStartDateForEndDate) {
		long duration = this.fScheduler.getDuration(planItem);

		if (this.fScheduler.isResolved(planItem)) {
			IInstant resolutionDate = this.fScheduler.resolutionDate(planItem);
			return resolutionDate;
		}
		
		ITimespan schedule = this.fScheduler.getWorktimeScheduler(planItem).schedule(startDate, new Duration(duration), true);
		IInstant start = schedule.getStart();
		IInstant end = schedule.getEnd();
		
		if(!this.fScheduler.isResolved(planItem)) {
			this.fScheduler.getWorktimeScheduler(planItem).addToScheduled(new Timespan(start, end));
		}

		return end;
	}

	/**
	 * Returns the actual start date, except for a resolved item whose actual start is missing or
	 * later than its resolution date; that item gets the resolution date. For example, an actual
	 * start of 5,000 and a resolution of 3,000 give 3,000.
	 */
	public IInstant computeStartDateFromTimespent(IPlanElement planItem) {
		IInstant actualStartDate = (IInstant) planItem.getAttributeValue(IPlanItem.ACTUAL_START_DATE);
		if (this.fScheduler.isResolved(planItem)) {
			IInstant resolutionDate = this.fScheduler.resolutionDate(planItem);
			if(actualStartDate == null) {
				return resolutionDate;
			}
			if(resolutionDate.getTime() < actualStartDate.getTime()) {
				return resolutionDate;
			}
		}
		return actualStartDate;
	}
}
