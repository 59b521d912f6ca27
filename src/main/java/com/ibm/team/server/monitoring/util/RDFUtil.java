package com.ibm.team.server.monitoring.util;

public class RDFUtil {

	/**
	 * Removes all spaces from the string
	 * 
	 * @param value
	 * @return A string with no spaces
	 */
	public static String removeSpaces(String value) {
		// Only the space character is removed. Tabs and other whitespace remain.
		return value.replace(" ","");
	}
}
