/*
 * Template context for team customization sources, registered under CONTEXT_TYPE by
 * ProcessSourceTemplateManager. Adding the Cursor resolver lets ${cursor} choose where the caret
 * ends up.
 */
package com.ibm.team.process.internal.ide.ui.settings.templates;

import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.TemplateContextType;

public class TeamCustomizationContextType extends TemplateContextType {

	public static final String CONTEXT_TYPE = "com.ibm.team.process.TeamCustomizationContextType"; //$NON-NLS-1$
	
	public TeamCustomizationContextType() {
		addResolver(new GlobalTemplateVariables.Cursor());
	}

}
