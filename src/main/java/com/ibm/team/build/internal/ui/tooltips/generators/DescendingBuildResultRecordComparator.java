package com.ibm.team.build.internal.ui.tooltips.generators;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;

import java.util.Comparator;

/**
 * Sort the Build Results in descending order by start time, or by request time
 * for builds that have not started yet.
 *
 */
public class DescendingBuildResultRecordComparator implements Comparator<IBuildResultRecord> {
	/**
	 * Orders newest first: returns 1 when the first record is earlier, so for times 100 and 200
	 * the 200 record sorts ahead. Not-started builds are ranked by request time, on the same scale
	 * as the start times of started builds.
	 */
	public int compare(IBuildResultRecord brr1, IBuildResultRecord brr2) {
		long record1Time;
		if (brr1.getBuildResult().getState() == BuildState.NOT_STARTED) {
			record1Time = getRequestTime(brr1);
		} else {
			record1Time = brr1.getBuildResult().getBuildStartTime();
		}
		long record2Time;
		if (brr2.getBuildResult().getState() == BuildState.NOT_STARTED) {
			record2Time = getRequestTime(brr2);
		} else {
			record2Time = brr2.getBuildResult().getBuildStartTime();
		}
		if(record1Time < record2Time){
			return 1;
		}
		if(record1Time > record2Time){
			return -1;
		}
		return 0;
	}
	
	/**
	 * Get the time of the build request action, or -1 if there is none.
	 * @param brr
	 */
	private long getRequestTime(IBuildResultRecord brr) {
		for (IBuildRequest ir : brr.getBuildRequests()) {
			if (ir.getBuildAction().getAction().equals("com.ibm.team.build.action.requestBuild")) { //$NON-NLS-1$
				return ir.getCreated().getTime();
			}
		}
		// No request-build action was found. -1 is below any real timestamp, so such records sort
		// last.
		return -1;
	}
	
	


}
