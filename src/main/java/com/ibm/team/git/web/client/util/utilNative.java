/*
 * Declares the native date formatter that util forwards to; as a native method it has no body
 * here.
 */
package com.ibm.team.git.web.client.util;

import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class utilNative {
	public native static String getDateStringFromLong(long millis);
}
