/*
 * Job that opens a process area's customization content in an editor the user picked, supplying
 * the editor input the base job asks for.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.internal.ide.ui.settings.text.ProcessCustomizationEditorInputFuture;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;

public class OpenWithProcessCustomizationJob extends AbstractOpenWithProcessContentJob {

	public OpenWithProcessCustomizationJob(IWorkbenchPage page, IProcessArea area, String editorId) {
		super(Messages.OpenWithProcessCustomizationJob_0, page, area, editorId);
	}

	protected IEditorInput getEditorInput(MultiStatus status, IProgressMonitor monitor) {
		// The customization editor gets an input built from the process area; any other editor
		// gets a file-based input for the settings content, with problems recorded in status.
		if (getEditorId().equals("com.ibm.team.process.ProcessCustomizationEditor")) { //$NON-NLS-1$
			return new ProcessCustomizationEditorInputFuture((IProcessArea)getProcessContainer(), false);
		} else {
			return getFileEditorInput(status, "com.ibm.team.internal.process.settings.xml", Messages.OpenWithProcessCustomizationJob_1, monitor); //$NON-NLS-1$
		}
	}
}
