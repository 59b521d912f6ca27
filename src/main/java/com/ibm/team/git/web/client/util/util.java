/*
 * Turns a millisecond count into a date string by forwarding it to the native method in
 * utilNative.
 */
package com.ibm.team.git.web.client.util;

import com.ibm.jdojo.lang.DojoObject;

public class util extends DojoObject {
	public static String getDateStringFromLong(long millis){
		// Delegates to the native implementation.
		return utilNative.getDateStringFromLong(millis);
	}
}
