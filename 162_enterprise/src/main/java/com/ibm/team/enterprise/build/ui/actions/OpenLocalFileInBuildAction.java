/*
 * Wraps a local shareable file in a menu action that opens it in an editor. The constructor stores
 * the file and the workbench site. run does not open the file itself: it schedules a UI updater
 * job, and the file is opened from that job's UI step using the site's shell and page.
 */
package com.ibm.team.enterprise.build.ui.actions;

import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.ui.changes.actions.OpenLocalFileAction;
import com.ibm.team.jface.util.UIUpdaterJob;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPartSite;

public class OpenLocalFileInBuildAction extends Action {
	private IShareable fShareable = null;
	private IWorkbenchPartSite fPartSite;

	public OpenLocalFileInBuildAction(IShareable iShareable,
			IWorkbenchPartSite partSite) {
		super(Messages.OpenLocalFileFromBuildMapQueryAction_ACTIONTITLE);
		fShareable = iShareable;
		fPartSite = partSite;
	}

	public void run() {
		UIUpdaterJob job = new UIUpdaterJob(Messages.OpenLocalFileFromBuildMapQueryAction_JOBLABEL) {

			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				// With no shareable there is nothing to open, so setEnabled(false) is called
				// instead.
				if (fShareable == null) {
					setEnabled(false);
				} else {
					OpenLocalFileAction.openLocalFile(fPartSite.getShell(),
							fPartSite.getPage(), fShareable);
				}

				return super.runInUI(monitor);
			}

		};

		job.schedule();
	}
}
