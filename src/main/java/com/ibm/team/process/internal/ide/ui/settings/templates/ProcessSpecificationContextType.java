/*
 * Template context for process specification sources. ProcessSourceTemplateManager registers it by
 * this id, and its patterns may use ${cursor} to set where the caret lands after insertion.
 */
package com.ibm.team.process.internal.ide.ui.settings.templates;

import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.TemplateContextType;

public class ProcessSpecificationContextType extends TemplateContextType {

	public static final String PROCESS_SPECIFICATION_CONTEXT_TYPE = "com.ibm.team.process.ProcessSpecificationContextType"; //$NON-NLS-1$
	
	public ProcessSpecificationContextType() {
		addResolver(new GlobalTemplateVariables.Cursor());
	}

}
