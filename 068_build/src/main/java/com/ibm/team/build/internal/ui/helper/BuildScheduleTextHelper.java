/*
 * Builds one localized sentence that describes a build schedule entry for the build definition
 * editor. The sentence gives either a time of day or a repeat interval, then the selected days.
 * Fixed-time entries whose zone rules differ from the machine's also get the same time shown in
 * local time. getScheduleEntryText drives the flow: it calls getScheduledTime and
 * getScheduledDate, then getLocalTime, and formatTime is shared by the time path and the
 * local-time path. An error text from either part is returned on its own instead of being placed
 * in a template.
 */
package com.ibm.team.build.internal.ui.helper;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.team.build.common.model.IBuildScheduleEntry;
import com.ibm.team.build.internal.common.helper.BuildScheduleHelper;
import com.ibm.team.build.internal.common.model.impl.BuildScheduleEntryImpl;
import com.ibm.team.build.internal.ui.editors.builddefinition.BuildDefinitionEditorMessages;

import java.util.Date;
import java.util.Locale;

import org.eclipse.osgi.util.NLS;

public class BuildScheduleTextHelper {

    public final static String MONDAY = BuildDefinitionEditorMessages.BuildScheduleControl_BUILD_DAY_MONDAY;
    public final static String TUESDAY = BuildDefinitionEditorMessages.BuildScheduleControl_BUILD_DAY_TUESDAY;
    public final static String WEDNESDAY = BuildDefinitionEditorMessages.BuildScheduleControl_BUILD_DAY_WEDNESDAY;
    public final static String THURSDAY = BuildDefinitionEditorMessages.BuildScheduleControl_BUILD_DAY_THURSDAY;
    public final static String FRIDAY = BuildDefinitionEditorMessages.BuildScheduleControl_BUILD_DAY_FRIDAY;
    public final static String SATURDAY = BuildDefinitionEditorMessages.BuildScheduleControl_BUILD_DAY_SATURDAY;
    public final static String SUNDAY = BuildDefinitionEditorMessages.BuildScheduleControl_BUILD_DAY_SUNDAY;

    /**
     * Holds seven entries in Monday-to-Sunday order; getScheduledDate uses its length to size an
     * array that can take every day flag.
     */
    public final static String[] ALL_DAYS = { MONDAY, TUESDAY, WEDNESDAY,
            THURSDAY, FRIDAY, SATURDAY, SUNDAY };

    public final static String MON = BuildDefinitionEditorMessages.BuildScheduleControl_BUILD_DAY_MON;
    public final static String TUE = BuildDefinitionEditorMessages.BuildScheduleControl_BUILD_DAY_TUE;
    public final static String WED = BuildDefinitionEditorMessages.BuildScheduleControl_BUILD_DAY_WED;
    public final static String THU = BuildDefinitionEditorMessages.BuildScheduleControl_BUILD_DAY_THU;
    public final static String FRI = BuildDefinitionEditorMessages.BuildScheduleControl_BUILD_DAY_FRI;
    public final static String SAT = BuildDefinitionEditorMessages.BuildScheduleControl_BUILD_DAY_SAT;
    public final static String SUN = BuildDefinitionEditorMessages.BuildScheduleControl_BUILD_DAY_SUN;

    static {
        // Runs the empty private constructor once, when the class is loaded.
        new BuildScheduleTextHelper();
    }

    /**
     * Gets a user-readable String representation of a BuildScheduleEntry.
     * 
     * @param schedule The BuildScheduleEntry to get the String for.
     * @param defaultTimeZone The default time zone to use, if the schedule
     *            entry doesn't specify one.
     * @return The user-readable String representation.
     */
    public static String getScheduleEntryText(
            IBuildScheduleEntry schedule,
            TimeZone defaultTimeZone) {
        // The zone is resolved once and passed to both the time formatting and the local
        // conversion, so the zone abbreviation and the local-time suffix refer to the same zone.
        TimeZone timeZone = BuildScheduleHelper.getTimeZone(schedule, defaultTimeZone);
        String userString = getScheduledTime(schedule, timeZone);
        String datesString = getScheduledDate(schedule);

        // Don't bother adding Time/Date If we don't have one of them
        if (userString
                .equals(BuildDefinitionEditorMessages.BuildScheduleControl_BUILD_INTERVAL_INVALID))
            return userString;
        // The interval check above runs first, so an invalid interval is reported in place of an
        // empty day set. Either error text is returned without a local-time suffix.
        if (datesString
                .equals(BuildDefinitionEditorMessages.BuildScheduleControl_ERROR_NO_DAYS_SELECTED))
            return datesString;

        // What format string do we use
        String format = null;
        // getDates returns the every-day text only when all seven flags are set. For example,
        // Monday plus Wednesday gives a two-day list and the specific-days template.
        if (datesString
                .equals(BuildDefinitionEditorMessages.BuildScheduleControl_EVERY_DAY))
            // Every Day
            format = BuildDefinitionEditorMessages.ScheduleConfigurationEditor_FORMAT_TIME_EVERY_DAY;
        else
            // Specific Days
            format = BuildDefinitionEditorMessages.ScheduleConfigurationEditor_FORMAT_TIME_SPECIFIC_DAYS;

        // Build the string
        String result = NLS.bind(format, userString, datesString);

        // The schedule's time zone differs from the local one, so append the
        // time converted to the local time zone
        String localTimeSuffix = getLocalTime(schedule, timeZone);
        // getLocalTime returns null for interval schedules and for zones with the same rules as
        // the default zone, so the suffix appears only for fixed-time entries in a different zone.
        if (localTimeSuffix != null) {
            result = NLS.bind(BuildDefinitionEditorMessages.ScheduleConfigurationEditor_FORMAT_LOCAL_TIME_SUFFIX,
                    result, localTimeSuffix);
        }
        return result;
    }

    /**
     * An interval of 0 means a fixed time of day, formatted with the zone abbreviation. A negative
     * interval gives the invalid text, and 1 gives the every-minute text. Any larger value fills
     * the every-X-minutes template; for example, 15 is bound as "15".
     */
    private static String getScheduledTime(IBuildScheduleEntry schedule,
            TimeZone scheduleTimeZone) {
        String result = null;
        int interval = schedule.getBuildInterval();
        if (interval == 0) {
            String time = formatTime(schedule, scheduleTimeZone , true);
            return time; 
        } else if (interval < 1) {
            result = BuildDefinitionEditorMessages.BuildScheduleControl_BUILD_INTERVAL_INVALID;
        } else if (interval == 1) {
            result = BuildDefinitionEditorMessages.BuildScheduleControl_BUILD_INTERVAL_EVERY_MINUTE;
        } else {
            result = NLS
                    .bind(BuildDefinitionEditorMessages.BuildScheduleControl_BUILD_INTERVAL_EVERY_X_MINUTES,
                            Integer.toString(interval));
        }
        return result;
    }

    /**
     * hasSameRules compares offsets and daylight rules rather than zone IDs, so two zones with
     * different IDs but identical rules produce no suffix. The entry must be a
     * BuildScheduleEntryImpl for the cast to succeed.
     */
    private static String getLocalTime(IBuildScheduleEntry schedule,
            TimeZone scheduleTimeZone) {
        if (schedule.getBuildInterval() == 0) {
            TimeZone localTimeZone = TimeZone.getDefault();
            if (!scheduleTimeZone.hasSameRules(localTimeZone)) {
                // The current date is passed to the conversion, so the offsets in effect today,
                // including daylight saving, decide the converted hour.
                Date now = new Date();
                IBuildScheduleEntry localEntry = ((BuildScheduleEntryImpl) schedule).convertTimeZone(
                        scheduleTimeZone, localTimeZone, now);
                // The local time is shown without an abbreviation, because the suffix template
                // already marks it as local.
                return formatTime(localEntry, localTimeZone , false); 
            }
        }
        return null;
    }

    /**
     * Starts from the current date and time in the default zone, then overwrites the hour and
     * minute. The SHORT format hides the leftover seconds; for example, hour 14 and minute 5 print
     * as "2:05 PM" in a US English locale. The timeZone argument only feeds the abbreviation, not
     * the formatting itself.
     */
    private static String formatTime(IBuildScheduleEntry schedule,
            TimeZone timeZone , boolean addTimeZoneAbbreviation) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, schedule.getBuildHour());
        cal.set(Calendar.MINUTE, schedule.getBuildMinute());
        
        DateFormat timeFormat = DateFormat.getTimeInstance (DateFormat.SHORT); 
        String time = timeFormat.format(cal.getTime()); 
        if (addTimeZoneAbbreviation) {
            String zone = BuildScheduleHelper.getShortTimeZoneName(timeZone, true, Locale.getDefault());
            time = NLS.bind( BuildDefinitionEditorMessages.BuildScheduleControl_TIME_AND_SHORT_ZONE, time, zone);
        }
        return time;
    }

    /**
     * builtCount is both the next free slot and the final count. Days are added in
     * Monday-to-Sunday order, so Tuesday plus Friday yields [TUE, FRI] with a count of 2. The
     * array has seven slots and can never overflow.
     */
    private static String getScheduledDate(IBuildScheduleEntry schedule) {
        String[] daysBuiltArray = new String[ALL_DAYS.length];
        int builtCount = 0;
        if (schedule.isBuildOnMonday())
        {
            daysBuiltArray[builtCount] = MON;
            builtCount++;
        }

        if (schedule.isBuildOnTuesday())
        {
            daysBuiltArray[builtCount] = TUE;
            builtCount++;
        }
        if (schedule.isBuildOnWednesday())
        {
            daysBuiltArray[builtCount] = WED;
            builtCount++;
        }
        if (schedule.isBuildOnThursday())
        {
            daysBuiltArray[builtCount] = THU;
            builtCount++;
        }
        if (schedule.isBuildOnFriday())
        {
            daysBuiltArray[builtCount] = FRI;
            builtCount++;
        }
        if (schedule.isBuildOnSaturday())
        {
            daysBuiltArray[builtCount] = SAT;
            builtCount++;
        }
        if (schedule.isBuildOnSunday())
        {
            daysBuiltArray[builtCount] = SUN;
            builtCount++;
        }

        return getDates(daysBuiltArray, builtCount);
    }

    /**
     * Chooses the list template whose arity matches the count. A count of 0 gives the no-days
     * error and 7 gives the every-day text. The default branch cannot be reached from
     * getScheduledDate, because its count stays between 0 and 7.
     */
    private static String getDates(String[] daysBuiltArray, int builtCount) {
        switch (builtCount) {
        case 0: return BuildDefinitionEditorMessages.BuildScheduleControl_ERROR_NO_DAYS_SELECTED;
        
        case 1: return daysBuiltArray[0];
        
        case 2: return NLS.bind(
                BuildDefinitionEditorMessages.BuildScheduleControl_LIST_OF_TWO_DAYS,
                daysBuiltArray[0], daysBuiltArray[1]);
                
        case 3: return NLS.bind(
                BuildDefinitionEditorMessages.BuildScheduleControl_LIST_OF_THREE_DAYS,
                new Object[] { daysBuiltArray[0], daysBuiltArray[1], daysBuiltArray[2] });

        case 4: return NLS.bind(
                        BuildDefinitionEditorMessages.BuildScheduleControl_LIST_OF_FOUR_DAYS,
                        new Object[] { daysBuiltArray[0], daysBuiltArray[1],
                        daysBuiltArray[2], daysBuiltArray[3] });
        
        case 5: return NLS.bind(
                        BuildDefinitionEditorMessages.BuildScheduleControl_LIST_OF_FIVE_DAYS,
                        new Object[] { daysBuiltArray[0], daysBuiltArray[1],
                        daysBuiltArray[2], daysBuiltArray[3],
                        daysBuiltArray[4] });
        
        case 6: return NLS.bind(
                BuildDefinitionEditorMessages.BuildScheduleControl_LIST_OF_SIX_DAYS,
                new Object[] { daysBuiltArray[0], daysBuiltArray[1],
                daysBuiltArray[2], daysBuiltArray[3],
                daysBuiltArray[4], daysBuiltArray[5] });
                
        case 7: return BuildDefinitionEditorMessages.BuildScheduleControl_EVERY_DAY;

        default:
            throw new IllegalArgumentException();
        }
    }

    private BuildScheduleTextHelper() {
    }
}
