/*
 * Holds the localized strings for the wizard package. When the class is first initialized, Eclipse
 * NLS loads the messages bundle and fills each public static field from the bundle key of the same
 * name, and callers then format these strings with NLS.bind.
 */
package com.ibm.team.enterprise.automation.internal.ui.wizards;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.automation.internal.ui.wizards.messages";//$NON-NLS-1$

	public static String AbstractAutomationPackagingSelectionWizardPage_DESCRIPTION;
	public static String AbstractAutomationPackagingSelectionWizardPage_TITLE;

	public static String AddEditRestoreMappingDialog_FROM_CONTAINER_TEXT_LABEL_IBMi;
	public static String AddEditRestoreMappingDialog_FROM_CONTAINER_TEXT_LABEL_ZOS;
	public static String AddEditRestoreMappingDialog_RESTORE_MAPPING_DIALOG_TITLE;
	public static String AddEditRestoreMappingDialog_TO_CONTAINER_TEXT_LABEL_IBMi;
	public static String AddEditRestoreMappingDialog_TO_CONTAINER_TEXT_LABEL_ZOS;
	public static String AddEditRestoreMappingDialog_VALIDATE_FROMPDS;
	public static String AddEditRestoreMappingDialog_VALIDATE_FROMLIBRARY;
	public static String AddEditRestoreMappingDialog_VALIDATE_TOLIBRARY;
	public static String AddEditRestoreMappingDialog_VALIDATE_TOPDS;
	public static String AddEditRestoreMappingDialog_VALIDATE_TOPDS_DUPLICATE;
	public static String AddEditRestoreMappingDialog_VALIDATE_TOLIBRARY_DUPLICATE;

	public static String SummaryTreeLabelProvider_OUTPUT_DELETION;
	public static String SummaryTreeLabelProvider_OUTPUT_NEWER_THAN_WORKITEM_CHANGESET;
	/**
	 * Bound with two arguments, the current label and the deploy type; the other summary messages
	 * take only the label.
	 */
	public static String SummaryTreeLabelProvider_OUTPUT_DEPLOY_TYPE;

	static {
		// Fields are matched to bundle keys by name, so renaming a field needs the same rename in
		// the bundle, or that field will not get its text.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * No instances are needed; every string is read through the static fields.
	 */
	private Messages() {
	}
}
