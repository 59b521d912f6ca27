package com.ibm.team.workitem.common.internal.util;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Helper;

/**
 * Small helpers of the work item component.
 */
public class Utils {

	/**
	 * Prepares a newly created helper (an approval, a comment, ...) to be added to an item: gives
	 * it an internal id of its own.
	 */
	public static void initNew(Helper helper) {
		helper.setInternalId(UUID.generate());
	}

	/**
	 * @param identifier an identifier, such as the id "s1" of a state
	 * @param prefix the character the identifier may start with
	 * @return the identifier without the prefix character, such as "1"; the identifier itself when
	 *         it does not start with the prefix
	 */
	public static String stripOffPrefix(String identifier, char prefix) {
		if (identifier != null && identifier.length() > 0 && identifier.charAt(0) == prefix)
			return identifier.substring(1);
		return identifier;
	}

	/**
	 * @param value a text
	 * @param maxLength the most characters the text may have
	 * @return the text, cut to its first maxLength characters when it is longer
	 */
	public static String shorten(String value, int maxLength) {
		if (value == null || value.length() <= maxLength)
			return value;
		return value.substring(0, maxLength);
	}
}
