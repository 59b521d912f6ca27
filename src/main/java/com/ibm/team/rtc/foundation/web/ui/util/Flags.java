/*
 * Reads feature flags from the page URL's query string and falls back to defaults.
 */
package com.ibm.team.rtc.foundation.web.ui.util;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;

public class Flags extends DojoObject {
	public static final String ON_DEMAND_FLAG = "onDemand";
	public static final String LINKS_PARALLEL_REQUESTS_PARAM = "lk_async_requests";
	public static final String LINKS_BATCH_SIZE_PARAM = "lk_batch_size";
	
	public static boolean isOnDemand() {
		// The flag is on unless the parameter reads "false", so ?onDemand=0 still yields true.
		return getValue(ON_DEMAND_FLAG, "true") != "false";
	}
	
	public static <T> T getValue(String flag, T defaultValue) {
		Object value = null;
		if (dojo.isBrowser) {
			String queryString = BrowserEnvironment.window.location.search;
			if (queryString != null && queryString.length() > 0) {
				// Removes the leading '?' before dojo parses the query.
				queryString = queryString.charAt(0) == '?' ? queryString.substring(1) : queryString;
			    JSMap<Object> queryParams = (JSMap<Object>) dojo.queryToObject(queryString);
			    value = queryParams.get(flag);
			}
		}
		// A repeated parameter such as ?lk_batch_size=5&lk_batch_size=9 parses to an array, so the
		// default is returned. The URL value is cast, not converted, so it stays a string.
		return value != null && !dojo.isArray(value)?(T)value:defaultValue;
	}
	
}
