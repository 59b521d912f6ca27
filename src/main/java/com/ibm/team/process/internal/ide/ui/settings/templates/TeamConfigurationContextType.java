/*
 * Template context for team configuration sources. ProcessSourceTemplateManager adds CONTEXT_TYPE
 * to its registry; the constructor lets patterns use ${cursor} to place the caret.
 */
package com.ibm.team.process.internal.ide.ui.settings.templates;

import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.TemplateContextType;

public class TeamConfigurationContextType extends TemplateContextType {

	public static final String CONTEXT_TYPE = "com.ibm.team.process.TeamConfigurationContextType"; //$NON-NLS-1$
	
	public TeamConfigurationContextType() {
		addResolver(new GlobalTemplateVariables.Cursor());
	}

}
