/*
 * Yields the gaps between the spans of a wrapped iterator, with open ends bounded by the LOWEST
 * and HIGHEST sentinel instants. reset positions the wrapper at the start instant, steps past
 * wrapped spans that contain it and builds the first gap from there. next pairs the wrapper's
 * current span with its following one to form each later gap, and returns null after the gap that
 * reaches a sentinel.
 */
package com.ibm.team.apt.shared.client.internal.scheduler.time;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;

public class ExclusionIterator extends DojoObject implements ICalendarIterator {

  /**
   * next tests the gap edges against these sentinels with ==, so the end is detected only when a
   * gap edge is this exact object.
   */
  private static final IInstant LOWEST = Instant.time(1);
  private static final IInstant HIGHEST = Instant.time(JSMath.pow(2, 52)); // 2^52

  private ICalendarIterator fWrapped;
  private boolean fForward = true;
  private ITimespan fCurrent = null;

  public ExclusionIterator(ICalendarIterator wrapped) {
    fWrapped = wrapped;
  }

  @Override
  public void reset(IInstant earliestStart, boolean forward) {

    fForward = forward;
    fWrapped.reset(earliestStart, forward);
    ITimespan wrappedCurrent = fWrapped.current();

    IInstant begin = null;
    IInstant end = null;

    // Each wrapped span holding the start pushes the gap's beginning to its far edge. Example
    // forward: wrapped [9..17] then [33..41], start 12 gives begin 17 and a first gap [17..33].
    while (wrappedCurrent != null) {
      if (wrappedCurrent.contains(earliestStart)) {
        begin = (forward) ? wrappedCurrent.getEnd() : wrappedCurrent.getStart();
        wrappedCurrent = fWrapped.next();
      } else {
        break;
      }
    }
    if (begin == null) {
      begin = forward ? LOWEST : HIGHEST;
    }

    if (wrappedCurrent != null) {
      end = forward ? wrappedCurrent.getStart() : wrappedCurrent.getEnd();
    } else {
      end = forward ? HIGHEST : LOWEST;
    }
    if (forward) {
      // With no span holding the start, begin is LOWEST and the later of the two is the start
      // itself, so the gap runs from the start to the next wrapped span.
      fCurrent = new Timespan(earliestStart.after(begin) ? earliestStart : begin, end);
    } else {
      fCurrent = new Timespan(end, earliestStart.before(begin) ? earliestStart : begin);
    }

  }

  @Override
  public ITimespan current() {
    return fCurrent;
  }

  @Override
  public ITimespan next() {

    if (fCurrent != null) {
      // are we already at the outer end?
      if (fForward ? !(fCurrent.getEnd() == HIGHEST) : !(fCurrent.getStart() == LOWEST)) {
        // shift both to the next segment between the periods
        ITimespan wrappedLast = fWrapped.current();
        ITimespan wrappedNext = fWrapped.next();
        if (fForward) {
          // The gap runs from the end of the wrapper's current span to the start of its next one,
          // or to HIGHEST when the wrapper is exhausted.
          fCurrent = new Timespan(wrappedLast.getEnd(), (wrappedNext != null) ? wrappedNext.getStart() : HIGHEST);
        } else {
          fCurrent = new Timespan((wrappedNext != null) ? wrappedNext.getEnd() : LOWEST, wrappedLast.getStart());
        }
      } else {
        fCurrent = null;
      }

    }
    return fCurrent;
  }

}
