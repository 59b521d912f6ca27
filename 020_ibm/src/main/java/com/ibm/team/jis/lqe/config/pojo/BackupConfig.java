/*
 * Holds one immutable backup schedule: whether backups are on, for which node, at what hour and
 * minute, on which weekdays, where backup files go and whether they are compressed. It is built
 * either from explicit arguments, as DEFAULT_CONFIG is, or by parsing JSON bytes, and toBytes
 * writes the same keys that the byte constructor reads. Weekdays are kept in a set as numbers from
 * 1 (Sunday) to 7 (Saturday); both constructors fill the set and the is-day getters query it.
 * Required values are enforced only when the schedule is enabled.
 */
package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.backup.IBackupConfig;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.utils.LqeJsonObject;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;
import java.text.DateFormatSymbols;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class BackupConfig implements IBackupConfig {

	private final String nodeId;
	private final boolean enabled;
	private final int hour;
	private final int minute;
	private final Set<Integer> days;
	private final String backupPath;
	private final boolean compressBackup;

	public static final String TYPE = "backupconfig";

	/**
	 * This MessageFormat pattern formats the numbers with no padding, so hour 7 and minute 5
	 * become "7:5", which the byte constructor splits on ":" back into 7 and 5.
	 */
	private static final String hours_minutes = "{0}:{1}";
	
	/*
	 * Valid values for days:
	 * - full day name
	 * - short day name
	 * - 1-7
	 */
	private static final DateFormatSymbols DFS = new DateFormatSymbols();
	/**
	 * The names come from the default locale, so which day names the JSON may use depends on the
	 * locale the JVM runs with.
	 */
	private static final String[] WEEKDAYS = DFS.getWeekdays();
	private static final String[] SHORTWEEKDAYS = DFS.getShortWeekdays();
	/**
	 * Entries are lowercased so the byte constructor can check input case-insensitively by
	 * lowercasing it too. The list holds long names, short names and the strings "1" to "7".
	 */
	private static final List<String> ALLOWED_DAYS = new ArrayList<String>(14);
	static {
		for (String s : WEEKDAYS) {
			ALLOWED_DAYS.add(s.toLowerCase());
		}
		for (String s : SHORTWEEKDAYS) {
			ALLOWED_DAYS.add(s.toLowerCase());
		}
		ALLOWED_DAYS.add(Integer.toString(1));
		ALLOWED_DAYS.add(Integer.toString(2));
		ALLOWED_DAYS.add(Integer.toString(3));
		ALLOWED_DAYS.add(Integer.toString(4));
		ALLOWED_DAYS.add(Integer.toString(5));
		ALLOWED_DAYS.add(Integer.toString(6));
		ALLOWED_DAYS.add(Integer.toString(7));
	}
	/*
	 * keys for JSON file. Might be different to bean properties
	 */
	public static final String KEY_BACKUP_ENABLE = "backup.enable";
	public static final String KEY_BACKUP_PATH = "backup.pathOnServer";
	public static final String KEY_IS_COMPRESSED_BACKUP = "backup.compressed";
	public static final String KEY_BACKUP_TIME = "backup.time";
	public static final String KEY_BACKUP_DAYS = "backup.days";
	public static final String KEY_BACKUP_NODEID = "backup.nodeid";

	/**
	 * These are the keys accepted by validateJSON. A new stored key has to be added here as well
	 * as in toBytes and the byte constructor.
	 */
	private static final List<String> allowedKeys = Arrays.asList(KEY_BACKUP_ENABLE, KEY_BACKUP_PATH, KEY_IS_COMPRESSED_BACKUP, KEY_BACKUP_TIME, KEY_BACKUP_DAYS, KEY_BACKUP_NODEID);

	/**
	 * The key is built from TYPE and an empty parameter map, so it is one fixed key for this type,
	 * not one per node or instance.
	 */
	public static final String KEY = StorageKeyFactory.createStorageKey(TYPE, new LinkedHashMap<>());
	/**
	 * This is a disabled schedule with an empty node id and path, no days and a time of 0:00. It
	 * passes the constructor only because the emptiness checks apply just when enabled is true.
	 */
	public static final BackupConfig DEFAULT_CONFIG = new BackupConfig("", false, 0, 0, false, false, false, false, false, false, false, "", false);

	/**
	 *
	 * @param nodeId the nodeId (not null)
	 * @param enabled indicates if the backup service is enabled
	 * @param hour specifies the hour of the day the backup should start
	 * @param minute specifies the minute of the hour the backup should start
	 * @param sunday if the backup should be running on Sunday
	 * @param monday if the backup should be running on Monday
	 * @param tuesday if the backup should be running on Tuesday
	 * @param wednesday if the backup should be running on Wednesday
	 * @param thursday if the backup should be running on Thursday
	 * @param friday if the backup should be running on Friday
	 * @param saturday if the backup should be running on Saturday
	 * @param backupPath specifies the path were the backups will be stored (not null)
	 * @param compressBackup specifies if the backup should be compressed
	 */
	public BackupConfig(String nodeId, boolean enabled, int hour, int minute, boolean sunday, boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday,
			String backupPath, boolean compressBackup) {
		// Null is rejected whether or not the backup is enabled. Empty strings are rejected below,
		// and only for an enabled schedule.
		if (nodeId == null)
			throw new IllegalArgumentException("nodeId can not be null");

		if (backupPath == null)
			throw new IllegalArgumentException("backupPath can not be null");

		if (enabled) {
			if (nodeId.isEmpty())
				throw new IllegalArgumentException("nodeId can not be empty");
			if (backupPath.isEmpty())
				throw new IllegalArgumentException("backupPath can not be empty");
		}

		this.nodeId = nodeId;
		this.enabled = enabled;
		// Hour and minute are stored as given; neither constructor checks their range.
		this.hour = hour;
		this.minute = minute;
		// The set must exist before addDays fills it from the seven flags.
		this.days = new HashSet<Integer>();
		addDays(sunday, monday, tuesday, wednesday, thursday, friday, saturday);
		this.backupPath = backupPath;
		this.compressBackup = compressBackup;
	}

	/**
	 *
	 * @param serialized JSON data
	 * @throws JSONException if required fields are missing, or fields types do not match.
	 */
	public BackupConfig(byte[] serialized) throws JSONException {
		if (serialized == null)
			throw new IllegalArgumentException("serialized must not be null");
		// Each key falls back to the default passed to ConfigUtil ("" or false), so a disabled
		// config may omit most fields. The checks below turn a missing value into a JSONException
		// only when enabled is true.
		JSONObject json = new LqeJsonObject(new ByteArrayInputStream(serialized));
		this.nodeId = ConfigUtil.getString(json, KEY_BACKUP_NODEID, "");
		this.enabled = ConfigUtil.getBoolean(json, KEY_BACKUP_ENABLE, false);
		// The order matters: enabled is read first because every required-field check here depends
		// on it.
		if (nodeId.equals("") && enabled)
			throw new JSONException(MessageFormat.format(Messages.getServerString("parse.error"), KEY_BACKUP_NODEID, ""));
		this.backupPath = ConfigUtil.getString(json, KEY_BACKUP_PATH, "");
		if (backupPath.equals("") && enabled)
			throw new JSONException(MessageFormat.format(Messages.getServerString("parse.error"), KEY_BACKUP_PATH, ""));
		this.compressBackup = ConfigUtil.getBoolean(json, KEY_IS_COMPRESSED_BACKUP, false);
		String time = ConfigUtil.getString(json, KEY_BACKUP_TIME, "");
		// The time is expected as "H:M", so "23:30" splits into 23 and 30. "2330" gives one part
		// and "23:30:00" gives three, and both fall into the branch below: an error when enabled,
		// 0:00 otherwise.
		String[] times = time.split(":");
		if (times.length != 2) {
			if (enabled)
				throw new JSONException(MessageFormat.format(Messages.getServerString("parse.error"), KEY_BACKUP_TIME, ""));
			hour = 0;
			minute = 0;
		} else
			try {
				// A non-numeric part, as in "ab:30", fails parseInt and is rethrown as a
				// JSONException even for a disabled config, unlike a missing time.
				hour = Integer.parseInt(times[0]);
				minute = Integer.parseInt(times[1]);
			} catch (Exception e) {
				throw new JSONException(MessageFormat.format(Messages.getServerString("parse.error"), KEY_BACKUP_TIME, e.getMessage()));
			}

		this.days = new HashSet<Integer>();

		// The local name shadows the days field: this loop reads the raw strings while addDay
		// writes into the field.
		Collection<String> days = getInputs(json);
		if (days.isEmpty() && enabled)
			throw new JSONException(MessageFormat.format(Messages.getServerString("parse.error"), KEY_BACKUP_DAYS, ""));
		for (String d : days) {
			// Empty entries skip the allowed-value check. Any other entry must match a lowercased
			// name or a digit from 1 to 7, so in an English locale "MONDAY", "mon" and "2" pass,
			// while "8" is rejected here before it can reach addDay.
			if (!d.isEmpty() && !ALLOWED_DAYS.contains(d.toLowerCase()))
				throw new JSONException(MessageFormat.format(Messages.getServerString("parse.error"), KEY_BACKUP_DAYS, d));
			addDay(d);
		}

	}

	/**
	 * The days value is accepted in three shapes. A missing key or an empty array gives an empty
	 * list, a single non-array value becomes a one-element list, and an array yields one string
	 * per element, in order.
	 */
	private Collection<String> getInputs(JSONObject json) throws JSONException {
		if (!json.containsKey(KEY_BACKUP_DAYS)) {
			return Collections.emptyList();
		}

		JSONArray arr = json.optJSONArray(KEY_BACKUP_DAYS);

		// optJSONArray returns null when the value is not an array, so a plain value such as
		// "monday" is read with getString instead.
		if (arr == null) {
			List<String> list = new ArrayList<String>(1);
			list.add(json.getString(KEY_BACKUP_DAYS));
			return list;
		}

		if (arr.size() == 0)
			return Collections.emptyList();

		List<String> list = new ArrayList<String>(arr.size());
		for (int i = 0; i < arr.size(); i++) {
			list.add(arr.getString(i));
		}

		return list;
	}

	/**
	 * Days are written as the numeric set, whose values 1 to 7 are among the day values the byte
	 * constructor allows. The path and node id are written even when empty.
	 */
	public byte[] toBytes() throws JSONException {
		JSONObject json = new JSONObject();

		json.put(KEY_BACKUP_ENABLE, this.isEnabled());
		json.put(KEY_BACKUP_PATH, getBackupDirectoryPath());
		json.put(KEY_IS_COMPRESSED_BACKUP, this.isCompressed());
		json.put(KEY_BACKUP_TIME, MessageFormat.format(hours_minutes, hour, minute));
		json.put(KEY_BACKUP_DAYS, days);
		json.put(KEY_BACKUP_NODEID, nodeId);

		return json.toString(false).getBytes();
	}

	@Override
	public String getBackupDirectoryPath() {
		return backupPath;
	}

	@Override
	public boolean isSunday() {
		return isDay(days, 1);
	}

	@Override
	public boolean isMonday() {
		return isDay(days, 2);
	}

	@Override
	public boolean isTuesday() {
		return isDay(days, 3);
	}

	@Override
	public boolean isWednesday() {
		return isDay(days, 4);
	}

	@Override
	public boolean isThursday() {
		return isDay(days, 5);
	}

	@Override
	public boolean isFriday() {
		return isDay(days, 6);
	}

	@Override
	public boolean isSaturday() {
		return isDay(days, 7);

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

	@Override
	public boolean isCompressed() {
		return compressBackup;
	}

	/**
	 * This hash covers the same seven fields as equals. Because days is a set, two configs given
	 * the same days in a different order are equal and hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((backupPath == null) ? 0 : backupPath.hashCode());
		result = prime * result + (compressBackup ? 1231 : 1237);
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
		BackupConfig other = (BackupConfig) obj;
		if (backupPath == null) {
			if (other.backupPath != null)
				return false;
		} else if (!backupPath.equals(other.backupPath))
			return false;
		if (compressBackup != other.compressBackup)
			return false;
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

	private static boolean isDay(Set<Integer> days, int day) {
		return days.contains(day);
	}

	/**
	 * Maps one string to a day number. A long or short name gives its array index, so "Monday"
	 * gives 2. Otherwise the string is parsed as a number, so "5" gives 5. A string that is
	 * neither is dropped without error.
	 */
	private void addDay(String day) {
		// the index in DateFormatSymbols' weekday arrays is the day number (Sunday = 1)
		for (int i = 0; i < WEEKDAYS.length; i++) {
			if (WEEKDAYS[i].equalsIgnoreCase(day) || SHORTWEEKDAYS[i].equalsIgnoreCase(day)) {
				days.add(i);
				return;
			}
		}
		try {
			days.add(Integer.parseInt(day));
		} catch (NumberFormatException e) {
			// just skip it
		}
	}

	/**
	 * The flags come in Sunday-first order, matching the is-day getters, so swapping arguments at
	 * a call site silently shifts the days.
	 */
	private void addDays(boolean sun, boolean mon, boolean tues, boolean wed, boolean thur, boolean fri, boolean sat) {
		if (sun)
			days.add(1);
		if (mon)
			days.add(2);
		if (tues)
			days.add(3);
		if (wed)
			days.add(4);
		if (thur)
			days.add(5);
		if (fri)
			days.add(6);
		if (sat)
			days.add(7);

	}

	/**
	 * Key checking is delegated to ConfigUtil with the six allowed keys; requireAllFields is
	 * passed through unchanged.
	 */
	public static void validateJSON(JSONObject json, boolean requireAllFields) throws JSONException {
		ConfigUtil.validateJSONKeys(json, allowedKeys, requireAllFields);
	}

	@Override
	public String getNodeId() {
		return nodeId;
	}
}
