/*
 * Classifies a scheduled timespan into one of a fixed, ordered array of span definitions, falling
 * back to a resolved or open default. updateTimespans must run first so the definitions'
 * timestamps and the expiry time are set.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.common.Timespan;

import java.util.Date;

public class StaticTimeSpanFactory extends TimeSpanFactory {

	private Date fReferenceTime, fExpiryTime;
	private final TimeSpanDefinition[] fTimeSpans;
	private final TimeSpanDefinition fTimeSpanDefaultOpen, fTimeSpanDefaultResolved;
	
	public StaticTimeSpanFactory(TimeSpanDefinition[] timeSpans, TimeSpanDefinition defaultResolved, TimeSpanDefinition defaultOpen) {
		fTimeSpans= timeSpans;
		fTimeSpanDefaultOpen= defaultOpen;
		fTimeSpanDefaultResolved= defaultResolved;
	}

	@Override
	public TimeSpanDefinition findTimeSpan(Timespan scheduledTime, boolean isResolved) {
		if (scheduledTime == null) {
			return TimeSpanDefinition.UNSCHEDULED;
		}
		// Resolved items are placed by their end time and open items by their start time. The
		// first matching definition in array order wins.
		Date time= isResolved ? scheduledTime.getEnd() : scheduledTime.getStart();
		for (TimeSpanDefinition timeSpan : fTimeSpans) {
			if (timeSpan.isInGroup(time, isResolved)) {
				return timeSpan;
			}
		}
		return isResolved ? fTimeSpanDefaultResolved : fTimeSpanDefaultOpen;
	}
	
	@Override
	public void updateTimespans(Date referenceTime) {
		fReferenceTime= referenceTime;
		fExpiryTime= null;
		for (TimeSpanDefinition timeSpan : fTimeSpans) {
			timeSpan.refreshTimestamps(fReferenceTime);
			Date expiryTime= timeSpan.getExpiryTime();
			// Keeps the earliest expiry across all definitions. With an empty array, the expiry
			// stays null.
			if (fExpiryTime == null || fExpiryTime.after(expiryTime)) {
				fExpiryTime= expiryTime;
			}
		}
	}

	@Override
	public Date getExpiryTime() {
		return fExpiryTime;
	}

}
