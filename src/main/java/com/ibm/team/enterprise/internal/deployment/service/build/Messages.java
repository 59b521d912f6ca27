/*
 * Holds the localized message strings for deployment build activities. When the class loads, the
 * Eclipse NLS mechanism fills each public static String field from the message bundle whose key
 * matches the field name.
 */
package com.ibm.team.enterprise.internal.deployment.service.build;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved through the class loader of this package.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.deployment.service.build.messages"; //$NON-NLS-1$

	/**
	 * Fields must stay public, static and non-final so that NLS can assign them by reflection.
	 */
	public static String TRANSFERING_RESTORE_MAPPING_FILE_ACTIVITY;
	public static String GENERATING_RESTORE_MAPPING_FILE_ACTIVITY;

	public static String NonseqDeploymentBuildAgentParticipant_40_CLIENT_REQUIRED_MESSAGE;
	public static String NonseqDeploymentBuildAgentParticipant_ALL_SCHEDULED_PACKAGES_HAVE_BEEN_DEPLOYED;
	public static String NonseqDeploymentBuildAgentParticipant_LATEST_PACKAGE_ALREADY_BEEN_DEPLOYED;
	public static String NonseqDeploymentBuildAgentParticipant_NO_PACKAGE_FOUND_TO_DEPLOY_DURING_SCHEDULING;
	public static String NonseqDeploymentBuildAgentParticipant_SCHEDULE_PACKAGE_NOT_FOUND;
	public static String NonseqDeploymentBuildAgentParticipant_RESOURCE_LABEL;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}

	/**
	 * Private, so callers use the static fields instead of creating instances.
	 */
	private Messages() {
	}
}
