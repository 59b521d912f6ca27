/*
 * Per-element scheduling state shared by the early pass, the late pass and the rollup. Start and
 * end times are millisecond values, and early end and late start are derived from them with the
 * estimate. Alongside them sit dates, slack and flags that record which passes have run.
 * clear(item) must be called before a new run, since both passes only touch infos whose slack is
 * the -1 it sets.
 */
package com.ibm.team.apt.shared.client.internal.scheduler;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.workitem.IDuration;

public class ScheduleInfo extends DojoObject {
	private long fEarlyStartTime;
	
	/**
	 * Effective duration in milliseconds, or 0 when unspecified.
	 */
	private long fEstimate; 
	private long fLateEndTime;
	private int fSequenceValue;
	private IInstant fRollupEarlyStartDate;
	private IInstant fRollupEarlyEndDate;
	private IInstant fEarlyStartDate;
	private IInstant fEarlyEndDate;
	private IInstant fLateStartDate;
	private IInstant fLateEndDate;
	private long fSlack;
	private boolean earlyTimeCalculated;
	private boolean lateTimeCalculated;
	
	/**
	 * Public so the rollup can test and set it directly; clear resets it to false.
	 */
	public boolean fRollupCalculated;

	public ScheduleInfo() {
	}
	
	public long getEarlyStartTime() {
		return fEarlyStartTime;
	}
	
	public void setEarlyStartTime(long earlyTime) {
		this.fEarlyStartTime = earlyTime;
		this.earlyTimeCalculated = true;
	}
	
	/**
	 * Derived, not stored: a start of 0 and an estimate of 28,800,000 give 28,800,000.
	 */
	public long getEarlyEndTime() {
		return fEarlyStartTime + fEstimate;
	}
	
	/**
	 * Mirror of getEarlyEndTime: late end minus estimate.
	 */
	public long getLateStartTime() {
		return fLateEndTime - fEstimate;
	}
	
	public long getLateEndTime() {
		return fLateEndTime;
	}
	
	public void setLateEndTime(long lateTime) {
		this.fLateEndTime = lateTime;
		this.lateTimeCalculated = true;
	}
	
	public int getSequenceValue() {
		return fSequenceValue;
	}
	
	public void setSequenceValue(int sequenceValue) {
		this.fSequenceValue = sequenceValue;
	}
	public IInstant getRollupEarlyStartDate() {
		return fRollupEarlyStartDate;
	}
	
	public void setRollupEarlyStartDate(IInstant earlyStartDate) {
		this.fRollupEarlyStartDate =  earlyStartDate;
	}

	public IInstant getRollupEarlyEndDate() {
		return this.fRollupEarlyEndDate;
	}

	public void setRollupEarlyEndDate(IInstant earlyEndDate) {
		this.fRollupEarlyEndDate =  earlyEndDate;
	}

	public IInstant getEarlyStartDate() {
		return this.fEarlyStartDate;
	}
	public void setEarlyStartDate(IInstant startDate) {
		this.fEarlyStartDate = startDate;
	}

	public IInstant getEarlyEndDate() {
		return this.fEarlyEndDate;
	}
	public void setEarlyEndDate(IInstant endDate) {
		this.fEarlyEndDate =  endDate;
	}

	public IInstant getLateStartDate() {
		return this.fLateStartDate;
	}
	public void setLateStartDate(IInstant lateStartDate) {
		this.fLateStartDate = lateStartDate;
	}

	public IInstant getLateEndDate() {
		return this.fLateEndDate;
	}
	public void setLateEndDate(IInstant lateEndDate) {
		this.fLateEndDate = lateEndDate;
	}

	public long getSlack() {
		return this.fSlack;
	}
	public void setSlack(long slack) {
		this.fSlack = slack;
	}

	public long getEstimate() {
		return this.fEstimate;
	}
	
	public void setEstimate(long estimate) {
		this.fEstimate = estimate;
	}

	/**
	 * True only while slack holds the -1 set by clear; once a different slack is stored, neither
	 * pass schedules this info again.
	 */
	public boolean isCleared() {
		if(this.fSlack == -1) {
			return true;
		}
		return false;
	}
	
	public boolean isEarlyTimeCalculated() {
		return this.earlyTimeCalculated;
	}

	public boolean isLateTimeCalculated() {
		return this.lateTimeCalculated;
	}
	
	/**
	 * Resets the slack sentinel, the estimate and the flags, but keeps earlier dates, including
	 * the rollup dates that rollupScheduleInfo compares against to detect changes.
	 */
	public void clear(IPlanElement item) {
		setSlack(-1);
		IDuration estimate =(IDuration) item.getAttributeValue(IPlanItem.EFFECTIVE_DURATION);
		long duration = estimate == null || !estimate.isSpecified() ? 0 : estimate.getMilliseconds();
		setEstimate(duration);
		this.fRollupCalculated = false;
		this.earlyTimeCalculated = false;
		this.lateTimeCalculated = false;
	}
}
