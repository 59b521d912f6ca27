/*
 * Defines a JFace template context type whose templates can use the standard cursor variable, and
 * publishes the matching context id string as a constant.
 */
package com.ibm.team.process.internal.ide.ui.settings.templates;

import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.TemplateContextType;

public class DevelopmentLineStateContextType extends TemplateContextType {

	public static final String DEVELOPMENT_LINE_STATE_CONTEXT_TYPE = "com.ibm.team.process.DevelopmentLineStateContextType"; //$NON-NLS-1$
	
	public DevelopmentLineStateContextType() {
		super();
		
		addResolver(new GlobalTemplateVariables.Cursor());

	}

}
