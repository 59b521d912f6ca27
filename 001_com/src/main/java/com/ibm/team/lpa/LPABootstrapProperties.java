/*
 * Supplies the application's bootstrap metadata: fixed URLs and an identifier from Constants, plus
 * a name, version and description resolved through Messages with locale fallback. Each localized
 * getter tries the requested locale, then the JVM default, then English, and keeps the first
 * non-null message. When none resolves, the getter returns the Constants value that also served as
 * the message key.
 */
package com.ibm.team.lpa;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;

import unnamed.AbstractBootstrapProperties;

/**
 * 
 * LPA bootstrap properties. 
 *
 */
public class LPABootstrapProperties extends AbstractBootstrapProperties {

	public String getDiscoveryServiceUrl(String _client) {
		return Constants.DISCOVERY_SERVICE_URL_INTERNAL;
	}

	public String getApplicationName(Locale _locale) {
		String appName = null;
		
		// For example, a French request on a JVM whose default is German tries French, then
		// German, then English before falling back to the Constants value.
		Enumeration<Locale> acceptableLocales = this.createLocalesEnumeration(_locale);
		while (appName == null && acceptableLocales.hasMoreElements()) {
			Locale acceptableLocale = (Locale) acceptableLocales.nextElement();
			appName = Messages.getString(Constants.APP_NAME, acceptableLocale);
		}
		if (appName == null) {
			appName = Constants.APP_NAME;
		}
		return appName;
	}

	public String getApplicationIdentifier() {
		return Constants.APP_ID;
	}

	public String getApplicationVersion(Locale _locale) {
		String appVersion = null;
		
		Enumeration<Locale> acceptableLocales = this.createLocalesEnumeration(_locale);
		while (appVersion == null  && acceptableLocales.hasMoreElements()) {
			Locale acceptableLocale = (Locale) acceptableLocales.nextElement();
			appVersion = Messages.getString(Constants.APP_VERSION, acceptableLocale);
		}
		if (appVersion == null) {
			appVersion = Constants.APP_VERSION;
		}
		return appVersion;
	}

	public String getApplicationDescription(Locale _locale) {
		String appDescription = null;
		
		Enumeration<Locale> acceptableLocales = this.createLocalesEnumeration(_locale);
		while (appDescription == null && acceptableLocales.hasMoreElements()) {
			Locale acceptableLocale = (Locale) acceptableLocales.nextElement();
			appDescription = Messages.getString(Constants.APP_DESCRIPTION, acceptableLocale);
		}
		if (appDescription == null) {
			appDescription = Constants.APP_DESCRIPTION;
		}
		return appDescription;
	}

	public String getApplicationIconUrl() {
		return Constants.APP_ICON_URL;
	}

	public String getFrontsideUrl() {
		return Constants.FRONTSIDE_URL;
	}
	
	/**
	 * The caller's locale comes first so its translation wins over the defaults. Duplicates are
	 * not removed, so the same locale may be tried more than once.
	 */
	private static Enumeration<Locale> createLocalesEnumeration(Locale _first) {
		return Collections.enumeration(Arrays.asList(_first, Locale.getDefault(), Locale.ENGLISH));
	}
}
