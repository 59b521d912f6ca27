/*
 * Computes how much working time a set of contributors has spent and still has left in an
 * iteration. The iteration's dates are split at the current time into a done span and a left span.
 * Each span's worktime is then summed over all contributors through the worktime provider, and -1
 * in either result means that span was not computed.
 */
package com.ibm.team.apt.web.ui.internal.util;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IWorktimeProvider;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;

public class TimespanUtil extends DojoObject {

	public static class TimePair 
	{
		public long realTimeDone;
		public long realTimeLeft;
		public TimePair(long realTimeDone, long realTimeLeft)
		{
			this.realTimeDone = realTimeDone;
			this.realTimeLeft = realTimeLeft;
		}
	}
	private static class TimespanPair
	{
		public Timespan fDone;
		public Timespan fLeft;
		TimespanPair(Timespan done, Timespan left) {
			fDone = done;
			fLeft = left;
		}
	}
	
	/**
	 * A null contributor yields an empty array, so both results come back as -1.
	 */
	public static TimePair getTimePairForOne(IContributor contributor, IIteration iteration, IWorktimeProvider workTimeProvider){
		final IUIItemHandle<IContributor>[] contributors = JSArrays.<IUIItemHandle<IContributor>>create();
		if(contributor != null){
			JSArrays.push(contributors, contributor.getHandle());
		}
		return getTimePair(contributors, iteration, workTimeProvider);
	}
	
	public static TimePair getTimePair(IUIItemHandle<IContributor>[] contributors, IIteration iteration, IWorktimeProvider workTimeProvider)
	{
		long realTimeDone = -1;
		long realTimeLeft = -1;
		TimespanPair timespans = getTimespanPair(iteration);
		// Stays -1 with no provider, no contributors or no done span (no iteration, a missing
		// date, or not started yet); otherwise summing starts at 0, so -1 and 0 stay distinct.
		if (workTimeProvider != null && timespans.fDone != null && contributors != null && contributors.length > 0) {
			realTimeDone = 0;
			for (IUIItemHandle<IContributor> contributor : contributors) {
				realTimeDone += workTimeProvider.getWorktime(contributor, timespans.fDone);
			}
		}
		if (workTimeProvider != null && timespans.fLeft != null && contributors != null && contributors.length > 0) {
			realTimeLeft = 0;
			for (IUIItemHandle<IContributor> contributor : contributors) {
				realTimeLeft += workTimeProvider.getWorktime(contributor, timespans.fLeft); 
			}
		}
		return new TimePair(realTimeDone, realTimeLeft);
	}
	
	/**
	 * Example: an iteration from day 1 to day 10 seen on day 4 gives done = day 1 to now and left
	 * = now to day 10; before day 1 only left is set, after day 10 only done.
	 */
	private static TimespanPair getTimespanPair(IIteration iteration)
	{
		Timespan timeDone = null;
		Timespan timeLeft = null;
		if (iteration != null) {
			Instant now = Instant.currentTime();
			IInstant startDate = iteration.getStartDate();
			IInstant endDate = iteration.getEndDate();
			if (startDate != null && endDate != null) {
				if (now.before(startDate)) {
					timeDone = null;
					timeLeft = new Timespan(startDate, endDate);
				} else if (now.after(endDate)) {
					timeDone = new Timespan(startDate, endDate);
					timeLeft = null;
				} else { // now is within startDate and endDate
					timeDone = new Timespan(startDate, now);
					timeLeft = new Timespan(now, endDate);
				}
			}
		}
		
		return new TimespanPair(timeDone, timeLeft);
	}

}
