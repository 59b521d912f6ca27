/*
 * Template context for roles within project behavior, added to ProcessSourceTemplateManager's
 * registry under CONTEXT_TYPE; patterns may use ${cursor} to position the caret.
 */
package com.ibm.team.process.internal.ide.ui.settings.templates;

import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.TemplateContextType;

public class ProjectBehaviorRoleContextType extends TemplateContextType {
	public static final String CONTEXT_TYPE = "com.ibm.team.process.ProjectBehaviorRoleContextType"; //$NON-NLS-1$

	public ProjectBehaviorRoleContextType() {
		addResolver(new GlobalTemplateVariables.Cursor());
	}
}
