/*
 * Holds one immutable backup schedule (node id, enabled flag, hour and minute, set of weekdays,
 * target directory, compression flag) and converts it to and from JSON bytes. The boolean-per-day
 * constructor builds the day set through addDays. The byte constructor parses the JSON, collects
 * day entries with getInputs and maps each through addDay into Calendar day numbers. toBytes
 * writes the same backup.* keys the parser reads, and the isSunday to isSaturday accessors look up
 * their Calendar constant in the shared day set. Both constructors apply stricter checks when the
 * configuration is enabled.
 */
package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.backup.IBackupConfig;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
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

/*
 * The configuration for backups.
 */
public class BackupConfig implements IBackupConfig {
	private final String nodeId;
	private final boolean enabled;
	private final int hour;
	private final int minute;
	/**
	 * Days are kept as Calendar day numbers (SUNDAY is 1 through SATURDAY 7), however they were
	 * supplied; as a set, a day given twice counts once.
	 */
	private final Set<Integer> days;
	
	private final String backupPath;
	private final boolean compressBackup;
	
	public static final String TYPE = "backupconfig";
	/**
	 * Pattern toBytes uses to render the time; hour 9 and minute 5 give "9:5", which the byte
	 * constructor splits on the colon back into 9 and 5.
	 */
	private static final String hours_minutes = "{0}:{1}"; //$NON-NLS-1$
	/**
	 * Built for the JVM default locale, so the day names accepted when parsing depend on that
	 * locale.
	 */
	private static final DateFormatSymbols DFS = new DateFormatSymbols();
	private static final String[] WEEKDAYS = DFS.getWeekdays();
	private static final String[] SHORTWEEKDAYS = DFS.getShortWeekdays();
	/**
	 * Filled with lower-case full names, lower-case short names and the numbers 1 to 7 as strings;
	 * the parser checks each non-empty day entry against this list before addDay converts it.
	 */
	private static final List<String> ALLOWED_DAYS = new ArrayList<String>(14);
	static {
		for (String day : WEEKDAYS) {
			ALLOWED_DAYS.add(day.toLowerCase());
		}
		for (String day : SHORTWEEKDAYS) {
			ALLOWED_DAYS.add(day.toLowerCase());
		}
		ALLOWED_DAYS.add(Integer.toString(Calendar.SUNDAY));
		ALLOWED_DAYS.add(Integer.toString(Calendar.MONDAY));
		ALLOWED_DAYS.add(Integer.toString(Calendar.TUESDAY));
		ALLOWED_DAYS.add(Integer.toString(Calendar.WEDNESDAY));
		ALLOWED_DAYS.add(Integer.toString(Calendar.THURSDAY));
		ALLOWED_DAYS.add(Integer.toString(Calendar.FRIDAY));
		ALLOWED_DAYS.add(Integer.toString(Calendar.SATURDAY));
	}
	public static final String KEY_BACKUP_ENABLE = "backup.enable";
	public static final String KEY_BACKUP_PATH = "backup.pathOnServer";
	public static final String KEY_IS_COMPRESSED_BACKUP = "backup.compressed";
	public static final String KEY_BACKUP_TIME = "backup.time";
	public static final String KEY_BACKUP_DAYS = "backup.days";
	public static final String KEY_BACKUP_NODEID = "backup.nodeid";
	/**
	 * The keys toBytes writes; validateJSON passes this list to ConfigUtil as the allowed key set.
	 */
	private static final List<String> allowedKeys = Arrays.asList(new String[] {KEY_BACKUP_ENABLE,KEY_BACKUP_PATH,KEY_IS_COMPRESSED_BACKUP,KEY_BACKUP_TIME,KEY_BACKUP_DAYS,KEY_BACKUP_NODEID});

	/**
	 * Storage key built from TYPE with an empty parameter map, giving a single key for the backup
	 * configuration.
	 */
	public static final String KEY = StorageKeyFactory.createStorageKey(TYPE, new LinkedHashMap<String, String>());
	/**
	 * Disabled, so the empty node id and path get past the constructor, which rejects empty values
	 * only when enabled; no days are set, the time is 0:0 and compression is off.
	 */
	public static final BackupConfig DEFAULT_CONFIG = new BackupConfig("", false,0,0, //$NON-NLS-1$
			false,false,false,false,false,false,false,"",false); //$NON-NLS-1$
	
	/**
	 * A null node id or path is always rejected, empty ones only when enabled; hour and minute are
	 * stored as given.
	 */
	public BackupConfig(String nodeId, boolean enabled, int hour, int minute, boolean sunday, boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, String backupPath, boolean compressBackup) {
		if(nodeId==null) {
			throw new IllegalArgumentException("nodeId can not be null"); //$NON-NLS-1$
		}
		if(backupPath==null) {
			throw new IllegalArgumentException("backupPath can not be null"); //$NON-NLS-1$
		}
		if(enabled) {
			if(nodeId.isEmpty()) {
				throw new IllegalArgumentException("nodeId can not be empty"); //$NON-NLS-1$
			}
			if(backupPath.isEmpty()) {
				throw new IllegalArgumentException("backupPath can not be empty"); //$NON-NLS-1$
			}
		}
		this.nodeId = nodeId;
		this.enabled = enabled;
		this.hour = hour;
		this.minute = minute;
		// The set must exist before addDays adds to it.
		this.days = new HashSet<Integer>();
		addDays(sunday,monday,tuesday,wednesday,thursday,friday,saturday);
		this.backupPath = backupPath;
		this.compressBackup = compressBackup;
	}
	
	/**
	 * Rebuilds a configuration from JSON bytes such as toBytes output. Missing keys fall back to
	 * an empty string or false; when enabled, an empty path, a time not of the form h:m, or no day
	 * entries raise JSONException with the parse.error message naming the key.
	 */
	public BackupConfig(byte[] serialized) throws JSONException {
		if(serialized==null) {
			throw new IllegalArgumentException("serialized must not be null"); //$NON-NLS-1$
		}
		
		final JSONObject json = new JSONObject(new ByteArrayInputStream(serialized));
		nodeId = ConfigUtil.getString(json, KEY_BACKUP_NODEID, ""); //$NON-NLS-1$
		// enabled has not been read yet here, so this check never fires
		if(nodeId.equals("") && isEnabled()){ //$NON-NLS-1$
			throw new JSONException(MessageFormat.format(Messages.getServerString("parse.error"), KEY_BACKUP_NODEID,"")); //$NON-NLS-1$//$NON-NLS-2$
		}
		enabled = ConfigUtil.getBoolean(json,KEY_BACKUP_ENABLE,false);
		backupPath = ConfigUtil.getString(json, KEY_BACKUP_PATH, ""); //$NON-NLS-1$
		if(backupPath.equals("") && enabled){ //$NON-NLS-1$
			throw new JSONException(MessageFormat.format(Messages.getServerString("parse.error"), KEY_BACKUP_PATH,"")); //$NON-NLS-1$//$NON-NLS-2$
		}
		compressBackup = ConfigUtil.getBoolean(json, KEY_IS_COMPRESSED_BACKUP, false);
		
		String time = ConfigUtil.getString(json, KEY_BACKUP_TIME, ""); //$NON-NLS-1$
		// "" or "1:2:3" does not split into two parts, which is an error when enabled and
		// otherwise leaves the time at 0:0.
		final String[] times = time.split(":"); //$NON-NLS-1$
		if(times.length!=2) {
			if(enabled){
				throw new JSONException(MessageFormat.format(Messages.getServerString("parse.error"), KEY_BACKUP_TIME,"")); //$NON-NLS-1$//$NON-NLS-2$
			} else {
				hour = 0;
				minute = 0;
			}
		} else {
			// Non-numeric parts such as "ab:cd" raise JSONException whether or not the
			// configuration is enabled, carrying the parse exception's message.
			try {
				hour = Integer.parseInt(times[0]);
				minute = Integer.parseInt(times[1]);
			} catch(Exception e) {
				throw new JSONException(MessageFormat.format(Messages.getServerString("parse.error"), KEY_BACKUP_TIME,e.getMessage())); //$NON-NLS-1$				
			}
		}

		// The local variable days below shadows this field, hence the explicit this.
		this.days = new HashSet<Integer>();
		final Collection<String> days = getInputs(json);
		if(days.isEmpty() && enabled) {
			throw new JSONException(MessageFormat.format(Messages.getServerString("parse.error"), KEY_BACKUP_DAYS,"")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (final String d : days) {
			// Entries are compared in lower case; with an English default locale "Monday" passes
			// as "monday", and addDay then records 2.
			if(!d.isEmpty() && !ALLOWED_DAYS.contains(d.toLowerCase())) {
				throw new JSONException(MessageFormat.format(Messages.getServerString("parse.error"), KEY_BACKUP_DAYS,d)); //$NON-NLS-1$
			}
			addDay(d);
		}
	}

	/**
	 * Accepts backup.days either as an array of strings or as a single string; an absent key or an
	 * empty array gives an empty list, which the caller rejects only when enabled.
	 */
	private Collection<String> getInputs(final JSONObject json) throws JSONException {
		if (!json.containsKey(KEY_BACKUP_DAYS)) {
			return Collections.emptyList();
		}
		final JSONArray arr = json.optJSONArray(KEY_BACKUP_DAYS);
		if(arr==null) {
			final List<String> list = new ArrayList<String>(1);
			list.add(json.getString(KEY_BACKUP_DAYS));
			return list;
		} else {
			if(arr.size()==0) {
				return Collections.emptyList();
			}
			final List<String> list = new ArrayList<String>(arr.size());
			for (int i = 0; i < arr.size(); ++i) {
				list.add(arr.getString(i));
			}
			return list;
		}
	}
	
	/**
	 * Writes the same keys the byte constructor reads; the time goes out through hours_minutes and
	 * the days as the set of Calendar numbers.
	 */
	public byte[] toBytes() throws JSONException {
		final JSONObject json = new JSONObject();
		json.put(KEY_BACKUP_ENABLE,isEnabled());
		json.put(KEY_BACKUP_PATH,getBackupDirectoryPath());
		json.put(KEY_IS_COMPRESSED_BACKUP, isCompressed());
		json.put(KEY_BACKUP_TIME, MessageFormat.format(hours_minutes, hour,minute));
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
		return isDay(days,Calendar.SUNDAY);
	}

	@Override
	public boolean isMonday() {
		return isDay(days,Calendar.MONDAY);
	}

	@Override
	public boolean isTuesday() {
		return isDay(days,Calendar.TUESDAY);
	}

	@Override
	public boolean isWednesday() {
		return isDay(days,Calendar.WEDNESDAY);
	}

	@Override
	public boolean isThursday() {
		return isDay(days,Calendar.THURSDAY);
	}

	@Override
	public boolean isFriday() {
		return isDay(days,Calendar.FRIDAY);
	}

	@Override
	public boolean isSaturday() {
		return isDay(days,Calendar.SATURDAY);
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
	 * Uses the same seven fields as equals; a set's hash does not depend on insertion order, so
	 * the same days given as booleans or as JSON names hash alike.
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
	 * The weekday arrays are indexed by Calendar constants, so a full or short name matched at
	 * index i, ignoring case, adds i; with an English locale "tue" adds 3. Otherwise the text is
	 * parsed as a number, and text that is neither adds nothing.
	 */
	private void addDay(String day) {
		for (int i = 0; i < WEEKDAYS.length; i++) {
		    if (WEEKDAYS[i].equalsIgnoreCase(day) || SHORTWEEKDAYS[i].equalsIgnoreCase(day)) {
		    	days.add(i);
		    	return;
		    }
		}
		try {
			days.add(Integer.parseInt(day));
		} catch(NumberFormatException ne) {
			// ignore
		}
	}
	
	/**
	 * Adds the Calendar constant for each day whose flag is true.
	 */
	private void addDays(boolean sun, boolean mon, boolean tues, boolean wed, boolean thur, boolean fri, boolean sat) {
		if(sun) {
			days.add(Calendar.SUNDAY);
		}
		if(mon) {
			days.add(Calendar.MONDAY);
		}
		if(tues) {
			days.add(Calendar.TUESDAY);
		}
		if(wed) {
			days.add(Calendar.WEDNESDAY);
		}
		if(thur) {
			days.add(Calendar.THURSDAY);
		}
		if(fri) {
			days.add(Calendar.FRIDAY);
		}
		if(sat) {
			days.add(Calendar.SATURDAY);
		}
	}

	/**
	 * Checks a JSON object's keys against allowedKeys; requireAllFields is handed on to ConfigUtil
	 * unchanged.
	 */
	public static void validateJSON(JSONObject json, boolean requireAllFields) throws JSONException {
		ConfigUtil.validateJSONKeys(json, allowedKeys, requireAllFields);
	}

	@Override
	public String getNodeId() {
		return nodeId;
	}

}
