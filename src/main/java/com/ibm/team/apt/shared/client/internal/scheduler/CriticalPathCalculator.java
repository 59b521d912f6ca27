/*
 * Finds the critical-path plan elements by running a forward early-time pass, then a backward
 * late-time pass over the same scheduled elements.
 */
package com.ibm.team.apt.shared.client.internal.scheduler;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;

public class CriticalPathCalculator extends DojoObject {

	public JSArray<IPlanElement> calculateCriticalPath(TraditionalSchedulerAttribute scheduler, IPlanModelDeltaBuilder deltaBuilder, ScheduledElements elements) {
		EarlyTimeCalculator earlyTimeCalculator = new EarlyTimeCalculator(scheduler, deltaBuilder, elements);
		earlyTimeCalculator.calculate();
		// The early pass must already have run, since its maximum early time and date seed the
		// late pass.
		LateTimeCalculator lateTimeCalculator = new LateTimeCalculator(scheduler, elements, earlyTimeCalculator.getMaxOfEarlyTime(), earlyTimeCalculator.getMaxOfEarlyDate());
		lateTimeCalculator.calculate();
		// The result comes from the late pass's critical elements.
		return lateTimeCalculator.getCriticalElements();
	}
}
