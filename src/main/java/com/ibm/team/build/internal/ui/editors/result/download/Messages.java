/*
 * Holds the localized strings for the downloads pages. The static block uses NLS to fill each
 * public static field from the bundle named by BUNDLE_NAME, matching bundle keys to field names.
 */
package com.ibm.team.build.internal.ui.editors.result.download;

import org.eclipse.osgi.util.NLS;

/**
 * Provides internationalized messages to the code
 *
 */
public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.editors.result.download.messages"; //$NON-NLS-1$
	public static String DownloadsContributionProvider_MULTIPLE_DOWNLOADS;
	public static String DownloadsContributionProvider_NO_DOWNLOADS;
	public static String DownloadsContributionProvider_ONE_DOWNLOAD;
	public static String DownloadsContributionProvider_SUMMARY_TEXT;
	public static String DownloadsContributionProvider_SUMMARY_TITLE;
	public static String DownloadsContributionProvider_PAGE_TITLE;
	public static String DownloadContributionNode_UNKNOWN_TIMESTAMP;
	public static String ArtifactsDownloadPage_SECTION_TITLE;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}

	/**
	 * The private constructor stops outside code from creating instances, since callers use only
	 * the static fields.
	 */
	private Messages() {
	}
}
