/*
 * Holds one node's compaction schedule: whether compaction is on, which node runs it, an hour and
 * minute, and a set of weekdays stored as Calendar day numbers (Sunday = 1 through Saturday = 7).
 * A config is built either from explicit flags or from stored JSON bytes, and toBytes writes the
 * same keys back so the bytes can be read again. Both constructors enforce the same rule: an
 * enabled config needs a non-empty node id, and the byte form also needs a time and at least one
 * day. Instances are immutable after construction, and equals and hashCode compare all five
 * fields.
 */
package com.ibm.team.jis.lqe.compaction;

import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.utils.LqeJsonObject;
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

public class CompactionConfig implements ICompactionConfig {

	private final String nodeId;
	private final boolean enabled;
	private final int hour;
	private final int minute;
	private final Set<Integer> days;

	public static final String TYPE = "compactionconfig"; //$NON-NLS-1$
	private static final String hours_minutes = "{0}:{1}";

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Mixes in every field that equals compares, so equal configs always hash alike.
		result = prime * result + ((days == null) ? 0 : days.hashCode());
		result = prime * result + (enabled ? 1231 : 1237);
		result = prime * result + hour;
		result = prime * result + minute;
		result = prime * result + ((nodeId == null) ? 0 : nodeId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		CompactionConfig other = (CompactionConfig) obj;
		if (days == null) {
			if (other.days != null){ return false; }
		} else if (!days.equals(other.days)) {
			return false;
		}
		if (enabled != other.enabled) return false;
		if (hour != other.hour) return false;
		if (minute != other.minute)	return false;
		if (nodeId == null) {
			if (other.nodeId != null) return false;
		} else if (!nodeId.equals(other.nodeId)) return false;
		return true;
	}

	/**
	 * Uses the JVM default locale, so the day names accepted below depend on that locale.
	 */
	private static final DateFormatSymbols DFS = new DateFormatSymbols();
	/**
	 * Both arrays are indexed by Calendar day constants, so index 1 is Sunday and index 7 is
	 * Saturday.
	 */
	private static final String[] WEEKDAYS = DFS.getWeekdays();
	private static final String[] SHORTWEEKDAYS = DFS.getShortWeekdays();
	/**
	 * Holds full names, short names and the digits "1".."7", all in lower case, for
	 * case-insensitive validation of stored day strings.
	 */
	private static final List<String> ALLOWED_DAYS = new ArrayList<String>(14);
	static {
		for (String s : WEEKDAYS) {
			ALLOWED_DAYS.add(s.toLowerCase());
		}
		for (String s : SHORTWEEKDAYS) {
			ALLOWED_DAYS.add(s.toLowerCase());
		}
		ALLOWED_DAYS.add(Integer.toString(Calendar.SUNDAY));
		ALLOWED_DAYS.add(Integer.toString(Calendar.MONDAY));
		ALLOWED_DAYS.add(Integer.toString(Calendar.TUESDAY));
		ALLOWED_DAYS.add(Integer.toString(Calendar.WEDNESDAY));
		ALLOWED_DAYS.add(Integer.toString(Calendar.THURSDAY));
		ALLOWED_DAYS.add(Integer.toString(Calendar.FRIDAY));
		ALLOWED_DAYS.add(Integer.toString(Calendar.SATURDAY));
	}

	public static final String KEY_COMPACTION_ENABLE = "compaction.enable"; //$NON-NLS-1$

	public static final String KEY_COMPACTION_PATH = "compaction.pathOnServer"; //$NON-NLS-1$

	public static final String KEY_IS_COMPRESSED_COMPACTION = "compaction.compressed"; //$NON-NLS-1$

	public static final String KEY_COMPACTION_TIME = "compaction.time"; //$NON-NLS-1$

	public static final String KEY_COMPACTION_DAYS = "compaction.days"; //$NON-NLS-1$

	/** The repository that should run a compaction */
	public static final String KEY_COMPACTION_NODEID = "compaction.nodeid"; //$NON-NLS-1$

	/**
	 * Key whitelist for validateJSON; it also admits the path and compressed keys, which this
	 * class neither reads nor writes.
	 */
	private static final List<String> allowedKeys = Arrays.asList(
			KEY_COMPACTION_ENABLE, KEY_COMPACTION_PATH,
			KEY_IS_COMPRESSED_COMPACTION, KEY_COMPACTION_TIME,
			KEY_COMPACTION_DAYS, KEY_COMPACTION_NODEID);

	public final static String KEY = StorageKeyFactory.createStorageKey(
			CompactionConfig.TYPE, new LinkedHashMap<String, Object>());

	/**
	 * Allowed to have an empty node id only because it is disabled; no days are set and the time
	 * is 0:0.
	 */
	public final static CompactionConfig DEFAULT_CONFIG = new CompactionConfig(
			"", false, 0, 0, false, false, false, false, false, false, false); //$NON-NLS-1$

	public final static ICompactionConfig DEFAULT_STATE = null;

	/**
	 * Hour and minute are stored as given, with no range check; each true day flag adds its
	 * Calendar constant to the set.
	 */
	public CompactionConfig(String nodeId, boolean enabled, int hour,
			int minute, boolean sunday, boolean monday, boolean tuesday, boolean wednesday,
			boolean thursday, boolean friday, boolean saturday) {
		super();
		if (nodeId == null) { throw new IllegalArgumentException("nodeId can not be null"); }
		// An empty id is accepted only when disabled, the same rule the byte constructor enforces.
		if (enabled && nodeId.isEmpty()) { throw new IllegalArgumentException("nodeId can not be empty"); }
		this.nodeId = nodeId;
		this.enabled = enabled;
		this.hour = hour;
		this.minute = minute;
		this.days = new HashSet<Integer>();
		this.addDays(sunday, monday, tuesday, wednesday, thursday, friday, saturday);
	}

	public CompactionConfig(byte[] serialized) throws JSONException {
		super();
		if (serialized == null) { throw new IllegalArgumentException("serialized must not be null"); }
		JSONObject json = new LqeJsonObject(new ByteArrayInputStream(serialized));
		// Missing keys fall back to an empty id and to disabled, so an empty JSON object gives a
		// valid disabled config.
		this.nodeId = ConfigUtil.getString(json, KEY_COMPACTION_NODEID, ""); //$NON-NLS-1$
		this.enabled = ConfigUtil.getBoolean(json, KEY_COMPACTION_ENABLE, false);
		if (nodeId.equals("") && enabled){ //$NON-NLS-1$
			throw new JSONException(MessageFormat.format(Messages.getServerString("parse.error"), KEY_COMPACTION_NODEID, "")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String time = ConfigUtil.getString(json, KEY_COMPACTION_TIME, ""); //$NON-NLS-1$
		// A missing time gives "", which splits into one element and takes the length branch;
		// "02:30" gives hour 2 and minute 30.
		String[] times = time.split(":"); //$NON-NLS-1$
		if (times.length != 2) {
			// A bad or missing time is fatal only when enabled; a disabled config falls back to
			// 0:0.
			if (enabled){ throw new JSONException(MessageFormat.format(Messages.getServerString("parse.error"), KEY_COMPACTION_TIME, "")); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				hour = 0;
				minute = 0;
			}
		} else {
			try {
				this.hour = Integer.parseInt(times[0]);
				this.minute = Integer.parseInt(times[1]);
			} catch (Exception e){
				// A non-numeric part such as "ab:30" fails even for a disabled config, with the
				// parser's message passed into the error.
				throw new JSONException(MessageFormat.format(Messages.getServerString("parse.error"), KEY_COMPACTION_TIME, e.getMessage())); //$NON-NLS-1$
			}
		}
		this.days = new HashSet<Integer>();
		Collection<String> days = getInputs(json);
		if (days.isEmpty() && enabled) {
			throw new JSONException(MessageFormat.format(Messages.getServerString("parse.error"), KEY_COMPACTION_DAYS, "")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (String d : days) {
			// Each non-empty day must match a localized name, short name or digit 1 to 7 before
			// addDay converts it, so "8" or "Funday" is rejected.
			if (!d.isEmpty() && !ALLOWED_DAYS.contains(d.toLowerCase())) {
				throw new JSONException(MessageFormat.format(Messages.getServerString("parse.error"), KEY_COMPACTION_DAYS, d)); //$NON-NLS-1$
			}
			addDay(d);
		}
	}

	/**
	 * Accepts the days value either as a JSON array or as a single string, and returns an empty
	 * list when the key is absent or the array is empty.
	 */
	private Collection<String> getInputs(JSONObject json) throws JSONException {
		if (!json.containsKey(KEY_COMPACTION_DAYS)) {
			return Collections.emptyList();
		}
		JSONArray arr = json.optJSONArray(KEY_COMPACTION_DAYS);
		if (arr == null) {
			List<String> list = new ArrayList<String>(1);
			list.add(json.getString(KEY_COMPACTION_DAYS));
			return list;
		}else if (arr.size() == 0) {
			return Collections.emptyList();
		} else {
			List<String> list = new ArrayList<String>(arr.size());
			for (int i = 0; i < arr.size(); ++i) {
				list.add(arr.getString(i));
			}
			return list;
		}
	}

	public byte[] toBytes() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(KEY_COMPACTION_ENABLE, isEnabled());
		// MessageFormat adds no zero padding, so 9 and 5 are written as "9:5"; the byte
		// constructor's integer parsing reads that back unchanged.
		json.put(KEY_COMPACTION_TIME, MessageFormat.format(hours_minutes,
				new Object[] { hour, minute }));
		// Days are written as their integer Calendar numbers, which addDay accepts through its
		// numeric fallback when read back.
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
	public boolean isEnabled(){
		return this.enabled;
	}

	/**
	 * Looks up a Calendar day constant in the stored set, so the seven isX getters answer from the
	 * same set the constructors fill.
	 */
	private static boolean isDay(Set<Integer> days, int day) {
		return days.contains(Integer.valueOf(day));
	}

	private void addDay(String day) {
		// The array index equals the Calendar constant, so matching "Mon" at index 2 in an English
		// locale adds 2, which is Calendar.MONDAY.
		for (int i = 0; i < WEEKDAYS.length; ++i) {
			if (WEEKDAYS[i].equalsIgnoreCase(day)
					|| SHORTWEEKDAYS[i].equalsIgnoreCase(day)) {
				days.add(Integer.valueOf(i));
				return;
			}
		}
		// no match by day names, try parsing
		try {
			// Digits such as "3" are stored directly as 3 (Tuesday); other text is dropped
			// silently, so callers must validate input first, as the byte constructor does.
			days.add(Integer.parseInt(day));
		} catch (NumberFormatException e) {
			//noop
		}
	}

	private void addDays(boolean sun, boolean mon, boolean tues,
			boolean wed, boolean thur, boolean fri, boolean sat) {
		if (sun){
			days.add(Calendar.SUNDAY);
		}

		if (mon){
			days.add(Calendar.MONDAY);
		}

		if (tues){
			days.add(Calendar.TUESDAY);
		}

		if (wed){
			days.add(Calendar.WEDNESDAY);
		}

		if (thur){
			days.add(Calendar.THURSDAY);
		}

		if (fri){
			days.add(Calendar.FRIDAY);
		}

		if (sat){
			days.add(Calendar.SATURDAY);
		}
	}

	/**
	 * Checks the object's keys against allowedKeys through ConfigUtil; requireAllFields is passed
	 * through unchanged.
	 */
	public static void validateJSON(JSONObject json, boolean requireAllFields)
			throws JSONException {
		ConfigUtil.validateJSONKeys(json, allowedKeys, requireAllFields);
	}

	@Override
	public String getNodeId() {
		return nodeId;
	}


}
