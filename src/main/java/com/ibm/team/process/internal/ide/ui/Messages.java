/*
 * Supplies translated user-interface text as public static String fields that Eclipse's NLS class
 * fills once, when the class is first loaded. The static initializer passes the bundle base name
 * and this class to NLS.initializeMessages, which reads the matching messages properties file and
 * assigns each value to the field whose name equals its key. Callers only read the fields, for
 * example Messages.OpenDashboardAction_0, and need no setup call. Fields and keys must stay in
 * step, because the match is made by exact name.
 */
package com.ibm.team.process.internal.ide.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS gives access to its loading support; the class holds only static state and is
 * never instantiated.
 */
public class Messages extends NLS {
	/**
	 * NLS resolves this base name to a messages properties file in the same package, with
	 * locale-specific variants such as messages_de.properties chosen for the running locale.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.process.internal.ide.ui.messages"; //$NON-NLS-1$

	/**
	 * Each field's value comes from the properties key of the same name, so renaming a field
	 * without renaming its key breaks the lookup; NLS then puts a missing-message placeholder in
	 * the field instead of the text.
	 */
	public static String ContributorHyperlinkHandler_0;
	public static String ContributorHyperlinkHandler_1;
	public static String ContributorHyperlinkHandler_2;
	public static String ContributorHyperlinkHandler_3;

	public static String CreateContributorAction_0;
	public static String CreateContributorAction_1;
	public static String CreateContributorAction_2;
	public static String CreateContributorAction_3;
	public static String CreateContributorAction_4;
	public static String CreateContributorAction_5;
	public static String CreateContributorAction_6;
	public static String CreateContributorAction_7;
	public static String CreateContributorAction_8;
	public static String CreateContributorAction_9;
	public static String CreateProjectAreaAction_0;

	/**
	 * Descriptive suffixes and numeric suffixes are both plain key names to NLS, which gives
	 * neither form any special meaning.
	 */
	public static String CreateContributorAction_CannotGetDefaultLicense;

	public static String DisconnectProjectAreaAction_0;
	public static String DisconnectProjectAreaAction_1;
	public static String DisconnectProjectAreaAction_2;

	public static String EditorUtilities_0;
	public static String EditorUtilities_1;
	public static String EditorUtilities_2;
	public static String EditorUtilities_3;

	public static String ImageUtilities_0;
	public static String InitializeProjectAreaActionDelegate_0;
	public static String InitializeProjectAreaActionDelegate_1;
	public static String InitializeProjectAreaActionDelegate_2;
	public static String InitializeProjectAreaActionDelegate_3;
	public static String InitializeProjectAreaActionDelegate_4;
	public static String InitializeProjectAreaActionDelegate_5;
	public static String MyTeamAreasContentProvider_0;
	public static String MyTeamAreasContentProvider_1;
	public static String MyTeamAreasContentProvider_2;
	public static String MyTeamAreasContentProvider_3;
	public static String MyTeamAreasContentProvider_4;
	public static String MyTeamAreasContentProvider_5;
	public static String MyTeamAreasDomain_0;
	public static String MyTeamAreasDomain_1;
	public static String MyTeamAreasDomain_2;

	public static String OpenDashboardAction_0;

	public static String ProcessAreaNameValidator_0;
	/**
	 * The numeric suffixes need not be contiguous, because each field is looked up on its own by
	 * its full name, so _22 and _23 can sit beside _0 and _4 with no entries in between.
	 */
	public static String ProcessAreaNameValidator_22;

	public static String ProcessAreaNameValidator_23;

	public static String ProcessAreaNameValidator_4;
	public static String ProcessDomainAdapter_0;
	public static String ProcessDomainAdapter_1;
	public static String ProcessDomainAdapter_10;
	public static String ProcessDomainAdapter_16;
	public static String ProcessDomainAdapter_2;
	public static String ProcessDomainAdapter_20;
	public static String ProcessDomainAdapter_24;
	public static String ProcessDomainAdapter_28;
	public static String ProcessDomainAdapter_3;
	public static String ProcessDomainAdapter_4;
	public static String ProcessDomainAdapter_5;
	public static String ProcessDomainAdapter_6;
	public static String ProcessDomainAdapter_7;
	public static String ProcessHyperlinkHandler_15;
	public static String ProcessHyperlinkHandler_16;
	public static String ProcessHyperlinkHandler_17;
	public static String ProcessHyperlinkHandler_18;

	public static String ProcessHyperlinkHandler_7;
	public static String ProcessHyperlinkHandler_8;
	public static String ProcessHyperlinkHandler_9;
	public static String ProcessIdeUIPlugin_0;
	public static String ProcessIdeUIPlugin_18;
	
	public static String ProcessItemDecorator_0;
	public static String ProcessItemDecorator_1;
	public static String ProcessLabelProvider_0;
	public static String ProcessLabelProvider_1;
	public static String ProcessLabelProvider_10;
	public static String ProcessLabelProvider_11;
	public static String ProcessLabelProvider_12;
	public static String ProcessLabelProvider_13;
	public static String ProcessLabelProvider_14;
	public static String ProcessLabelProvider_15;
	public static String ProcessLabelProvider_16;
	public static String ProcessLabelProvider_17;
	public static String ProcessLabelProvider_2;
	public static String ProcessLabelProvider_3;
	public static String ProcessLabelProvider_4;
	public static String ProcessLabelProvider_5;
	public static String ProcessLabelProvider_6;
	public static String ProcessLabelProvider_7;
	public static String ProcessLabelProvider_8;
	public static String ProcessLabelProvider_9;
	public static String RenameProcessAreaActionDelegate_12;
	public static String RenameProcessAreaActionDelegate_13;
	public static String RenameProcessAreaActionDelegate_14;
	public static String RenameProcessAreaActionDelegate_15;
	public static String RenameProcessAreaActionDelegate_16;
	public static String RenameProcessAreaActionDelegate_17;
	public static String RenameProcessAreaActionDelegate_18;
	public static String RenameProcessAreaActionDelegate_19;
	public static String RenameProcessAreaActionDelegate_2;
	public static String RenameProcessAreaActionDelegate_20;
	public static String RenameProcessAreaActionDelegate_21;
	public static String RenameProcessAreaActionDelegate_9;
	/**
	 * Fields are grouped by the name prefix of the class that reads them, but the order of
	 * declaration has no effect on loading.
	 */
	public static String ResolveDomainAdapter_ERROR_CONVERTING_DOMAIN;
	public static String ResolveDomainAdapter_PERMISSION_DENIED;

	public static String ToggleTeamAreaSelectedAction_0;
	public static String ToggleTeamAreaSelectedAction_1;
	public static String ContributorDomainAdapter_0;
	public static String ContributorDomainAdapter_ERROR_RESOLVING_CONTRIBUTOR;
	public static String ContributorDomainAdapter_RESOLVING_CONTRIBUTOR;
	
	/**
	 * Any placeholders such as {0} inside the loaded text are left as they are at load time;
	 * filling them in is up to the code that reads the field.
	 */
	public static String ContributorHTMLGenerator_ARCHIVED_CONTRIBUTOR;

	public static String ContributorHTMLGenerator_NEW_CONTRIBUTOR;

	public static String ContributorHTMLGenerator_PERMISSION_DENIED;

	public static String ContributorHTMLGenerator_STATUS;

	public static String ContributorHTMLGenerator_STATUS_MISSING_ACCOUNT;

	public static String ContributorHTMLGenerator_STATUS_MISSING_CONNECTION;

	public static String ContributorHTMLGenerator_TEAM_AREA_LIST;

	public static String ContributorHTMLGenerator_TEAM_AREA_WITH_DEVELOPMENT_LINE;

	public static String ContributorHTMLGenerator_TEAM_AREAS;

	public static String ContributorHTMLGenerator_UNABLE_TO_CREATE_CONTRIBUTOR_CONTENT;

	public static String ContributorHTMLGenerator_USER_ID;

	/**
	 * Even a short value such as a separator is worth keeping in the bundle, because translators
	 * may need to change it for their language.
	 */
	public static String ContributorHTMLGenerator_USER_ID_SEPARATOR;

	public static String ContributorPhoto_0;
	public static String GenerateProjectAreaRuntimeReportActionDelegate_0;
	public static String GenerateProjectAreaRuntimeReportActionDelegate_1;

	public static String GenerateProjectAreaRuntimeReportActionDelegate_2;

	/**
	 * Adding a new message means declaring a public static String field here and adding a key with
	 * the same name to the properties file; no other registration is needed.
	 */
	public static String ProcessItemViewUIAdvisor_1;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor stops callers from creating instances, since every message is static
	 * and set up only by the static initializer above.
	 */
	private Messages() {
	}
}
