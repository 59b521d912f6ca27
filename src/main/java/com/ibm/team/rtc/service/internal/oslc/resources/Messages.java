/*
 * Localized message strings loaded through Eclipse NLS. The static block fills each public String
 * field from the bundle entry whose key matches the field name.
 */
package com.ibm.team.rtc.service.internal.oslc.resources;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.rtc.service.internal.oslc.resources.messages"; //$NON-NLS-1$


	public static String AbstractResource_CANT_DELETE;
	public static String AbstractResource_CANT_UPDATE;
	public static String AbstractResource_NOT_ALLOWED;

	public static String ServiceProvider_ProviderTitle;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
