/*
 * A duration that also gives original, corrected, spent, remaining and estimate durations as
 * separate IDuration values.
 */
package com.ibm.team.apt.api.common.planning;

import com.ibm.team.apt.api.common.workitem.IDuration;

public interface IPlanDuration extends IDuration {
	IDuration getOriginalEstimate();
	IDuration getCorrectedEstimate();
	IDuration getTimeSpent();
	IDuration getTimeRemaining();
	IDuration getEstimate();
}
