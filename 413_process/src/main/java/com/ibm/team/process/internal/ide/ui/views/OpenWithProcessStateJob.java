/*
 * Builds the editor input for opening a process definition's state. The dedicated process state
 * editor gets a state input object built from the definition; any other editor id gets a file
 * input for the state content from the inherited helper.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessStateEditorInputFuture;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;

public class OpenWithProcessStateJob extends AbstractOpenWithProcessContentJob
{
	protected OpenWithProcessStateJob(IWorkbenchPage page, IProcessDefinition processDefinition, String editorId)
	{
		super(Messages.OpenWithProcessStateJob_0, page, processDefinition, editorId);
	}

	protected IEditorInput getEditorInput(MultiStatus status, IProgressMonitor progressMonitor)
	{
		if (getEditorId().equals("com.ibm.team.process.ProcessStateEditor")) { //$NON-NLS-1$
			// The cast relies on the constructor having passed a process definition as the
			// container.
			return new ProcessStateEditorInputFuture((IProcessDefinition) getProcessContainer(), false);
		} else
			return getFileEditorInput(status, "com.ibm.team.internal.process.state.xml", Messages.OpenWithProcessStateJob_1, progressMonitor); //$NON-NLS-1$
	}
}
