/*
 * Template context for operations within project permissions. Its id is registered in
 * ProcessSourceTemplateManager, and the Cursor resolver makes ${cursor} set the caret after
 * insertion.
 */
package com.ibm.team.process.internal.ide.ui.settings.templates;

import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.TemplateContextType;

public class ProjectPermissionsOperationContextType extends TemplateContextType {
	public static final String CONTEXT_TYPE = "com.ibm.team.process.ProjectPermissionsOperationContextType"; //$NON-NLS-1$

	public ProjectPermissionsOperationContextType() {
		addResolver(new GlobalTemplateVariables.Cursor());
	}

}
