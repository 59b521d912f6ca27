/*
 * Typed get and set helpers for a fixed set of application-context settings, each bound to one
 * hard-coded parameter name in an HttpParams collection. Every method goes through the inherited
 * getStringParameter or setParameter, so a getter returns null when its name is unset or holds a
 * non-String value, and any call with null params throws IllegalArgumentException.
 */
package com.ibm.team.lpa.common.http.params;

import java.net.URI;

import org.apache.http.params.HttpParams;

public class JfsAppParams extends AbstractParams {

	/**
	 * Same texts as the inherited constants; validateArguments in AbstractParams uses its own
	 * copies, not these.
	 */
	protected static final String NULL_PARAMS = "HttpParams argument 'params' must not be null"; //$NON-NLS-1$
	protected static final String NULL_NAME = "String argument 'name' must not be null"; //$NON-NLS-1$
	protected static final String EMPTY_NAME = "String argument 'name' must not be empty"; //$NON-NLS-1$

	public static String getAppJfsRootServicesUrl(HttpParams params) {		
		return getStringParameter(params, "com.ibm.team.jfs.app.context.jfs.rootservices.url"); //$NON-NLS-1$
	}

	public static void setAppJfsRootServicesUrl(HttpParams params, String value) {
		setParameter(params, "com.ibm.team.jfs.app.context.jfs.rootservices.url", value); //$NON-NLS-1$
	}

	public static String getAppFrontsideUrl(HttpParams params) {
		return getStringParameter(params, "com.ibm.team.jfs.app.context.frontside.url"); //$NON-NLS-1$
	}
	
	/**
	 * Returns the frontside URL for use in a header, after checking that it parses as a URI.
	 */
	public static String getAppFrontsideUrlForHeader(HttpParams params){
		// Unlike the plain getter, a missing value does not yield null here: URI.create throws
		// NullPointerException for null and IllegalArgumentException for text that does not parse
		// as a URI, and the checked string is returned unchanged.
		String url = getAppFrontsideUrl(params);
		URI.create(url); // in case it's garbage
		return url;
	}

	public static void setAppFrontsideUrl(HttpParams params, String value) {
		setParameter(params, "com.ibm.team.jfs.app.context.frontside.url", value); //$NON-NLS-1$
	}

	/**
	 * Kept under a name separate from the JFS root services URL, so setting one never sets the
	 * other.
	 */
	public static String getAppRootServicesUrl(HttpParams params) {
		return getStringParameter(params, "com.ibm.team.jfs.app.context.rootservices.url"); //$NON-NLS-1$
	}

	public static void setAppRootServicesUrl(HttpParams params, String value) {
		setParameter(params, "com.ibm.team.jfs.app.context.rootservices.url", value); //$NON-NLS-1$
	}

	public static String getAppJfsStorageAreaName(HttpParams params) {
		return getStringParameter(params, "com.ibm.team.jfs.app.context.storage.area.name"); //$NON-NLS-1$
	}

	public static void setAppJfsStorageAreaName(HttpParams params, String value) {
		setParameter(params, "com.ibm.team.jfs.app.context.storage.area.name", value); //$NON-NLS-1$
	}

	public static String getAppJfsStorageAreaLabel(HttpParams params) {
		return getStringParameter(params, "com.ibm.team.jfs.app.context.storage.area.label"); //$NON-NLS-1$
	}

	public static void setAppJfsStorageAreaLabel(HttpParams params, String value) {
		setParameter(params, "com.ibm.team.jfs.app.context.storage.area.label", value); //$NON-NLS-1$
	}

	public static String getAppClusterId(HttpParams params) {
		return getStringParameter(params, "com.ibm.team.jfs.app.context.cluster.id"); //$NON-NLS-1$
	}

	public static void setAppClusterId(HttpParams params, String value) {
		setParameter(params, "com.ibm.team.jfs.app.context.cluster.id", value); //$NON-NLS-1$
	}

	/**
	 * Stored and returned as plain text; no format check is made on this address or on the catalog
	 * server URL below.
	 */
	public static String getAppClusterMulticastAddress(HttpParams params) {
		return getStringParameter(params, "com.ibm.team.jfs.app.context.cluster.multicastAddress"); //$NON-NLS-1$
	}

	public static void setAppClusterMulticastAddress(HttpParams params, String value) {
		setParameter(params, "com.ibm.team.jfs.app.context.cluster.multicastAddress", value); //$NON-NLS-1$
	}

	public static String getAppClusterCatalogServerUrl(HttpParams params) {
		return getStringParameter(params, "com.ibm.team.jfs.app.context.cluster.catalogServerUrl"); //$NON-NLS-1$
	}

	public static void setAppClusterCatalogServerUrl(HttpParams params, String value) {
		setParameter(params, "com.ibm.team.jfs.app.context.cluster.catalogServerUrl", value); //$NON-NLS-1$
	}

}
