package com.ibm.team.server.monitoring;

import java.util.Map;

/**
 * Helper class to get the public Jazz Server URL from the JVM properties
 */
public class TeamServerPropertiesUtil {
	public static final String REPO_PROPERTY_PREFIX = "com.ibm.team.repository.";	//$NON-NLS-1$
	public static final String PUBLIC_URL_SHORT_PROPERTY = "server.webapp.url";	//$NON-NLS-1$
	/**
	 * Resolves to "com.ibm.team.repository.server.webapp.url", the key used for both map and
	 * system property lookups.
	 */
	public static final String PUBLIC_URL_PROPERTY = REPO_PROPERTY_PREFIX + PUBLIC_URL_SHORT_PROPERTY;
	
	/**
	 * Looks up the public URI from the supplied context or alternative, system properties.
	 */
	public static String getPublicUri(String context) {
		// A non-null context is returned unchanged, even if empty; only null falls back.
		if (context == null){
			context = System.getProperty(PUBLIC_URL_PROPERTY);
		}
		// May still be null when the system property is not set.
		return context;
	}
	
	/**
	 * From the supplied properties, falling back to the system properties
	 * when the property is not set there.
	 */
	public static String getPublicUri(Map<String,String> props){
		return getProperty(PUBLIC_URL_PROPERTY, props);
	}	

	
	/**
	 * props must be non-null. A key that is absent or mapped to null falls back to the system
	 * property.
	 */
	private static String getProperty(String fullName, Map<String,String> props) {
		String val = props.get(fullName);
		if (val == null)
			val = System.getProperty(fullName);
		return val;
	}
}
