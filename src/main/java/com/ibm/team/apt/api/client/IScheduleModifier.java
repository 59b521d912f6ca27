package com.ibm.team.apt.api.client;

import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.workitem.IDuration;

public interface IScheduleModifier {
	
	/**
	 * Result of getDurationChangeInfo: the new timespan and duration, both final.
	 */
	public static class DurationChangeInfo {
		public DurationChangeInfo(ITimespan timespan, IDuration duration) {
			this.timespan = timespan;
			this.duration = duration;
		}
		public final ITimespan timespan;
		public final IDuration duration;
	}

	/**
	 * Result of getScheduleChangeInfo, holding only the resulting timespan.
	 */
	public static class ScheduleChangeInfo {
		public ScheduleChangeInfo(ITimespan timespan) {
			this.timespan = timespan;
		}
		public final ITimespan timespan;
	}
	
	/**
	 * Computes a timespan after changing an element's duration.
	 * 
	 * @return The resulting timespan and duration.
	 */
	public DurationChangeInfo getDurationChangeInfo(IPlanElement e, IDuration newDuration, boolean finish);
	
	/**
	 * Counterpart of getDurationChangeInfo for a move to the target instant; it yields a timespan
	 * but no duration.
	 */
	public ScheduleChangeInfo getScheduleChangeInfo(IPlanElement e, IInstant target);

	/**
	 * Moves an element's start time (and finish time) to 'date'
	 */
	public void doSchedule(IPlanElement e,IInstant date);

	/**
	 * Moves an element's start time (or finish time) relative to the target.
	 * @param follows whether the source should start or finish after the target.
	 */
	public void doScheduleWithTarget(IPlanElement source,IPlanElement target,boolean follows);
}
