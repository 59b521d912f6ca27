/*
 * Loads localized UI strings for the picker package through Eclipse NLS. When the class is first
 * initialized, its static block hands the bundle base name and this class to
 * NLS.initializeMessages, which reads the matching properties files and assigns each public static
 * String field the value stored under the key with exactly the same name. Callers then read the
 * fields directly, with no lookup call. The class is never instantiated; only its static state is
 * used.
 */
package com.ibm.team.internal.filesystem.ui.picker;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS gives access to the static initializeMessages helper that fills the fields below
 * by reflection.
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved against the classpath: messages.properties in
	 * this package, with locale variants such as messages_fr.properties chosen first when they
	 * exist. Moving or renaming the file means changing this string to match.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.internal.filesystem.ui.picker.messages"; //$NON-NLS-1$
	/**
	 * Each field name must match a key in the bundle character for character. A field must stay
	 * public, static and non-final, or NLS cannot assign it. Renaming a field without renaming its
	 * key leaves NLS's missing-message placeholder in the field instead of the text.
	 */
	public static String AccessControlPicker_accessGroupScopeDescription;
	public static String AccessControlPicker_accessGroupScopeRadioButtonText;
	public static String AccessControlPicker_applyToChildren;
	public static String AccessControlPicker_BrowseButtonText;
	public static String AccessControlPicker_dialog_title;
	public static String AccessControlPicker_dialogTitle;
	public static String AccessControlPicker_contributorLabel;
	public static String AccessControlPicker_componentScopeDescription;
	public static String AccessControlPicker_componentLabel;
	public static String AccessControlPicker_contributorScopeSelection;
	public static String AccessControlPicker_fetchingContributor;
	public static String AccessControlPicker_scopedLabel;
	public static String AccessControlPicker_processAreaScopeDescription;
	public static String AccessControlPicker_windowTitle;
	/**
	 * The ItemContainerPicker labels come in single-repository and multiple-repository forms, so
	 * the caller picks one field or the other.
	 */
	public static String ItemContainerPicker_windowTitle;
	public static String ItemContainerPicker_myStuffLabel_singleRepo;
	public static String ItemContainerPicker_myStuffLabel_multipleRepos;
	public static String ItemContainerPicker_projectAreaLabel_multipleRepos;
	public static String ItemContainerPicker_projectAreaLabel;
	public static String ItemContainerPicker_promptMessage;
	/**
	 * The VisibilityPart strings are grouped by the kind of item they describe (component,
	 * components, workspace, stream, query or queries) and by access level. Each variant is a
	 * separate key that must be defined on its own.
	 */
	public static String VisibilityPart_ACCESSIBLE_BUTTON_DESCRIPTION;
	public static String VisibilityPart_COMPONENT_PRIVATE_MESSAGE;
	public static String VisibilityPart_COMPONENT_PROTECTED_MESSAGE;
	public static String VisibilityPart_COMPONENT_PROTECTED_WITH_TEAM_AREA_MESSAGE;
	public static String VisibilityPart_COMPONENT_PUBLIC_MESSAGE;
	public static String VisibilityPart_COMPONENTS_PROTECTED_MESSAGE;
	public static String VisibilityPart_COMPONENTS_PROTECTED_WITH_TEAM_AREA_MESSAGE;
	public static String VisibilityPart_COMPONENTS_PUBLIC_MESSAGE;
	public static String VisibilityPart_DEFAULT_PRIVATE_MESSAGE;
	public static String VisibilityPart_DEFAULT_PROTECTED_MESSAGE;
	public static String VisibilityPart_PRIVATE_COMPONENT_MESSAGE;
	public static String VisibilityPart_PRIVATE_COMPONENTS_MESSAGE;
	public static String VisibilityPart_PRIVATE_QUERIES_MESSAGE;
	public static String VisibilityPart_PRIVATE_QUERY_MESSAGE;
	public static String VisibilityPart_PRIVATE_RADIO_DESCRIPTION;
	public static String VisibilityPart_DEFAULT_PUBLIC_MESSAGE;
	public static String VisibilityPart_PRIVATE_RADIO_LABEL;
	public static String VisibilityPart_PROJECT_AREAS_RADIO_LABEL;
	public static String VisibilityPart_PROTECTED_RADIO_DESCRIPTION;
	public static String VisibilityPart_PROTECTED_RADIO_LABEL;
	public static String VisibilityPart_PROTECTED_RADIO_QUERIES_DESCRIPTION;
	public static String VisibilityPart_PROTECTED_RADIO_QUERY_DESCRIPTION;
	public static String VisibilityPart_PROTECTED_RADIO_QUERIES_WITH_TEAM_AREA_MESSAGE;
	public static String VisibilityPart_PROTECTED_RADIO_QUERY_WITH_TEAM_AREA_MESSAGE;
	public static String VisibilityPart_PUBLIC_QUERIES_RADIO_DESCRIPTION;
	public static String VisibilityPart_PUBLIC_QUERY_RADIO_DESCRIPTION;
	public static String VisibilityPart_PUBLIC_RADIO_LABEL;
	public static String VisibilityPart_WORKSPACE_PRIVATE_MESSAGE;
	public static String VisibilityPart_WORKSPACE_PROTECTED_MESSAGE;
	public static String VisibilityPart_WORKSPACE_PUBLIC_MESSAGE;
    public static String VisibilityPart_PROTECTED_RADIO_STREAM_DESCRIPTION;
    public static String VisibilityPart_PROTECTED_RADIO_STREAM_WITH_TEAM_AREA_DESCRIPTION;
    public static String VisibilityPicker_COMPONENT_DIALOG_DESCRIPTION;
	public static String VisibilityPicker_COMPONENT_ERROR_NEED_TO_PICK_A_PROJECT;
	public static String VisibilityPicker_DEFAULT_DIALOG_DESCRIPTION;
	public static String VisibilityPart_PUBLIC_RADIO_DESCRIPTION;
	public static String VisibilityPart_ACCESS_GROUP_LABEL;
	public static String VisibilityPart_ACCESS_GROUP_DESCRIPTION_WORKSPACE;
	public static String VisibilityPart_ACCESS_GROUP_DESCRIPTION_STREAM;
	public static String VisibilityPart_ACCESS_GROUP_DESCRIPTION_COMPONENT;
	public static String VisibilityPart_ACCESS_GROUP_DESCRIPTION_COMPONENTS;
	public static String VisibilityPart_ACCESS_GROUP_DESCRIPTION_QUERIES;
	public static String VisibilityPart_ACCESS_GROUP_DESCRIPTION_QUERY;
	public static String VisibilityPart_AccessGroupBrowseButtonLabel;
	public static String VisibilityPart_fetchingAccessGroup;
	/**
	 * Names differing only by a doubled underscore, such as this one and its single-underscore
	 * form above, are distinct keys. Each needs its own entry in the properties files.
	 */
	public static String VisibilityPicker_COMPONENT_ERROR__NEED_TO_PICK_A_PROJECT;
	public static String VisibilityPicker_ERROR_NEED_TO_PICK_A_PROJECT;
	public static String VisibilityPicker_DEFAULT_ERROR_NEED_TO_PICK_A_PROJECT;
	public static String VisibilityPicker_COMPONENT_ERROR__NEED_TO_PICK_AN_ACCESS_GROUP;
	public static String VisibilityPicker_COMPONENTS_ERROR__NEED_TO_PICK_A_PROJECT;
	public static String VisibilityPicker_COMPONENTS_ERROR__NEED_TO_PICK_AN_ACCESS_GROUP;
	public static String VisibilityPicker_DIALOG_MESSAGE;
	public static String VisibilityPicker_WORKSPACE_DIALOG_DESCRIPTION;
	public static String VisibilityPicker_WORKSPACE_ERROR_NEED_TO_PICK_A_PROJECT;
	public static String VisibilityPicker_QUERIES_ERROR__NEED_TO_PICK_AN_ACCESS_GROUP;
	public static String VisibilityPicker_QUERY_ERROR__NEED_TO_PICK_AN_ACCESS_GROUP;
	public static String VisibilityPicker_QUERIES_ERROR_NEED_TO_PICK_A_PROJECT;
	public static String VisibilityPicker_QUERY_ERROR_NEED_TO_PICK_A_PROJECT;
	public static String VisibilityPicker_STREAM_ERROR__NEED_TO_PICK_AN_ACCESS_GROUP;
	public static String VisibilityPicker_STREAM_ERROR_NEED_TO_PICK_A_PROJECT;
	public static String VisibilityPicker_TITLE;
	public static String VisibilityPicker_WORKSPACE_ERROR__NEED_TO_PICK_AN_ACCESS_GROUP;

    static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor stops instantiation, since every value lives in static fields set by
	 * the initializer above.
	 */
	private Messages() {}
}
