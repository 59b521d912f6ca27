/*
 * Holds an assignment fraction between 0 and 1 for a period between two instants, and answers
 * containment questions at day granularity: an instant on the same calendar day as a boundary
 * counts as inside, so the time of day at either edge is ignored. AssignmentIterator uses these
 * checks to find and limit the period that applies to a timespan.
 */
package com.ibm.team.apt.shared.client.internal.scheduler.time;

import com.ibm.jdojo.dojo.date.Date;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;

public class Assignment extends DojoObject {

	private IInstant fStartDate;
	private IInstant fEndDate;
	private double fAssignment;

	public Assignment(IInstant startDate, IInstant endDate, double assignment) {

		assert(startDate != null && endDate != null && assignment >= 0 && assignment <= 1);

		fStartDate = startDate;
		fEndDate = endDate;
		fAssignment = assignment;
	}

	public IInstant getStart() {
		return fStartDate;
	}

	public IInstant getEnd() {
		return fEndDate;
	}

	public double getAssignment() {
		return fAssignment;
	}

  /**
   * True when the end is later than the instant or falls on the same day, e.g. an end at 10:00
   * still covers 18:00 that day.
   */
  public boolean endsAfter(IInstant instant) {
    if(fEndDate.after(instant) || isSameDay(fEndDate, instant))
      return true;
    return false;
  }

  public boolean startsBefore(IInstant instant) {
    if(fStartDate.before(instant) || isSameDay(fStartDate, instant))
      return true;
    return false;
  }

	public boolean contains(IInstant instant) {
    if(endsAfter(instant) && startsBefore(instant))
			return true;
    return false;
	}

	/**
	 * Only the span's end is checked against the period end and only its start against the period
	 * start, both with the same-day allowance.
	 */
	public boolean containsTimespan(ITimespan timespan) {

    if(endsAfter(timespan.getEnd()) && startsBefore(timespan.getStart()))
			return true;
    return false;
	}

  private boolean isSameDay(IInstant date1, IInstant date2) {

    // ignore time, only look for the same day
    if(Date.compare(new JSDate(date1.getTime()), new JSDate(date2.getTime()), "date") == 0)
      return true;
    return false;

  }
}
