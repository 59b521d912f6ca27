package com.ibm.team.rtc.foundation.web.util;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSUtil;

/**
 * Convenience class for reading/writing JSON
 */
public class JsonIO extends DojoObject {
	/**
	 * Parse a JSON string into the given type
	 */
	@SuppressWarnings("unchecked")
	public static <T> T parse(String json) {
		// Preference order is the loaded dojo.json module, then native JSON, then the legacy dojo
		// helpers. stringify uses the same order.
		if (JSUtil.isTruthy(dojo.getObject("dojo.json"))) {
			return (T) com.ibm.jdojo.base.json.parse(json);
		} else if (JSUtil.isTruthy(BrowserEnvironment.JSON)) {
			return (T) BrowserEnvironment.JSON.parse(json);
		} else {
			return (T) dojo.fromJson(json);
		}
	}
	/**
	 * Convert an object into a JSON string
	 */
	public static String stringify(Object obj) {
		if (JSUtil.isTruthy(dojo.getObject("dojo.json"))) {
			return com.ibm.jdojo.base.json.stringify(obj);
		} else if (JSUtil.isTruthy(BrowserEnvironment.JSON)) {
			return BrowserEnvironment.JSON.stringify(obj);
		} else {
			// false turns off pretty-printing.
			return dojo.toJson(obj, false);
		}
	}
}
