/*
 * Base for UI jobs that open an editor on the UI thread. When the job runs, it resolves a
 * workbench page, either the one given at construction or the active page of the active window. It
 * then asks the subclass for the editor input and id and opens that editor. A missing page or a
 * PartInitException gives an error status instead of a thrown exception; only the exception path
 * renames the job and attaches the cause.
 */
package com.ibm.team.build.internal.ui.tooltips.jobs;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIMessages;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public abstract class OpenEditorJob extends UIJob {

	private final ITeamRepository fTeamRepository;
	private final IWorkbenchPage fWorkbenchPage;

	protected OpenEditorJob(String jobName, ITeamRepository teamRepository, IWorkbenchPage workbenchPage) {
		super(jobName);
		ValidationHelper.validateNotNull("teamRepository", teamRepository);
		this.fTeamRepository = teamRepository;
		// A null page is accepted; getWorkbenchPage then falls back to the active window each time
		// the job runs.
		this.fWorkbenchPage = workbenchPage;
	}

	public IStatus runInUIThread(IProgressMonitor monitor) {
		IWorkbenchPage page = getWorkbenchPage();
		if (page == null) {
			// No usable page, so the job ends with an error status and no editor opens.
			return new Status(IStatus.ERROR, BuildUIPlugin.getUniqueIdentifier(), IStatus.ERROR,
					BuildUIMessages.BuildUISupport_OPEN_BUILD_RESULT_EDITOR_EXCEPTION_MESSAGE, null);
		}

		try {
			IEditorInput editorInput = getEditorInput();
			String editorId = getEditorId();
			page.openEditor(editorInput, editorId);
			return Status.OK_STATUS;
		} catch (PartInitException exception) {
			// The job is renamed only on this path, not when the page is missing.
			setName(BuildUIMessages.BuildUISupport_OPEN_BUILD_RESULT_EDITOR_JOB_TITLE_ON_ERROR);
			return new Status(IStatus.ERROR, BuildUIPlugin.getUniqueIdentifier(), IStatus.ERROR,
					BuildUIMessages.BuildUISupport_OPEN_BUILD_RESULT_EDITOR_EXCEPTION_MESSAGE, exception);
		}
	}

	protected IWorkbenchPage getWorkbenchPage() {
		if (this.fWorkbenchPage != null) {
			return this.fWorkbenchPage;
		}
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window == null) {
			return null;
		}
		// May be null when the window has no active page, which runInUIThread reports as a missing
		// page.
		return window.getActivePage();
	}

	protected abstract IEditorInput getEditorInput();

	protected abstract String getEditorId();

	public ITeamRepository getTeamRepository() {
		return this.fTeamRepository;
	}
}
