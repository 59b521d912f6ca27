/*
 * Holds the schedule for recurring backups on one node: the enabled flag, the target path,
 * compression, an hour and minute, and a set of Calendar weekday numbers. An instance is built in
 * one of two ways. From explicit per-day flags, every string is null-checked and emptiness is
 * checked only when backups are enabled. From a JSON document, the time is an "H:M" string and
 * each day may be a name, an abbreviation or a number from 1 to 7. Both paths store days as
 * Calendar constants, which the isSunday to isSaturday getters test and toBytes writes back.
 * Equality and hashing cover all seven fields.
 */
package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.backup.IBackupConfig;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;
import java.text.DateFormatSymbols;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * POJO to capture backup configuration parameters
 *
 */
public class BackupConfig implements IBackupConfig {

    private final String nodeId;
    private boolean enabled;
    private final int hour;
    private final int minute;
    /**
     * Holds Calendar day numbers (Calendar.SUNDAY is 1 through Calendar.SATURDAY 7); hour and
     * minute are stored without range checks.
     */
    private final Set<Integer> days;
    private final String backupPath;
    private final boolean compressBackup;

    public static final String TYPE = "backupconfig";

    /**
     * MessageFormat pattern for the stored time; small integer arguments are formatted without
     * zero padding, so hour 7 and minute 5 become "7:5", which the JSON constructor splits back
     * into 7 and 5.
     */
    private static final String hours_minutes = "{0}:{1}"; //$NON-NLS-1$

    /**
     * The weekday names come from the default format locale, so the accepted day names depend on
     * the server locale. Index i of both arrays is the Calendar constant for that day, and index 0
     * is unused.
     */
    private static final DateFormatSymbols DFS = new DateFormatSymbols();
    private static final String[] WEEKDAYS = DFS.getWeekdays();
    private static final String[] SHORTWEEKDAYS = DFS.getShortWeekdays();

    /**
     * Holds the lower-cased full names, the short names and the digit strings "1" to "7". The JSON
     * constructor lower-cases each input before looking it up, which makes the check
     * case-insensitive.
     */
    private static final List<String> ALLOWED_DAYS = new ArrayList<String>(
            14);
    static {
        // Export the symbols to lower case (as we do a case insensitive check)
        for (final String s : WEEKDAYS) {
            ALLOWED_DAYS.add(s.toLowerCase());
        }

        for (final String s : SHORTWEEKDAYS) {
            ALLOWED_DAYS.add(s.toLowerCase());
        }

        // add 1-7
        ALLOWED_DAYS.add(Integer.toString(Calendar.SUNDAY));
        ALLOWED_DAYS.add(Integer.toString(Calendar.MONDAY));
        ALLOWED_DAYS.add(Integer.toString(Calendar.TUESDAY));
        ALLOWED_DAYS.add(Integer.toString(Calendar.WEDNESDAY));
        ALLOWED_DAYS.add(Integer.toString(Calendar.THURSDAY));
        ALLOWED_DAYS.add(Integer.toString(Calendar.FRIDAY));
        ALLOWED_DAYS.add(Integer.toString(Calendar.SATURDAY));
    }

    // JSON Keys
    public static final String KEY_BACKUP_ENABLE = "backup.enable"; //$NON-NLS-1$
    public static final String KEY_BACKUP_PATH = "backup.pathOnServer"; //$NON-NLS-1$
    public static final String KEY_IS_COMPRESSED_BACKUP = "backup.compressed"; //$NON-NLS-1$
    public static final String KEY_BACKUP_TIME = "backup.time"; //$NON-NLS-1$
    public static final String KEY_BACKUP_DAYS = "backup.days"; //$NON-NLS-1$
    public static final String KEY_BACKUP_NODEID = "backup.nodeid"; //$NON-NLS-1$

    /**
     * The six keys that toBytes writes, used by validateJSON as the permitted key list.
     */
    private static final List<String> allowedKeys = Arrays
            .asList(KEY_BACKUP_ENABLE, KEY_BACKUP_PATH, KEY_IS_COMPRESSED_BACKUP,
                    KEY_BACKUP_TIME, KEY_BACKUP_DAYS, KEY_BACKUP_NODEID);

    public static final String KEY = StorageKeyFactory.createStorageKey(TYPE,
            new LinkedHashMap<>());

    /**
     * A disabled default with an empty node id and path; this is allowed because the constructor's
     * emptiness checks apply only when enabled. No day is set and the time is 0:0.
     */
    public static final BackupConfig DEFAULT_CONFIG = new BackupConfig("", false, 0, 0, false, //$NON-NLS-1$
            false, false, false, false, false, false, "", false); //$NON-NLS-1$

    /**
     * Create from individual settings.
     *
     * @param nodeId
     * @param enabled
     * @param hour
     * @param minute
     * @param sunday
     * @param monday
     * @param tuesday
     * @param wednesday
     * @param thursday
     * @param friday
     * @param saturday
     * @param backupPath
     * @param enableCompressed
     */
    public BackupConfig(String nodeId, boolean enabled, int hour, int minute, boolean sunday,
            boolean monday, boolean tuesday, boolean wednesday, boolean thursday,
            boolean friday, boolean saturday, String backupPath, boolean enableCompressed) {
        // Null is rejected whether or not backups are enabled, because nodeId and backupPath are
        // final and are read by equals, hashCode and toBytes.
        if (nodeId == null) {
            throw new IllegalArgumentException("nodeId can not be null"); //$NON-NLS-1$
        }
        if (backupPath == null) {
            throw new IllegalArgumentException("backupPath can not be null"); //$NON-NLS-1$
        }

        // if it is enabled then don't create it with empty values
        if (enabled) {
            if (nodeId.isEmpty()) {
                throw new IllegalArgumentException("nodeId can not be empty"); //$NON-NLS-1$
            }
            if (backupPath.isEmpty()) {
                throw new IllegalArgumentException("backupPath can not be empty"); //$NON-NLS-1$
            }
        }

        this.nodeId = nodeId;
        this.enabled = enabled;
        this.hour = hour;
        this.minute = minute;
        // The set is created before addDays fills it, and each flag maps to its Calendar constant;
        // for example, sunday and monday set to true give {1, 2}.
        this.days = new HashSet<Integer>();
        addDays(sunday, monday, tuesday, wednesday, thursday, friday, saturday);
        this.backupPath = backupPath;
        this.compressBackup = enableCompressed;
    }

    /**
     * Create from serialized data.
     *
     * @param serialized
     * @throws JSONException
     */
    public BackupConfig(byte[] serialized) throws JSONException {
        if (serialized == null) {
            throw new IllegalArgumentException("serialized must not be null"); //$NON-NLS-1$
        }

        final JSONObject json = new JSONObject(new ByteArrayInputStream(serialized));

        this.nodeId = ConfigUtil.getString(json, KEY_BACKUP_NODEID, ""); //$NON-NLS-1$
        if (this.nodeId.equals("") && this.enabled) { //$NON-NLS-1$
            throw new JSONException(MessageFormat.format(
                    Messages.getServerString("parse.error"), //$NON-NLS-1$
                    KEY_BACKUP_NODEID, "")); //$NON-NLS-1$
        }

        // The path, time and day checks below throw only when this flag is true, so a disabled
        // document may omit those keys.
        this.enabled = ConfigUtil.getBoolean(json, KEY_BACKUP_ENABLE, false);

        this.backupPath = ConfigUtil.getString(json, KEY_BACKUP_PATH, ""); //$NON-NLS-1$
        if (this.backupPath.equals("") && this.enabled) { //$NON-NLS-1$
            throw new JSONException(MessageFormat.format(
                    Messages.getServerString("parse.error"), //$NON-NLS-1$
                    KEY_BACKUP_PATH, "")); //$NON-NLS-1$
        }

        this.compressBackup = ConfigUtil.getBoolean(json,
                KEY_IS_COMPRESSED_BACKUP, false);

        // An empty time string splits into one piece, and "2:30:00" splits into three. Either
        // fails when backups are enabled and otherwise yields 0:0, while "2:30" gives hour 2 and
        // minute 30.
        final String time = ConfigUtil.getString(json, KEY_BACKUP_TIME, ""); //$NON-NLS-1$
        final String[] times = time.split(":"); //$NON-NLS-1$
        if (times.length != 2) {
            if (this.enabled) {
                throw new JSONException(MessageFormat.format(
                        Messages.getServerString("parse.error"), //$NON-NLS-1$
                        KEY_BACKUP_TIME, "")); //$NON-NLS-1$
            }

            this.hour = 0;
            this.minute = 0;
        } else {
            // A non-numeric part such as "ab:30" throws even when backups are disabled, and the
            // parser's message is included in the error. The numbers are not range-checked, so
            // "25:99" is accepted.
            try {
                this.hour = Integer.parseInt(times[0]);
                this.minute = Integer.parseInt(times[1]);
            } catch (final Exception e) {
                throw new JSONException(MessageFormat.format(
                        Messages.getServerString("parse.error"), //$NON-NLS-1$
                        KEY_BACKUP_TIME, e.getMessage()));
            }
        }

        // An absent days key or an empty array yields an empty list, which is an error only when
        // backups are enabled.
        this.days = new HashSet<Integer>();
        final Collection<String> days = getInputs(json);
        if (days.isEmpty() &&
                this.enabled) {
            throw new JSONException(MessageFormat.format(
                    Messages.getServerString("parse.error"), //$NON-NLS-1$
                    KEY_BACKUP_DAYS, "")); //$NON-NLS-1$
        }
        // Each non-empty entry must appear in ALLOWED_DAYS after lower-casing; in an English
        // locale "MON" and "2" pass but "Funday" throws. addDay then converts the entry, and
        // duplicates such as "Monday" and "2" collapse into one set element.
        for (final String d : days) {
            if (!d.isEmpty()
                    && !ALLOWED_DAYS.contains(d.toLowerCase())) {
                throw new JSONException(MessageFormat.format(
                        Messages.getServerString("parse.error"), //$NON-NLS-1$
                        KEY_BACKUP_DAYS, d));
            }

            addDay(d);
        }
    }

    /**
     * Turns the days value into a list of strings: an absent key or an empty array gives an empty
     * list, and an array gives one string per element. Any other value is read with getString and
     * wrapped in a one-element list, so "monday" and ["monday"] are treated alike.
     */
    private Collection<String> getInputs(JSONObject json) throws JSONException {
        if (!json.containsKey(KEY_BACKUP_DAYS)) {
            return Collections.<String>emptyList();
        }
        // Check for array
        final JSONArray arr = json.optJSONArray(KEY_BACKUP_DAYS);
        if (arr == null) {
            final List<String> list = new ArrayList<String>(1);
            list.add(json.getString(KEY_BACKUP_DAYS));
            return list;
        }
        if (arr.size() == 0) {
            return Collections.<String>emptyList();
        }
        final List<String> list = new ArrayList<String>(arr.size());
        for (int i = 0; i < arr.size(); i++) {
            list.add(arr.getString(i));
        }
        return list;
    }

    /**
     * Writes the same six keys the JSON constructor reads, with the time formatted through
     * hours_minutes and the days as the set of Calendar numbers; toString(false) requests compact
     * output.
     */
    public byte[] toBytes() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put(KEY_BACKUP_ENABLE, isEnabled());
        json.put(KEY_BACKUP_PATH, getBackupDirectoryPath());
        json.put(KEY_IS_COMPRESSED_BACKUP, isCompressed());
        json.put(KEY_BACKUP_TIME,
                MessageFormat.format(hours_minutes, Integer.valueOf(this.hour), Integer.valueOf(this.minute)));
        json.put(KEY_BACKUP_DAYS, this.days);
        json.put(KEY_BACKUP_NODEID, this.nodeId);

        return json.toString(false).getBytes();
    }

    /**
     * @return directory path to where backups should be created
     */
    @Override
    public String getBackupDirectoryPath() {
        return backupPath;
    }

    /**
     * @return whether backups should be scheduled on Sundays
     */
    @Override
    public boolean isSunday() {
        // Each day getter checks the set for its Calendar constant, so the result is the same
        // whether the day arrived as a name, a short name or a number.
        return isDay(this.days, Calendar.SUNDAY);
    }

    /**
     * @return whether backups should be scheduled on Mondays
     */
    @Override
    public boolean isMonday() {
        return isDay(this.days, Calendar.MONDAY);
    }

    /**
     * @return whether backups should be scheduled on Tuesdays
     */
    @Override
    public boolean isTuesday() {
        return isDay(this.days, Calendar.TUESDAY);
    }

    /**
     * @return whether backups should be scheduled on Wednesdays
     */
    @Override
    public boolean isWednesday() {
        return isDay(this.days, Calendar.WEDNESDAY);
    }

    /**
     * @return whether backups should be scheduled on Thursdays
     */
    @Override
    public boolean isThursday() {
        return isDay(this.days, Calendar.THURSDAY);
    }

    /**
     * @return whether backups should be scheduled on Fridays
     */
    @Override
    public boolean isFriday() {
        return isDay(this.days, Calendar.FRIDAY);
    }

    /**
     * @return whether backups should be scheduled on Saturdays
     */
    @Override
    public boolean isSaturday() {
        return isDay(this.days, Calendar.SATURDAY);
    }

    /**
     * @return the hour at which to schedule backups
     */
    @Override
    public int getHour() {
        return this.hour;
    }

    /**
     * @return the minute after the hour at which to schedule backups
     */
    @Override
    public int getMinute() {
        return this.minute;
    }

    /**
     * @return whether backups have been enabled
     */
    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public boolean isCompressed() {
        return this.compressBackup;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((this.backupPath == null) ? 0 : this.backupPath.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false. Each field is
        // folded in with the usual multiply-by-31 step, and the field list must stay the same as
        // the one compared in equals.
        result = prime * result + (this.compressBackup ? 1231 : 1237);
        result = prime * result + ((this.days == null) ? 0 : this.days.hashCode());
        result = prime * result + (this.enabled ? 1231 : 1237);
        result = prime * result + this.hour;
        result = prime * result + this.minute;
        result = prime * result
                + ((this.nodeId == null) ? 0 : this.nodeId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final BackupConfig other = (BackupConfig) obj;
        if (this.backupPath == null) {
            if (other.backupPath != null) {
                return false;
            }
        } else if (!this.backupPath.equals(other.backupPath)) {
            return false;
        }
        if (this.compressBackup != other.compressBackup) {
            return false;
        }
        // The days are compared with Set.equals, so the order in which the days were supplied does
        // not affect equality.
        if (this.days == null) {
            if (other.days != null) {
                return false;
            }
        } else if (!this.days.equals(other.days)) {
            return false;
        }
        if (this.enabled != other.enabled) {
            return false;
        }
        if (this.hour != other.hour) {
            return false;
        }
        if (this.minute != other.minute) {
            return false;
        }
        if (this.nodeId == null) {
            if (other.nodeId != null) {
                return false;
            }
        } else if (!this.nodeId.equals(other.nodeId)) {
            return false;
        }
        return true;
    }

    /**
     * Boxes day so it matches the Integer elements of the set.
     */
    private static boolean isDay(Set<Integer> days, int day) {
        return days.contains(Integer.valueOf(day));
    }

    /**
     * Tries names first, because index i of WEEKDAYS or SHORTWEEKDAYS is the Calendar constant; in
     * an English locale "tue" matches SHORTWEEKDAYS[3] and adds 3. Otherwise the string is parsed
     * and the number is added as it is, and a non-number is dropped.
     */
    private void addDay(String day) {
        for (int i = 0; i < WEEKDAYS.length; i++) {
            if (WEEKDAYS[i].equalsIgnoreCase(day)
                    || SHORTWEEKDAYS[i].equalsIgnoreCase(day)) {
                this.days.add(Integer.valueOf(i));
                return;
            }
        }
        try {
            // Try for a day number
            this.days.add(Integer.parseInt(day));
        } catch (final NumberFormatException nfe) {
            // Ignore
        }
    }

    /**
     * Adds one Calendar constant for each true flag, and the set keeps each constant at most once.
     */
    private void addDays(boolean sun, boolean mon, boolean tues, boolean wed,
            boolean thur, boolean fri, boolean sat) {
        if (sun) {
            this.days.add(Integer.valueOf(Calendar.SUNDAY));
        }
        if (mon) {
            this.days.add(Integer.valueOf(Calendar.MONDAY));
        }
        if (tues) {
            this.days.add(Integer.valueOf(Calendar.TUESDAY));
        }
        if (wed) {
            this.days.add(Integer.valueOf(Calendar.WEDNESDAY));
        }
        if (thur) {
            this.days.add(Integer.valueOf(Calendar.THURSDAY));
        }
        if (fri) {
            this.days.add(Integer.valueOf(Calendar.FRIDAY));
        }
        if (sat) {
            this.days.add(Integer.valueOf(Calendar.SATURDAY));
        }
    }

    /**
     * Validate that JSON object contains valid keys for the BackupConfig
     * @param rootJO
     * @param checkRequire
     * @throws JSONException
     */
    public static void validateJSON(JSONObject rootJO, boolean checkRequire)
            throws JSONException {
        // Delegates to ConfigUtil with the six allowed keys, passing checkRequire through
        // unchanged.
        ConfigUtil.validateJSONKeys(rootJO, allowedKeys, checkRequire);
    }

    /**
     * May be empty when backups are disabled, since both constructors allow that case.
     */
    @Override
    public String getNodeId() {
        return this.nodeId;
    }
}
