/*
 * Adds up progress totals that arrive as deltas: open and closed item counts, and steps done,
 * steps left and estimate counts for each unit. It also keeps the real time done and left, with -1
 * meaning the value was not given. The ratio getters read these totals, and the clamping in
 * safeDelta keeps every summed total from going below zero.
 */
package com.ibm.team.apt.shared.client.internal.progress;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.apt.api.common.planning.IProgressInformationDetailed;

public class ProgressInformation extends DojoObject implements IProgressInformationDetailed {
	
	/**
	 * Slot 0 holds TIME and slot 1 holds COMPLEXITY; the index comes from getIndex. fStepsLeft and
	 * fEstimatedCount use the same layout.
	 */
	private long[] fStepsDone= new long[2];
	
	private long[] fStepsLeft= new long[2];
	
	private long fRealTimeDone;
	
	private long fRealTimeLeft;
	
	private int fOpenCount= 0;
	
	private int fCloseCount= 0;
	
	private int[] fEstimatedCount= new int[2];
	
	private String[] fDescendantsItemIds = JSArrays.<String>create();
	
	public ProgressInformation(long realTimeDone, long realTimeLeft) {
		// A JavaScript undefined argument becomes -1, which isRealTimeSpecified reads as not
		// given.
		realTimeDone= (realTimeDone == ((Double) JSConstants.UNDEFINED).doubleValue()) ? -1 : realTimeDone;
		realTimeLeft= (realTimeLeft == ((Double) JSConstants.UNDEFINED).doubleValue()) ? -1 : realTimeLeft;
		fRealTimeDone= realTimeDone;
		fRealTimeLeft= realTimeLeft;
	}

	private int getIndex(Unit unit) {
		// Any unit other than COMPLEXITY maps to slot 0.
		return unit == Unit.COMPLEXITY ? 1 : 0;
	}
	
	@Override
	public void deltaStepsDone(Unit unit, long delta) {
		int idx= getIndex(unit);
		fStepsDone[idx]= safeDelta(fStepsDone[idx],  delta);
	}

	@Override
	public void deltaStepsLeft(Unit unit, long delta) {
		int idx= getIndex(unit);
		fStepsLeft[idx]= safeDelta(fStepsLeft[idx],  delta);
	}

	@Override
	public void deltaRealTimeDone(long delta) {
		// A delta equal to the current value is skipped. Otherwise -1 counts as 0, so a current
		// value of -1 with a delta of 5 gives 5.
		if (fRealTimeDone != delta) {
			fRealTimeDone= safeDelta(JSMath.max(0L, fRealTimeDone), delta);
		}
	}

	@Override
	public void deltaRealTimeLeft(long delta) {
		if (fRealTimeLeft != delta) {
			fRealTimeLeft= safeDelta(JSMath.max(0L, fRealTimeLeft), delta);
		}
	}

	@Override
	public void deltaOpenCount(int delta) {
		fOpenCount= (int) safeDelta(fOpenCount, delta);
	}

	@Override
	public void deltaCloseCount(int delta) {
		fCloseCount= (int) safeDelta(fCloseCount, delta);
	}

	@Override
	public void deltaEstimateCount(Unit unit, int delta) {
		int idx= getIndex(unit);
		fEstimatedCount[idx]= (int) safeDelta(fEstimatedCount[idx], delta);
	}

	private long safeDelta(long value, long delta) {
		// Clamps at zero, so a value of 3 with a delta of -5 gives 0.
		return JSMath.max(0L, value + delta);
	}

	@Override
	public boolean isAllWorkDone() {
		// An empty total returns false, because at least one closed item and no open items are
		// required.
		if(fCloseCount > 0 && fOpenCount == 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isRealTimeSpecified() {
		if (fRealTimeDone == -1 && fRealTimeLeft == -1) {
			return false;
		}
		return true;
	}
	
	@Override
	public long getStepsLeft(Unit unit) {
		return fStepsLeft[getIndex(unit)];
	}

	@Override
	public long getStepsDone(Unit unit) {
		return fStepsDone[getIndex(unit)];
	}

	@Override
	public long getSteps(Unit unit) {
		int idx= getIndex(unit);
		return fStepsDone[idx] + fStepsLeft[idx];
	}

	@Override
	public long getRealTimeDone() {
		return fRealTimeDone;
	}

	@Override
	public long getRealTimeLeft() {
		return fRealTimeLeft;
	}

	@Override
	public long getRealTime() {
		return fRealTimeDone + fRealTimeLeft;
	}

	@Override
	public int getOpenCount() {
		return fOpenCount;
	}

	@Override
	public int getCloseCount() {
		return fCloseCount;
	}

	@Override
	public int getCount() {
		return fOpenCount + fCloseCount;
	}

	@Override
	public int getEstimatedCount(Unit unit) {
		return fEstimatedCount[getIndex(unit)];
	}

	@Override
	public double getStepsDoneExpected(Unit unit) {
		return getSteps(unit) * getRealTimeProgress();
	}

	@Override
	public double getStepsDoneDelta(Unit unit) {
		long done= getStepsDone(unit);
		long left= getStepsLeft(unit);
		// Done 4, left 6 and a real-time progress of 0.5 give 4 - 10 * 0.5 = -1, which means done
		// is short of the expected value.
		return done - (done + left) * getRealTimeProgress();
	}

	@Override
	public double getStepsProgress(Unit unit) {
		long done= getStepsDone(unit);
		long left= getStepsLeft(unit);
		long sum= done + left;
		// With no steps recorded, the progress counts as complete (1).
		return sum <= 0 ? 1 : done / sum;
	}

	@Override
	public double getRealTimeProgress() {
		long sum= fRealTimeDone + fRealTimeLeft;
		// With no real time, or an unset -1 total, the progress is 0.
		return sum <= 0 ? 0 : (fRealTimeDone / sum);
	}

	@Override
	public double getClosedRatio() {
		if (getCount() == 0) {
			return 1;
		}
		return fCloseCount / (double) getCount();
	}

	@Override
	public double getQualityOfPlanning(Unit unit) {
		// With no open items, the result is 0 if there are no items at all and 1 if only closed
		// items exist. Otherwise it is estimated over open, so 3 estimated and 4 open give 0.75.
		if (fOpenCount == 0) {
			return fCloseCount == 0 ? 0 : 1;
		}
		return getEstimatedCount(unit) / (double) fOpenCount;
	}

	@Override
	public String[] getDescendantsItemIds() {
		// Returns the field's own array, so any change a caller makes also shows up here.
		return fDescendantsItemIds;
	}

	public void addDescendantItemId(String descendantItemId) {
		// Appends the id as given, so repeated calls with the same id add duplicates.
		JSArrays.push(fDescendantsItemIds, descendantItemId);
	}
}
