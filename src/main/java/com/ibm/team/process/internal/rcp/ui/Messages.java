/*
 * Holds the localized strings for this package's UI. A static initializer asks Eclipse NLS to load
 * the messages bundle and give each public static String field the value of the property whose key
 * equals the field's name. Callers read the fields directly, as OpenProcessAreaFiltersDialogAction
 * does with OpenTeamAreaFiltersDialogAction_2 and _3. Reading any static field first triggers
 * class initialization, so the values are in place before the first read. Adding a string means
 * adding both a field here and a key with the same name to the properties file; renaming one
 * without the other breaks the pairing.
 */
package com.ibm.team.process.internal.rcp.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Extends NLS only to use its loader; the class is never instantiated and serves as a namespace of
 * strings filled by reflection when the class is loaded.
 */
public class Messages extends NLS{
	
	/**
	 * Dotted base name of the properties file, resolved as a resource path in this package. NLS
	 * tries locale-specific variants such as messages_de.properties before the base file and
	 * assigns each field only once, so a translation overrides the default for every key it
	 * defines and the base file fills in the rest.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.process.internal.rcp.ui.messages";  //$NON-NLS-1$
	
	/**
	 * Every field must stay public, static and non-final because NLS assigns them by reflection. A
	 * field whose key is absent from every variant of the bundle gets a placeholder text naming
	 * the missing key instead of staying null, so a typo shows up on screen rather than as an
	 * exception. The fields are sorted as text (_10 before _2), and neither their order nor the
	 * gaps in the numeric suffixes affect lookup, which goes by exact name only.
	 */
	public static String AccessLicensesPropertyPage_0;
	public static String AccessLicensesPropertyPage_1;
	public static String AccessLicensesPropertyPage_10;
	public static String AccessLicensesPropertyPage_16;
	public static String AccessLicensesPropertyPage_17;
	public static String AccessLicensesPropertyPage_18;
	public static String AccessLicensesPropertyPage_19;
	public static String AccessLicensesPropertyPage_2;
	public static String AccessLicensesPropertyPage_20;
	public static String AccessLicensesPropertyPage_21;
	public static String AccessLicensesPropertyPage_22;
	public static String AccessLicensesPropertyPage_4;
	public static String AccessLicensesPropertyPage_5;
	public static String AccessLicensesPropertyPage_6;
	public static String AccessLicensesPropertyPage_8;
	public static String AccessLicensesPropertyPage_9;
	public static String ContributorDialogItem_0;
	public static String ContributorDialogItem_1;
	public static String ContributorSelectionBlock_0;
	public static String ContributorSelectionBlock_1;
	public static String ContributorSelectionBlock_10;
	public static String ContributorSelectionBlock_11;
	public static String ContributorSelectionBlock_12;
	public static String ContributorSelectionBlock_13;
	public static String ContributorSelectionBlock_14;
	public static String ContributorSelectionBlock_15;
	public static String ContributorSelectionBlock_16;
	public static String ContributorSelectionBlock_17;
	public static String ContributorSelectionBlock_18;
	public static String ContributorSelectionBlock_19;
	public static String ContributorSelectionBlock_2;
	public static String ContributorSelectionBlock_20;
	public static String ContributorSelectionBlock_21;
	public static String ContributorSelectionBlock_22;
	public static String ContributorSelectionBlock_23;
	public static String ContributorSelectionBlock_25;
	public static String ContributorSelectionBlock_26;
	public static String ContributorSelectionBlock_27;
	public static String ContributorSelectionBlock_28;
	public static String ContributorSelectionBlock_29;
	public static String ContributorSelectionBlock_3;
	public static String ContributorSelectionBlock_30;
	public static String ContributorSelectionBlock_31;
	public static String ContributorSelectionBlock_32;
	public static String ContributorSelectionBlock_33;
	public static String ContributorSelectionBlock_34;
	public static String ContributorSelectionBlock_35;
	public static String ContributorSelectionBlock_36;
	public static String ContributorSelectionBlock_39;
	public static String ContributorSelectionBlock_4;
	public static String ContributorSelectionBlock_40;
	public static String ContributorSelectionBlock_41;
	public static String ContributorSelectionBlock_49;
	public static String ContributorSelectionBlock_5;
	public static String ContributorSelectionBlock_50;
	public static String ContributorSelectionBlock_51;
	public static String ContributorSelectionBlock_52;
	public static String ContributorSelectionBlock_53;
	public static String ContributorSelectionBlock_55;
	public static String ContributorSelectionBlock_56;
	public static String ContributorSelectionBlock_6;
	public static String ContributorSelectionBlock_61;
	public static String ContributorSelectionBlock_62;
	public static String ContributorSelectionBlock_63;
	public static String ContributorSelectionBlock_64;
	public static String ContributorSelectionBlock_7;
	public static String ContributorSelectionBlock_8;
	public static String ContributorSelectionBlock_9;
	public static String DelegatingComparer_0;
	public static String DelegatingComparer_1;
	public static String DelegatingTreePathContentProvider_0;
	public static String DelegatingTreePathContentProvider_3;
	public static String DelegatingTreePathContentProvider_4;
	public static String DelegatingTreePathContentProvider2_0;
	public static String DelegatingTreePathContentProvider2_1;
	public static String DelegatingTreePathLabelProvider_0;
	public static String DelegatingTreePathLabelProvider2_0;
	public static String DelegatingTreePathSorter_0;
	public static String DelegatingTreePathSorter_1;
	public static String DomainManager_5;
	public static String DomainManager_6;
	public static String DomainManager_7;
	public static String DomainManager_8;
	public static String DomainManager_9;
	public static String DomainNavigator_0;
	public static String DomainNavigator_14;
	public static String DomainNavigator_15;
	public static String DomainNavigator_16;
	public static String DomainNavigator_17;
	public static String DomainNavigator_18;
	public static String DomainNavigator_19;
	public static String DomainNavigator_20;
	public static String DomainNavigator_5;
	public static String DomainNavigator_6;
	public static String DomainNavigator_8;
	public static String DomainNavigator_9;
	public static String DomainNavigator2_0;
	public static String DomainNavigator2_6;
	public static String DomainNavigator2_7;
	public static String JazzAuthenticator_0;
	public static String JazzAuthenticator_12;
	public static String JazzAuthenticator_13;
	public static String JazzAuthenticator_14;
	public static String JazzAuthenticator_3;
	public static String JazzAuthenticator_4;
	public static String JazzAuthenticator_5;
	public static String JazzAuthenticator_6;
	public static String JazzAuthenticator_7;
	public static String JazzAuthenticator_8;
	public static String LoginAction_0;
	public static String LoginAction_1;
	public static String LoginAction_3;
	public static String LoginAction_5;
	public static String LoginAction_6;
	public static String LoginAction_7;
	public static String LogoutAction_0;
	/**
	 * Both filter actions in this package return _2 as their tooltip and _3 as their label, so the
	 * toolbar drop-down and the menu entry that reopens the dialog read the same.
	 */
	public static String OpenTeamAreaFiltersDialogAction_2;
	public static String OpenTeamAreaFiltersDialogAction_3;
	public static String ProcessAreaContentProvider_1;
	public static String ProcessAreaContentProvider_2;
	public static String ProcessRCPUIPlugin_2;
	public static String RemoveRepositoryAction_0;
	public static String RemoveRepositoryAction_1;
	public static String RemoveRepositoryAction_2;
	public static String RepositoryCertificateDialog_0;
	public static String RepositoryCertificateDialog_1;
	public static String RepositoryCertificateDialog_2;
	public static String RepositoryCertificateDialog_3;
	public static String RepositoryCertificateDialog_4;
	public static String RepositoryCertificateDialog_5;
	public static String RepositoryCertificateHandler_0;
	public static String RepositoryCertificateHandler_1;
	public static String RepositoryCertificateHandler_2;
	public static String RepositoryCertificateHandler_3;
	public static String RepositoryCertificateHandler_4;
	public static String RepositoryLabelProvider_0;
	public static String RepositoryLabelProvider_1;
	public static String RepositoryLabelProvider_10;
	public static String RepositoryLabelProvider_11;
	public static String RepositoryLabelProvider_2;
	public static String RepositoryLabelProvider_3;
	/**
	 * Each name ending in $explanation or $useraction is its own key, separate from the base key
	 * above it. Matching is literal, so the keys in the properties file must spell the '$' and the
	 * suffix exactly as these field names do.
	 */
	public static String RepositoryLabelProvider_3$explanation;
	public static String RepositoryLabelProvider_3$useraction;
	public static String RepositoryLabelProvider_4;
	public static String RepositoryLabelProvider_4$explanation;
	public static String RepositoryLabelProvider_4$useraction;
	public static String RepositoryLabelProvider_4_2;
	public static String RepositoryLabelProvider_4_2$explanation;
	public static String RepositoryLabelProvider_4_2$useraction;
	public static String RepositoryLabelProvider_4_3;
	public static String RepositoryLabelProvider_4_3$explanation;
	public static String RepositoryLabelProvider_4_3$useraction;
	public static String RepositoryLabelProvider_4_4;
	public static String RepositoryLabelProvider_4_4$explanation;
	public static String RepositoryLabelProvider_4_4$useraction;
	public static String RepositoryLabelProvider_4_5;
	public static String RepositoryLabelProvider_4_5$explanation;
	public static String RepositoryLabelProvider_4_5$useraction;
	public static String RepositoryLabelProvider_4_6;
	public static String RepositoryLabelProvider_4_6$explanation;
	public static String RepositoryLabelProvider_4_6$useraction;
	public static String RepositoryLabelProvider_4_7;
	public static String RepositoryLabelProvider_4_7$explanation;
	public static String RepositoryLabelProvider_4_7$useraction;
	public static String RepositoryLabelProvider_4_8;
	public static String RepositoryLabelProvider_4_8$explanation;
	public static String RepositoryLabelProvider_4_8$useraction;
	public static String RepositoryLabelProvider_5;
	public static String RepositoryLabelProvider_5$explanation;
	public static String RepositoryLabelProvider_5$useraction;
	public static String RepositoryLabelProvider_6;
	public static String RepositoryLabelProvider_6$explanation;
	public static String RepositoryLabelProvider_6$useraction;
	public static String RepositoryLabelProvider_7;
	public static String RepositoryLabelProvider_7$explanation;
	public static String RepositoryLabelProvider_7$useraction;
	public static String RepositoryLabelProvider_8;
	public static String RepositoryLabelProvider_8$explanation;
	public static String RepositoryLabelProvider_8$useraction;
	public static String RepositoryLabelProvider_9;
	public static String RepositoryLoginDialog_0;
	public static String RepositoryLoginDialog_1;
	public static String RepositoryLoginDialog_2;
	public static String RepositoryLoginDialog_3;
	public static String RepositoryLoginDialog_4;
	public static String RepositoryLoginDialog_5;
	public static String RepositoryLoginDialog_6;
	public static String RepositoryLoginErrorDialog_0;
	public static String RepositoryLoginErrorDialog_1;
	public static String RepositoryLoginErrorDialog_2;
	public static String RepositoryLoginErrorDialog_3;
	/**
	 * Unlike most names here, these two carry a descriptive suffix instead of a number; the lookup
	 * treats them like any other key.
	 */
	public static String RepositoryLoginErrorDialog_CLIENT_VERSION;
	public static String RepositoryLoginErrorDialog_CLIENT_VERSION_SERVER_VERSION;
	public static String RepositoryLoginHandler_0;
	public static String RepositoryLoginHandler_1;
	public static String RepositoryLoginHandler_2;
	public static String RepositoryOAuthHandler_0;
	public static String RepositoryPropertyPage_0;
	public static String RepositoryPropertyPage_1;
	public static String RepositoryPropertyPage_2;
	public static String RepositoryPropertyPage_3;
	public static String SelectTeamAreasAction_1;
	public static String SelectTeamAreasAction_2;
	public static String SelectTeamAreasAction_3;
	public static String SelectTeamAreasAction_4;
	public static String SelectTeamAreasAction_5;
	public static String SelectTeamAreasAction_6;
	public static String SelectTeamAreasAction_7;
	public static String ServerLicensePropertyPage_0;
	public static String ServerLicensePropertyPage_10;
	public static String ServerLicensePropertyPage_11;
	public static String ServerLicensePropertyPage_12;
	public static String ServerLicensePropertyPage_14;
	public static String ServerLicensePropertyPage_16;
	public static String ServerLicensePropertyPage_17;
	public static String ServerLicensePropertyPage_18;
	public static String ServerLicensePropertyPage_19;
	public static String ServerLicensePropertyPage_4;
	public static String ServerLicensePropertyPage_5;
	public static String ServerLicensePropertyPage_8;
	public static String ShowArchivedAction_0;
	public static String ShowDeletedIterationsAction_0;
	public static String SSLCertificateLoginInfoUIProvider_0;
	public static String SSLCertificateLoginInfoUIProvider_1;
	public static String SSLCertificateLoginInfoUIProvider_2;
	public static String SSLCertificateLoginInfoUIProvider_3;
	public static String SSLCertificateLoginInfoUIProvider_4;
	public static String SSLCertificateLoginInfoUIProvider_5;	
	public static String SmartCardLoginInfoUIProvider_0;
	public static String TeamAreaFiltersDialog_0;
	public static String TeamAreaFiltersDialog_1;
	public static String TeamAreaFiltersDialog_2;
	public static String TeamAreaSelector_0;
	public static String TreeProviderDomain_1;
	public static String TeamArtifactsNavigator_0;
	public static String TeamArtifactsNavigator_1;
	public static String TeamArtifactsNavigator_2;
	public static String TeamArtifactsNavigator_3;
	public static String TeamArtifactsNavigator_4;
	public static String TeamRepositoryExceptionNode_0;
	public static String TeamRepositoryPersistanceManager_0;
	public static String TeamRepositoryPersistanceManager_1;
	public static String TeamRepositoryPersistanceManager_2;
	public static String TeamRepositoryPersistanceManager_3;
	/**
	 * Last field in the list; like every other field it is filled during the same single
	 * initialization pass, and a new field added anywhere in the class is picked up the same way.
	 */
	public static String Password_CannotBeNull;
	
	static{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	/**
	 * Private so no instance is ever made; all access goes through the static fields, which every
	 * caller in the same class loader shares. Because the fields are non-final, a value written
	 * into one at run time is seen by all of those callers.
	 */
	private Messages() {}
	
}
