/*
 * Defines a JFace template context type whose templates can use the standard cursor variable, and
 * publishes its context id string as a constant.
 */
package com.ibm.team.process.internal.ide.ui.settings.templates;

import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.TemplateContextType;

public class EmptySpecificationContextType extends TemplateContextType {

	public static final String EMPTY_SPECIFICATION_CONTEXT_TYPE = "com.ibm.team.process.EmptySpecificationContextType"; //$NON-NLS-1$
	
	public EmptySpecificationContextType() {
		super();
		
		addResolver(new GlobalTemplateVariables.Cursor());

	}

}
