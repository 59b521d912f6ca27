/*
 * Template context for roles within project permissions, registered by CONTEXT_TYPE in
 * ProcessSourceTemplateManager. Patterns here may use ${cursor} to set the caret position.
 */
package com.ibm.team.process.internal.ide.ui.settings.templates;

import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.TemplateContextType;

public class ProjectPermissionsRoleContextType extends TemplateContextType {
	public static final String CONTEXT_TYPE = "com.ibm.team.process.ProjectPermissionsRoleContextType"; //$NON-NLS-1$

	public ProjectPermissionsRoleContextType() {
		addResolver(new GlobalTemplateVariables.Cursor());
	}
}
