/*
 * Iterates a list of timespans in either direction from a given instant. The constructor and add
 * keep the list sorted by start, with overlaps trimmed by sanitizeTimespans; the constructor also
 * drops entries left aliased as duplicates. reset finds the first span reaching the start instant
 * and clips it to begin or end there. next then returns whole array entries by index, and clear
 * empties the list and restores the forward defaults.
 */
package com.ibm.team.apt.shared.client.internal.scheduler.time;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;

public class TimespanIterator extends DojoObject implements ICalendarIterator {

  private ITimespan[] fTimespans;
  private ITimespan fCurrent = null;
  /**
   * Stays -1 until reset; next only reads it once fCurrent is non-null.
   */
  private int fCurrentIndex = -1;
  private boolean fForward = true;

  public TimespanIterator(ITimespan[] timespans) {

    // An empty input leaves an empty list, so reset sets current to null.
    if(timespans.length != 0) {

      // check for duplicate/invalid start/end dates
      timespans = sanitizeTimespans(timespans);

      // filter out duplicates
      fTimespans = new Timespan[0];
      JSArrays.push(fTimespans, timespans[0]);
      ITimespan current = null;
      for (int i = 1; i < timespans.length; i++) {
        current = timespans[i];
        // Duplicates were turned into aliases of the previous entry by sanitizeTimespans, so an
        // identity check removes them.
        if (current != fTimespans[fTimespans.length - 1]) {
          JSArrays.push(fTimespans, current);
        }
      }
    } else {
      fTimespans = new Timespan[0];
    }
  }

  /**
   * Acts on the first entry, in sorted order, that relates to the new span: if the entry holds
   * both ends nothing changes; holding one end or touching at its end merges the two; being
   * covered replaces the entry; lying after the new span inserts it before. Each change re-runs
   * sanitizeTimespans to re-sort and trim the list.
   */
  public void add(ITimespan timespan) {

    int positionToInsert = 0;
    for(int i=0; i<fTimespans.length; i++) {
      ITimespan tt = fTimespans[i];
      positionToInsert = i;
      if(tt.contains(timespan.getStart()) && tt.contains(timespan.getEnd())) {
        // timespan is already contained inside timespans
        return;
      } else if(tt.contains(timespan.getStart()) && !tt.contains(timespan.getEnd())) {
        // timespans overlap and can be merged
        timespan = new Timespan(tt.getStart(), timespan.getEnd());
        JSArrays.splice(fTimespans, i, 1, new ITimespan[] { timespan });
        fTimespans = sanitizeTimespans(fTimespans);
        return;
      } else if(tt.getEnd().eq(timespan.getStart())) {
        // timespans touch and can be merged
        timespan = new Timespan(tt.getStart(), timespan.getEnd());
        JSArrays.splice(fTimespans, i, 1, new ITimespan[] { timespan });
        fTimespans = sanitizeTimespans(fTimespans);
        return;
      } else if(!tt.contains(timespan.getStart()) && tt.contains(timespan.getEnd())) {
        // timespans overlap and can be merged
        timespan = new Timespan(timespan.getStart(), tt.getEnd());
        JSArrays.splice(fTimespans, i, 1, new ITimespan[] { timespan });
        fTimespans = sanitizeTimespans(fTimespans);
        return;
      } else if(timespan.contains(tt.getStart()) && timespan.contains(tt.getEnd())) {
        // the new timespan completely covers the existing one so we just take the new timespan
        JSArrays.splice(fTimespans, i, 1, new ITimespan[] { timespan });
        fTimespans = sanitizeTimespans(fTimespans);
        return;
      } else if(timespan.getStart().before(tt.getStart())) {
        JSArrays.splice(fTimespans, i, 0, new ITimespan[] { timespan });
        fTimespans = sanitizeTimespans(fTimespans);
        return;
      } else {
        // The new span lies past this entry, so the insert position moves behind it.
        if(timespan.getStart().afterEq(fTimespans[i].getEnd()))
          positionToInsert = i+1;
      }


    }


    // Reached when no entry matched. Example: [1..3], [5..7] plus [8..9] sets the position to 1
    // then 2, so the span is appended at the end.
    JSArrays.splice(fTimespans, positionToInsert, 0, new ITimespan[] { timespan });
  }


  /**
   * Sorts the given array in place by start and returns that same array. Equal or fully covered
   * neighbours become aliases of the previous entry, and a partial overlap is cut to start at the
   * previous end, e.g. [1..5], [3..8] becomes [1..5], [5..8].
   */
  public ITimespan[] sanitizeTimespans(ITimespan[] timespans) {
    // check for duplicate/invalid start/end dates
    JSArrays.sort(timespans, new JSArrays.IComparator<ITimespan>() {
      @Override
      public int compare(ITimespan left, ITimespan right) {
        return left.getStart().compareTo(right.getStart());
      }
    });

    ITimespan a1 = null;
    ITimespan a2 = null;

    for (int i = 1; i < timespans.length; i++) {
      a1 = timespans[i - 1];
      a2 = timespans[i];

      if(a1.getStart().eq(a2.getStart()) && a1.getEnd().eq(a2.getEnd())) {
        timespans[i] = timespans[i - 1];
      } else {
        if(a1.getEnd().after(a2.getStart())) {
          if(a1.getEnd().after(a2.getEnd())) {
            // second timespan is completely contained within the first, so we skip it
            timespans[i] = timespans[i - 1];
          } else {
            // merge the two periods
            timespans[i] = new Timespan(a1.getEnd(), a2.getEnd());
          }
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

  @Override
  public void reset(IInstant earliestStart, boolean forward) {

    ITimespan current = null;
    int currentIndex = forward ? 0 : fTimespans.length-1;

    while(forward ? currentIndex < fTimespans.length : currentIndex >= 0) {

      current = fTimespans[currentIndex];
      if(forward) {
        // Forward stops at the first span that ends after the start or begins at or after it;
        // backward stops at the last span that ends at or before the start or begins before it.
        if(current.getStart().afterEq(earliestStart) || current.getEnd().after(earliestStart)) {
          // found candidate at position currentIndex
          break;
        } else {
          currentIndex++;
        }
      } else {
        if(current.getEnd().beforeEq(earliestStart) || current.getStart().before(earliestStart)) {
          // found candidate at position currentIndex
          break;
        } else {
          currentIndex--;
        }
      }
    }

    // Only this first span is clipped to the start instant; later calls to next return array
    // entries unchanged.
    if(forward && currentIndex < fTimespans.length) {
      if(earliestStart.after(current.getStart())) {
        // shift the timespan to the given instant for partial overlap
        fCurrent = new Timespan(earliestStart, current.getEnd());
      } else {
        // use the current element of the array
        fCurrent = current;
      }

    } else if(!forward && currentIndex >= 0) {
      if(earliestStart.before(current.getEnd())) {
        // shift the timespan to the given instant for partial overlap
        fCurrent = new Timespan(current.getStart(), earliestStart);
      } else {
        // use the current element of the array
        fCurrent = current;
      }
    } else {
      fCurrent = null;
    }
    fCurrentIndex = currentIndex;
    fForward = forward;
  }

  @Override
  public ITimespan current() {
    return fCurrent;
  }

  @Override
  public ITimespan next() {

    if (fCurrent != null) {
      // Stepping past either end of the array sets current to null and keeps it there until the
      // next reset.
      if (fForward && fCurrentIndex < fTimespans.length - 1) {
        fCurrent = fTimespans[++fCurrentIndex];
      } else if (!fForward && fCurrentIndex > 0) {
        fCurrent = fTimespans[--fCurrentIndex];
      } else {
        fCurrent = null;
      }
    }
    return fCurrent;
  }

  public ITimespan[] getTimespans() {
    // Returns the internal array itself, not a copy.
    return fTimespans;
  }
}
