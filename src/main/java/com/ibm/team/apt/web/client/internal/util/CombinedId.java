package com.ibm.team.apt.web.client.internal.util;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSStrings;

/**
 * Utility class for handling of combined IDs
 */
public class CombinedId extends DojoObject {

	/**
	 * The Delimiter for IDs of items.
	 */
	public static final String ID_DELIM = "/"; //$NON-NLS-1$

	/**
	 * Extracts part of a combined id string
	 * @param id Combined id
	 * @param index Index of the part
	 * @return The specified part of the combined id string
	 */
	public static String getIdByIndex(String id, int index) {
		// Only the first index + 1 parts are requested. For example, "a/b/c" with index 1 gives
		// "b".
		String[] parts = JSStrings.split(id, ID_DELIM, index + 1);
		return parts[index];
	}

	/**
	 * Computes a combined id value from the arguments
	 * 
	 * @param items Array of the parts of the combined id
	 * @return Combined id string
	 */
	public static String of(Object... items) {
		// Joins the parts with "/". For example, ("p", "q") gives "p/q".
		return JSArrays.join(items, ID_DELIM);
	}
	
}
