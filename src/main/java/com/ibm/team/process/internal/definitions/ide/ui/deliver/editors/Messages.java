/*
 * Holds the localized user-visible strings for the editors in this package as public static
 * fields. NLS fills them once from a properties bundle, when the class is first loaded. Each field
 * name is looked up as a key in that bundle, so renaming a field without also renaming its key
 * leaves that field without its intended text. Callers read the fields directly, often passing
 * them to NLS.bind with arguments, as the factory does with its unknown-id message.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver.editors;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings to support NLS
 */
public class Messages extends NLS {

	/**
	 * Base name of the properties file, resolved on the classpath. NLS derives locale-specific
	 * variants of the file from this same base name, so the constant must match the package path
	 * and file name exactly.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.process.internal.definitions.ide.ui.deliver.editors.messages"; //$NON-NLS-1$

	/**
	 * Field names must match bundle keys exactly. The numeric suffixes sort as strings, which is
	 * why _10 comes right after _1 rather than after _9.
	 */
	public static String AcceptTeamInvitationAspectEditor_0;
	public static String AcceptTeamInvitationAspectEditor_1;
	public static String AcceptTeamInvitationAspectEditor_10;
	public static String AcceptTeamInvitationAspectEditor_2;
	public static String AcceptTeamInvitationAspectEditor_3;
	public static String AcceptTeamInvitationAspectEditor_4;
	public static String AcceptTeamInvitationAspectEditor_5;
	public static String AcceptTeamInvitationAspectEditor_6;
	public static String AcceptTeamInvitationAspectEditor_7;
	public static String AcceptTeamInvitationAspectEditor_8;
	public static String AcceptTeamInvitationAspectEditor_9;
	public static String CreateRootTeamAreaDialog_0;
	public static String CreateRootTeamAreaDialog_1;
	public static String CreateRootTeamAreaDialog_2;
	public static String CreateRootTeamAreaDialog_3;
	public static String CreateRootTeamAreaDialog_4;
	public static String CreateTeamAreasAspectEditor_0;
	public static String CreateTeamAreasAspectEditor_1;
	public static String CreateTeamAreasAspectEditor_10;
	public static String CreateTeamAreasAspectEditor_11;
	public static String CreateTeamAreasAspectEditor_12;
	public static String CreateTeamAreasAspectEditor_13;
	public static String CreateTeamAreasAspectEditor_2;
	public static String CreateTeamAreasAspectEditor_3;
	public static String CreateTeamAreasAspectEditor_4;
	public static String CreateTeamAreasAspectEditor_5;
	public static String CreateTeamAreasAspectEditor_6;
	public static String CreateTeamAreasAspectEditor_7;
	public static String CreateTeamAreasAspectEditor_8;
	public static String CreateTeamAreasAspectEditor_9;
	public static String CreateWorkItemsAspectEditor_pathSeparator;
	public static String CreateWorkItemsAspectEditor_summary_message;
	public static String CreateWorkItemsAspectEditor_0;
	public static String CreateWorkItemsAspectEditor_1;
	/**
	 * Text for an unknown aspect id. The factory binds it with the id as its only argument, so the
	 * text can use {0} to show that id.
	 */
	public static String ProcessDefinitionsAspectEditorFactory_0;
	public static String SetupProjectAspectEditor_0;
	public static String SetupProjectAspectEditor_1;
	public static String SetupProjectAspectEditor_2;
	public static String SetupProjectAspectEditor_3;
	public static String SetupProjectAspectEditor_4;
	public static String SetupProjectAspectEditor_5;
	public static String SetupProjectAspectEditor_6;
	public static String SetupProjectAspectEditor_add_component_default;
	public static String SetupProjectAspectEditor_add_component_message;
	public static String SetupProjectAspectEditor_add_component_title;
	public static String SetupProjectAspectEditor_checkBoxSectionFmt;
	public static String SetupProjectAspectEditor_components_add;
	public static String SetupProjectAspectEditor_components_label;
	public static String SetupProjectAspectEditor_components_remove;
	public static String SetupProjectAspectEditor_devLine_label;
	public static String SetupProjectAspectEditor_insertVar;
	public static String SetupProjectAspectEditor_projectAreaName;
	public static String SetupProjectAspectEditor_stream_desc_label;
	public static String SetupProjectAspectEditor_stream_label;
	public static String SetupProjectAspectEditor_stream_message;
	public static String SetupProjectAspectEditor_stream_section;
	public static String SetupProjectAspectEditor_streamName;
	public static String SetupProjectAspectEditor_teamArea_label;
	public static String SetupProjectAspectEditor_teamArea_message;
	public static String SetupProjectAspectEditor_teamArea_section;
	public static String SetupProjectAspectEditor_teamAreaName;
	public static String SetupProjectAspectEditor_workspace_desc;
	public static String SetupProjectAspectEditor_workspace_label;
	public static String SetupProjectAspectEditor_workspace_message;
	public static String SetupProjectAspectEditor_workspace_section;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated and is used only through its static fields.
	 */
	private Messages() {
	}
}
