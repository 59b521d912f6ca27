/*
 * Keeps a start-ordered list of timespans and walks it forward or backward from a chosen instant.
 * The constructor and add pass the list through sanitizeTimespans, which sorts it by start and
 * trims or replaces overlapping spans. reset finds the first span on the chosen side of an
 * instant, clips it to that instant and stores it with its index and direction. next then steps
 * through the following stored spans, so next yields null until reset has set a current span;
 * clear empties the list and the state.
 */
package com.ibm.team.apt.shared.client.internal.scheduler.time;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;

public class TimespanIterator extends DojoObject implements ICalendarIterator {

	private ITimespan fCurrent = null;
	private int fCurrentIndex = -1;
	private boolean fForward = true;
	private ITimespan[] fTimespans;

	public TimespanIterator(ITimespan[] timespans) {
		if (timespans.length == 0) {
			fTimespans = new ITimespan[0];
		} else {
			ITimespan[] sanitized = sanitizeTimespans(timespans);
			fTimespans = new ITimespan[0];
			JSArrays.push(fTimespans, sanitized[0]);
			for (int i = 1; i < sanitized.length; i++) {
				ITimespan current = sanitized[i];
				ITimespan last = fTimespans[fTimespans.length - 1];
				// sanitizeTimespans replaces a duplicate or fully contained span with the very
				// same object as its predecessor, so this identity check drops it; spans that are
				// only equal in value but distinct objects would have been turned into the same
				// reference already.
				if (current != last) {
					JSArrays.push(fTimespans, current);
				}
			}
		}
	}

	/**
	 * Add a time span into the iterator at the correct position
	 * 
	 * @param when the time span to add
	 */
	public void add(ITimespan when) {
		// Spans are checked in order and the first matching case merges or inserts `when` and
		// re-sanitizes. Example with [1,5],[10,12]: adding [3,7] replaces [1,5] with [1,7]; adding
		// [6,8] passes [1,5] (idx becomes 1), then is spliced in before [10,12] because 6 starts
		// before 10.
		int idx = 0;
		for (int i = 0; i < fTimespans.length; i++) {
			ITimespan current = fTimespans[i];
			idx = i;
			if ((current.contains(when.getStart())) && (current.contains(when.getEnd()))) {
				return;
			}
			if ((current.contains(when.getStart())) && (!current.contains(when.getEnd()))) {
				when = new Timespan(current.getStart(), when.getEnd());
				JSArrays.splice(fTimespans, i, 1, when);
				fTimespans = sanitizeTimespans(fTimespans);
				return;
			}
			if ((current.getEnd().eq(when.getStart()))) {
				when = new Timespan(current.getStart(), when.getEnd());
				JSArrays.splice(fTimespans, i, 1, when);
				fTimespans = sanitizeTimespans(fTimespans);
				return;
			}
			if ((!current.contains(when.getStart())) && (current.contains(when.getEnd()))) {
				when = new Timespan(when.getStart(), current.getEnd());
				JSArrays.splice(fTimespans, i, 1, when);
				fTimespans = sanitizeTimespans(fTimespans);
				return;
			}
			if ((when.contains(current.getStart())) && (when.contains(current.getEnd()))) {
				JSArrays.splice(fTimespans, i, 1, when);
				fTimespans = sanitizeTimespans(fTimespans);
				return;
			}
			if (when.getStart().before(current.getStart())) {
				JSArrays.splice(fTimespans, i, 0, when);
				fTimespans = sanitizeTimespans(fTimespans);
				return;
			}

			if (when.getStart().afterEq(fTimespans[i].getEnd())) {
				idx = i + 1;
			}

		}
		// Reached only when no span triggered a merge or insert, such as an empty list (idx 0) or
		// a span starting after every end; it is placed after the last span ending at or before
		// its start, without re-sanitizing.
		JSArrays.splice(fTimespans, idx, 0, when);
	}

	/**
	 * Sorts and rewrites the given array in place and returns that same array. Example:
	 * [1,5],[3,8] becomes [1,5],[5,8]; [1,5],[2,4] makes the second slot the [1,5] object again.
	 */
	public ITimespan[] sanitizeTimespans(ITimespan[] timespans) {
		// Sort timespans based on start
		JSArrays.sort(timespans, new JSArrays.IComparator<ITimespan>() {
			@Override
			public int compare(ITimespan left, ITimespan right) {
				return left.getStart().compareTo(right.getStart());
			}
		});
		// Replace overlapping/duplicate slots
		for (int i = 1; i < timespans.length; i++) {
			ITimespan previous = timespans[i - 1];
			ITimespan current = timespans[i];
			// Replace element i by the previous element if both are the same
			if (previous.getStart().eq(current.getStart()) && previous.getEnd().eq(current.getEnd())) {
				timespans[i] = timespans[i - 1];
			}
			// If timespans overlap then consider the first timespan to be the
			// default timespan
			else if (previous.getEnd().after(current.getStart())) {
				if (previous.getEnd().after(current.getEnd())) {
					// The current element lies within the previous one
					timespans[i] = (timespans[i - 1]);
				} else {
					// Make the current item start at the end of the previous item
					timespans[i] = new Timespan(previous.getEnd(), current.getEnd());
				}
			}
		}

		return timespans;
	}

	public void clear() {
		fTimespans = new ITimespan[0];
		fCurrent = null;
		fCurrentIndex = -1;
		fForward = true;
	}

	public void reset(IInstant earliestStart, boolean forward) {
		int i = forward ? 0 : fTimespans.length - 1;
		ITimespan timespan = null;
		// Forward, stops at the first span not wholly before the instant; backward, stops at the
		// last span that ends at or before it or starts before it.
		while (forward ? i < fTimespans.length : i >= 0) {
			timespan = fTimespans[i];
			if (forward && (timespan.getStart().afterEq(earliestStart) || timespan.getEnd().after(earliestStart)))
				break;
			else if (!forward && (timespan.getEnd().beforeEq(earliestStart) || timespan.getStart().before(earliestStart)))
				break;

			if (forward)
				i++;
			else
				i--;
		}

		if (forward && i < fTimespans.length) {
			// Adjust the start date appropriately
			if (earliestStart.after(timespan.getStart())) {
				fCurrent = new Timespan(earliestStart, timespan.getEnd());
			} else {
				fCurrent = timespan;
			}
		} else if (!forward && i >= 0) {
			if (earliestStart.before(timespan.getEnd())) {
				fCurrent = new Timespan(timespan.getStart(), earliestStart);
			} else {
				fCurrent = timespan;
			}
		} else {
			fCurrent = null;
		}
		// With no match the index is the list length (forward) or -1 (backward), and fCurrent is
		// null.
		fCurrentIndex = i;
		fForward = forward;
	}

	@Override
	public ITimespan current() {
		return fCurrent;
	}

	@Override
	public ITimespan next() {
		// Later spans come from the stored list unclipped; once the end is passed fCurrent stays
		// null until the next reset.
		if (fCurrent != null) {
			if (fForward && fCurrentIndex < fTimespans.length - 1)
				fCurrent = fTimespans[++fCurrentIndex];
			else if (!fForward && fCurrentIndex > 0)
				fCurrent = fTimespans[--fCurrentIndex];
			else
				fCurrent = null;
		}

		return fCurrent;
	}
	
	public ITimespan[] getTimespans() {
		return fTimespans;
	}

}
