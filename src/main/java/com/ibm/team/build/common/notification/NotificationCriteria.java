package com.ibm.team.build.common.notification;

import java.util.ArrayList;
import java.util.List;

/**
 * One rule for the build notification mails: for which builds (personal or not) and which outcomes
 * (completed, abandoned) mail is sent, and to whom (email addresses, user ids, process roles, the
 * deliverers of the build's changes, the requestor).
 * <p>
 * Where the rule is stored (the process configuration or a build definition) it is kept as named
 * text values: {@link #ENABLED}, {@link #PERSONAL_BUILD}, {@link #NOTIFY_COMPLETED},
 * {@link #NOTIFY_ABANDONED} (a {@link NotifyCondition} name), {@link #EMAILS}, {@link #USERS},
 * {@link #ROLES} (comma separated lists), {@link #NOTIFY_SCM} and {@link #NOTIFY_REQUESTOR}
 * ("true" or "false"). A value that is not there leaves the rule's default: enabled, not for
 * personal builds, never notify, nobody to notify.
 */
public class NotificationCriteria {

	/**
	 * When mail is sent for builds that reach a state.
	 */
	public enum NotifyCondition {
		/** No mail. */
		NEVER,
		/** Mail only when the build's status is an error. */
		ON_ERROR,
		/** Mail whatever the build's status. */
		ALWAYS
	}

	static final String ENABLED = "enabled"; //$NON-NLS-1$
	static final String PERSONAL_BUILD = "personalBuild"; //$NON-NLS-1$
	static final String NOTIFY_COMPLETED = "notifyCompleted"; //$NON-NLS-1$
	static final String NOTIFY_ABANDONED = "notifyAbandoned"; //$NON-NLS-1$
	static final String EMAILS = "emails"; //$NON-NLS-1$
	static final String USERS = "users"; //$NON-NLS-1$
	static final String ROLES = "roles"; //$NON-NLS-1$
	static final String NOTIFY_SCM = "notifySCM"; //$NON-NLS-1$
	static final String NOTIFY_REQUESTOR = "notifyRequestor"; //$NON-NLS-1$

	/**
	 * Separates the entries of the email, user and role lists. Email addresses may not hold it.
	 */
	private static final String LIST_SEPARATOR = ","; //$NON-NLS-1$

	/**
	 * The stored values of a rule, by name.
	 */
	interface IValues {
		/**
		 * @return the value stored under the name, or <code>null</code> if none is
		 */
		String get(String name);
	}

	private boolean fEnabled = true;
	private boolean fPersonalCriteria;
	private NotifyCondition fNotifyCompletedCondition = NotifyCondition.NEVER;
	private NotifyCondition fNotifyAbandonedCondition = NotifyCondition.NEVER;
	private String[] fEmails = new String[0];
	private String[] fUsers = new String[0];
	private String[] fRoles = new String[0];
	private boolean fNotifySCM;
	private boolean fNotifyRequestor;

	/**
	 * Sets the rule from its stored values.
	 * 
	 * @throws IllegalArgumentException
	 *         if a condition names no {@link NotifyCondition}
	 */
	void read(IValues values) {
		String value = values.get(ENABLED);
		if (value != null) {
			fEnabled = Boolean.parseBoolean(value.trim());
		}
		value = values.get(PERSONAL_BUILD);
		if (value != null) {
			fPersonalCriteria = Boolean.parseBoolean(value.trim());
		}
		value = values.get(NOTIFY_COMPLETED);
		if (value != null) {
			fNotifyCompletedCondition = NotifyCondition.valueOf(value.trim());
		}
		value = values.get(NOTIFY_ABANDONED);
		if (value != null) {
			fNotifyAbandonedCondition = NotifyCondition.valueOf(value.trim());
		}
		value = values.get(EMAILS);
		if (value != null) {
			fEmails = split(value);
		}
		value = values.get(USERS);
		if (value != null) {
			fUsers = split(value);
		}
		value = values.get(ROLES);
		if (value != null) {
			fRoles = split(value);
		}
		value = values.get(NOTIFY_SCM);
		if (value != null) {
			fNotifySCM = Boolean.parseBoolean(value.trim());
		}
		value = values.get(NOTIFY_REQUESTOR);
		if (value != null) {
			fNotifyRequestor = Boolean.parseBoolean(value.trim());
		}
	}

	/**
	 * The entries of a stored list, trimmed, with the empty ones left out.
	 */
	private static String[] split(String list) {
		List<String> entries = new ArrayList<String>();
		for (String entry : list.split(LIST_SEPARATOR)) {
			entry = entry.trim();
			if (entry.length() > 0) {
				entries.add(entry);
			}
		}
		return entries.toArray(new String[entries.size()]);
	}

	/**
	 * @return whether the rule is applied at all
	 */
	public boolean isEnabled() {
		return fEnabled;
	}

	/**
	 * @return <code>true</code> if the rule applies to personal builds only, <code>false</code> if
	 *         it applies to the other builds only
	 */
	public boolean isPersonalCriteria() {
		return fPersonalCriteria;
	}

	/**
	 * @return when mail is sent for builds that complete
	 */
	public NotifyCondition getNotifyCompletedCondition() {
		return fNotifyCompletedCondition;
	}

	/**
	 * @return when mail is sent for builds that are abandoned
	 */
	public NotifyCondition getNotifyAbandonedCondition() {
		return fNotifyAbandonedCondition;
	}

	/**
	 * @return the email addresses to send the mail to
	 */
	public String[] getEmails() {
		return fEmails;
	}

	/**
	 * @return the ids of the users to send the mail to
	 */
	public String[] getUsers() {
		return fUsers;
	}

	/**
	 * @return the ids of the process roles whose members get the mail
	 */
	public String[] getRoles() {
		return fRoles;
	}

	/**
	 * @return whether the users who delivered the build's changes get the mail
	 */
	public boolean isNotifySCM() {
		return fNotifySCM;
	}

	/**
	 * @return whether the user who requested the build gets the mail
	 */
	public boolean isNotifyRequestor() {
		return fNotifyRequestor;
	}
}
