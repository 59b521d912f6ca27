/*
 * Supplies tag-name highlighting for process customization source: it registers fourteen XML
 * element names, such as team-customization and followup-action, with the tag name rule, each
 * paired with a token created from its own color key.
 */
package com.ibm.team.process.internal.ide.ui.settings.text;

public class ProcessCustomizationEditorTagScanner extends AbstractProcessSourceTagScanner {

	/**
	 * Populates the rule handed in by the base scanner; a tag name not added here gets no
	 * dedicated token from this method, so a new element needs both its word and its own key
	 * added.
	 */
	protected void initializeTagNameRule(TagNameRule rule) {
		rule.addWord("team-customization", createToken("com.ibm.team.process.client.ui.editor.config.teamCustomizationTagColor"));
		rule.addWord("role-definitions", createToken("com.ibm.team.process.client.ui.editor.config.roleDefinitionsTagColor"));
		rule.addWord("role-definition", createToken("com.ibm.team.process.client.ui.editor.config.roleDefinitionTagColor"));
		rule.addWord("iteration", createToken("com.ibm.team.process.client.ui.editor.config.iterationTagColor"));
		rule.addWord("permissions", createToken("com.ibm.team.process.client.ui.editor.config.permissionsTagColor"));
		rule.addWord("behavior", createToken("com.ibm.team.process.client.ui.editor.config.behaviorTagColor"));
		rule.addWord("role", createToken("com.ibm.team.process.client.ui.editor.config.roleTagColor"));
		rule.addWord("operation", createToken("com.ibm.team.process.client.ui.editor.config.operationTagColor"));
		rule.addWord("preconditions", createToken("com.ibm.team.process.client.ui.editor.config.preconditionsTagColor"));
		rule.addWord("precondition", createToken("com.ibm.team.process.client.ui.editor.config.preconditionTagColor"));
		rule.addWord("action", createToken("com.ibm.team.process.client.ui.editor.config.actionTagColor"));
		rule.addWord("followup-actions", createToken("com.ibm.team.process.client.ui.editor.config.followupActionsTagColor"));
		rule.addWord("followup-action", createToken("com.ibm.team.process.client.ui.editor.config.followupActionTagColor"));
		rule.addWord("change-event", createToken("com.ibm.team.process.client.ui.editor.config.changeEventTagColor"));
	}
}
