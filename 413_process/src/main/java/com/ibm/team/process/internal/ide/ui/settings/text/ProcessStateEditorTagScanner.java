/*
 * Colors the process-state, timeline and iteration tag names, each with a token created from its
 * own color key by the base scanner.
 */
package com.ibm.team.process.internal.ide.ui.settings.text;

public class ProcessStateEditorTagScanner extends AbstractProcessSourceTagScanner {

	protected void initializeTagNameRule(TagNameRule tagNameRule) {
		tagNameRule.addWord("process-state", createToken("com.ibm.team.process.client.ui.editor.config.processStateTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		tagNameRule.addWord("timeline", createToken("com.ibm.team.process.client.ui.editor.config.developmentLineStateTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
		tagNameRule.addWord("iteration", createToken("com.ibm.team.process.client.ui.editor.config.iterationStateTagColor")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
