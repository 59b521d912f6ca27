package com.ibm.team.apt.shared.client.internal.scheduler.time;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;

/**
 * Helper to schedule durations of work time on a calendar and to compute the work time within a timespan.
 *
 */
public class WorktimeScheduler extends DojoObject {


/**
 * Forward anchors each span at its start and reaches worktime later; Backward anchors at its end
 * and reaches worktime earlier. Both clamp the reach to the span, so high never leaves it.
 */
private enum Direction {
	Forward {
		@Override
		public long low(ITimespan span) {
			return span.getStart().getTime();
		}
		@Override
		public long high(ITimespan span, long worktime) {
			return JSMath.min(span.getEnd().getTime(), span.getStart().getTime() + worktime);
		}
	},
	Backward {
		@Override
		public long low(ITimespan span) {
			return span.getEnd().getTime();
		}
		@Override
		public long high(ITimespan span, long worktime) {
			return JSMath.max(span.getStart().getTime(), span.getEnd().getTime() - worktime);
		}
	};
	
	public abstract long low(ITimespan span);
	
	public abstract long high(ITimespan span, long worktime);
	
}

	private AssignmentIterator fIterator = null;
	
	/**
	 * Create a new planner with the given timeline as iterator.
	 * 
	 * @param iterator iterator to use for iterating time and associated worktime assignment.
	 */
	public WorktimeScheduler(ICalendarIterator iterator)
	{
		if (iterator instanceof AssignmentIterator) {
			fIterator = (AssignmentIterator)iterator;
		} else {
			// A plain calendar iterator gets a single assignment of multiplier 1.0 over a very
			// wide range, so every span it yields counts at full weight.
			Assignment assignment = new Assignment(Instant.time(1), Instant.time(JSMath.pow(2.0, 52.0)), 1.0);
			fIterator = new AssignmentIterator(iterator, new Assignment[] {assignment});
		}
	}
	
	/**
	 * Schedule (nearly) the given duration starting as early as possible at the earliest start time giving the work time.
	 * @param earliestStart scheduling start
	 * @param duration scheduling duration in worktime milliseconds
	 * @param forward true if you want to schedule from start to end, false for the reverse order
	 * @return the resulting timespan <b>ALWAYS</b> of the form [min(start, end), max(start, end)]
	 */
	public ITimespan schedule(IInstant earliestStart, IDuration duration, boolean forward) {
		fIterator.reset(earliestStart, forward);
		
		Direction direction = forward ? Direction.Forward : Direction.Backward; 
		double mult = fIterator.getAssignment();
		// Work time becomes calendar time by dividing by the assignment: 8h at 0.5 needs 16h of
		// calendar. A zero assignment uses the duration unchanged. The floor of 1 ms makes the
		// loop run at least once, even for a zero duration.
		long worktime = mult == 0.0 ? JSMath.max(1l, duration.getMilliseconds()) : JSMath.max(1, JSMath.round(duration.getMilliseconds() / mult));
		long lowest = direction.low(fIterator.current());
		// min stays at the anchor edge of the first span, while max follows the last edge reached.
		long min = lowest;
		long highest = direction.high(fIterator.current(), worktime);
		long max = highest;
		while(worktime > 0) {
			// Backward spans give highest below lowest, hence the absolute value.
			worktime -= JSMath.abs(highest-lowest); // worktime (in current worktime) consumed in this iteration so decrement
			max = highest; // found maximum so far
			assert fIterator.next() != null;
			if (mult != fIterator.getAssignment()) {
				// Remaining calendar time is rescaled to the new multiplier: 4h left at 0.5 is 2h
				// of work, which is 2h at 1.0.
				worktime = JSMath.max(1, JSMath.round(worktime * mult / fIterator.getAssignment()));
				mult = fIterator.getAssignment();
			}
			lowest = direction.low(fIterator.current());			
			highest = direction.high(fIterator.current(), worktime);
		}
		
		IInstant start = Instant.time(min);
		IInstant end = Instant.time(max);
		// Backward scheduling ends with min as the later instant, so the pair is swapped to keep
		// start before end.
		return forward ? new Timespan(start, end) : new Timespan(end, start); 
	}
	
	/**
	 * Compute the (weighted with the assignment) worktime between start and end
	 * @param span timespan to compute the worktime between
	 * 
	 * @return weighted worktime between start and end
	 */
	public long workTime(ITimespan span)
	{
		fIterator.reset(span.getStart(),true);
		
		// compute maximum end time (>= start time so direction can be forward)
		long workTime = 0l;
		long end2 = span.getEnd().getTime();
		long start2 = 0;
		long overlap = 0;
		// The first span is always counted. The loop stops when a span reaches the end or the
		// iterator runs out.
		do {
			// get start and end, but not beyond the end.
			start2 = JSMath.min(fIterator.current().getStart().getTime(), end2);
			overlap = JSMath.min(fIterator.current().getEnd().getTime(), end2);
			// add length in worktime if overlap occurs
			workTime += JSMath.max(0, overlap - start2) * fIterator.getAssignmentForWorkTime();
		} while (fIterator.nextForWorkTime() != null && overlap != end2);
		
		// The weighted sum can be fractional, so it is rounded back to milliseconds.
		return JSMath.round(workTime);
	}
}
