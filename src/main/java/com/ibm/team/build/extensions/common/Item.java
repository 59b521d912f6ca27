/*
 * Returns true when UUID.valueOf accepts the string, and false when it throws any exception.
 */
package com.ibm.team.build.extensions.common;

import com.ibm.team.repository.common.UUID;

@SuppressWarnings("nls")
public class Item {

	public static boolean isUUID(String value) {
		try {
			UUID.valueOf(value);
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}
	
}
