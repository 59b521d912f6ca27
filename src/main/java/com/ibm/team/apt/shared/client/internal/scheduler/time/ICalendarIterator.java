/*
 * Contract of the calendar iterators: reset positions at an instant in a direction, current
 * returns the span there and next advances, with null meaning exhausted; NullIterator always
 * returns null.
 */
package com.ibm.team.apt.shared.client.internal.scheduler.time;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;

public interface ICalendarIterator {

  void reset(IInstant earliestStart, boolean forward);

  ITimespan current();

  ITimespan next();

  public static class NullIterator extends DojoObject implements ICalendarIterator {

    @Override
    public void reset(IInstant earliestStart, boolean forward) {
    }

    @Override
    public ITimespan current() {
      return null;
    }

    @Override
    public ITimespan next() {
      return null;
    }
  }

}
