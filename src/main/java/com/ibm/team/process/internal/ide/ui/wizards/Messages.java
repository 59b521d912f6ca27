/*
 * Holds the localized user-interface strings for the wizard classes of this package. The static
 * initializer hands the class to NLS, which fills each public static String field from the
 * properties bundle named by BUNDLE_NAME, matching the property key to the field name. Code
 * elsewhere reads a string as a plain static field, such as
 * Messages.ImportProcessDefinitionWizard_0 for the import wizard's window title.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * A base name of properties files in this package; NLS chooses the file that best matches the
	 * current locale and falls back to the base file messages.properties.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.process.internal.ide.ui.wizards.messages"; //$NON-NLS-1$

	/**
	 * Each field below must stay public, static and non-final so that NLS can assign it by
	 * reflection when the class loads; a final field could not receive the bundle value.
	 */
	public static String AbstractProcessWizard_0;

	public static String AbstractProcessWizard_1;
	
	public static String AbstractProcessWizard_2;

	/**
	 * The prefix before the underscore names the class that shows the string, and the number is
	 * part of the key only; the numbers carry no order and need not be consecutive.
	 */
	public static String AbstractProcessWizardPage_0;
	
	public static String AbstractProcessWizardPage_1;
	
	public static String AbstractProcessWizardPage_2;

	/**
	 * Fields are sorted as text, so _10 through _14 come before _2; declaration order has no
	 * effect, because NLS matches by name.
	 */
	public static String ContributorCreationWizard_0;

	public static String ContributorCreationWizard_1;

	public static String ContributorCreationWizard_10;

	public static String ContributorCreationWizard_11;

	public static String ContributorCreationWizard_12;

	public static String ContributorCreationWizard_13;

	public static String ContributorCreationWizard_14;

	public static String ContributorCreationWizard_2;

	public static String ContributorCreationWizard_3;

	public static String ContributorCreationWizard_4;

	public static String ContributorCreationWizard_5;

	public static String ContributorCreationWizard_6;

	public static String ContributorCreationWizard_7;

	public static String ContributorCreationWizard_9;

	public static String ContributorEditWizard_0;

	public static String ContributorEditWizard_1;

	public static String ContributorEditWizard_2;

	public static String ContributorEditWizard_3;

	/**
	 * A field with no matching property in the bundle gets a placeholder message from NLS instead
	 * of staying null, so a misspelled key shows up as visible text rather than as a
	 * NullPointerException.
	 */
	public static String ContributorLicenseWizardPage_0;

	public static String ContributorLicenseWizardPage_1;

	public static String ContributorLicenseWizardPage_2;

	public static String ContributorLicenseWizardPage_3;

	public static String ContributorLicenseWizardPage_4;

	public static String ContributorLicenseWizardPage_5;

	/**
	 * The ContributorPart keys run from _0 to _19; a new key needs both a field here and a
	 * property line with exactly the same name.
	 */
	public static String ContributorPart_0;

	public static String ContributorPart_1;

	public static String ContributorPart_10;

	public static String ContributorPart_11;

	public static String ContributorPart_12;

	public static String ContributorPart_13;

	public static String ContributorPart_14;

	public static String ContributorPart_15;
	
	public static String ContributorPart_16;

	public static String ContributorPart_17;

	public static String ContributorPart_18;

	public static String ContributorPart_19;

	public static String ContributorPart_2;

	public static String ContributorPart_3;

	public static String ContributorPart_4;

	public static String ContributorPart_5;

	public static String ContributorPart_6;

	public static String ContributorPart_7;

	public static String ContributorPart_8;

	public static String ContributorPart_9;

	public static String ContributorSelectionPage_0;

	public static String ContributorSelectionPage_1;

	public static String ContributorSelectionPage_2;

	public static String ContributorSelectionPage_3;

	public static String ContributorSelectionPage_4;

	public static String ContributorSelectionPage_5;

	public static String ContributorSelectionPage_6;

	public static String ContributorWizardPage_1;

	public static String ContributorWizardPage_2;

	/**
	 * Renaming one of these fields also requires renaming its key in every locale file of the
	 * bundle; otherwise translations fall back or show the placeholder.
	 */
	public static String ExportProcessContainerDestinationPage_0;

	public static String ExportProcessContainerDestinationPage_1;

	public static String ExportProcessContainerDestinationPage_10;

	public static String ExportProcessContainerDestinationPage_11;

	public static String ExportProcessContainerDestinationPage_12;

	public static String ExportProcessContainerDestinationPage_13;

	public static String ExportProcessContainerDestinationPage_14;

	public static String ExportProcessContainerDestinationPage_15;

	public static String ExportProcessContainerDestinationPage_2;

	public static String ExportProcessContainerDestinationPage_4;

	public static String ExportProcessContainerDestinationPage_5;

	public static String ExportProcessContainerDestinationPage_6;

	public static String ExportProcessContainerDestinationPage_7;

	public static String ExportProcessContainerDestinationPage_8;

	public static String ExportProcessContainerDestinationPage_9;

	public static String ExportProcessContainerWizard_0;

	public static String ExportProcessContainerWizard_1;

	public static String ExportProcessContainerWizard_13;

	public static String ExportProcessContainerWizard_14;

	public static String ExportProcessContainerWizard_15;

	public static String ExportProcessContainerWizard_17;

	public static String ExportProcessDefinitionWizard_0;

	public static String ExportProcessDefinitionWizard_1;

	public static String ExportProcessDefinitionWizard_2;

	public static String ExportProcessDefinitionWizard_3;

	public static String ExportProcessDefinitionWizard_4;

	public static String FinishCreateContributorWizardPage_1;

	public static String FinishCreateContributorWizardPage_2;

	public static String FinishCreateContributorWizardPage_3;

	/**
	 * Strings read by ImportOrCreateWizardPage; as with every field here, the value is fixed after
	 * class loading and is not reloaded if the locale changes later.
	 */
	public static String ImportOrCreateWizardPage_0;

	public static String ImportOrCreateWizardPage_1;

	public static String ImportOrCreateWizardPage_4;

	public static String ImportOrCreateWizardPage_5;

	/**
	 * The directory-page strings are a separate key group from the ImportProcessDefinitionPage
	 * strings below, even though both relate to the import.
	 */
	public static String ImportProcessDefinitionDirectoryPage_0;

	public static String ImportProcessDefinitionDirectoryPage_1;

	public static String ImportProcessDefinitionDirectoryPage_10;

	public static String ImportProcessDefinitionDirectoryPage_11;

	public static String ImportProcessDefinitionDirectoryPage_12;

	public static String ImportProcessDefinitionDirectoryPage_13;

	public static String ImportProcessDefinitionDirectoryPage_14;

	public static String ImportProcessDefinitionDirectoryPage_15;

	public static String ImportProcessDefinitionDirectoryPage_17;

	public static String ImportProcessDefinitionDirectoryPage_18;

	public static String ImportProcessDefinitionDirectoryPage_2;

	public static String ImportProcessDefinitionDirectoryPage_4;

	public static String ImportProcessDefinitionDirectoryPage_5;

	public static String ImportProcessDefinitionDirectoryPage_6;

	public static String ImportProcessDefinitionDirectoryPage_7;

	public static String ImportProcessDefinitionDirectoryPage_8;

	public static String ImportProcessDefinitionDirectoryPage_9;

	/**
	 * Strings for ImportProcessDefinitionPage, the page that the import wizard builds with its
	 * shared context.
	 */
	public static String ImportProcessDefinitionPage_0;

	public static String ImportProcessDefinitionPage_1;

	public static String ImportProcessDefinitionPage_10;

	public static String ImportProcessDefinitionPage_11;
	
	public static String ImportProcessDefinitionPage_12;
	
	public static String ImportProcessDefinitionPage_13;

	public static String ImportProcessDefinitionPage_14;

	public static String ImportProcessDefinitionPage_2;

	public static String ImportProcessDefinitionPage_3;

	public static String ImportProcessDefinitionPage_4;

	public static String ImportProcessDefinitionPage_5;

	public static String ImportProcessDefinitionPage_6;

	public static String ImportProcessDefinitionPage_7;

	public static String ImportProcessDefinitionPage_8;

	public static String ImportProcessDefinitionPage_9;

	/**
	 * Used by the import wizard as its window title.
	 */
	public static String ImportProcessDefinitionWizard_0;

	/**
	 * Title passed to the repository selection page that the import wizard adds when no repository
	 * was preselected.
	 */
	public static String ImportProcessDefinitionWizard_1;

	/**
	 * Title passed to the repository creation page that the import wizard adds alongside the
	 * selection page.
	 */
	public static String ImportProcessDefinitionWizard_2;

	/**
	 * Returned by the import wizard's getErrorMessage.
	 */
	public static String ImportProcessDefinitionWizard_3;

	/**
	 * Task name shown on the progress monitor while the import wizard's doFinish runs.
	 */
	public static String ImportProcessDefinitionWizard_4;

	public static String ProcessContainerSelectionPage_0;

	public static String ProcessContainerSelectionPage_1;

	public static String ProcessContainerSelectionPage_2;

	public static String ProcessContainerSelectionPage_3;

	/**
	 * ProcessDefinitionCreationWizard strings; the wizard and its page keep separate prefixes, so
	 * equal suffix numbers in the two groups are unrelated keys.
	 */
	public static String ProcessDefinitionCreationWizard_0;

	public static String ProcessDefinitionCreationWizard_10;

	public static String ProcessDefinitionCreationWizard_13;

	public static String ProcessDefinitionCreationWizard_16;

	public static String ProcessDefinitionCreationWizard_2;

	public static String ProcessDefinitionCreationWizard_3;

	public static String ProcessDefinitionCreationWizard_4;

	public static String ProcessDefinitionCreationWizard_5;

	public static String ProcessDefinitionCreationWizardPage_1;

	public static String ProcessDefinitionCreationWizardPage_10;

	public static String ProcessDefinitionCreationWizardPage_11;

	public static String ProcessDefinitionCreationWizardPage_12;

	public static String ProcessDefinitionCreationWizardPage_13;

	public static String ProcessDefinitionCreationWizardPage_14;

	public static String ProcessDefinitionCreationWizardPage_15;

	public static String ProcessDefinitionCreationWizardPage_2;

	public static String ProcessDefinitionCreationWizardPage_3;

	public static String ProcessDefinitionCreationWizardPage_4;

	public static String ProcessDefinitionCreationWizardPage_5;

	public static String ProcessDefinitionCreationWizardPage_6;

	public static String ProcessDefinitionCreationWizardPage_7;

	public static String ProcessDefinitionCreationWizardPage_8;

	public static String ProcessDefinitionCreationWizardPage_9;

	public static String ProcessDefinitionSelectionPage_0;

	public static String ProcessDefinitionSelectionPage_1;
	
	/**
	 * A blank line between fields has no effect on loading; only the field name has to match a
	 * property key.
	 */
	public static String ProcessSelectorWizardPage_0;
	
	public static String ProcessSelectorWizardPage_1;
	
	public static String ProcessSelectorWizardPage_10;
	
	public static String ProcessSelectorWizardPage_12;
	
	public static String ProcessSelectorWizardPage_13;
	
	public static String ProcessSelectorWizardPage_14;
	
	public static String ProcessSelectorWizardPage_15;
	
	public static String ProcessSelectorWizardPage_16;
	
	public static String ProcessSelectorWizardPage_17;

	public static String ProcessSelectorWizardPage_18;
	
	public static String ProcessSelectorWizardPage_2;
	
	public static String ProcessSelectorWizardPage_21;
	
	public static String ProcessSelectorWizardPage_22;
	
	public static String ProcessSelectorWizardPage_23;
	
	public static String ProcessSelectorWizardPage_24;
	
	public static String ProcessSelectorWizardPage_25;
	
	public static String ProcessSelectorWizardPage_3;
	
	public static String ProcessSelectorWizardPage_4;
	
	public static String ProcessSelectorWizardPage_5;
	
	public static String ProcessSelectorWizardPage_6;
	
	public static String ProcessSelectorWizardPage_7;
	
	public static String ProcessSelectorWizardPage_8;
	
	public static String ProcessSelectorWizardPage_9;

	/**
	 * A key may be used through its field by any class in the package, since the fields are public
	 * static.
	 */
	public static String ProjectAreaConnectionWizard_0;

	public static String ProjectAreaConnectionWizard_2;

	public static String ProjectAreaConnectionWizard_3;

	public static String ProjectAreaConnectionWizard_4;

	public static String ProjectAreaCreationWizard_0;

	public static String ProjectAreaCreationWizard_2;

	public static String ProjectAreaCreationWizard_3;

	public static String ProjectAreaCreationWizard_4;
	
	public static String ProjectAreaCreationWizard_5;

	public static String ProjectAreaCreationWizard_6;

	public static String ProjectAreaCreationWizard_7;

	public static String ProjectAreaCreationWizard_8;

	public static String ProjectAreaCreationWizard_9;

	public static String ProjectAreaOverviewWizardPage_0;

	public static String ProjectAreaOverviewWizardPage_1;

	public static String ProjectAreaOverviewWizardPage_10;

	public static String ProjectAreaOverviewWizardPage_11;

	public static String ProjectAreaOverviewWizardPage_12;

	public static String ProjectAreaOverviewWizardPage_13;

	public static String ProjectAreaOverviewWizardPage_14;

	public static String ProjectAreaOverviewWizardPage_15;

	public static String ProjectAreaOverviewWizardPage_16;

	public static String ProjectAreaOverviewWizardPage_2;

	public static String ProjectAreaOverviewWizardPage_3;

	public static String ProjectAreaOverviewWizardPage_4;

	public static String ProjectAreaOverviewWizardPage_5;

	public static String ProjectAreaOverviewWizardPage_6;

	public static String ProjectAreaOverviewWizardPage_7;

	public static String ProjectAreaOverviewWizardPage_8;

	public static String ProjectAreaOverviewWizardPage_9;

	/**
	 * The ProjectLinkCreationPage group is the largest here, with keys up to _38; every field
	 * still needs a property line of the same name in the base bundle.
	 */
	public static String ProjectLinkCreationPage_0;

	public static String ProjectLinkCreationPage_1;

	public static String ProjectLinkCreationPage_10;

	public static String ProjectLinkCreationPage_11;

	public static String ProjectLinkCreationPage_12;

	public static String ProjectLinkCreationPage_13;

	public static String ProjectLinkCreationPage_14;

	public static String ProjectLinkCreationPage_15;

	public static String ProjectLinkCreationPage_16;

	public static String ProjectLinkCreationPage_17;

	public static String ProjectLinkCreationPage_18;

	public static String ProjectLinkCreationPage_19;

	public static String ProjectLinkCreationPage_2;

	public static String ProjectLinkCreationPage_20;

	public static String ProjectLinkCreationPage_21;

	public static String ProjectLinkCreationPage_22;

	public static String ProjectLinkCreationPage_23;

	public static String ProjectLinkCreationPage_24;

	public static String ProjectLinkCreationPage_25;
	
	public static String ProjectLinkCreationPage_26;

	public static String ProjectLinkCreationPage_27;

	public static String ProjectLinkCreationPage_28;

	public static String ProjectLinkCreationPage_29;
	
	public static String ProjectLinkCreationPage_3;
	
	public static String ProjectLinkCreationPage_30;

	public static String ProjectLinkCreationPage_31;
	
	public static String ProjectLinkCreationPage_32;
	
	public static String ProjectLinkCreationPage_33;

	public static String ProjectLinkCreationPage_34;

	public static String ProjectLinkCreationPage_35;
	
	public static String ProjectLinkCreationPage_36;

	public static String ProjectLinkCreationPage_37;

	public static String ProjectLinkCreationPage_38;
	
	public static String ProjectLinkCreationPage_4;

	public static String ProjectLinkCreationPage_5;

	public static String ProjectLinkCreationPage_6;

	public static String ProjectLinkCreationPage_7;
	
	public static String ProjectLinkCreationPage_8;

	public static String ProjectLinkCreationPage_9;

	public static String ProjectLinkCreationWizard_0;

	/**
	 * RepositoryPermissionsPart_3 is declared before _2; this is harmless because NLS assigns by
	 * name, not by position.
	 */
	public static String RepositoryPermissionsPart_0;

	public static String RepositoryPermissionsPart_1;

	public static String RepositoryPermissionsPart_3;

	public static String RepositoryPermissionsPart_2;

	public static String RepositoryPermissionsWizardPage_1;

	public static String RepositoryPermissionsWizardPage_2;

	public static String RepositoryPermissionsWizardPage_3;
	
	public static String RepositoryPermissionsWizardPage_4;

	/**
	 * RoleCastWizardPage keys start at _2 here; the numbering does not need to start at zero.
	 */
	public static String RoleCastWizardPage_10;

	public static String RoleCastWizardPage_12;

	public static String RoleCastWizardPage_13;

	public static String RoleCastWizardPage_14;

	public static String RoleCastWizardPage_16;

	public static String RoleCastWizardPage_17;

	public static String RoleCastWizardPage_18;

	public static String RoleCastWizardPage_19;

	public static String RoleCastWizardPage_2;

	public static String RoleCastWizardPage_20;

	public static String RoleCastWizardPage_21;

	public static String RoleCastWizardPage_22;

	public static String RoleCastWizardPage_23;

	public static String RoleCastWizardPage_24;

	public static String RoleCastWizardPage_3;

	public static String RoleCastWizardPage_4;

	public static String RoleCastWizardPage_5;

	public static String RoleCastWizardPage_6;

	public static String RoleCastWizardPage_7;

	public static String RoleCastWizardPage_8;

	public static String RoleCastWizardPage_9;
	
	/**
	 * TeamAreaCreationWizard strings; like every field here, each is assigned once, when the class
	 * loads.
	 */
	public static String TeamAreaCreationWizard_0;

	public static String TeamAreaCreationWizard_2;

	public static String TeamAreaCreationWizard_3;

	public static String TeamAreaCreationWizard_4;
	
	public static String TeamAreaCreationWizard_5;
	
	public static String TeamAreaCreationWizard_6;

	/**
	 * Strings for TeamAreaMoveWizard, numbered _0 to _6.
	 */
	public static String TeamAreaMoveWizard_0;

	public static String TeamAreaMoveWizard_1;

	public static String TeamAreaMoveWizard_2;

	public static String TeamAreaMoveWizard_3;

	public static String TeamAreaMoveWizard_4;

	public static String TeamAreaMoveWizard_5;

	public static String TeamAreaMoveWizard_6;

	/**
	 * Strings for TeamAreaOverviewWizardPage; the group's numbers are not consecutive, and new
	 * keys can take any unused suffix as long as the properties file matches.
	 */
	public static String TeamAreaOverviewWizardPage_0;

	public static String TeamAreaOverviewWizardPage_1;

	public static String TeamAreaOverviewWizardPage_10;

	public static String TeamAreaOverviewWizardPage_11;

	public static String TeamAreaOverviewWizardPage_12;

	public static String TeamAreaOverviewWizardPage_13;

	public static String TeamAreaOverviewWizardPage_14;

	public static String TeamAreaOverviewWizardPage_15;

	public static String TeamAreaOverviewWizardPage_16;

	public static String TeamAreaOverviewWizardPage_17;

	public static String TeamAreaOverviewWizardPage_18;

	public static String TeamAreaOverviewWizardPage_19;

	public static String TeamAreaOverviewWizardPage_2;

	public static String TeamAreaOverviewWizardPage_20;

	public static String TeamAreaOverviewWizardPage_21;

	public static String TeamAreaOverviewWizardPage_22;

	public static String TeamAreaOverviewWizardPage_23;
	
	public static String TeamAreaOverviewWizardPage_24;
	
	public static String TeamAreaOverviewWizardPage_25;
	
	public static String TeamAreaOverviewWizardPage_26;

	public static String TeamAreaOverviewWizardPage_27;

	public static String TeamAreaOverviewWizardPage_28;

	public static String TeamAreaOverviewWizardPage_3;
	
	public static String TeamAreaOverviewWizardPage_33;

	public static String TeamAreaOverviewWizardPage_34;
	
	public static String TeamAreaOverviewWizardPage_35;	
	
	public static String TeamAreaOverviewWizardPage_36;
	
	public static String TeamAreaOverviewWizardPage_37;
	
	public static String TeamAreaOverviewWizardPage_4;

	public static String TeamAreaOverviewWizardPage_5;

	public static String TeamAreaOverviewWizardPage_6;

	public static String TeamAreaOverviewWizardPage_7;

	public static String TeamAreaOverviewWizardPage_8;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor prevents instances; every string is read through the static fields.
	 */
	private Messages() {
	}
}
