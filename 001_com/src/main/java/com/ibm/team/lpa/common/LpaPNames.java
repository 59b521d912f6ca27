/*
 * Key names for lookups in an HttpParams store: the discovery URL and three HTTP-client switches,
 * which LpaParams reads as Boolean and treats as false when absent.
 */
package com.ibm.team.lpa.common;

public class LpaPNames {
	public static final String JTS_DISCOVERY_URL = "com.ibm.team.lpa.app.jtsDiscoveryUrl";
	
	public static final String HTTP_CLIENT_ENABLE_WHITELIST = "com.ibm.team.lpa.app.http.client.enableWhitelist";
	public static final String HTTP_CLIENT_ENABLE_COOKIE_FILTER = "com.ibm.team.lpa.app.http.client.enableCookieFilter";
	public static final String HTTP_CLIENT_ENABLE_RESPONSE_ERROR_LOGGING = "com.ibm.team.lpa.app.http.logMessagesOnError";
}
