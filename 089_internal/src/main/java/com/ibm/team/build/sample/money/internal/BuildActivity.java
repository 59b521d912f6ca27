/*
 * Holds one build activity: a label passed through the build helper's length check, plus a start
 * time and a duration, all fixed at construction and exposed by getters.
 */
package com.ibm.team.build.sample.money.internal;

import com.ibm.team.build.internal.common.helper.BuildActivityHelper;

public class BuildActivity {
	
	private String fLabel;
	private long fStartTime;
	private long fDuration;
	
	public BuildActivity(String label, long startTime, long duration) {
		fLabel = BuildActivityHelper.validateBuildActivityLabelLength(label);
		fStartTime = startTime;
		fDuration = duration;
	}	
	
	public String getLabel() {
		return fLabel;
	}
	
	public long getStartTime() {
		return fStartTime;
	}
	
	public long getDuration() {
		return fDuration;
	}
}
