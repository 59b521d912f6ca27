/*
 * Wraps another calendar iterator and clips its spans to a list of assignment periods, so callers
 * can step through spans together with the fraction that applies to each. The constructor sorts
 * the periods by start, trims overlaps, drops duplicates and records which period ends last. reset
 * must run before current or next: it searches for the period near the start instant and resets
 * the wrapped iterator there. next then splits wrapped spans at period boundaries, keeping the
 * leftover piece in fRest for the following call.
 */
package com.ibm.team.apt.shared.client.internal.scheduler.time;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;

public class AssignmentIterator extends DojoObject implements ICalendarIterator {

	private ITimespan fCurrent;
	/**
	 * Remainder of a wrapped span that was split at a period boundary; it is returned on the next
	 * call before the wrapper is asked for more.
	 */
	private ITimespan fRest;
  private int fCurrentAssignment;
  /**
   * Index of the period with the latest end, used by the work-time methods to stop once spans pass
   * that end.
   */
  private int fLastAssignment;
	private Assignment[] fAssignments;
	private ICalendarIterator fWrapper;
	private boolean fForward;

	public AssignmentIterator(ICalendarIterator wrapper, final Assignment[] assignments) {

		super();
		assert(wrapper != null && assignments != null && assignments.length > 0);
		fWrapper = wrapper;

		// check for duplicate/invalid start/end dates
		JSArrays.sort(assignments, new JSArrays.IComparator<Assignment>() {
			@Override
			public int compare(Assignment left, Assignment right) {
				return left.getStart().compareTo(right.getStart());
			}
		});

		Assignment a1 = null;
		Assignment a2 = null;

		// Walks sorted neighbours and reads the already updated slot i-1: an identical or fully
		// covered period aliases the previous object, and a partial overlap becomes a new period
		// from the previous end, e.g. [1..5] and [3..8] turn the second into [5..8] with its own
		// fraction.
		for (int i = 1; i < assignments.length; i++) {
			a1 = assignments[i - 1];
			a2 = assignments[i];

			if(a1.getStart().eq(a2.getStart()) && a1.getEnd().eq(a2.getEnd())) {
				assignments[i] = assignments[i - 1];
			} else {
				if(a1.getEnd().after(a2.getStart())) {
					if(a1.getEnd().after(a2.getEnd())) {
						// second assignment is completely contained within the first, so we skip it
						assignments[i] = assignments[i - 1];
					} else {
						// merge the two periods
						assignments[i] = new Assignment(a1.getEnd(), a2.getEnd(), a2.getAssignment());
					}
				}
			}
		}

		// filter out duplicates
		fAssignments = new Assignment[0];
		// Aliased slots are the same object as the last kept entry and are adjacent, so pushing
		// only on an identity change drops them.
		JSArrays.push(fAssignments, assignments[0]);
		Assignment current = null;
		for (int i = 1; i < assignments.length; i++) {
			current = assignments[i];
			if (current != fAssignments[fAssignments.length - 1]) {
				JSArrays.push(fAssignments, current);
			}
		}

    // search for last assignment
    IInstant last = assignments[0].getEnd();
    fLastAssignment = 0;
    for (int i = 0; i < fAssignments.length; i++) {
      Assignment a = fAssignments[i];
      if(last.before(a.getEnd())) {
        last = a.getEnd();
        fLastAssignment = i;
      }
    }
	}

	@Override
	public void reset(IInstant earliestStart, boolean forward) {

		fForward = forward;
		int index = findIndex(earliestStart, forward);
		fCurrentAssignment = index;
		fRest = null;
		Assignment current = fAssignments[index];
		IInstant initialStart = earliestStart;
		// The start is clamped into the found period: forward it moves up to the period start,
		// backward down to its end.
		if (forward) {
			if (earliestStart.before(current.getStart())) {
				initialStart = current.getStart();
			}
		} else {
			if (earliestStart.after(current.getEnd())) {
				initialStart = current.getEnd();
			}
		}
		fWrapper.reset(initialStart, forward);
		fCurrent = fWrapper.current();
	}

	@Override
	public ITimespan current() {
		return fCurrent;
	}

	@Override
	public ITimespan next() {

		if (fCurrent != null) {
			fCurrent = computeNext();
		}
		return fCurrent;
	}

	/**
	 * Yields null once a span ends on a day after the last period's end day, even if the wrapper
	 * has more.
	 */
	public ITimespan nextForWorkTime() {
		ITimespan tempCurrent = next();
    if(tempCurrent != null && !fAssignments[fLastAssignment].endsAfter(tempCurrent.getEnd()))
      tempCurrent = null;
		return tempCurrent;
	}

  public double getAssignmentForWorkTime() {
    // return the assignment number for work time calculation
    double tempAssignment = getAssignment();
    // Same cut-off as nextForWorkTime, reported as a fraction of 0.
    if(!fAssignments[fLastAssignment].endsAfter(fCurrent.getEnd()))
      tempAssignment =  0;
    return tempAssignment;
  }

	public double getAssignment() {
    // this only works if both, work and assignment periods start at the same time,
    // otherwise an assignment is for x days but the work time does not exist for a sub period of it
		return fAssignments[fCurrentAssignment].getAssignment();
	}

	/**
	 * Takes the pending rest or the wrapper's next span and loops until it fits the current
	 * period. Example: period ending day 5 12:00, span day 5 09:00 to day 6 09:00 is not
	 * contained, starts before the end, so [09:00, 12:00] is returned and [12:00, day 6 09:00]
	 * becomes the rest.
	 */
	private ITimespan computeNext() {

		ITimespan next = null;
		if (fRest == null) {
			next = fWrapper.next();
		} else {
			next = fRest;
		}
		Assignment a = fAssignments[fCurrentAssignment];
		while (!a.containsTimespan(next)) {

			// At the last period in the walking direction the span is accepted unclipped.
			if ((fForward && fCurrentAssignment == fAssignments.length - 1)
					|| (!fForward && fCurrentAssignment == 0))
				break;

			// check assignments
			if (fForward) {
				if (!next.getStart().afterEq(a.getEnd())) {// handle partial overlap
					ITimespan result = new Timespan(next.getStart(), a.getEnd());
					fRest = new Timespan(a.getEnd(), next.getEnd());
					return result;
				}
			} else {
				if (!next.getEnd().before(a.getStart())) {
					ITimespan result = new Timespan(a.getStart(), next.getEnd());
					fRest = new Timespan(next.getStart(), a.getStart());
					return result;
				}
			}
			// exclusive
			if (fForward) {
				// The span lies wholly past the period, so the wrapper is restarted at the start
				// of the period found for the span's start.
				fCurrentAssignment = findIndex(next.getStart(), true);
				a = fAssignments[fCurrentAssignment];
				fWrapper.reset(a.getStart(), true);
				next = fWrapper.current();
			} else {
				fCurrentAssignment = findIndex(next.getEnd(), false);
				a = fAssignments[fCurrentAssignment];
				fWrapper.reset(a.getEnd(), false);
				next = fWrapper.current();
			}
			// After a jump that lands on the first or last index, the wrapper's span is returned
			// without a containment check and without clearing fRest.
			if (fCurrentAssignment <= 0 || fCurrentAssignment >= fAssignments.length - 1) {
				return next;
			}
		}
		fRest = null;
		return next;
	}

	/**
	 * Binary search for a period containing the instant, day-inclusive. If none does, forward
	 * returns the next later period and backward the previous one, clamped to the array. Example:
	 * periods [d1..d3], [d10..d12], instant d6: i=0 moves from to 1, i=1 moves until to 0, so
	 * forward gives 1 and backward 0.
	 */
	private int findIndex(IInstant when, boolean forward) {
		int from = 0;
		int until = fAssignments.length - 1;
		int i = 0;
		while (from <= until) {
			i = from + until >> 1; // (from + until) / 2
			Assignment a = fAssignments[i];
			if (a.contains(when)) {
				return i;
			}
			if (a.getStart().after(when)) {
				until = i - 1;
			} else {
				assert (a.getEnd().compareTo(when) == 0 || a.getEnd().before(when));
				from = i + 1;
			}
		}
		if (forward) {
			return JSMath.min(from, fAssignments.length - 1);
		}
		return JSMath.max(from - 1, 0);
	}

}
