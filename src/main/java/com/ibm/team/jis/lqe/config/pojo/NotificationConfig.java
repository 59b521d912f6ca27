/*
 * Holds a set of notification recipients and a set of subscribed category strings of the form
 * type:status, and converts them to and from JSON bytes. The byte[] constructor first reads the
 * recipients. It then turns each enabled per-event flag into one or more categories through
 * addNotification, and finally adds any categories listed explicitly. toBytes writes back only the
 * recipients and categories arrays, not the per-event flags. The add, remove and contains methods
 * all build the same type:status string, so they agree with what the constructor stores.
 */
package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.notify.INotificationConfig;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class NotificationConfig implements INotificationConfig {

	/**
	 * These are type prefixes for category strings, not JSON property names. addNotification joins
	 * one with a status such as success, warnings or failed, giving for example loadEvt:success.
	 */
	public static final String KEY_CATEGORY_LOAD = "loadEvt"; //$NON-NLS-1$
	public static final String KEY_CATEGORY_BACKUP = "backup"; //$NON-NLS-1$
	public static final String KEY_CATEGORY_RESTORE = "restore"; //$NON-NLS-1$
	public static final String KEY_CATEGORY_INITIALINDEX = "initialindex"; //$NON-NLS-1$
	public static final String KEY_CATEGORY_CHANGELOG = "changelog"; //$NON-NLS-1$
	public static final String KEY_CATEGORY_REINDEX = "reindex"; //$NON-NLS-1$
	public static final String KEY_CATEGORY_REMOVE = "remove"; //$NON-NLS-1$
	public static final String KEY_CATEGORY_DIAGNOSTIC = "diagnostic"; //$NON-NLS-1$

	/**
	 * The two arrays are the only keys toBytes writes. The per-event flags below are only ever
	 * read, by the byte[] constructor.
	 */
	public static final String KEY_RECIPIENTS = "notification.recipients"; //$NON-NLS-1$
	public static final String KEY_CATEGORIES = "notification.categories"; //$NON-NLS-1$

	public static final String KEY_EVENT_BACKUP_SUCCESS = "notification.backupSuccessful.enabled"; //$NON-NLS-1$
	public static final String KEY_EVENT_BACKUP_WARNINGS = "notification.backupWarnings.enabled"; //$NON-NLS-1$
	public static final String KEY_EVENT_BACKUP_FAILED = "notification.backupFailures.enabled"; //$NON-NLS-1$
	public static final String KEY_EVENT_LOAD_SUCCESS = "notification.loadSuccessful.enabled"; //$NON-NLS-1$
	public static final String KEY_EVENT_LOAD_WARNINGS = "notification.loadWarnings.enabled"; //$NON-NLS-1$
	public static final String KEY_EVENT_LOAD_FAILED = "notification.loadFailures.enabled"; //$NON-NLS-1$
	public static final String KEY_EVENT_DATASOURCE_SUCCESS = "notification.datasourceSuccessful.enabled"; //$NON-NLS-1$
	public static final String KEY_EVENT_DATASOURCE_WARNINGS = "notification.datasourceWarnings.enabled"; //$NON-NLS-1$
	public static final String KEY_EVENT_DATASOURCE_FAILED = "notification.datasourceFailures.enabled"; //$NON-NLS-1$
	public static final String KEY_EVENT_DIAGNOSTIC_WARNINGS = "notification.diagnosticWarnings.enabled"; //$NON-NLS-1$

	/**
	 * Array of allowed JSON keys
	 */
	private static final List<String> allowedKeys = Arrays.asList(
			KEY_RECIPIENTS, KEY_EVENT_BACKUP_FAILED, KEY_EVENT_BACKUP_WARNINGS, KEY_EVENT_BACKUP_SUCCESS,
			KEY_EVENT_DATASOURCE_FAILED, KEY_EVENT_DATASOURCE_WARNINGS, KEY_EVENT_DATASOURCE_SUCCESS,
			KEY_EVENT_DIAGNOSTIC_WARNINGS, KEY_CATEGORIES, KEY_EVENT_LOAD_WARNINGS, KEY_EVENT_LOAD_FAILED,
			KEY_EVENT_LOAD_SUCCESS);

	/**
	 * Recipients
	 */
	private final Set<String> recipients;

	/**
	 * Subscribed to categories
	 */
	private final Set<String> categories;

	/**
	 * Starts with both sets empty, so nothing is subscribed and toBytes writes two empty arrays.
	 */
	public NotificationConfig() {
		recipients = new HashSet<String>();
		categories = new HashSet<String>();
	}

	/**
	 * Null input throws IllegalArgumentException. Text that does not parse as a JSON object makes
	 * JSONObject throw JSONException.
	 */
	public NotificationConfig(byte[] serialized) throws JSONException {
		if (serialized == null) {
			throw new IllegalArgumentException("serialized must not be null"); //$NON-NLS-1$
		}

		JSONObject json = new JSONObject(new ByteArrayInputStream(serialized));

		recipients = new HashSet<String>();
		// Recipients are read as an array of strings, and duplicates collapse into one entry in
		// the HashSet.
		JSONArray arr = json.optJSONArray(KEY_RECIPIENTS);
		for (int i = 0; i < arr.length(); i++) {
			this.addRecipient(arr.getString(i));
		}

		categories = new HashSet<String>();

		// Map the per-event flags onto categories
		if (ConfigUtil.getBoolean(json, KEY_EVENT_LOAD_SUCCESS, false)) {
			addNotification(KEY_CATEGORY_LOAD, "success");
		}
		if (ConfigUtil.getBoolean(json, KEY_EVENT_LOAD_WARNINGS, false)) {
			addNotification(KEY_CATEGORY_LOAD, "warnings");
		}
		if (ConfigUtil.getBoolean(json, KEY_EVENT_LOAD_FAILED, false)) {
			addNotification(KEY_CATEGORY_LOAD, "failed");
		}
		// A backup flag also enables the matching restore category; for example,
		// backupFailures.enabled adds both backup:failed and restore:failed.
		if (ConfigUtil.getBoolean(json, KEY_EVENT_BACKUP_SUCCESS, false)) {
			addNotification(KEY_CATEGORY_BACKUP, "success");
			addNotification(KEY_CATEGORY_RESTORE, "success");
		}
		if (ConfigUtil.getBoolean(json, KEY_EVENT_BACKUP_WARNINGS, false)) {
			addNotification(KEY_CATEGORY_BACKUP, "warnings");
			addNotification(KEY_CATEGORY_RESTORE, "warnings");
		}
		if (ConfigUtil.getBoolean(json, KEY_EVENT_BACKUP_FAILED, false)) {
			addNotification(KEY_CATEGORY_BACKUP, "failed");
			addNotification(KEY_CATEGORY_RESTORE, "failed");
		}
		// A datasource flag fans out to four categories, initialindex, changelog, reindex and
		// remove, each with the same status.
		if (ConfigUtil.getBoolean(json, KEY_EVENT_DATASOURCE_SUCCESS, false)) {
			addNotification(KEY_CATEGORY_INITIALINDEX, "success");
			addNotification(KEY_CATEGORY_CHANGELOG, "success");
			addNotification(KEY_CATEGORY_REINDEX, "success");
			addNotification(KEY_CATEGORY_REMOVE, "success");
		}
		if (ConfigUtil.getBoolean(json, KEY_EVENT_DATASOURCE_WARNINGS, false)) {
			addNotification(KEY_CATEGORY_INITIALINDEX, "warnings");
			addNotification(KEY_CATEGORY_CHANGELOG, "warnings");
			addNotification(KEY_CATEGORY_REINDEX, "warnings");
			addNotification(KEY_CATEGORY_REMOVE, "warnings");
		}
		if (ConfigUtil.getBoolean(json, KEY_EVENT_DATASOURCE_FAILED, false)) {
			addNotification(KEY_CATEGORY_INITIALINDEX, "failed");
			addNotification(KEY_CATEGORY_CHANGELOG, "failed");
			addNotification(KEY_CATEGORY_REINDEX, "failed");
			addNotification(KEY_CATEGORY_REMOVE, "failed");
		}
		// Diagnostics have only a warnings flag, which adds diagnostic:warnings.
		if (ConfigUtil.getBoolean(json, KEY_EVENT_DIAGNOSTIC_WARNINGS, false)) {
			addNotification(KEY_CATEGORY_DIAGNOSTIC, "warnings");
		}

		// Explicit categories are added after the flags, exactly as given and without type:status
		// formatting, so the result is the union of both sources. This is how bytes from toBytes,
		// which carry only this array, get their categories back.
		if (json.containsKey(KEY_CATEGORIES)) {
			arr = json.optJSONArray(KEY_CATEGORIES);
			for (int i = 0; i < arr.length(); i++) {
				this.categories.add(arr.getString(i));
			}
		}

	}

	/**
	 * Hash and equality use only the two sets, which compare by content regardless of order.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((categories == null) ? 0 : categories.hashCode());
		result = prime * result + ((recipients == null) ? 0 : recipients.hashCode());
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
		NotificationConfig other = (NotificationConfig)obj;
		if (categories == null) {
			if (other.categories != null) {
				return false;
			}
		} else if (!categories.equals(other.categories)) {
			return false;
		}
		if (recipients == null) {
			if (other.recipients != null) {
				return false;
			}
		} else if (!recipients.equals(other.recipients)) {
			return false;
		}
		return true;
	}

	/**
	 * Per-event flags are not written, so all subscriptions travel in the categories array, which
	 * the byte[] constructor adds back as is.
	 */
	public byte[] toBytes() throws JSONException {
		JSONObject json = new JSONObject();
		JSONArray arr = new JSONArray(this.recipients.size());
		for (String value : this.recipients) {
			arr.add(value);
		}
		json.put(KEY_RECIPIENTS, arr);

		arr = new JSONArray(this.recipients.size());
		for (String value : this.categories) {
			arr.add(value);
		}
		json.put(KEY_CATEGORIES, arr);
		// toString(false) renders the JSON text, and getBytes() encodes it with the platform
		// default charset.
		return json.toString(false).getBytes();
	}

	/**
	 * Returns a read-only view, not a copy, so it reflects later changes made through the add,
	 * remove and set methods.
	 */
	public Set<String> getRecipients() {
		return Collections.unmodifiableSet(recipients);
	}

	/**
	 * Clears before copying, so the given set replaces the old one rather than merging with it.
	 * Passing this object's own getRecipients view therefore leaves it empty.
	 */
	public void setRecipients(Set<String> recipients) {
		this.recipients.clear();
		this.recipients.addAll(recipients);
	}

	public void addRecipient(String recipient) {
		this.recipients.add(recipient);
	}

	public void removeRecipient(String recipient) {
		this.recipients.remove(recipient);
	}

	public boolean containsRecipient(String recipient) {
		return this.recipients.contains(recipient);
	}

	public Set<String> getNotifications() {
		return Collections.unmodifiableSet(categories);
	}

	/**
	 * MessageFormat joins type and status with a colon; for example, (backup, failed) gives
	 * backup:failed. Adding a category that is already present has no effect.
	 */
	public void addNotification(String type, String status) {
		if (type == null) {
			throw new IllegalArgumentException("type must not be null"); //$NON-NLS-1$
		}
		if (status == null) {
			throw new IllegalArgumentException("status must not be null"); //$NON-NLS-1$
		}
		String category = MessageFormat.format("{0}:{1}", type, status); //$NON-NLS-1$
		this.categories.add(category);

	}

	/**
	 * Removes only the exact type:status string. A category without a colon, added from the
	 * categories array, can be dropped only by clearNotifications.
	 */
	public void removeNotification(String type, String status) {
		if (type == null) {
			throw new IllegalArgumentException("type must not be null"); //$NON-NLS-1$
		}
		if (status == null) {
			throw new IllegalArgumentException("status must not be null"); //$NON-NLS-1$
		}
		String category = MessageFormat.format("{0}:{1}", type, status); //$NON-NLS-1$
		this.categories.remove(category);
	}

	/**
	 * Looks up the same type:status string the add method builds, so it matches both flag-derived
	 * categories and explicit ones spelled that way.
	 */
	public boolean containsNotification(String type, String status) {
		if (type == null) {
			throw new IllegalArgumentException("type must not be null"); //$NON-NLS-1$
		}
		if (status == null) {
			throw new IllegalArgumentException("status must not be null"); //$NON-NLS-1$
		}
		String category = MessageFormat.format("{0}:{1}", type, status); //$NON-NLS-1$
		return this.categories.contains(category);
	}

	/**
	 * Empties every subscription, flag-derived and explicit alike, while the recipients are kept.
	 */
	public void clearNotifications() {
		this.categories.clear();
	}

	/**
	 * Validates the JSON to ensure the keys are known / allowed
	 * 
	 * @param json
	 *        The JSON object to be validated
	 * @param requireAllKeys
	 *        If true, an error will occur if any known key is absent
	 * @throws JSONException
	 *         when an unknown key is found
	 */
	public static void validateJSON(JSONObject json, boolean requireAllKeys) throws JSONException {
		// Checks against the twelve keys the byte[] constructor reads: recipients, categories and
		// the ten per-event flags.
		ConfigUtil.validateJSONKeys(json, allowedKeys, requireAllKeys);
	}
}
