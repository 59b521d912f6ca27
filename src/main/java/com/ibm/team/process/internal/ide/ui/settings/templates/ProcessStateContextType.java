/*
 * Template context for process state sources, registered by this id in
 * ProcessSourceTemplateManager. Its one resolver lets patterns mark the caret position with
 * ${cursor}.
 */
package com.ibm.team.process.internal.ide.ui.settings.templates;

import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.TemplateContextType;

public class ProcessStateContextType extends TemplateContextType {
	public static final String PROCESS_STATE_CONTEXT_TYPE = "com.ibm.team.process.ProcessStateContextType"; //$NON-NLS-1$
	
    public ProcessStateContextType() {
        addResolver(new GlobalTemplateVariables.Cursor());
    }

}
