/*
 * Opens the live build log console for the build result picked in a workbench selection.
 * selectionChanged records the first selected element, either a build result record or a query row
 * wrapping one, along with the active window's shell. run then schedules a job in two phases. The
 * background phase resolves the repository that the result came from, and the UI phase opens or
 * activates the console for that record and repository.
 */
package com.ibm.team.build.logging.internal.ui.actions;

import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.ui.query.BuildQueryRow;
import com.ibm.team.build.logging.internal.ui.Messages;
import com.ibm.team.build.logging.internal.ui.editors.result.log.LiveLogConsole;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Delegate action used to launch the live build console viewer.
 *
 */

public class LiveLogViewAction extends ActionDelegate {

	/**
	 * Set by selectionChanged; it stays null when the first selected element is neither a build
	 * result record nor a query row.
	 */
	private IBuildResultRecord fBuildResultRecord;
	
	private Shell fShell;
	
	@Override
	public void run(IAction action) {
		// The job name is the opening message with the build result's label bound into it.
		final String jobName = NLS.bind(Messages.LiveLogConsole_VIEW_ACTION_OPENING, fBuildResultRecord.getBuildResult().getLabel());
		UIUpdaterJob job = new UIUpdaterJob(jobName) {

			// Written by runInBackground and read afterwards by runInUI; it stays null unless the
			// record and a live shell were present, and in that case the UI phase opens nothing.
			ITeamRepository repository = null;

			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				// Assert we're in the right conditions before doing anything,
				// and setup repository to be shown in the live log console
				if(fBuildResultRecord != null && fShell != null && !fShell.isDisposed()) {
					// The build result's origin is treated as the repository it was loaded from.
					repository = (ITeamRepository) fBuildResultRecord.getBuildResult().getOrigin();
				}
				return super.runInBackground(monitor);
			}

			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				if(repository != null) {
					// Open the console if a repository was set up by runInBackground
					LiveLogConsole.openOrActivate(fBuildResultRecord, repository);
				}
				return super.runInUI(monitor);
			}

		};
		// Marks the job as user-initiated in the Eclipse Jobs API, so its progress can be shown to
		// the user.
		job.setUser(true);
		job.schedule();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Cleared first so that an unsupported selection leaves no stale record from an earlier
		// selection.
		fBuildResultRecord = null;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if(window != null) {
			// When there is no active window, the shell from an earlier call is kept.
			fShell = window.getShell();
		}
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			// Only the first element counts; the rest of a multi-selection is ignored.
			Object o = ss.getFirstElement();
			if (o instanceof IBuildResultRecord) {
				IBuildResultRecord buildResultRecord = (IBuildResultRecord) o;
				fBuildResultRecord = buildResultRecord;
			} else if (o instanceof BuildQueryRow) {
				BuildQueryRow row = (BuildQueryRow) o;
				// Query rows are unwrapped to the record they hold.
				fBuildResultRecord = row.getBuildResultRecord();
			}
		}
	}
	
}
