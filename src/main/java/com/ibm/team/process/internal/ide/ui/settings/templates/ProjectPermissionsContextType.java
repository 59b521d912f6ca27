/*
 * Template context for project permissions sources. ProcessSourceTemplateManager registers
 * CONTEXT_TYPE; the Cursor resolver lets a pattern mark the caret position with ${cursor}.
 */
package com.ibm.team.process.internal.ide.ui.settings.templates;

import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.TemplateContextType;

public class ProjectPermissionsContextType extends TemplateContextType {
	public static final String CONTEXT_TYPE = "com.ibm.team.process.ProjectPermissionsContextType"; //$NON-NLS-1$

	public ProjectPermissionsContextType() {
		addResolver(new GlobalTemplateVariables.Cursor());
	}

}
