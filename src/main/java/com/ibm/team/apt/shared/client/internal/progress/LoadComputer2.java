/*
 * Accumulates work-load figures for the TIME unit into the progress information held by the base
 * computer. visitForInfo adds one element's counts and remaining duration, and updateProgressInfo
 * merges another computed info by adding its counts as deltas.
 */
package com.ibm.team.apt.shared.client.internal.progress;

import com.ibm.team.apt.api.common.planning.IPlanDuration;
import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressInformation.Unit;
import com.ibm.team.apt.api.common.planning.IProgressItemAccessor;

public class LoadComputer2 extends NewProgressComputer {

	public LoadComputer2(IProgressItemAccessor<Object> itemAccessor, IProgressInformation progessInformation) {
		super(itemAccessor, progessInformation);
	}
	
	/**
	 * Adds the other info's open, closed and estimated counts and its TIME steps left to this one;
	 * for null it changes nothing and returns false.
	 */
	public boolean updateProgressInfo(IProgressInformation progressInfo) {
		if (progressInfo != null) {
			this.fProgressInformation.deltaOpenCount(progressInfo.getOpenCount());
			this.fProgressInformation.deltaCloseCount(progressInfo.getCloseCount());
			this.fProgressInformation.deltaEstimateCount(Unit.TIME, progressInfo.getEstimatedCount(Unit.TIME));
			this.fProgressInformation.deltaStepsLeft(Unit.TIME, progressInfo.getStepsLeft(Unit.TIME));
			return true;
		}
		return false;
	}
	
	protected void visitForInfo(Object element) {
		IPlanDuration duration = fItemAccessor.getDuration(element);
		// Resolved items count only as closed. Open top-level plan items count as estimated
		// without adding time; other open items count as estimated and add their milliseconds only
		// when a duration is set, e.g. 2 h adds 7,200,000.
		if (fItemAccessor.isResolved(element)) {
			fProgressInformation.deltaCloseCount(1);
		} else {
			fProgressInformation.deltaOpenCount(1);
			if (fItemAccessor.isTopLevelPlanItem(element)) {
				fProgressInformation.deltaEstimateCount(Unit.TIME, 1);
			} else if (duration.isSpecified()) {
				fProgressInformation.deltaEstimateCount(Unit.TIME, 1);
				fProgressInformation.deltaStepsLeft(Unit.TIME, duration.getMilliseconds());
			}
		}
	}
}
