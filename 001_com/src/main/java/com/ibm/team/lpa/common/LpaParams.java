package com.ibm.team.lpa.common;

import com.ibm.team.lpa.common.http.params.AbstractParams;

import java.io.IOException;

import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpParams;
import unnamed.IJazzServiceGroup;
import unnamed.RootServicesUtil;

/**
 * Class which exposes the parameters available for LPA.
 * 
 * 
 */
public class LpaParams extends AbstractParams {

	/**
	 * Each base URL getter asks root services for one service group's URI. HTTP and IO failures
	 * propagate to the caller.
	 */
	public static String getCCMBaseUrl(RootServicesUtil jfsRsu) throws HttpException, IOException {
		return jfsRsu.getJazzServiceUri(IJazzServiceGroup.CCM);
	}

	public static String getQMBaseUrl(RootServicesUtil jfsRsu) throws HttpException, IOException {
		return jfsRsu.getJazzServiceUri(IJazzServiceGroup.QM);
	}

	public static String getRMBaseUrl(RootServicesUtil jfsRsu) throws HttpException, IOException {
		return jfsRsu.getJazzServiceUri(IJazzServiceGroup.RM);
	}

	public static String getRMFoundationBaseUrl(RootServicesUtil jfsRsu) throws HttpException, IOException {
		return jfsRsu.getJazzServiceUri(IJazzServiceGroup.RMFOUNDATION);
	}

	/**
	 * The JTS base URL is read from a context attribute, not from params. It is null when the
	 * attribute is unset.
	 */
	public static String getJTSBaseUrl(HttpContext context) {
		return (String) context.getAttribute(RootServicesUtil.DISCOVERY_CONTEXT_ATTRIBUTE_NAME);
	}

	/**
	 * Storage area names are returned as stored, and null when the key is absent. The keys are
	 * literal strings rather than LpaPNames constants.
	 */
	public static String getLpaRootStorageAreaName(HttpParams params) {
		final String value = (String) params.getParameter("com.ibm.team.lpa.app.lpaRootStorageAreaName");
		return value;
	}

	public static String getProjectStorageAreaName(HttpParams params) {
		final String value = (String) params.getParameter("com.ibm.team.lpa.app.projectStorageAreaName");
		return value;
	}

	public static String getIndexStorageAreaName(HttpParams params) {
		final String value = (String) params.getParameter("com.ibm.team.lpa.app.indexStorageAreaName");
		return value;
	}

	public static String getTemplateStorageAreaName(HttpParams params) {
		final String value = (String) params.getParameter("com.ibm.team.lpa.app.templateStorageAreaName");
		return value;
	}

	public static String getConfigStorageAreaName(HttpParams params) {
		final String value = (String) params.getParameter("com.ibm.team.lpa.app.configStorageAreaName");
		return value;
	}

	/**
	 * Unlike the name getters, each storage area URL is passed through formatMessage together with
	 * the context before being returned.
	 */
	public static String getLpaRootStorageAreaUrl(HttpParams params, HttpContext context) {
		final String value = (String) params.getParameter("com.ibm.team.lpa.app.lpaRootStorageAreaUrl");
		return formatMessage(value, context);
	}

	public static String getProjectStorageAreaUrl(HttpParams params, HttpContext context) {
		final String value = (String) params.getParameter("com.ibm.team.lpa.app.projectStorageAreaUrl");
		return formatMessage(value, context);
	}

	public static String getIndexStorageAreaUrl(HttpParams params, HttpContext context) {
		final String value = (String) params.getParameter("com.ibm.team.lpa.app.indexStorageAreaUrl");
		return formatMessage(value, context);
	}

	public static String getTemplateStorageAreaUrl(HttpParams params, HttpContext context) {
		final String value = (String) params.getParameter("com.ibm.team.lpa.app.templateStorageAreaUrl");
		return formatMessage(value, context);
	}

	public static String getConfigStorageAreaUrl(HttpParams params, HttpContext context) {
		final String value = (String) params.getParameter("com.ibm.team.lpa.app.configStorageAreaUrl");
		return formatMessage(value, context);
	}

	/**
	 * Frontside URLs are returned raw, without formatMessage, and are null when unset.
	 */
	public static String getLpaRootFrontsideUrl(HttpParams params) {
		final String value = (String)params.getParameter(LPAHelper.LPA_ROOT_FRONTSIDE_URL);
		return value;
	}

	public static String getProjectFrontsideUrl(HttpParams params) {
		final String value = (String)params.getParameter(LPAHelper.PROJECT_FRONTSIDE_URL);
		return value;
	}

	public static String getIndexFrontsideUrl(HttpParams params) {
		final String value = (String)params.getParameter(LPAHelper.INDEX_FRONTSIDE_URL);
		return value;
	}

	public static String getTemplateFrontsideUrl(HttpParams params) {
		final String value = (String)params.getParameter(LPAHelper.TEMPLATE_FRONTSIDE_URL);
		return value;
	}

	public static String getConfigFrontsideUrl(HttpParams params) {
		final String value = (String)params.getParameter(LPAHelper.CONFIG_FRONTSIDE_URL);
		return value;
	}

	/**
	 * Reads the key LPAHelper.JTS_DISCOVERY_URL, while LPACallbackHandler reads
	 * LpaPNames.JTS_DISCOVERY_URL. Both see the same value only if the two constants name the same
	 * parameter.
	 */
	public static String getJtsDiscoveryUrl(HttpParams params) {
		final String value = (String)params.getParameter(LPAHelper.JTS_DISCOVERY_URL);
		return value;
	}

	/**
	 * A missing key means disabled. A stored value that is not a Boolean makes the cast throw
	 * ClassCastException.
	 */
	public static boolean isClientWhitelistEnabled(HttpParams params) {
		final Boolean value = (Boolean)params.getParameter(LpaPNames.HTTP_CLIENT_ENABLE_WHITELIST);
		if (value == null) {
			return false;
		} else {
			return value.booleanValue();
		}
	}

	/**
	 * Enables or disables the client whitelist for the given
	 * {@link HttpParams}.
	 * 
	 * @param params
	 *            a parameters object to modify. Must be an instance of
	 *            {@link BasicHttpParams} for the setting to have any effect.
	 * @param enabled
	 *            true to enable client whitelisting.
	 * @return the parameters.
	 */
	public static HttpParams setClientWhitelistEnabled(HttpParams params, boolean enabled) {
		// Stored as a Boolean so that the cast in isClientWhitelistEnabled succeeds. The same
		// object is returned so calls can be chained.
		params.setParameter(LpaPNames.HTTP_CLIENT_ENABLE_WHITELIST, Boolean.valueOf(enabled));
		return params;
	}

	/**
	 * Same rule as the whitelist flag: absent means false.
	 */
	public static boolean isClientCookieFilterEnabled(HttpParams params) {
		final Boolean value = (Boolean)params.getParameter(LpaPNames.HTTP_CLIENT_ENABLE_COOKIE_FILTER);
		if (value == null) {
			return false;
		} else {
			return value.booleanValue();
		}
	}

	/**
	 * Enables or disables the client cookie filter for the given
	 * {@link HttpParams}.
	 * 
	 * @param params
	 *            a parameters object to modify. Must be an instance of
	 *            {@link BasicHttpParams} for the setting to have any effect.
	 * @param enabled
	 *            true to enable client cookie filtering.
	 * @return the parameters.
	 */
	public static HttpParams setClientCookieFilterEnabled(HttpParams params, boolean enabled) {
		params.setParameter(LpaPNames.HTTP_CLIENT_ENABLE_COOKIE_FILTER, Boolean.valueOf(enabled));
		return params;
	}

	/**
	 * Absent means false, so error responses are not logged unless the flag is set explicitly.
	 */
	public static boolean isResponseErrorLoggingEnabled(HttpParams params) {
		final Boolean value = (Boolean)params.getParameter(LpaPNames.HTTP_CLIENT_ENABLE_RESPONSE_ERROR_LOGGING);
		if (value == null) {
			return false;
		} else {
			return value.booleanValue();
		}
	}

	/**
	 * Enables or disables response error logging for the given
	 * {@link HttpParams}.
	 * 
	 * @param params
	 *            a parameters object to modify. Must be an instance of
	 *            {@link BasicHttpParams} for the setting to have any effect.
	 * @param enabled
	 *            true to enable logging of response message on errors
	 * @return the parameters.
	 */
	public static HttpParams setResponseErrorLoggingEnabled(HttpParams params, boolean enabled) {
		params.setParameter(LpaPNames.HTTP_CLIENT_ENABLE_RESPONSE_ERROR_LOGGING, Boolean.valueOf(enabled));
		return params;
	}
}
