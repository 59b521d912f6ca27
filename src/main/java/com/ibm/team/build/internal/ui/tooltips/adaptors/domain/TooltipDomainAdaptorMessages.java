/*
 * Holds the localized tooltip strings for the build domain adapters; the static block fills each
 * public field by its name from the TooltipDomainAdaptorMessages resource bundle through
 * NLS.initializeMessages.
 */
package com.ibm.team.build.internal.ui.tooltips.adaptors.domain;

import org.eclipse.osgi.util.NLS;

public class TooltipDomainAdaptorMessages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.tooltips.adaptors.domain.TooltipDomainAdaptorMessages"; //$NON-NLS-1$
	public static String AbstractBuildResultDomainAdapter_BUILD_RESULT_TITLE;
	public static String BuildChangeEventDomainAdapter_ERROR_MESSAGE;
	public static String BuildChangeEventDomainAdapter_ITEM_NOT_FOUND_MESSAGE;
	public static String _PENDING_MESSAGE;
	
	public static String BuildResultRecordDomainAdapter_NO_REPOSITORY;

	static {
		new TooltipDomainAdaptorMessages();
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, TooltipDomainAdaptorMessages.class);
	}

	/**
	 * Private constructor; the messages are static fields read through the class.
	 */
	private TooltipDomainAdaptorMessages() {
	}
}
