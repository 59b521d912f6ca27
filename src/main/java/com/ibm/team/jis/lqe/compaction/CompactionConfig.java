/*
 * Holds one node's compaction schedule: an enabled flag, an hour and minute, and a set of weekdays
 * stored as Calendar day constants. It is built either from explicit day flags or from JSON bytes
 * read from the config store. toBytes writes the same keys back, so a config round-trips through
 * the store. The JSON constructor is stricter when enabled is set, because a missing or malformed
 * time and missing days become errors. equals and hashCode both cover the node id, enabled flag,
 * hour, minute and day set.
 */
package com.ibm.team.jis.lqe.compaction;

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
 * 
 * Immutable object representing the compaction configuration options
 * 
 */
public class CompactionConfig implements ICompactionConfig {

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same five fields as equals, so equal configs hash alike.
        result = prime * result + ((days == null) ? 0 : days.hashCode());
        result = prime * result + (enabled ? 1231 : 1237);
        result = prime * result + hour;
        result = prime * result + minute;
        result = prime * result + ((nodeId == null) ? 0 : nodeId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CompactionConfig other = (CompactionConfig) obj;
        if (days == null) {
            if (other.days != null)
                return false;
        } else if (!days.equals(other.days))
            return false;
        if (enabled != other.enabled)
            return false;
        if (hour != other.hour)
            return false;
        if (minute != other.minute)
            return false;
        if (nodeId == null) {
            if (other.nodeId != null)
                return false;
        } else if (!nodeId.equals(other.nodeId))
            return false;
        return true;
    }

    private final String nodeId;

    private boolean enabled;

    private final int hour;

    private final int minute;

    private final Set<Integer> days;

    // used to build the storage key
    public static final String TYPE = "compactionconfig";

    private static final String hours_minutes = "{0}:{1}";

    private static final DateFormatSymbols DFS = new DateFormatSymbols();

    private static final String[] WEEKDAYS = DFS.getWeekdays();

    private static final String[] SHORTWEEKDAYS = DFS.getShortWeekdays();

    /**
     * Day spellings accepted in JSON input: the lowercase full and short weekday names of the
     * JVM's default locale, plus the digit strings for Calendar.SUNDAY through Calendar.SATURDAY,
     * "1" to "7".
     */
    private static final List<String> ALLOWED_DAYS = new ArrayList<String>(14);
    static {
        for (String s : WEEKDAYS) {
            ALLOWED_DAYS.add(s.toLowerCase());
        }
        for (String s : SHORTWEEKDAYS) {
            ALLOWED_DAYS.add(s.toLowerCase());
        }

        ALLOWED_DAYS.add((Integer.toString(Calendar.SUNDAY)));
        ALLOWED_DAYS.add((Integer.toString(Calendar.MONDAY)));
        ALLOWED_DAYS.add((Integer.toString(Calendar.TUESDAY)));
        ALLOWED_DAYS.add((Integer.toString(Calendar.WEDNESDAY)));
        ALLOWED_DAYS.add((Integer.toString(Calendar.THURSDAY)));
        ALLOWED_DAYS.add((Integer.toString(Calendar.FRIDAY)));
        ALLOWED_DAYS.add((Integer.toString(Calendar.SATURDAY)));
    }

    public static final String KEY_COMPACTION_ENABLE = "compaction.enable";

    public static final String KEY_COMPACTION_PATH = "compaction.pathOnServer";

    public static final String KEY_IS_COMPRESSED_COMPACTION = "compaction.compressed";

    public static final String KEY_COMPACTION_TIME = "compaction.time";

    public static final String KEY_COMPACTION_DAYS = "compaction.days";

    public static final String KEY_COMPACTION_NODEID = "compaction.nodeid";

    /**
     * Keys accepted by validateJSON. The path and compressed keys are allowed here even though
     * this class never reads them.
     */
    private static final List<String> allowedKeys = Arrays.asList(KEY_COMPACTION_ENABLE, KEY_COMPACTION_PATH, KEY_IS_COMPRESSED_COMPACTION,
            KEY_COMPACTION_TIME, KEY_COMPACTION_DAYS, KEY_COMPACTION_NODEID);

    /**
     * Storage key built from TYPE with an empty attribute map.
     */
    public static final String KEY = StorageKeyFactory.createStorageKey(TYPE, new LinkedHashMap<String, String>());

    /**
     * A disabled default with an empty node id, time 0:00 and no days; the empty id is accepted
     * only because enabled is false.
     */
    public static final CompactionConfig DEFAULT_CONFIG = new CompactionConfig("", false, 0, 0, false, false, false, false, false, false, false);

    public static final ICompactionConfig DEFAULT_STATE = null;

    /**
     * 
     * constructs the configuration from explicit values
     * 
     * @param nodeId
     * @param enabled
     * @param hour
     * @param minute
     */
    public CompactionConfig(String nodeId, boolean enabled, int hour, int minute, boolean sunday, boolean monday, boolean tuesday,
            boolean wednesday, boolean thursday, boolean friday, boolean saturday) {
        if (nodeId == null)
            throw new IllegalArgumentException("nodeId can not be null");
        // An enabled config needs a non-empty node id, while a disabled one may have an empty id.
        if (enabled && nodeId.isEmpty())
            throw new IllegalArgumentException("nodeId can not be empty");

        this.nodeId = nodeId;
        this.enabled = enabled;
        this.hour = hour;
        this.minute = minute;
        // Days start empty and are filled only from the seven flags.
        this.days = new HashSet<Integer>();
        addDays(sunday, monday, tuesday, wednesday, thursday, friday, saturday);
    }

    /**
     * constructs the configuration from its serialized JSON form
     * 
     * @param serialized
     * @throws JSONException
     */
    public CompactionConfig(byte[] serialized) throws JSONException {

        if (serialized == null)
            throw new IllegalArgumentException("serialized must not be null");
        JSONObject json = new JSONObject(new ByteArrayInputStream(serialized));
        nodeId = ConfigUtil.getString(json, KEY_COMPACTION_NODEID, "");
        if (nodeId.equals("") && enabled)
            throw new JSONException(MessageFormat.format(Messages.getServerString("parse.error"), KEY_COMPACTION_NODEID, ""));
        enabled = ConfigUtil.getBoolean(json, KEY_COMPACTION_ENABLE, false);

        String time = ConfigUtil.getString(json, KEY_COMPACTION_TIME, "");
        // The time is H:M text, so "2:30" splits into hour 2 and minute 30.
        String[] times = time.split(":");

        // A time that does not split into two parts is an error only when enabled; a disabled
        // config falls back to 0:00.
        if (times.length != 2) {
            if (enabled)
                throw new JSONException(MessageFormat.format(Messages.getServerString("parse.error"), KEY_COMPACTION_TIME, ""));
            else {
                hour = 0;
                minute = 0;
            }

        } else {
            try {
                hour = Integer.parseInt(times[0]);
                minute = Integer.parseInt(times[1]);
            } catch (Exception e) {
                // Non-numeric parts are an error even when the config is disabled.
                throw new JSONException(MessageFormat.format(Messages.getServerString("parse.error"), KEY_COMPACTION_TIME, e.getMessage()));
            }
        }

        this.days = new HashSet<Integer>();
        Collection<String> days = getInputs(json);
        // An enabled config must name at least one day.
        if (days.isEmpty() && enabled)
            throw new JSONException(MessageFormat.format(Messages.getServerString("parse.error"), KEY_COMPACTION_DAYS, ""));

        for (String d : days) {
            if (!d.isEmpty()) {
                // Each non-empty day must match ALLOWED_DAYS ignoring case. With an English
                // default locale, "Mon" and "2" pass, while "8" throws.
                if (!CompactionConfig.ALLOWED_DAYS.contains(d.toLowerCase()))
                    throw new JSONException(MessageFormat.format(Messages.getServerString("parse.error"), KEY_COMPACTION_DAYS, d));
            }
            addDay(d);
        }

    }

    // the days value may be a single string or an array of strings
    private Collection<String> getInputs(JSONObject json) throws JSONException {
        // A missing key and an empty array both give no days. A non-array value is read as one
        // string, and each array element is read with getString.
        if (!json.containsKey(KEY_COMPACTION_DAYS))
            return Collections.emptyList();

        JSONArray arr = json.optJSONArray(KEY_COMPACTION_DAYS);
        if (arr == null) {
            List<String> list = new ArrayList<String>(1);
            list.add(json.getString(KEY_COMPACTION_DAYS));
            return list;
        } else if (arr.size() == 0)
            return Collections.emptyList();
        else {
            List<String> list = new ArrayList<String>(arr.size());
            for (int i = 0; i < arr.size(); i++) {
                list.add(arr.getString(i));
            }
            return list;
        }
    }

    public byte[] toBytes() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_COMPACTION_ENABLE, isEnabled());
        // MessageFormat writes the numbers without padding, so hour 2 and minute 5 become "2:5",
        // which the JSON constructor parses back to the same values.
        json.put(KEY_COMPACTION_TIME, MessageFormat.format(hours_minutes, hour, minute));
        // Days are written as the set of Calendar integers, not as names.
        json.put(KEY_COMPACTION_DAYS, days);
        json.put(KEY_COMPACTION_NODEID, nodeId);
        return json.toString(false).getBytes();
    }

    @Override
    public boolean isSunday() {
        return isDay(days, Calendar.SUNDAY);
    }

    @Override
    public boolean isMonday() {
        return isDay(days, Calendar.MONDAY);
    }

    @Override
    public boolean isTuesday() {
        return isDay(days, Calendar.TUESDAY);
    }

    @Override
    public boolean isWednesday() {
        return isDay(days, Calendar.WEDNESDAY);
    }

    @Override
    public boolean isThursday() {
        return isDay(days, Calendar.THURSDAY);
    }

    @Override
    public boolean isFriday() {
        return isDay(days, Calendar.FRIDAY);
    }

    @Override
    public boolean isSaturday() {
        return isDay(days, Calendar.SATURDAY);
    }

    @Override
    public int getHour() {
        return hour;
    }

    @Override
    public int getMinute() {
        return minute;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    private static boolean isDay(Set<Integer> days, int day) {
        return days.contains(day);
    }

    /**
     * invalid values are silently dropped
     * 
     * @param day
     */
    private void addDay(String day) {
        for (int i = 0; i < WEEKDAYS.length; i++) {
            // getWeekdays and getShortWeekdays are indexed by Calendar day constants, so the
            // matching index i is itself the day value. With an English locale, "Monday" or "Mon"
            // gives Calendar.MONDAY.
            if (WEEKDAYS[i].equalsIgnoreCase(day) || SHORTWEEKDAYS[i].equalsIgnoreCase(day)) {
                days.add(i);
                return;
            }
        }
        try {
            // A day that matches no name is tried as a number, so "2" is added as 2; anything else
            // is dropped without an error.
            days.add(Integer.parseInt(day));
        } catch (NumberFormatException e) {
            // ignore invalid inputs
        }
    }

    /**
     * Each true flag adds its Calendar constant, and the set ignores repeats.
     */
    private void addDays(boolean sun, boolean mon, boolean tues, boolean wed, boolean thur, boolean fri, boolean sat) {
        if (sun)
            days.add(Calendar.SUNDAY);
        if (mon)
            days.add(Calendar.MONDAY);
        if (tues)
            days.add(Calendar.TUESDAY);
        if (wed)
            days.add(Calendar.WEDNESDAY);
        if (thur)
            days.add(Calendar.THURSDAY);
        if (fri)
            days.add(Calendar.FRIDAY);
        if (sat)
            days.add(Calendar.SATURDAY);
    }

    public static void validateJSON(JSONObject json, boolean requireAllFields) throws JSONException {
        // Checks the JSON's keys against allowedKeys through ConfigUtil; requireAllFields is
        // passed through unchanged.
        ConfigUtil.validateJSONKeys(json, allowedKeys, requireAllFields);
    }

    @Override
    public String getNodeId() {
        return nodeId;
    }
}
