/*
 * Localized strings for the deliver package's advisors, detail providers and resolution delegates.
 * When the class is loaded, its static initializer calls NLS.initializeMessages, which fills each
 * public static String field from the bundle entry whose key equals the field name. Fields are
 * grouped by the class name in their prefix and numbered by suffix. Fields that are not
 * initialized this way are filled by NLS with a placeholder text rather than left null. The fields
 * are read directly as constants by the code that uses them.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; NLS picks the locale-specific variant of this bundle
	 * when it exists.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.process.internal.definitions.ide.ui.deliver.messages"; //$NON-NLS-1$
	/**
	 * Fields are ordered as text, so the suffix _10 sorts before _7; renaming a field also
	 * requires renaming its bundle key, or the field receives a placeholder.
	 */
	public static String AbstractFileAdvisor_10;
	public static String AbstractFileAdvisor_11;
	public static String AbstractFileAdvisor_12;
	public static String AbstractFileAdvisor_13;
	public static String AbstractFileAdvisor_7;
	public static String AbstractFileAdvisor_8;
	public static String AbstractFileAdvisor_9;
	public static String AbstractFileAdvisorDetailProvider_0;
	public static String AbstractFileAdvisorDetailProvider_1;
	public static String AbstractFileAdvisorDetailProvider_2;
	public static String AbstractFileAdvisorDetailProvider_3;
	public static String AbstractWorkItemResolutionDelegate_0;
	public static String AbstractWorkItemResolutionDelegate_1;
	public static String AbstractWorkItemResolutionDelegate_2;
	public static String AssociateWorkItemResolutionDelegate_0;
	public static String AssociateWorkItemResolutionDelegate_1;
	public static String AssociateWorkItemResolutionDelegate_2;
	public static String AssociateWorkItemResolutionDelegate_3;
	public static String DeliverProcessDetailProvider_0;
	public static String DeliverProcessDetailProvider_6;
	public static String DeliverProcessDetailProvider_7;
	public static String DeliverProcessDetailProvider_8;
	public static String DeliverProcessDetailProvider_9;
	public static String InsertRequiredTextHeadlessResolution_0;
	/**
	 * Title of the information dialog shown when the insert text attribute is empty.
	 */
	public static String InsertRequiredTextResolutionDelegate_0;
	/**
	 * Message for that dialog; NLS.bind replaces its {0} argument with the attribute name
	 * "insertText".
	 */
	public static String InsertRequiredTextResolutionDelegate_1;
	/**
	 * Task name passed to beginTask while the new work item is created.
	 */
	public static String NewWorkItemResolutionDelegate_0;
	/**
	 * Name of the background job that links the saved work item to the change set.
	 */
	public static String NewWorkItemResolutionDelegate_1;
	/**
	 * Title of the error dialog shown when no working copy could be created.
	 */
	public static String NewWorkItemResolutionDelegate_2;
	/**
	 * Body text of that error dialog.
	 */
	public static String NewWorkItemResolutionDelegate_3;
	public static String ProhibitCompilationErrorsAdvisor_0;
	public static String ProhibitCompilationErrorsAdvisor_1;
	public static String ProhibitCompilationErrorsAdvisor_2;
	public static String ProhibitCompilationErrorsDetailProvider_0;
	public static String ProhibitCompilationErrorsDetailProvider_1;
	public static String ProhibitCompilationErrorsDetailProvider_2;
	public static String ProhibitCompilationErrorsDetailProvider_3;
	public static String ProhibitNonexternalizedStringsAdvisor_0;
	public static String ProhibitNonexternalizedStringsAdvisor_1;
	public static String ProhibitNonexternalizedStringsAdvisor_2;
	public static String ProhibitNonexternalizedStringsAdvisor_3;
	public static String ProhibitNonexternalizedStringsDetailProvider_0;
	public static String ProhibitNonexternalizedStringsDetailProvider_1;
	public static String ProhibitNonexternalizedStringsDetailProvider_2;
	public static String ProhibitNonexternalizedStringsDetailProvider_3;
	public static String ProhibitUnusedImportsAdvisor_0;
	public static String ProhibitUnusedImportsAdvisor_1;
	public static String ProhibitUnusedImportsAdvisor_2;
	public static String ProhibitUnusedImportsAdvisor_3;
	public static String ProhibitUnusedImportsDetailProvider_0;
	public static String ProhibitUnusedImportsDetailProvider_1;
	public static String ProhibitUnusedImportsDetailProvider_2;
	public static String ProhibitUnusedImportsDetailProvider_3;
	public static String RequiredContentAdvisor_0;
	public static String RequiredContentAdvisor_1;
	public static String RequiredContentAdvisor_2;
	public static String RequiredContentAdvisor_3;
	public static String RequiredContentAdvisor_4;
	public static String RequiredContentDetailProvider_0;
	public static String RequiredContentDetailProvider_1;
	public static String RequiredContentDetailProvider_2;
	public static String RequiredContentDetailProvider_3;
	public static String RequireTestRunAdvisor_0;
	public static String RequireTestRunAdvisor_1;
	public static String RequireTestRunAdvisor_2;
	public static String RequireTestRunAdvisor_3;
	public static String RequireTestRunAdvisor_4;
	public static String RequireTestRunAdvisor_5;
	/**
	 * Suffix numbers in this group are not contiguous; only the declared suffixes are bound, so a
	 * reference to an undeclared one does not compile.
	 */
	public static String RequireWorkItemAdvisor_0;
	public static String RequireWorkItemAdvisor_1;
	public static String RequireWorkItemAdvisor_10;
	public static String RequireWorkItemAdvisor_11;
	public static String RequireWorkItemAdvisor_12;
	public static String RequireWorkItemAdvisor_13;
	public static String RequireWorkItemAdvisor_14;
	public static String RequireWorkItemAdvisor_15;
	public static String RequireWorkItemAdvisor_16;
	public static String RequireWorkItemAdvisor_17;
	public static String RequireWorkItemAdvisor_18;
	public static String RequireWorkItemAdvisor_19;
	public static String RequireWorkItemAdvisor_20;
	public static String RequireWorkItemAdvisor_21;
	public static String RequireWorkItemAdvisor_22;
	public static String RequireWorkItemAdvisor_23;
	public static String RequireWorkItemAdvisor_24;
	public static String RequireWorkItemAdvisor_25;
	public static String RequireWorkItemAdvisor_26;
	public static String RequireWorkItemAdvisor_27;
	public static String RequireWorkItemAdvisor_29;
	public static String RequireWorkItemAdvisor_3;
	public static String RequireWorkItemAdvisor_30;
	public static String RequireWorkItemAdvisor_31;
	public static String RequireWorkItemAdvisor_32;
	public static String RequireWorkItemAdvisor_33;
	public static String RequireWorkItemAdvisor_34;
	public static String RequireWorkItemAdvisor_4;
	public static String RequireWorkItemAdvisor_6;
	public static String RequireWorkItemAdvisor_8;
	public static String RequireWorkItemAdvisor_9;
	public static String RequireWorkItemApprovalAdvisor_0;
	public static String RequireWorkItemApprovalAdvisor_1;
	public static String RequireWorkItemApprovalAdvisor_10;
	public static String RequireWorkItemApprovalAdvisor_11;
	public static String RequireWorkItemApprovalAdvisor_12;
	public static String RequireWorkItemApprovalAdvisor_13;
	public static String RequireWorkItemApprovalAdvisor_14;
	public static String RequireWorkItemApprovalAdvisor_15;
	public static String RequireWorkItemApprovalAdvisor_16;
	public static String RequireWorkItemApprovalAdvisor_17;
	public static String RequireWorkItemApprovalAdvisor_18;
	public static String RequireWorkItemApprovalAdvisor_2;
	public static String RequireWorkItemApprovalAdvisor_3;
	public static String RequireWorkItemApprovalAdvisor_4;
	public static String RequireWorkItemApprovalAdvisor_5;
	public static String RequireWorkItemApprovalAdvisor_6;
	public static String RequireWorkItemApprovalAdvisor_7;
	public static String RequireWorkItemApprovalAdvisor_8;
	public static String RequireWorkItemApprovalAdvisor_9;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private constructor, so the class serves only as a holder of static fields and is never
	 * instantiated.
	 */
	private Messages() {
	}
}
