package com.ibm.team.enterprise.automation.common.helper;

import com.ibm.team.repository.common.UUID;

/**
 * Converts the text of build properties and stored JFS values to the types of packages and
 * deployments and back. A missing value is null (UUID) or 0 (work item id, which is never
 * positive then), and converts back to "".
 */
public class DataTypeConverter {

	private DataTypeConverter() {
	}

	/**
	 * @return the UUID in the text, or null when the text is null, blank or no UUID
	 */
	public static UUID toUUID(String value) {
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		try {
			return UUID.valueOf(value.trim());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * @return the UUID's text, or "" for null
	 */
	public static String toString(UUID uuid) {
		return uuid == null ? "" : uuid.getUuidValue(); //$NON-NLS-1$
	}

	/**
	 * @return the work item id in the text, or 0 when the text is null, blank or no number
	 */
	public static int toWorkItemId(String value) {
		if (value == null || value.trim().length() == 0) {
			return 0;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
