/*
 * Generates one working span per day from a weekly table of Workday entries indexed by JavaScript
 * weekday, 0 being Sunday. In each entry, endTime and workingTime are millisecond offsets: the
 * span ends endTime after local midnight and lasts workingTime. reset starts on the start
 * instant's day, clipping that day's span to the instant or moving a day on when the instant lies
 * beyond it. next steps one day in the current direction, and validate skips days with no working
 * time.
 */
package com.ibm.team.apt.shared.client.internal.scheduler.time;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;

public class WorktimeIterator extends DojoObject implements ICalendarIterator {

  private enum Direction {
    Forward {
      @Override
      public IInstant next(IInstant current, IDuration period) {
        return current.plus(period);
      }
    },
    Backward {
      @Override
      public IInstant next(IInstant current, IDuration period) {
        return current.minus(period);
      }
    };
    public abstract IInstant next(IInstant current, IDuration period);
  }

  /**
   * day is the 1-based weekday; the two times are milliseconds measured from local midnight.
   */
  public static class Workday {
    public Workday(int day, int workingTime, int endTime) {
      this.day = day;
      this.workingTime = workingTime;
      this.endTime = endTime;
    }
    public int day;
    public int workingTime;
    public int endTime;
  }

  // one day in milliseconds
  private static final IDuration DAY = new Duration(86400000L);

  private ITimespan fCurrent = null;
  private IInstant fCurrentDay = null;
  private Workday[] fWorkdays = new Workday[0];
  private Direction fDirection;

  public WorktimeIterator(Workday[] workdays) {

    // valid becomes true if any entry has both times above zero; otherwise every entry is widened
    // to run from midnight to the last millisecond of the day.
    boolean valid = false;
    for(Workday workday : workdays) {
      fWorkdays[workday.day - 1] = workday; // move Sunday (1) to index 0
      valid |= workday.workingTime > 0 && workday.endTime > 0;
    }
    if(!valid) {
      // no working time defined at all, so treat every day as fully working
      int workingAndEndTime = 86399999;
      for(Workday workday : workdays) {
        workday.workingTime = workingAndEndTime;
        workday.endTime = workingAndEndTime;
      }
    }
  }

  @Override
  public void reset(IInstant earliestStart, boolean forward) {

    fDirection = forward ? Direction.Forward : Direction.Backward;
    fCurrentDay = earliestStart;
    validate();
    // validate built the span for the start's day; an instant inside it clips the span, and one at
    // or past its end moves on to the next day.
    if(forward && earliestStart.after(fCurrent.getStart())) {
      if(earliestStart.before(fCurrent.getEnd())) {
        fCurrent = new Timespan(earliestStart, fCurrent.getEnd());
      } else {
        next();
      }
    } else if(!forward && earliestStart.before(fCurrent.getEnd())) {
      if(earliestStart.after(fCurrent.getStart())) {
        fCurrent = new Timespan(fCurrent.getStart(), earliestStart);
      } else {
        next();
      }
    }
  }

  @Override
  public ITimespan current() {
    return fCurrent;
  }

  @Override
  public ITimespan next() {
    // Moves by exactly 24 hours; validate then resets the result to local midnight, so the time of
    // day is dropped.
    fCurrentDay = fDirection.next(fCurrentDay, DAY);
    validate();
    return fCurrent;
  }

  private void validate() {
    JSDate date = new JSDate(fCurrentDay.getTime());
    Workday workDay;
    while(true) {
      workDay = fWorkdays[date.getDay()];
      date.setHours(0, 0, 0, 0);
      if(workDay.workingTime > 0) {
        // The span ends endTime after midnight and starts workingTime earlier. Example: endTime
        // 61200000 and workingTime 28800000 give 09:00 to 17:00 local time.
        long firstInstance = date.getTime() + workDay.endTime - workDay.workingTime;
        long lastInstant = date.getTime() + workDay.endTime;
        fCurrent = new Timespan(Instant.time(firstInstance), Instant.time(lastInstant));
        break;
      } else {
        // try next day
        fCurrentDay = fDirection.next(fCurrentDay, DAY);
        date = new JSDate(fCurrentDay.getTime());
      }
    }
  }
}
