/*
 * Backward pass of the schedule. calculate walks the ordered elements from last to first and gives
 * each owned, cleared element a late end time from its successors. It then derives late start and
 * end dates with the worktime scheduler and stores slack as the late start date minus the early
 * start date, in milliseconds. Unresolved elements with slack of 0 or less are collected as
 * critical. Because it reads early start dates already stored in ScheduleInfo and takes the
 * largest early end time and date in its constructor, the early pass must have run on the same
 * elements.
 */
package com.ibm.team.apt.shared.client.internal.scheduler;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;

public class LateTimeCalculator extends DojoObject {

	private final TraditionalSchedulerAttribute fScheduler;
	private final ScheduledElements fElements;
	private final long fMaxOfEarlyEndTime;
	private final IInstant fMaxOfEarlyEndDate;
	
	/**
	 * Filled in backward list order by calculate and returned as is by getCriticalElements.
	 */
	JSArray<IPlanElement> fCriticalElements = JSArray.create();

	public LateTimeCalculator(TraditionalSchedulerAttribute scheduler, ScheduledElements elements, long maxOfEarlyEndTime, IInstant maxOfEarlyEndDate) {
		this.fScheduler = scheduler;
		this.fElements =  elements;
		this.fMaxOfEarlyEndTime = maxOfEarlyEndTime;
		this.fMaxOfEarlyEndDate = maxOfEarlyEndDate;
	}
	
	public JSArray<IPlanElement> getCriticalElements() {
		return this.fCriticalElements;
	}


	public void calculate() {	
		
		JSArray<IPlanElement> orderedListOfElements = this.fElements.getOrderedListOfElements();
		
		// walk backwards so successors are handled before their predecessors
		for(int i=orderedListOfElements.length-1; i >= 0 ; i--) {
			IPlanElement planElement = orderedListOfElements.get(i);
			
			Object owner  = planElement.getAttributeValue(IPlanItem.OWNER); 
			if(owner != null) {
				ScheduleInfo scheduleInfo = this.fElements.getScheduleInfo(planElement);
				if(scheduleInfo.isCleared()) {
					computeLateTime(planElement, scheduleInfo);
					
					computeDatesFromTime(planElement, scheduleInfo);
	
					// For example, a late start of 28,800,000 and an early start of 14,400,000
					// give a slack of 14,400,000; equal starts give 0, which counts as critical.
					long slack = scheduleInfo.getLateStartDate().getTime() - scheduleInfo.getEarlyStartDate().getTime();
					scheduleInfo.setSlack(slack);
					if(slack <= 0) {
						if(!this.fScheduler.isResolved(planElement)) {
							this.fCriticalElements.push(planElement);
						}
					}
				}
			}
		}
		
		this.fScheduler.clearScheduled();
	}


	
	
	
	/**
	 * Without successors, the late end time is the largest early end time. Otherwise the running
	 * value starts at 0 and takes JSMath.min with each calculated successor's late start time,
	 * while a successor without a late time sets it to that largest early end time; null
	 * successors are logged and skipped.
	 */
	private void computeLateTime(IPlanElement planElement, ScheduleInfo scheduleInfo) {
		IPlanElement[] successors = this.fScheduler.getSuccessors(planElement);
		if(successors == null || successors.length == 0) {
			scheduleInfo.setLateEndTime(this.fMaxOfEarlyEndTime);
		}
		else {
			long lateTime = 0L;
			for(int i=0;i < successors.length; i++) {
				IPlanElement successor = successors[i];
				if(successor != null) {
					ScheduleInfo successorInfo = this.fElements.getScheduleInfo(successor);
					if(successorInfo != null && successorInfo.isLateTimeCalculated()) {
						lateTime = JSMath.min(lateTime, successorInfo.getLateStartTime());
					}
					else {
						lateTime = this.fMaxOfEarlyEndTime;
					}
				}
				else {
					Console.log("Succesor is null:" + planElement.getIdentifier());
				}
			}
			scheduleInfo.setLateEndTime(lateTime);
		}
	}



	private void computeDatesFromTime(IPlanElement planElement, ScheduleInfo scheduleInfo) {

		TraditionalSchedulerAttribute scheduler = this.fScheduler;

		IInstant successorStartDate = null;
		
		
		// An element whose late end equals the largest early end time uses the largest early end
		// date. Otherwise the earliest late start date among its successors is snapped with a
		// Duration(1) schedule, reading getEnd with the flag false.
		if(scheduleInfo.getLateEndTime() == this.fMaxOfEarlyEndTime) {
			successorStartDate = this.fMaxOfEarlyEndDate;
			scheduleInfo.setLateEndDate(this.fMaxOfEarlyEndDate);
		}
		else {
			IPlanElement[] succecessors = scheduler.getSuccessors(planElement);
			if(succecessors != null && succecessors.length > 0) {
				for(int k=0;k< succecessors.length; k++) {
					ScheduleInfo succScheduleInfo = this.fElements.getScheduleInfo(succecessors[k]);
					if(succScheduleInfo != null) {
						IInstant lateStartDate = succScheduleInfo.getLateStartDate();
						if(lateStartDate != null && (successorStartDate == null || lateStartDate.before(successorStartDate))) {
							successorStartDate = lateStartDate;
						}
					}
				}

				successorStartDate = scheduler.getWorktimeScheduler(planElement).schedule(successorStartDate, new Duration(1), false).getEnd();
				scheduleInfo.setLateEndDate(successorStartDate);
			}
		}
		

		// The element's duration is scheduled from that date with the flag false; the span's start
		// and end become the late dates and are booked with addToScheduled.
		ITimespan schedule = scheduler.getWorktimeScheduler(planElement).schedule(successorStartDate, new Duration(scheduler.getDuration(planElement)), false);
		IInstant startDate = schedule.getStart();
		successorStartDate = schedule.getEnd();

		scheduleInfo.setLateEndDate(successorStartDate);
		scheduleInfo.setLateStartDate(startDate);
		scheduler.getWorktimeScheduler(planElement).addToScheduled(new Timespan(startDate, successorStartDate));
	}
	
	
	
}
