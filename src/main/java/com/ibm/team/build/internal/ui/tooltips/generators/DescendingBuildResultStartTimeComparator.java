/*
 * Orders started build results newest first by getBuildStartTime, and throws IllegalStateException
 * if either result is NOT_STARTED, so callers must drop unstarted results before sorting.
 */
package com.ibm.team.build.internal.ui.tooltips.generators;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.ui.tooltips.TooltipsMessages;

import java.util.Comparator;

/**
 * A comparator that will sort started build results by descending start time
 *
 * 
 */
public class DescendingBuildResultStartTimeComparator implements Comparator<IBuildResult> {
	
	public int compare(IBuildResult br1, IBuildResult br2) {
		if(br1.getState() == BuildState.NOT_STARTED || br2.getState() == BuildState.NOT_STARTED){
			throw new IllegalStateException(TooltipsMessages.DescendingStartTimeComparator_EXCEPTION_MESSAGE);
		} else {
			long record1Time = br1.getBuildStartTime();
			long record2Time = br2.getBuildStartTime();
			// Explicit tests rather than subtraction avoid long-to-int overflow; start times 100
			// and 200 return 1, which puts 200 first.
			if(record1Time < record2Time){
				return 1;
			}
			if(record1Time > record2Time){
				return -1;
			}
			return 0;
		}
	}
}
