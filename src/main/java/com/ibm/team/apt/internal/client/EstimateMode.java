/*
 * The two ways an entered duration is read, as time spent or as remaining time, each with a
 * localized label. Neither constant reaches the null default.
 */
package com.ibm.team.apt.internal.client;

public enum EstimateMode {
	TimeSpent,
	TimeRemaining;
	
	public String getDisplayName() {
		switch(this) {
		case TimeSpent:
			return Messages.EstimateMode_TIME_SPENT_LABEL;
		case TimeRemaining:
			return Messages.EstimateMode_TIME_REMAINING_LABEL;
		default:
			return null;
		}
	}
}
