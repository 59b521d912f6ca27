/*
 * Describes a labelled time slot relative to a reference time and a work-hours definition: later
 * today, a given day, a range of weeks, or everything from some week onward. Subclasses compute
 * the bounds in calculateStartTime and calculateEndTime. ensureValid calls them lazily on the
 * first query and caches the results. The protected calendar helpers snap shifted dates to the
 * bounds of a working day or a week. Callers can test whether a date lies in the slot, whether any
 * working time remains after the reference time, and where the slot's midpoint is. setPrevious
 * trims a slot so it starts where an earlier one ends.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.team.apt.internal.common.IWorkHoursDefinition;
import com.ibm.team.apt.internal.common.Timespan;

import java.util.Calendar;
import java.util.Date;

public abstract class ScheduleTime {

    private final String fLabel;
    private final long fReferenceTime;
    /**
     * -1 means not yet computed. ensureValid recomputes both bounds while either one is still -1.
     */
    private long fStartTime = -1;
    private long fEndTime = -1;
    private final IWorkHoursDefinition fWorkHours;
    
    public ScheduleTime(String label, Date referenceTime, IWorkHoursDefinition workHours) {
        fLabel = label;
        fWorkHours = workHours;
        fReferenceTime = referenceTime.getTime();
    }

    public boolean isAvailable() {
        ensureValid();
        // Compute the start time as the maximum of the start time and the reference time.
        long beginTime = Math.max(fStartTime, fReferenceTime);
        Calendar calendar = fWorkHours.getCalendarInstance(beginTime);

        // A slot that has fully passed by the reference time is unavailable. An example is
        // LaterToday checked after the end of the workday.
        if (beginTime >= fEndTime) {
            return false;
        }
        
        // Walk through the days from beginning to end time, checking if it overlaps a working day.
        while (calendar.getTimeInMillis() < fEndTime) {
            Timespan workHours = fWorkHours.getWorkingHours(calendar.getTime());
            if (workHours != null) {
                long start = workHours.getStart().getTime();
                long end = workHours.getEnd().getTime();
                // beginTime inside this timespan? or endTime?
                if ((beginTime >= start && beginTime < end) || (fEndTime >= start && fEndTime < end)) {
                    return true;
                }
                // This timespan inside start/end
                if ((beginTime <= start && fEndTime >= end)) { 
                    return true;
                }
            }
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return false;
    }

    public boolean isInGroup(Date when) {
        ensureValid();
        // Half-open test: the start instant belongs to the slot and the end instant does not. A
        // date equal to fEndTime therefore falls in the next slot.
        if (fStartTime <= when.getTime() && fEndTime > when.getTime()) {
            return true;
        } else {
            return false;
        }
    }
    
    public String getLabel() {
        return fLabel;
    }

    public Date getScheduleTime() {
        ensureValid();

        // Midpoint computed as start plus half the length. With 9:00–17:00 this gives 13:00. The
        // form avoids the overflow that start + end would hit for Future's near-maximum end.
        return new Date(fStartTime + (fEndTime - fStartTime) / 2);
    }
    
    public void setPrevious(ScheduleTime time) {
        time.ensureValid();
        ensureValid();
        // The start moves only when the earlier slot ends after this one starts. If the earlier
        // slot ends at 12:00, this slot's 9:00–17:00 becomes 12:00–17:00. If the new start passes
        // the end, the end is raised to match, leaving an empty slot.
        if (time.fEndTime > fStartTime) {
            fStartTime = time.fEndTime;
            if (fStartTime > fEndTime) {
                fEndTime = fStartTime;
            }
        }
    }
    
    /**
     * The bounds stay fixed once computed, because the reference time never changes. Adjustments
     * made by setPrevious are not overwritten later.
     */
    protected void ensureValid() {
        if (fStartTime == -1 || fEndTime == -1) {
            fStartTime = calculateStartTime();
            fEndTime = calculateEndTime();
        }
    }

    protected Date getStartTime() {
        ensureValid();
        return new Date(fStartTime);
    }
    
    protected abstract long calculateStartTime();
    protected abstract long calculateEndTime();

    protected Calendar getNow() {
        return fWorkHours.getCalendarInstance(fReferenceTime);
    }
    
    /**
     * Snaps to the start of that day's working hours. On a day without working hours it snaps to
     * midnight instead.
     */
    protected Calendar setWorkDayStart(Calendar calendar) {
        Timespan workingHours = fWorkHours.getWorkingHours(calendar.getTime());
        if (workingHours != null) {
            calendar.setTimeInMillis(workingHours.getStart().getTime());
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }
        return calendar;
    }
    
    /**
     * Snaps to the end of that day's working hours. On a day without working hours it snaps to
     * 23:59:59.999 instead.
     */
    protected Calendar setWorkDayEnd(Calendar calendar) {
        Timespan workingHours = fWorkHours.getWorkingHours(calendar.getTime());
        if (workingHours != null) {
            calendar.setTimeInMillis(workingHours.getEnd().getTime());
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
        }
        return calendar;
    }

    protected Calendar setWorkWeekStart(Calendar calendar) {
        // Moves to the calendar's own first day of the week within the same week, then snaps to
        // that day's work start.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        setWorkDayStart(calendar);
        return calendar;
    }
    
    protected Calendar setWorkWeekEnd(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        // The last day of the week is six days after its first day. Its work end, or 23:59:59.999,
        // becomes the week's end.
        calendar.add(Calendar.DAY_OF_WEEK, 6);
        setWorkDayEnd(calendar);
        return calendar;
    }
    
    protected Calendar add(Calendar calendar, int field, int delta) {
        calendar.add(field, delta);
        return calendar;
    }
    
    protected long toTime(Calendar calendar) {
        return calendar.getTimeInMillis();
    }
    
    @Override
    public String toString() {
        String startLabel = fStartTime == -1 ? "Not Calculated" : new Date(fStartTime).toString();
        String endLabel = fEndTime == -1 ? "Not Calculated" :  new Date(fEndTime).toString();
        return String.format("%s %s [%s - %s]", getClass().getSimpleName(), fLabel, startLabel, endLabel); //$NON-NLS-1$
    }
    
    public static class LaterToday extends ScheduleTime {

        public LaterToday(Date referenceTime, IWorkHoursDefinition workHours) {
            super(Messages.ScheduleTime_TODAY, referenceTime, workHours);
        }
        
        protected long calculateStartTime() {
            // The start is the later of today's work start and now. With hours 9:00–17:00, at 7:00
            // the slot is 9:00–17:00, and at 11:00 it is 11:00–17:00.
            return Math.max(toTime(setWorkDayStart(getNow())), getNow().getTimeInMillis());
        }
        protected long calculateEndTime() {
            return toTime(setWorkDayEnd(getNow()));
        }

    }

    public static class Day extends ScheduleTime {

        private final int fDayShift;
        
        public Day(String label, int dayShift, Date referenceTime, IWorkHoursDefinition workHours) {
            super(label, referenceTime, workHours);
            fDayShift = dayShift;
        }
        
        protected long calculateStartTime() {
            // The day is shifted before snapping. A dayShift of 1 covers tomorrow's working hours,
            // and 0 covers all of today's.
            return toTime(setWorkDayStart(add(getNow(), Calendar.DAY_OF_YEAR, fDayShift)));
        }
        protected long calculateEndTime() {
            return toTime(setWorkDayEnd(add(getNow(), Calendar.DAY_OF_YEAR, fDayShift)));
        }
        
    }
    
    public static class DayWithDayLabel extends Day {

        public DayWithDayLabel(int dayShift, Date referenceTime, IWorkHoursDefinition workHours) {
            super("", dayShift, referenceTime, workHours); //$NON-NLS-1$
        }
        
        private static final SimpleDateFormat DAY_LABEL_FORMATTER = new SimpleDateFormat("EEEE"); //$NON-NLS-1$
        
        @Override
        public String getLabel() {
            // The label is the full weekday name of the slot's start, from the "EEEE" pattern. The
            // label given to the superclass is ignored by this getLabel.
            return DAY_LABEL_FORMATTER.format(getStartTime());
        }
    }
    
    public static class Weeks extends ScheduleTime {
        private final int fWeekShift;
        private final int fWeekCount;


        public Weeks(String label, int weekShift, int weekCount, Date referenceTime, IWorkHoursDefinition workHours) {
            super(label, referenceTime, workHours);
            fWeekShift = weekShift;
            fWeekCount = weekCount;
        }
        
        protected long calculateStartTime() { 
            // The start snaps to the beginning of the shifted week. The end snaps to the end of
            // week shift + count - 1, so shift 1 with count 2 spans next week through the week
            // after.
            return toTime(setWorkWeekStart(add(getNow(), Calendar.WEEK_OF_YEAR, fWeekShift)));
        }
        protected long calculateEndTime() { 
            return toTime(setWorkWeekEnd(add(getNow(), Calendar.WEEK_OF_YEAR, fWeekShift + fWeekCount - 1)));
        }        
    }

    public static class Future extends ScheduleTime {
        private final int fStartWeekShift;

        public Future(String label, int startWeekShift, Date referenceTime, IWorkHoursDefinition workHours) {
            super(label, referenceTime, workHours);
            fStartWeekShift = startWeekShift;
        }
        
        @Override
        public boolean isAvailable() {
            // Always reported available, whatever the reference time, so the open-ended slot is
            // never blocked here.
            return true;
        }
        
        protected long calculateStartTime() { 
            return toTime(setWorkWeekStart(add(getNow(), Calendar.WEEK_OF_YEAR, fStartWeekShift)));
        }
        
        protected long calculateEndTime() {
            // An effectively unbounded end. With the exclusive end in isInGroup, any date from the
            // start onward falls in this slot.
            return Long.MAX_VALUE - 1;
        }
        
    }

}
