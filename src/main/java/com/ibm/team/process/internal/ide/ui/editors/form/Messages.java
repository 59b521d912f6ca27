/*
 * Holds the localized user-interface strings for the process form editors as public static fields
 * filled from a properties bundle. When the class loads, the static block asks NLS to read the
 * bundle named by BUNDLE_NAME. NLS then assigns each field the value of the key that matches its
 * name exactly. Callers read a field such as Messages.AccessListPart_0 directly, with no lookup by
 * string at the call site. Adding a message means adding both a field here and a key with the same
 * name to the bundle's properties files.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import org.eclipse.osgi.util.NLS;

/**
 * Extends NLS to use its initializeMessages; the fields must stay public, static and non-final, or
 * NLS cannot assign them through reflection.
 */
public class Messages extends NLS {

	/**
	 * Base name of the properties bundle; NLS resolves it through this class's class loader and
	 * picks the locale-specific variant when one exists, falling back to the base file.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.process.internal.ide.ui.editors.form.messages"; //$NON-NLS-1$

	/**
	 * Each field name is its own key, so renaming a field without renaming the key leaves it
	 * unbound. NLS then fills it with a placeholder text reporting the missing message rather than
	 * leaving it null.
	 */
	public static String AbstractChangeEventsAspect_0;
	public static String AbstractOperationsAspect_0;
	public static String AbstractOperationsAspect_5;
	public static String AbstractOperationsAspect_6;
	public static String AbstractPermissionsAspect_0;
	public static String AbstractProcessAspect_0;
	/**
	 * The numeric suffix is part of the key, so AccessListPart_10 and AccessListPart_1 are
	 * independent entries; the numbers carry no meaning to NLS.
	 */
	public static String AccessControlPage_0;
	public static String AccessControlPage_1;
	public static String AccessControlPage_2;
	public static String AccessControlPage_3;
	public static String AccessControlPage_4;
	public static String AccessControlPage_5;
	public static String AccessControlPage_6;
	public static String AccessControlPage_7;
	public static String AccessListPart_0;
	public static String AccessListPart_1;
	public static String AccessListPart_10;
	public static String AccessListPart_11;
	public static String AccessListPart_12;
	public static String AccessListPart_13;
	public static String AccessListPart_14;
	public static String AccessListPart_15;
	public static String AccessListPart_16;
	public static String AccessListPart_17;
	public static String AccessListPart_18;
	public static String AccessListPart_19;
	public static String AccessListPart_2;
	public static String AccessListPart_20;
	public static String AccessListPart_21;
	public static String AccessListPart_22;
	public static String AccessListPart_23;
	public static String AccessListPart_24;
	public static String AccessListPart_26;
	public static String AccessListPart_27;
	public static String AccessListPart_28;
	public static String AccessListPart_29;
	public static String AccessListPart_3;
	public static String AccessListPart_30;
	public static String AccessListPart_31;
	public static String AccessListPart_32;
	public static String AccessListPart_33;
	public static String AccessListPart_34;
	public static String AccessListPart_35;
	public static String AccessListPart_4;
	public static String AccessListPart_40;
	public static String AccessListPart_41;
	public static String AccessListPart_42;
	public static String AccessListPart_43;
	public static String AccessListPart_44;
	public static String AccessListPart_45;
	public static String AccessListPart_46;
	public static String AccessListPart_47;
	public static String AccessListPart_5;
	public static String AccessListPart_6;
	public static String AccessListPart_7;
	public static String AccessListPart_9;
	public static String ChangeEventAspect_0;
	public static String DataAspect_0;
	public static String DataAspect_1;
	public static String DataAspect_3;
	public static String DataAspect_5;
	public static String DataAspect_7;
	public static String DevelopmentLineAspect_2;
	public static String DevelopmentLinesAspect_0;
	public static String DevelopmentLinesAspect_1;
	/**
	 * Descriptive suffixes work the same way as numbered ones: the whole field name, underscores
	 * included, must equal the key.
	 */
	public static String EventHandlersAspect_name;
	public static String EventsAspectEditor_addHandlers_message;
	public static String EventsAspectEditor_addHandlers_title;
	public static String EventsAspectEditor_fetchingEvents;
	public static String EventsAspectEditor_handlersText;
	public static String EventsAspectEditor_handlersTextFmt;
	public static String EventsAspectEditor_nameMessage;
	public static String EventsAspectEditor_selectText;
	public static String EventsAspectEditor_tableMessage;
	public static String EventsAspectEditor_treeLabel;
	public static String ExplanationInputDialog_0;
	public static String ExplanationInputDialog_1;
	public static String GrantAllAction_0;
	public static String GrantAllAction_1;
	public static String InitializationAspect_0;
	public static String IterationAspect_2;
	public static String IterationTypeAspect_0;
	public static String IterationTypesAspect_0;
	public static String IterationTypesAspect_7;
	public static String IterationTypesAspect_8;
	public static String OperationFollowUpActionsAspect_0;
	public static String OperationPreconditionsAspect_0;
	public static String OperationsAspectEditor_0;
	public static String OperationsAspectEditor_1;
	public static String OperationsAspectEditor_10;
	public static String OperationsAspectEditor_11;
	public static String OperationsAspectEditor_12;
	public static String OperationsAspectEditor_13;
	public static String OperationsAspectEditor_14;
	public static String OperationsAspectEditor_15;
	public static String OperationsAspectEditor_16;
	public static String OperationsAspectEditor_17;
	public static String OperationsAspectEditor_18;
	public static String OperationsAspectEditor_19;
	public static String OperationsAspectEditor_2;
	public static String OperationsAspectEditor_20;
	public static String OperationsAspectEditor_21;
	public static String OperationsAspectEditor_22;
	public static String OperationsAspectEditor_23;
	public static String OperationsAspectEditor_24;
	public static String OperationsAspectEditor_25;
	public static String OperationsAspectEditor_27;
	public static String OperationsAspectEditor_28;
	public static String OperationsAspectEditor_29;
	public static String OperationsAspectEditor_4;
	public static String OperationsAspectEditor_6;
	public static String OperationsAspectEditor_7;
	public static String OperationsAspectEditor_8;
	public static String OperationsAspectEditor_name_message_follow_up_action;
	public static String OperationsAspectEditor_name_message_precondition;
	public static String OperationsCellLabelProvider_0;	
	public static String OperationsCellLabelProvider_2;
	public static String OperationsCellLabelProvider_3;
	public static String PermissionsAspectEditor_0;
	public static String PermissionsAspectEditor_1;
	public static String PermissionsAspectEditor_2;
	public static String PermissionsAspectEditor_3;
	public static String PermissionsAspectEditor_4;
	public static String PermissionsAspectEditor_5;
	public static String PermissionsAspectEditor_defaultDesc;
	public static String PermissionsAspectEditor_explanationExplanation;
	public static String PermissionsAspectEditor_noRoleDesc;
	public static String PermissionsAspectEditor2_0;
	public static String PermissionsAspectEditor2_1;
	public static String PermissionsAspectEditor2_2;
	public static String PermissionsAspectEditor2_3;
	public static String PermissionsAspectEditor2_5;
	public static String PermissionsAspectEditor2_6;
	public static String PermissionsAspectEditor2_7;
	public static String PermissionsAspectEditor2_8;
	public static String PermissionsLabelProvider_0;
	public static String PermissionsLabelProvider_1;
	public static String PermissionsLabelProvider_2;
	public static String ProcessAspectDetailsPart_0;
	public static String ProcessAspectDetailsPart_4;
	public static String ProcessAspectDetailsPart_7;
	public static String ProcessAspectDetailsPart_8;
	public static String ProcessAspectEditorFactory_1;
	public static String ProcessAspectEditorFactory_2;
	public static String ProcessAspectsLabelProvider_0;	
	public static String ProcessAspectsLabelProvider_1;	
	public static String ProcessAspectsLabelProvider_2;	
	public static String ProcessAspectSourceEditor_0;
	public static String ProcessAspectSourceEditor_1;
	public static String ProcessAspectsPart_0;
	public static String ProcessAspectsPart_11;
	public static String ProcessAspectsPart_2;
	public static String ProcessAspectsPart_4;
	public static String ProcessAspectsPart_6;
	public static String ProcessAspectsPart_8;
	public static String ProcessConfigurationPage_0;
	public static String ProcessConfigurationPage_1;
	public static String ProcessDefinitionLinksPage_0;
	public static String ProcessDefinitionLinksPage_1;
	public static String ProjectAreaProcessConfigurationPage_0;
	public static String ProjectAreaProcessConfigurationPage_1;
	public static String ProjectAspectEditorFactory_4;
	public static String ProjectChangeEventsAspect_0;
	public static String ProjectConfigurationAspect_0;
	public static String ProjectConfigurationAspect_10;
	public static String ProjectConfigurationAspect_11;
	public static String ProjectConfigurationAspect_13;
	public static String ProjectConfigurationAspect_4;
	public static String ProjectConfigurationAspect_6;
	public static String ProjectConfigurationAspect_8;
	public static String ProjectInitializationAspect_0;
	public static String ProjectInitializationAspectEditor_0;
	public static String ProjectInitializationAspectEditor_1;
	public static String ProjectInitializationAspectEditor_2;
	public static String ProjectInitializationAspectEditor_3;
	public static String ProjectInitializationAspectEditor_4;
	public static String ProjectInitializationAspectEditor_5;
	public static String ProjectPermissionsAspect_0;
	public static String ProjectPermissionsAspect_1;
	public static String RevokeAllAction_0;
	public static String RevokeAllAction_1;
	public static String RevokeAllAction_2;
	public static String RevokeAllAction_3;
	public static String RoleDefinitionAspect_0;
	public static String RoleDefinitionAspect_3;	
	public static String RoleDefinitionsAspectEditor_0;
	public static String RoleDefinitionsAspectEditor_10;
	public static String RoleDefinitionsAspectEditor_11;
	public static String RoleDefinitionsAspectEditor_12;
	public static String RoleDefinitionsAspectEditor_13;
	public static String RoleDefinitionsAspectEditor_14;
	public static String RoleDefinitionsAspectEditor_15;
	public static String RoleDefinitionsAspectEditor_16;
	public static String RoleDefinitionsAspectEditor_17;
	public static String RoleDefinitionsAspectEditor_18;
	public static String RoleDefinitionsAspectEditor_19;
	public static String RoleDefinitionsAspectEditor_2;
	public static String RoleDefinitionsAspectEditor_20;
	public static String RoleDefinitionsAspectEditor_21;
	public static String RoleDefinitionsAspectEditor_22;
	public static String RoleDefinitionsAspectEditor_23;
	public static String RoleDefinitionsAspectEditor_3;
	public static String RoleDefinitionsAspectEditor_4;
	public static String RoleDefinitionsAspectEditor_5;
	public static String RoleDefinitionsAspectEditor_6;
	public static String RoleDefinitionsAspectEditor_7;
	public static String RoleDefinitionsAspectEditor_8;
	public static String RoleDefinitionsAspectEditor_9;
	public static String TeamAreaLinksPage_0;
	public static String TeamAreaLinksPage_1;
	public static String TeamChangeEventsAspect_0;
	public static String TeamConfigurationAspect_0;
	public static String TeamConfigurationAspect_1;
	public static String TeamConfigurationAspect_11;
	public static String TeamConfigurationAspect_3;
	public static String TeamConfigurationAspect_5;
	public static String TeamConfigurationAspect_7;
	public static String TeamConfigurationAspect_9;
	public static String TeamPermissionsAspect_0;
	public static String TeamPermissionsAspect_1;
	/**
	 * Fields are matched by name, not by position, so this one sitting outside alphabetical order
	 * changes nothing about how it is filled.
	 */
	public static String XMLUtil_29;
	public static String TeamInvitationConfigurationDataAspectEditor_0;
	public static String TeamInvitationConfigurationDataAspectEditor_1;
	
	
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The class only carries static fields, so it is never instantiated.
	 */
	private Messages() {
	}
}
