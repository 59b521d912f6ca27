/*
 * Gathers, as string constants, the preference ids that name each source editor color, grouped by
 * the kind of process source they color. When a scanner passes one of these ids to createToken, it
 * also reads the id plus "_bold" and the id plus "_italic" for the font style, and
 * adaptToPreferenceChange strips those suffixes to find the token to update. So each value must
 * stay distinct and must not itself end in "_bold" or "_italic".
 */
package com.ibm.team.process.internal.ide.ui.settings.text;

/**
 * Editor color constant string definitions.
 * 
 */
public interface IProcessSourceEditorColorConstants {

	/**
	 * The colors used for the default partition tokens.
	 */
	public static final String XML_COMMENT_COLOR = "com.ibm.team.process.client.ui.editor.config.commentsColor"; //$NON-NLS-1$
	/**
	 * For example, a change to this key plus "_bold" has its last five characters stripped and
	 * matches the token stored under this key. If a scanner holds that token, it is handled as a
	 * style change with flag 1, while a change to the bare key is handled as a color change.
	 */
	public static final String PROCESSING_INSTRUCTIONS_COLOR = "com.ibm.team.process.client.ui.editor.config.processingInstructionsColor"; //$NON-NLS-1$
	/**
	 * Same key that the AbstractProcessSourceTagScanner constructor spells out for its
	 * quoted-string token, used for both double- and single-quoted text; changing one without the
	 * other would split the two settings.
	 */
	public static final String STRING_COLOR = "com.ibm.team.process.client.ui.editor.config.constantStringsColor"; //$NON-NLS-1$
	public static final String TEXT_COLOR = "com.ibm.team.process.client.ui.editor.config.textColor"; //$NON-NLS-1$
	/**
	 * Same key as the default in the no-argument AbstractProcessSourceTagScanner constructor,
	 * where it becomes the scanner's default return token and the token its tag name rule is built
	 * with.
	 */
	public static final String TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.tagsColor"; //$NON-NLS-1$
		
	/**
	 * The colors used for the project process source partition tokens.
	 */
	public static final String ITERATION_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.iterationTagColor"; //$NON-NLS-1$
	/**
	 * A change to any of these keys reaches a scanner only if that scanner built a token for it
	 * through createToken. isUsedColorPref looks the key up in the scanner's token map after
	 * removing any "_bold" or "_italic" suffix, so keys never passed to createToken are ignored.
	 */
	public static final String PERMISSIONS_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.permissionsTagColor"; //$NON-NLS-1$
	public static final String BEHAVIOR_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.behaviorTagColor"; //$NON-NLS-1$
	public static final String ROLE_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.roleTagColor"; //$NON-NLS-1$
	public static final String CHANGE_EVENT_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.changeEventTagColor"; //$NON-NLS-1$
	public static final String OPERATION_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.operationTagColor"; //$NON-NLS-1$
	public static final String PRECONDITIONS_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.preconditionsTagColor"; //$NON-NLS-1$
	public static final String PRECONDITION_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.preconditionTagColor"; //$NON-NLS-1$
	public static final String FOLLOWUP_ACTIONS_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.followupActionsTagColor"; //$NON-NLS-1$
	public static final String FOLLOWUP_ACTION_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.followupActionTagColor"; //$NON-NLS-1$
	public static final String ACTION_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.actionTagColor"; //$NON-NLS-1$
	
	/**
	 * The colors used for the process specification process source partition tokens.
	 */
	public static final String PROCESS_SPECIFICATION_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.processSpecificationTagColor"; //$NON-NLS-1$
	/**
	 * A change to this key plus "_italic" has seven characters stripped before the lookup and is
	 * handled as a style change with flag 2.
	 */
	public static final String ROLE_DEFINITIONS_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.roleDefinitionsTagColor"; //$NON-NLS-1$
	public static final String ROLE_DEFINITION_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.roleDefinitionTagColor"; //$NON-NLS-1$
	public static final String PROJECT_CONFIGURATION_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.projectConfigurationTagColor"; //$NON-NLS-1$
	public static final String INITIALIZATION_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.initializationTagColor"; //$NON-NLS-1$
	public static final String SERVER_INITIALIZATION_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.serverInitializationTagColor"; //$NON-NLS-1$
	public static final String CLIENT_INITIALIZATION_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.clientInitializationTagColor"; //$NON-NLS-1$
	public static final String DATA_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.dataTagColor"; //$NON-NLS-1$
	public static final String CONFIGURATION_DATA_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.configDataTagColor"; //$NON-NLS-1$
	public static final String PROJECT_OPERATION_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.projectOperationTagColor"; //$NON-NLS-1$
	public static final String PROJECT_CHANGE_EVENT_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.projectChangeEventTagColor"; //$NON-NLS-1$
	public static final String TEAM_CONFIGURATION_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.teamConfigurationTagColor"; //$NON-NLS-1$
	public static final String DEVELOPMENT_LINE_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.developmentLineTagColor"; //$NON-NLS-1$
	
	/**
	 * The colors used for the process specification delta source partition tokens.
	 */
	public static final String CONFIGURATION_DATA_DELTA_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.configDataDeltaTagColor"; //$NON-NLS-1$
	/**
	 * Each key maps to one token per scanner. A second createToken call with the same key replaces
	 * the map entry, so later preference changes update only the newer token and not one already
	 * handed to a rule.
	 */
	public static final String ADD_ELEMENT_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.addElementTagColor"; //$NON-NLS-1$
	public static final String PATH_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.pathTagColor"; //$NON-NLS-1$
	public static final String ADDITION_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.additionTagColor"; //$NON-NLS-1$
	public static final String MODIFY_ELEMENT_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.modifyElementTagColor"; //$NON-NLS-1$
	public static final String SET_ATTRIBUTE_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.setAtributeTagColor"; //$NON-NLS-1$
	public static final String REMOVE_ATTRIBUTE_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.removeAttributeTagColor"; //$NON-NLS-1$
	public static final String SET_TEXT_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.setTextTagColor"; //$NON-NLS-1$
		
	/**
	 * The colors used for the team customization source partition tokens.
	 */
	public static final String TEAM_CUSTOMIZATION_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.teamCustomizationTagColor"; //$NON-NLS-1$
	/**
	 * Like the other groups, these take effect only in a scanner that creates tokens for them
	 * through createToken.
	 */
	public static final String PROCESS_STATE_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.processStateTagColor"; //$NON-NLS-1$
	public static final String DEVELOPMENT_LINE_STATE_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.developmentLineStateTagColor"; //$NON-NLS-1$
	public static final String ITERATION_STATE_TAG_COLOR = "com.ibm.team.process.client.ui.editor.config.iterationStateTagColor"; //$NON-NLS-1$
}
