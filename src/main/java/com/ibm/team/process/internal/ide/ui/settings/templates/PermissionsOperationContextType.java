/*
 * Defines a JFace template context type whose templates can use the standard cursor variable, and
 * exposes its context id as a constant.
 */
package com.ibm.team.process.internal.ide.ui.settings.templates;

import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.TemplateContextType;

public class PermissionsOperationContextType extends TemplateContextType {

	public static final String CONTEXT_TYPE = "com.ibm.team.process.PermissionsOperationContextType"; //$NON-NLS-1$

	public PermissionsOperationContextType() {
		super();
		
		addResolver(new GlobalTemplateVariables.Cursor());
	}
}
