/*
 * Holds the localized strings for the notification UI. Eclipse NLS fills each public static String
 * field from the resource bundle when the class loads, matching the field name to a key.
 */
package com.ibm.team.build.internal.ui.notification;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle read by NLS.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.notification.messages"; //$NON-NLS-1$

	/**
	 * These fields are filled like the rest, but no shown code reads them.
	 */
	public static String NotificationProcessAspectEditor_NotificationSectionHeader;

	public static String NotificationProcessAspectEditor_CriteriaAddButton;

	public static String NotificationProcessAspectEditor_CriteriaEditButton;

	public static String NotificationProcessAspectEditor_CriteriaRemoveButton;

	public static String NotificationProcessAspectEditor_CriteriaSummaryAccessibilityLabel;

	/**
	 * Strings for the build definition notification page: section header, description, button
	 * labels and summary accessibility name.
	 */
	public static String NotificationConfigurationEditor_NotificationSectionHeader;

	public static String NotificationConfigurationEditor_NotificationSectionDescription;

	public static String NotificationConfigurationEditor_CriteriaAddButton;

	public static String NotificationConfigurationEditor_CriteriaEditButton;

	public static String NotificationConfigurationEditor_CriteriaRemoveButton;

	public static String NotificationConfigurationEditor_CriteriaSummaryAccessibilityLabel;

	/**
	 * Strings for the criteria edit dialog and its user, role and email lists.
	 */
	public static String EditEmailNotificationCriteriaDialog_DialogTitle;

	public static String EditEmailNotificationCriteriaDialog_PersonalBuildButtonText;

	public static String EditEmailNotificationCriteriaDialog_EmailNotificationCriteriaHeader;

	public static String EditEmailNotificationCriteriaDialog_CriteriaNameLabel;

	public static String EditEmailNotificationCriteriaDialog_NotificationCompletedCriteria;

	public static String EditEmailNotificationCriteriaDialog_NotificationAlways;

	public static String EditEmailNotificationCriteriaDialog_NotificationErrors;

	public static String EditEmailNotificationCriteriaDialog_NotificationAbandonedCriteria;

	public static String EditEmailNotificationCriteriaDialog_EmailAddressesHeader;

	public static String EditEmailNotificationCriteriaDialog_EmailAddressesAddButton;

	public static String EditEmailNotificationCriteriaDialog_EmailAddressesRemoveButton;

	public static String EditEmailNotificationCriteriaDialog_EmailAddressesPromptTitle;

	public static String EditEmailNotificationCriteriaDialog_EmailAddressesPromptDescription;

	public static String EditEmailNotificationCriteriaDialog_EmailAddressesInvalidEmailMessage;

	public static String EditEmailNotificationCriteriaDialog_EmailAddressesSeparatorCharactersNotAllowedMessage;

	public static String EditEmailNotificationCriteriaDialog_UsersHeader;

	public static String EditEmailNotificationCriteriaDialog_TeamContributorSelectionDialogTitle;

	public static String EditEmailNotificationCriteriaDialog_TeamContributorSelectionDialogMessage;

	public static String EditEmailNotificationCriteriaDialog_UsersAddButton;

	public static String EditEmailNotificationCriteriaDialog_UsersRemoveButton;

	public static String EditEmailNotificationCriteriaDialog_UsersChangesCriteria;

	public static String EditEmailNotificationCriteriaDialog_UsersRequestCriteria;

	public static String EditEmailNotificationCriteriaDialog_RolesHeader;

	public static String EditEmailNotificationCriteriaDialog_RolesAddButton;

	public static String EditEmailNotificationCriteriaDialog_RolesRemoveButton;

	public static String EditEmailNotificationCriteriaDialog_RolesSelectionDialogTitle;

	public static String EditEmailNotificationCriteriaDialog_RolesSelectionDialogMessage;

	public static String EditEmailNotificationCriteriaDialog_RolesSelectionDialogFetchingRolesMessage;

	public static String EditEmailNotificationCriteriaDialog_RolesSelectionDialogNoRolesFoundMessage;

	/**
	 * Used as the name of ContributorFetchJob.
	 */
	public static String EditEmailNotificationCriteriaDialog_ContributorsQueryJobName;

	public static String EditEmailNotificationCriteriaDialog_ContributorsQueryJobError;

	public static String EditEmailNotificationCriteriaDialog_RoleTypesQueryJobName;

	public static String EditEmailNotificationCriteriaDialog_RoleTypesQueryJobError;
	
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
