/*
 * Defines a JFace template context type whose templates can use the standard cursor variable, and
 * publishes the matching context id string as a constant.
 */
package com.ibm.team.process.internal.ide.ui.settings.templates;

import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.TemplateContextType;

public class ProcessInitializationContextType extends TemplateContextType {

	public static final String PROCESS_INITIALIZATION_CONTEXT_TYPE = "com.ibm.team.process.ProcessInitializationContextType"; //$NON-NLS-1$
	
	public ProcessInitializationContextType() {
		super();
		
		addResolver(new GlobalTemplateVariables.Cursor());

	}

}
