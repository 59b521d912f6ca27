/*
 * Defines a contributor item that exposes a user ID, an archived flag and a fixed unassigned-user
 * ID.
 */
package com.ibm.team.rtc.foundation.api.common.model;

import com.ibm.jdojo.lang.annotations.Inline;

public abstract interface IContributor extends IItem {

	/**
	 * A fixed item ID for the unassigned user.
	 */
	public static final @Inline("\"_YNh4MOlsEdq4xpiOKg5hvA\"") String UNASSIGNED_USER_ITEM_ID = "_YNh4MOlsEdq4xpiOKg5hvA";

	public abstract String getUserId();

	public abstract boolean isArchived();
}
