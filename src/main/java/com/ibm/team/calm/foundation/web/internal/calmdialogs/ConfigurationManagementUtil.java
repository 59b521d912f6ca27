package com.ibm.team.calm.foundation.web.internal.calmdialogs;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.lang.DojoObject;

/**
 * This util class contains static util methods for the Configuration Management
 * support.
 */
public class ConfigurationManagementUtil extends DojoObject {

	/**
	 * Parameter name for configuration context information.
	 */
	public static final String OSLC_CONFIG_CONTEXT_PARAM = "oslc_config.context";
	
	/**
	 * Helper function to append a configuration context parameter to a URL.
	 * 
	 * @param url
	 *            The URL to which to append the configuration context parameter
	 * @param configurationValue
	 *            The value of the configuration context. Nothing will be
	 *            appended for a null or empty string.
	 * @return The URL with the appended configuration context parameter
	 */
	public static String appendConfigurationURIParameter(String url, String configurationValue) {
		// Same as the encoding variant with encode false, so the value is appended as given and
		// must already be URL-safe.
		return appendConfigurationURIParameterWithEncoding(url, configurationValue, false);
	}
	
	/**
	 * Helper function to append a configuration context parameter to a URL.
	 * 
	 * @param url
	 *            The URL to which to append the configuration context parameter
	 * @param configurationValue
	 *            The value of the configuration context. Nothing will be
	 *            appended for a null or empty string.
	 * @param encode
	 *            If true, then the configuration value will be encoded with
	 *            encodeURIComponent()
	 * @return The URL with the appended configuration context parameter
	 */
	public static String appendConfigurationURIParameterWithEncoding(String url, String configurationValue, boolean encode) {

		// A null url is returned as null; a null or empty value returns the url unchanged.
		if (url != null && configurationValue != null && configurationValue.length() > 0) {
			// Uses "?" for the first query parameter and "&" otherwise, e.g. "/res" becomes
			// "/res?oslc_config.context=v" and "/res?a=1" becomes
			// "/res?a=1&oslc_config.context=v".
			url = url.concat(url.indexOf("?") == -1 ? "?" : "&");
			if (encode) {
				url = url.concat(new StringBuilder().append(OSLC_CONFIG_CONTEXT_PARAM).append("=").append(BrowserEnvironment.encodeURIComponent(configurationValue)).toString());//$NON-NLS-1$
			} else {
				url = url.concat(new StringBuilder().append(OSLC_CONFIG_CONTEXT_PARAM).append("=").append(configurationValue).toString());//$NON-NLS-1$
			}
		}
		return url;
	}
}
