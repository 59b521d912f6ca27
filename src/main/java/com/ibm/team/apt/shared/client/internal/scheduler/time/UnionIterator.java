package com.ibm.team.apt.shared.client.internal.scheduler.time;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;

//Calculates the intersection of several timespan iterators
public class UnionIterator extends DojoObject implements ICalendarIterator {

  private ICalendarIterator[] fIterators = null;
  private ITimespan fCurrent = null;
  private boolean fForward;

  /**
   * Requires at least one iterator.
   */
  public UnionIterator(ICalendarIterator[] iterators) {
    assert(iterators.length > 0);
    fIterators = iterators;
  }

  @Override
  public void reset(IInstant earliestStart, boolean forward) {

    fForward = forward;
    for(int i=0; i<fIterators.length; i++) {
      fIterators[i].reset(earliestStart, forward);
    }
    fCurrent = validate(earliestStart);
  }

  @Override
  public ITimespan current() {
    return fCurrent;
  }

  @Override
  public ITimespan next() {
    if (fCurrent != null) {
      // Forward, the next span is searched from the current span's end. Backward, it is searched
      // from the current span's start.
      fCurrent = validate(fForward ? fCurrent.getEnd() : fCurrent.getStart());
    }
    return fCurrent;
  }

  /**
   * Returns the first span in which all current periods overlap, or null once any iterator runs
   * out. Rounds repeat until one candidate lies inside every current period.
   */
  private ITimespan validate(final IInstant earliestStart) {
    IInstant begin = earliestStart;
    IInstant end = null;

    do {
      begin = earliestStart;
      end = null;

      // find the first possible starting point for all iterators and stop if any of them is exhausted
      for(int i=0; i<fIterators.length; i++) {
        ITimespan currentPeriod = fIterators[i].current();
        if(currentPeriod == null) {
          return null;
        }
        // begin becomes the latest start forward (the earliest end backward) over all current
        // periods, never before earliestStart.
        if (begin == null || (fForward ? currentPeriod.getStart().after(begin) : currentPeriod.getEnd().before(begin)))
          begin = (fForward ? currentPeriod.getStart() : currentPeriod.getEnd());
      }

      // check that the current period of every iterator contains the latest start found
      IInstant candidateInstant = begin;
      for(int i=0; i<fIterators.length; i++) {
        ITimespan currentPeriod = fIterators[i].current();
        // Forward periods count as [start, end) and backward periods as (start, end].
        if(!contains(currentPeriod, candidateInstant)) {
          // iterator is invalid because its current period is either after or before (depending on direction) begin
          begin = null;
          end = null;
          // Periods wholly behind the candidate are skipped. Clearing begin forces another round
          // with the new periods.
          do {
            if(fForward ? currentPeriod.getEnd().beforeEq(candidateInstant) : currentPeriod.getStart().afterEq(candidateInstant)) {
              // iterator's current period is completely behind candidateInstant
              currentPeriod = fIterators[i].next();
              if(currentPeriod != null) {
                continue;
              } else {
                // iterator is exhausted
                return null;
              }
            } else {
              // iterator's current period starts after candidateInstant
              break;
            }
          } while(true);
        }
        // end is the earliest end forward (the latest start backward), so the result fits inside
        // every period.
        if (end == null || (fForward ? currentPeriod.getEnd().before(end) : currentPeriod.getStart().after(end)))
          end = fForward ? currentPeriod.getEnd() : currentPeriod.getStart();
      }
    } while(begin == null || end == null);

    // Example going forward: periods [8,12] and [10,17] with earliestStart 9 give [10,12].
    if(fForward)
      return new Timespan(earliestStart.after(begin) ? earliestStart : begin, end);
    else
      return new Timespan(end, earliestStart.before(begin) ? earliestStart : begin);
  }

  private boolean contains(ITimespan timespan, IInstant instant) {
    if(fForward) {
      if(timespan.getStart().beforeEq(instant) && timespan.getEnd().after(instant))
        return true;
      return false;
    } else {
      if(timespan.getEnd().afterEq(instant) && timespan.getStart().before(instant))
        return true;
      return false;
    }
  }

}
