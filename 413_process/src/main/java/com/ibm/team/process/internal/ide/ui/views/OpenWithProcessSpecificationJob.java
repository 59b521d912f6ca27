/*
 * Builds the editor input for opening a process container's specification. When the dedicated
 * process specification editor is requested, it gets a specification input object built from the
 * container; any other editor id gets a file input for the compiled specification content from the
 * inherited helper.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessSpecificationEditorInputFuture;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;

public class OpenWithProcessSpecificationJob extends AbstractOpenWithProcessContentJob

{
	protected OpenWithProcessSpecificationJob(IWorkbenchPage page, IProcessContainer processContainer, String editorId)
	{
		super(Messages.OpenWithProcessSpecificationJob_0, page, processContainer, editorId);
	}

	protected IEditorInput getEditorInput(MultiStatus status, IProgressMonitor progressMonitor)
	{
		// The match is on the exact editor id. Any other editor falls through to the file-based
		// input, which is handed the caller's status and progress monitor.
		if (getEditorId().equals("com.ibm.team.process.ProcessSpecificationEditor")) { //$NON-NLS-1$
			return new ProcessSpecificationEditorInputFuture(getProcessContainer(), false);
		} else			
			return getFileEditorInput(status, "com.ibm.team.internal.process.40.compiled.xml", Messages.OpenWithProcessSpecificationJob_1, progressMonitor); //$NON-NLS-1$
	}
}
