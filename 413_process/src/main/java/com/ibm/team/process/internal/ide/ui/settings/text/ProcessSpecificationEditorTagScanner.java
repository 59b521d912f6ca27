/*
 * Registers the element names of the process specification XML with a tag-name rule. Each name is
 * paired with a token that createToken builds from its own key string. Only initializeTagNameRule
 * is defined here; all other scanning behaviour comes from AbstractProcessSourceTagScanner.
 */
package com.ibm.team.process.internal.ide.ui.settings.text;

/**
 * Tag scanner for process configuration source.
 */
public class ProcessSpecificationEditorTagScanner extends AbstractProcessSourceTagScanner {

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.ide.ui.settings.text.AbstractProcessSourceTagScanner#initializeTagNameRule(TagNameRule)
	 */
	protected void initializeTagNameRule(TagNameRule tagNameRule) {
		// This is the root element of the specification. Every entry below follows the same
		// pattern: one literal name paired with one key.
		tagNameRule.addWord("process-specification", createToken("com.ibm.team.process.client.ui.editor.config.processSpecificationTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		// The plural and singular forms are separate literal strings, so each spelling needs its
		// own addWord call and its own key.
		tagNameRule.addWord("role-definitions", createToken("com.ibm.team.process.client.ui.editor.config.roleDefinitionsTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		tagNameRule.addWord("role-definition", createToken("com.ibm.team.process.client.ui.editor.config.roleDefinitionTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		// These are the project configuration and initialization names. The server and client
		// variants are registered as whole names of their own rather than built from
		// initialization.
		tagNameRule.addWord("project-configuration", createToken("com.ibm.team.process.client.ui.editor.config.projectConfigurationTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		tagNameRule.addWord("initialization", createToken("com.ibm.team.process.client.ui.editor.config.initializationTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		tagNameRule.addWord("server-initialization", createToken("com.ibm.team.process.client.ui.editor.config.serverInitializationTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		tagNameRule.addWord("client-initialization", createToken("com.ibm.team.process.client.ui.editor.config.clientInitializationTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		// These are the names for data sections and for element edits. "data" and
		// "configuration-data" are distinct words, and each is registered on its own with a
		// separate key.
		tagNameRule.addWord("data", createToken("com.ibm.team.process.client.ui.editor.config.dataTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		tagNameRule.addWord("configuration-data", createToken("com.ibm.team.process.client.ui.editor.config.configDataTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		tagNameRule.addWord("configuration-data-delta", createToken("com.ibm.team.process.client.ui.editor.config.configDataDeltaTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		tagNameRule.addWord("add-element", createToken("com.ibm.team.process.client.ui.editor.config.addElementTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		tagNameRule.addWord("path", createToken("com.ibm.team.process.client.ui.editor.config.pathTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		tagNameRule.addWord("addition", createToken("com.ibm.team.process.client.ui.editor.config.additionTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		tagNameRule.addWord("modify-element", createToken("com.ibm.team.process.client.ui.editor.config.modifyElementTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		tagNameRule.addWord("set-attribute", createToken("com.ibm.team.process.client.ui.editor.config.setAtributeTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		tagNameRule.addWord("remove-attribute", createToken("com.ibm.team.process.client.ui.editor.config.removeAttributeTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		tagNameRule.addWord("set-text", createToken("com.ibm.team.process.client.ui.editor.config.setTextTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		// These are the project-level and team-level names. The timeline name is paired with the
		// developmentLineTagColor key, so here the key text does not follow the tag text as it
		// does for the other entries.
		tagNameRule.addWord("project-change-event", createToken("com.ibm.team.process.client.ui.editor.config.projectChangeEventTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		tagNameRule.addWord("team-configuration", createToken("com.ibm.team.process.client.ui.editor.config.teamConfigurationTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		tagNameRule.addWord("timeline", createToken("com.ibm.team.process.client.ui.editor.config.developmentLineTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		// These are the iteration, role, permissions and behavior names, each paired with its own
		// key.
		tagNameRule.addWord("iteration", createToken("com.ibm.team.process.client.ui.editor.config.iterationTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		tagNameRule.addWord("role", createToken("com.ibm.team.process.client.ui.editor.config.roleTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		tagNameRule.addWord("iteration", createToken("com.ibm.team.process.client.ui.editor.config.iterationTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		tagNameRule.addWord("permissions", createToken("com.ibm.team.process.client.ui.editor.config.permissionsTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		tagNameRule.addWord("behavior", createToken("com.ibm.team.process.client.ui.editor.config.behaviorTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		tagNameRule.addWord("role", createToken("com.ibm.team.process.client.ui.editor.config.roleTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		// These are the operation names together with their preconditions and follow-up actions.
		// Singular and plural forms are again registered separately.
		tagNameRule.addWord("operation", createToken("com.ibm.team.process.client.ui.editor.config.operationTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		tagNameRule.addWord("preconditions", createToken("com.ibm.team.process.client.ui.editor.config.preconditionsTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		tagNameRule.addWord("precondition", createToken("com.ibm.team.process.client.ui.editor.config.preconditionTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		tagNameRule.addWord("action", createToken("com.ibm.team.process.client.ui.editor.config.actionTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		tagNameRule.addWord("followup-actions", createToken("com.ibm.team.process.client.ui.editor.config.followupActionsTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		tagNameRule.addWord("followup-action", createToken("com.ibm.team.process.client.ui.editor.config.followupActionTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		// This is the last entry. Supporting one more element name takes one more addWord call of
		// the same form, with its own key.
		tagNameRule.addWord("change-event", createToken("com.ibm.team.process.client.ui.editor.config.changeEventTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
