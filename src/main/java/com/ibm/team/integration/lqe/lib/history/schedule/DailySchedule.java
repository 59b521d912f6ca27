/*
 * Describes a repeating run time: a fixed hour and minute on a chosen set of weekdays, with the
 * enabled flag kept by AbstractSchedule. It is built either from a JSON object, as ScheduleFactory
 * does when scheduleType is DAILY, or from plain values. toJson writes the same keys back, so the
 * two forms round-trip. nextTime takes the time of the last run and walks forward one day at a
 * time from that date, using shouldRun to test each day against the stored weekdays.
 */
package com.ibm.team.integration.lqe.lib.history.schedule;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * A simple daily schedule
 */
public class DailySchedule extends AbstractSchedule {
    
    /**
     * Identifies this schedule type in the JSON representation
     */
    public static final String TYPE = "DAILY"; //$NON-NLS-1$

    private static final String HOUR = "hour"; //$NON-NLS-1$
    private static final String MINUTE = "minute"; //$NON-NLS-1$
    private static final String WEEK_DAY = "weekday"; //$NON-NLS-1$
    
    /**
     * Represents the seven days of a week
     */
    public enum WeekDay {
        Monday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday; 
    }
    
    /**
     * This set belongs to the instance, so duplicates collapse. An empty set means nextTime finds
     * no day to run.
     */
    private final Set<WeekDay> days;
    private final int hour;
    private final int minute;
    
    /**
     * Constructor
     * @param json	JSON representation of this schedule
     * @throws JSONException
     */
    public DailySchedule(JSONObject json) throws JSONException {
        // The superclass reads enabled and uses false when the key is absent.
        super(json);
        this.days = new HashSet<WeekDay>();
        try {
            // hour and minute default to 0 when absent. They may also be given as numeric strings,
            // which getInteger parses.
            this.hour = getInteger(json, HOUR, 0);
            this.minute = getInteger(json, MINUTE, 0);
            JSONArray weekDays = json.getJSONArray(WEEK_DAY);
            for(int i = 0; i < weekDays.length(); ++i) {
                // valueOf needs the exact enum name, such as Monday. Any other string throws
                // IllegalArgumentException, which is rethrown below as a JSONException with an
                // HTML-escaped message.
                this.days.add(WeekDay.valueOf(weekDays.getString(i)));
            }
        } catch(IllegalArgumentException e) {
            throw new JSONException(StringEscapeUtils.escapeHtml(e.getMessage()));
        }
    }
    
    /**
     * Constructor
     * @param enabled	true, if the schedule is enabled
     * @param hour		hour of the day
     * @param minute	minute of the hour
     * @param days		set of weekdays
     */
    public DailySchedule(boolean enabled, int hour, int minute, Set<WeekDay> days) {
        super(enabled);
        this.hour = hour;
        this.minute = minute;
        // The caller's set is copied, so later changes to it do not alter this schedule.
        this.days = new HashSet<WeekDay>();
        this.days.addAll(days);
    }

    @Override
    public long nextTime(long lastTimeRun) {
        // Both calendars use the default time zone, so the stored hour and minute are local clock
        // times.
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(lastTimeRun);
        Calendar run = Calendar.getInstance();
        run.setTimeInMillis(lastTimeRun);
        run.set(Calendar.HOUR_OF_DAY, this.hour);
        run.set(Calendar.MINUTE, this.minute);
        run.set(Calendar.SECOND, 0);
        run.set(Calendar.MILLISECOND, 0);
        // A candidate equal to lastTimeRun is not before it, so it is kept. Only an earlier
        // candidate moves on to the next day.
        if(run.before(now)) {
            run.add(Calendar.DAY_OF_YEAR, 1);
        }
        
        // Seven steps cover every weekday once. Example: 9:30 on Monday only, with the last run on
        // Wednesday at 10:00. Wednesday 9:30 is earlier, so the check starts on Thursday and
        // returns Monday 9:30 on the fifth step.
        for(int i = 0; i < 7; ++i) {
            if(shouldRun(run.get(Calendar.DAY_OF_WEEK))) {
                return run.getTimeInMillis();
            }
            run.add(Calendar.DAY_OF_YEAR, 1);
        }
        // This is reached only when days is empty.
        return -1; // never run
    }
    
    /**
     * Maps Calendar's DAY_OF_WEEK constants onto the enum. Any other value gives false.
     */
    private boolean shouldRun(int dayOfWeek) {
        switch(dayOfWeek) {
            case Calendar.SUNDAY: return isSunday();
            case Calendar.MONDAY: return isMonday();
            case Calendar.TUESDAY: return isTuesday();
            case Calendar.WEDNESDAY: return isWednesday();
            case Calendar.THURSDAY: return isThursday();
            case Calendar.FRIDAY: return isFriday();
            case Calendar.SATURDAY: return isSaturday();
            default: return false;
        }
    }

    private boolean isSunday() {
        return this.days.contains(WeekDay.Sunday);
    }

    private boolean isMonday() {
        return this.days.contains(WeekDay.Monday);
    }

    private boolean isTuesday() {
        return this.days.contains(WeekDay.Tuesday);
    }

    private boolean isWednesday() {
        return this.days.contains(WeekDay.Wednesday);
    }

    private boolean isThursday() {
        return this.days.contains(WeekDay.Thursday);
    }

    private boolean isFriday() {
        return this.days.contains(WeekDay.Friday);
    }
    
    private boolean isSaturday() {
        return this.days.contains(WeekDay.Saturday);
    }
    
    @Override
    protected void toJson(JSONObject base) throws JSONException {
        base.put(HOUR, hour);
        base.put(MINUTE, minute);
        JSONArray daysOfWeeks = new JSONArray();
        // Names are written in HashSet iteration order, so the array order may vary. They read
        // back through valueOf in the JSON constructor.
        for(WeekDay day : this.days) {
            daysOfWeeks.add(day.name());
        }
        base.put(WEEK_DAY, daysOfWeeks);
    }
    
    @Override
    protected String getType() {
        // ScheduleFactory compares scheduleType with this value to choose this class.
        return TYPE;
    }
}
