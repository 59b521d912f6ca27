/*
 * Reports the client operating system by searching the browser's navigator.platform string for
 * case-sensitive markers. An unrecognised platform makes all three checks return false.
 */
package com.ibm.team.rtc.foundation.web;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.lang.DojoObject;

public class OS extends DojoObject {

	public static boolean isWindows() {
		if (BrowserEnvironment.navigator.platform.indexOf("Win") != -1) {
			return true;
		}
		return false;
	}

	public static boolean isMac() {
		if (BrowserEnvironment.navigator.platform.indexOf("Mac") != -1) {
			return true;
		}
		return false;
	}

	public static boolean isLinux() {
		if (BrowserEnvironment.navigator.platform.indexOf("Linux") != -1) {
			return true;
		}
		return false;
	}

}
