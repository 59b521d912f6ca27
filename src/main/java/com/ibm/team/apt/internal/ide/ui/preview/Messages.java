/*
 * Holds the localized strings used by the preview adapters. When the class initializes, Eclipse
 * NLS assigns each public static String field the value of the key with the same name, taken from
 * the bundle named by BUNDLE_NAME. The adapters read these fields directly, and those with
 * placeholders are filled through NLS.bind or, for absence details, MessageFormat.format.
 */
package com.ibm.team.apt.internal.ide.ui.preview;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * The base name of the properties bundle. NLS looks up messages.properties in this package,
	 * plus any locale variants, so renaming the package or the file breaks every lookup.
	 */
	private static final String BUNDLE_NAME= "com.ibm.team.apt.internal.ide.ui.preview.messages"; //$NON-NLS-1$
	

	/**
	 * Each field name must match a key in the bundle. NLS gives a field without a matching key a
	 * placeholder string that reports the missing message, instead of leaving it null.
	 */
	public static String IterationFolderDomainAdapter_JOB_INFO;
	public static String IterationFolderDomainAdapter_JOB_INFO_DETAIL;
	public static String IterationFolderDomainAdapter_ITERATION_FOLDER_TITLE;
	public static String IterationFolderDomainAdapter_PLAN_TITLE;
	public static String LoadItemDomainAdapter_CONTENT_ASSIGNMENT;
	public static String LoadItemDomainAdapter_CONTENT_HOURS_AVAILABLE;
	public static String LoadItemDomainAdapter_CONTENT_HOURS_ESTIMATED;
	public static String LoadItemDomainAdapter_CONTENT_HOURS_OVERBOOKED;
	public static String LoadItemDomainAdapter_CONTENT_QUALITY_OF_PLANNING;
	/**
	 * Formatted with three arguments: the estimated-item count, the open-item count and the
	 * planning-quality value.
	 */
	public static String LoadItemDomainAdapter_CONTENT_RATIO_ESTIMATED;
	public static String LoadItemDomainAdapter_CONTENT_TITLE;
	public static String LoadItemDomainAdapter_JOB_INFO;
	/**
	 * Formatted by MessageFormat with the escaped summary, the start date and the end date, so
	 * quoting follows MessageFormat rules rather than NLS.bind.
	 */
	public static String LoadItemDomainAdapter_CONTENT_ABSENCE_DETAIL;
	public static String LoadItemDomainAdapter_CONTENT_ABSENCES_HEADER;
	/**
	 * These default-setting messages and the default-info message each take one argument, which is
	 * a contributor link or, for work days, the contributor itself.
	 */
	public static String LoadItemDomainAdapter_MSG_DEFAULT_ASSIGNMENT;
	public static String LoadItemDomainAdapter_MSG_DEFAULT_INFO;
	public static String LoadItemDomainAdapter_MSG_DEFAULT_WORK_DAYS;
	public static String PlanHTMLGenerator_FAILURE_CREATE_CONTENT;
	public static String PlanHTMLGenerator_CONTENT_TITLE;
	public static String PlanHTMLGenerator_CONTENT_DATES_BOTH;
	public static String PlanHTMLGenerator_CONTENT_DATES_START;
	public static String PlanHTMLGenerator_CONTENT_DATES_END;
	public static String PlanHTMLGenerator_CONTENT_DATES_NONE;
	public static String PlanDomainAdapter_JOB_INFO_DETAIL;
	public static String PlanDomainAdapter_JOB_INFO;
	public static String ProgressItemDomainAdapter_CONTENT_HEADER;
	public static String ProgressItemDomainAdapter_CONTENT_EXPECTED_WORK;
	public static String ProgressItemDomainAdapter_CONTENT_ACTUAL_WORK;
	public static String ProgressItemDomainAdapter_CONTENT_OPEN_CLOSE;
	public static String ProgressItemDomainAdapter_CONTENT_QUALITY;
	public static String ProgressItemDomainAdapter_ITEMS_COMPLETED_ALL;
	public static String ProgressItemDomainAdapter_CONTENT_AHEAD;
	public static String ProgressItemDomainAdapter_CONTENT_BEHIND;
	public static String ProgressItemDomainAdapter_JOB_INFO;
	public static String PlanDomainAdapter_FAILED_GENERATE_TITLE;
	public static String IterationDomainAdapter_PENDING;
	public static String IterationDomainAdapter_RESOLVING_ITERATION;
	public static String IterationDomainAdapter_ITERATION_NAME;
	public static String IterationFolderHTMLGenerator_DURATION_RANGE_NO_DATES;
	public static String IterationFolderHTMLGenerator_DURATION_RANGE_DATES;
	public static String IterationFolderHTMLGenerator_DURATION_RANGE_NO_END_DATE;
	public static String IterationFolderHTMLGenerator_DURATION_RANGE_NO_START_END;
	public static String IterationFolderHTMLGenerator_DURATION_TIME_LEFT;
	public static String IterationFolderHTMLGenerator_FAILURE_CREATING_CONTENT;
	public static String IterationFolderHTMLGenerator_NO_PLANS;
	public static String ProgressPresentationMarkupPart_PROGRESS;
	public static String ProgressPresentationMarkupPart_HOURS_LABEL;
	public static String ProgressPresentationMarkupPart_ESTIMATED_LABEL;
	public static String ProgressPresentationMarkupPart_ESTIMATED_DONE;
	public static String WikiPageAttachmentDomainAdapter_CONTENT_NAME;
	public static String WikiPageAttachmentDomainAdapter_CONTENT_SIZE;
	public static String WikiPageAttachmentDomainAdapter_CONTENT_SIZE_VALUE_UNIT;
	public static String WikiPageAttachmentDomainAdapter_CONTENT_TYPE;
	public static String WikiPageAttachmentDomainAdapter_CONTENT_CREATED_BY;
	public static String WikiPageAttachmentDomainAdapter_JOB_INFO;
	public static String WikiPageAttachmentDomainAdapter_PREDEFINED_CREATOR;


	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor keeps the class from being instantiated, since only its static
	 * fields are used.
	 */
	private Messages() {
	}
}
