/*
 * Sets a backup schedule so that it fires at a given Calendar's time. It enables the config,
 * copies the hour and minute, and sets the flag for that calendar's weekday.
 */
package com.ibm.team.jis.lqe.maintenance;

import com.ibm.team.jis.lqe.config.IBackupConfig;

import java.util.Calendar;

class ConfigTestUtils {
    /**
     * 60 seconds × 1000 milliseconds = 60000 milliseconds in one minute.
     */
    static final long MS_IN_MIN = 60000L;

    static void setConfigWithCalendar(IBackupConfig config, Calendar cal) {
        // Requires a config that accepts setEnabled. ManualBackupConfig throws
        // UnsupportedOperationException here.
        config.setEnabled(true);
        // HOUR_OF_DAY gives 0–23, so 3 PM becomes 15 rather than 3.
        config.setHour(cal.get(Calendar.HOUR_OF_DAY));
        config.setMinute(cal.get(Calendar.MINUTE));
        // Only the matching weekday is set to true. Flags for the other days keep their previous
        // values.
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
        case Calendar.SUNDAY:
            config.setSunday(true);
            break;
        case Calendar.MONDAY:
            config.setMonday(true);
            break;
        case Calendar.TUESDAY:
            config.setTuesday(true);
            break;
        case Calendar.WEDNESDAY:
            config.setWednesday(true);
            break;
        case Calendar.THURSDAY:
            config.setThursday(true);
            break;
        case Calendar.FRIDAY:
            config.setFriday(true);
            break;
        case Calendar.SATURDAY:
            config.setSaturday(true);
            break;
        default:
            break;
        }
    }

}
