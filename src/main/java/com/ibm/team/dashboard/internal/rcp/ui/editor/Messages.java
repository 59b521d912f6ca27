/*
 * Holds the localized strings for the dashboard process aspect editors as public static fields
 * that the Eclipse NLS loader fills in when the class is first used. The static initializer binds
 * the class to the messages bundle in this package and matches each field to the property key with
 * the same name. Renaming a field without renaming its key leaves that field unresolved. Some
 * values are patterns with placeholders that are filled by NLS.bind where they are used, as the
 * aspect editor factory and the image helper do.
 */
package com.ibm.team.dashboard.internal.rcp.ui.editor;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * NLS resolves this base name to messages.properties in this package, together with any
	 * locale-specific variants such as messages_de.properties, and picks the best match for the
	 * running locale.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.dashboard.internal.rcp.ui.editor.messages"; //$NON-NLS-1$
	/**
	 * Every field here must stay public, static and non-final, because NLS assigns them by
	 * reflection. A field without a matching key receives a placeholder text reporting the missing
	 * message instead of staying null.
	 */
	public static String AbstractDashboardAspectEditor_LoadingJobFailed;
	public static String AbstractDashboardAspectEditor_LoadingJobMessage;
	public static String bodyTextTooltip;
	public static String categoryIdTooltip;
	public static String categoryNameTooltip;
	public static String DashboardEntriesAspectEditor_defaultCategoryName;
	/**
	 * Pattern with one argument, filled with the rejected aspect id when the editor factory meets
	 * an id it does not know.
	 */
	public static String DashboardsAspectEditorFactory_UnknownID;
	public static String DashboardTemplatesAspectEditor_addAnotherTemplate;
	public static String DashboardTemplatesAspectEditor_deleteAllTemplates;
	public static String DashboardTemplatesAspectEditor_licenseCheckError;
	public static String DashboardTemplatesAspectEditor_licenseCheckJob;
	public static String DashboardTemplatesAspectEditor_multipleTemplates;
	public static String DashboardTemplatesAspectEditor_mutipleDetailsMessage;
	public static String DashboardTemplatesAspectEditor_noLicenseType;
	public static String DashboardTemplatesAspectEditor_noTabLicense;
	public static String labelCategory;
	public static String labelColumn;
	public static String labelContributor;
	public static String labelMemento;
	public static String labelPage;
	public static String labelProject;
	public static String labelProperty;
	public static String labelTeam;
	public static String labelValue;
	public static String labelViewlet;
	public static String labelViewletEntry;
	public static String mementoPropertyAddPropertyLink;
	public static String moveDownActionLabel;
	public static String moveDownButtonLabel;
	public static String moveUpActionLabel;
	public static String moveUpButtonLabel;
	public static String pageTitleTooltip;
	public static String propertyNameTooltip;
	public static String propertyTypeTooltip;
	public static String templateTitleTooltip;
	public static String templateTypeTooltip;
	public static String templateIdTooltip;
	public static String templateNameTooltip;
	public static String viewletBackgroundTooltip;
	public static String viewletDescriptionTooltip;
	public static String viewletIconTooltip;
	public static String viewletIdentifierLabel;
	public static String viewletIdTooltip;
	public static String viewletTitleLabel;
	public static String viewletDescriptionLabel;
	public static String viewletIconLabel;
	public static String viewletTitleTooltip;
	public static String viewletTrimTooltip;
	public static String viewletTrimLabel;
	/**
	 * Display labels for the trim colour choices of a viewlet, one per colour, with a final entry
	 * for no trim.
	 */
	public static String viewletTrimGrayChoice;
	public static String viewletTrimGoldChoice;
	public static String viewletTrimGreenChoice;
	public static String viewletTrimTealChoice;
	public static String viewletTrimBlueChoice;
	public static String viewletTrimPurpleChoice;
	public static String viewletTrimOrangeChoice;
	public static String viewletTrimNoneChoice;
	public static String viewletBackgroundLabel;
	public static String mementoPropertyNameLabel;
	public static String mementoPropertyTypeLabel;
	/**
	 * Display labels for the type of a memento property: string, int, boolean and double.
	 */
	public static String mementoPropertyTypeStringChoice;
	public static String mementoPropertyTypeIntChoice;
	public static String mementoPropertyTypeBooleanChoice;
	public static String mementoPropertyTypeDoubleChoice;
	public static String viewletDetailsGeneralTab;
	public static String viewletChooserMessage;
	public static String viewletChooserTitle;
	public static String viewletDetailsPrefsTab;
	public static String mementoDetailsAddPropertyLink;
	public static String mementoPropertyAddMementoLink;
	public static String mementoPropertyAddValueLink;
	public static String bodyTextLabel;
	public static String browseButtonText;
	/**
	 * Display texts for the two values offered wherever a boolean choice is shown.
	 */
	public static String booleanTrueChoice;
	public static String booleanFalseChoice;
	public static String actionAddPropertyLabel;
	public static String actionAddMementoLabel;
	public static String actionAddValeLabel;
	public static String actionAddViewletLabel;
	public static String actionAddViewletEntryLabel;
	public static String actionRemoveLabel;
	public static String templateTypeLabel;
	public static String defaultCategoryName;
	public static String templateTitleLabel;
	public static String templateIdLabel;
	public static String templateNameLabel;
	public static String actionAddSubCategory;
	public static String pageTitleLabel;
	public static String defaultPageTitle;
	public static String templateDetailsAddPageLink;
	public static String masterSectionAddCategoryLink;
	public static String templateDetailsNoTemplate;
	public static String templateDetailsCreateLink;
	public static String templateDetailsAddColumnLink;
	public static String columnDetailsAddViewletLink;
	public static String entriesMasterSectionDescription;
	public static String actionAddColumn;
	public static String categoryNameLabel;
	public static String otherCategoryName;
	public static String actionAddCategory;
	public static String actionCreateTemplate;
	public static String actionDeleteTemplate;
	public static String categoryIdentifierLabel;
	public static String actionAddPage;
	public static String templateMasterSectionDescription;
	public static String viewletDetailsAddMementoLink;
	public static String viewletPreferenceLabel0;
	public static String categoryDetailsAddSubCategoryLink;
	public static String categoryDetailsAddViewletEntryLink;
	
	/**
	 * Pattern with one argument, filled with the icon path when a bundled icon cannot be found. It
	 * sits apart from the other fields, but NLS still fills it because it matches fields by name,
	 * not by position.
	 */
	public static String DashboardImages_missing;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The class only holds static fields filled by NLS, so a private constructor prevents
	 * instances.
	 */
	private Messages() {
	}
}
