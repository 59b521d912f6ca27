/*
 * Holds the localized strings for the packaging wizard pages, filled in once when the class is
 * loaded.
 */
package com.ibm.team.enterprise.packaging.internal.ui.wizards;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS{

	/**
	 * NLS resolves this base name to a properties bundle in this package, looking up
	 * locale-specific variants first.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.packaging.internal.ui.wizards.messages"; //$NON-NLS-1$
	/**
	 * NLS assigns each public static String field from the bundle key with the same name, so
	 * renaming a field needs the matching key renamed too; a field with no key gets placeholder
	 * text instead of a real message.
	 */
	public static String IncludeExcludeShiplistComposite_ADD_BUTTON_TEXT;
	public static String IncludeExcludeShiplistComposite_EDIT_BUTTON_TEXT;
	public static String IncludeExcludeShiplistComposite_EXCLUDE_COLUMN_LABEL;
	public static String IncludeExcludeShiplistComposite_INCLUDE_COLUMN_LABEL;
	public static String IncludeExcludeShiplistComposite_REMOVE_BUTTON_TEXT;
	public static String IncludeExcludeShiplistComposite_WARNING_MEMBER_DELETED;
	public static String IncludeExcludeShiplistComposite_WARNING_MEMBERS_DELETED;
	public static String PackagingTypeSelectionWizardPage_BUILDOPTION;
	public static String PackagingTypeSelectionWizardPage_DESCRIPTION;
	public static String PackagingTypeSelectionWizardPage_JOB_NAME_QUERYING_LAST_FIVE_PACKAGES;
	public static String PackagingTypeSelectionWizardPage_PENDING;
	public static String PackagingTypeSelectionWizardPage_SHIPLIST_PACKAGING_OPTION;
	public static String PackagingTypeSelectionWizardPage_TIMESTAMP_LABEL;
	public static String PackagingTypeSelectionWizardPage_TITLE;
	public static String PackagingTypeSelectionWizardPage_UI_JOB_NAME_UPDATING_TIMESTAMPS_BASED_ON_LAST_FIVE_PACKAGES_QUERY;
	public static String PackagingTypeSelectionWizardPage_WORK_ITEM_PACKAGING_OPTION;
	public static String PackagingTypeSelectionWizardPage_WORK_ITEM_PACKAGING_DISABLED_MESSAGE;
	public static String PackagingTypeSelectionWizardPage_INITIALIZING_FIELDS;
	public static String PackagingTypeSelectionWizardPage_PACKAGE_PREVIEW;
    public static String PackagingTypeSelectionWizardPage_UCD_VERSION_NAME_PROMPT;
    public static String PackagingTypeSelectionWizardPage_TIMESTAMP_TOOLTIP;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor prevents instances; the class is used only through its static
	 * fields.
	 */
	private Messages() {}
}
