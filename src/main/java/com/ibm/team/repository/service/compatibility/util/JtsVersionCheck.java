/*
 * Exposes a static JTS version check that forwards the string to an internal checker, passing null
 * for its two other arguments.
 */
package com.ibm.team.repository.service.compatibility.util;

import com.ibm.team.repository.service.compatibility.internal.JtsVersionCheckInternal;

public class JtsVersionCheck {
	public static String checkValidJtsVersion(String jtsVersionString) {
		return JtsVersionCheckInternal.checkValidJtsVersion(jtsVersionString, null, null);
	}
}
