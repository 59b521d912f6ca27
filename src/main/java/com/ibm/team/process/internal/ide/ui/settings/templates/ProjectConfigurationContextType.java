/*
 * Template context for project configuration sources. ProcessSourceTemplateManager registers this
 * id, and the constructor enables ${cursor} so an inserted pattern leaves the caret there.
 */
package com.ibm.team.process.internal.ide.ui.settings.templates;

import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.TemplateContextType;

public class ProjectConfigurationContextType extends TemplateContextType {

	public static final String PROJECT_CONFIGURATION_CONTEXT_TYPE = "com.ibm.team.process.ProjectConfigurationContextType"; //$NON-NLS-1$
	
	public ProjectConfigurationContextType() {
		addResolver(new GlobalTemplateVariables.Cursor());
	}

}
