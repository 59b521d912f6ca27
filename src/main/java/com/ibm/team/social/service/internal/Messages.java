/*
 * Holds the social service's localized message strings; the static initializer has NLS fill each
 * public static field from the messages bundle, matching field names to keys.
 */
package com.ibm.team.social.service.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.social.service.internal.messages"; //$NON-NLS-1$
	public static String SocialServiceBase_NoLinkedCommunityForProject;
	public static String SocialServiceBase_ServerTypeIsNotSet;
	public static String SocialServiceBase_UnknownSiteUrl;
	public static String SocialServiceBase_UrlIsNotSet;
	public static String SocialServiceBase_UsernameIsNotSet;
	public static String SocialRestService_BadProjectCommunityCredentials;
	public static String SocialServiceBase_FailedConnect;
	public static String SocialRestService_UserNotMappedToSocialNetwork;
	public static String SocialRestService_NoPermissionsForOperation;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor blocks instances, so the fields are only read statically.
	 */
	private Messages() {
	}
}
