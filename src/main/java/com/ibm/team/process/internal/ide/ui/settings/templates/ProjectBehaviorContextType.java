/*
 * Template context for project behavior sources. ProcessSourceTemplateManager adds it to its
 * registry under CONTEXT_TYPE, and patterns may use ${cursor} for the caret.
 */
package com.ibm.team.process.internal.ide.ui.settings.templates;

import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.TemplateContextType;

public class ProjectBehaviorContextType extends TemplateContextType {
	public static final String CONTEXT_TYPE = "com.ibm.team.process.ProjectBehaviorContextType"; //$NON-NLS-1$

	/**
	 * Registers the Cursor resolver so ${cursor} in a pattern marks where editing continues.
	 */
	public ProjectBehaviorContextType() {
		addResolver(new GlobalTemplateVariables.Cursor());
	}
}
