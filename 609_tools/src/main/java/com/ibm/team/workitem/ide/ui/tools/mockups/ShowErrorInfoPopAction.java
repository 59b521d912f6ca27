/*
 * Sends one fixed build-failure notification through the notification service when the workbench
 * action runs. run schedules a UI job in the info-pop job family. That job fills a
 * NotificationInfo with a title, a two-line message, a priority, a severity, a category and a
 * bundle icon, then sends it under its own event type id. The other delegate methods do nothing.
 */
package com.ibm.team.workitem.ide.ui.tools.mockups;

import com.ibm.team.foundation.rcp.core.notification.Notification;
import com.ibm.team.foundation.rcp.core.notification.NotificationInfo;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.internal.alerts.InfoPopManager;
import com.ibm.team.workitem.ide.ui.tools.WorkItemIDEUIToolsPlugin;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.progress.UIJob;

public class ShowErrorInfoPopAction implements IWorkbenchWindowActionDelegate {

	@SuppressWarnings("boxing")
	public void run(IAction action) {
		
		// The job runs on the UI thread, and belongsTo places it in the info-pop job family so
		// job-manager calls that find, cancel or join that family also reach it.
		UIJob uiJob = new FoundationUIJob("Show Random Popups") { //$NON-NLS-1$
			public boolean belongsTo(Object family) {
				return InfoPopManager.INFOPOP_JOB_FAMILY.equals(family);
			}

			public IStatus runProtectedInUI(IProgressMonitor monitor) {
				NotificationInfo event = new NotificationInfo();
				event.setTitle("Build I2005-08-08-1435 Failed");
				// The two result lines are joined with the platform line separator so they render
				// on separate lines.
				String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$
				event.setMessage("Compile Results: Success"+lineSeparator+"Test Results: 5 Failures"); //$NON-NLS-1$
				event.setPriority(5);
				event.setSeverity(0);
				event.setCategory("build");  //$NON-NLS-1$
				URL url =FileLocator.find(WorkItemIDEUIToolsPlugin.getDefault().getBundle(),new Path("icons/build.gif"), null); //$NON-NLS-1$
				// find returns null when the icon is not in the bundle, and the notification is
				// then sent with no image.
				if(url!=null){
					try {
						// Converts the bundle URL to a file URL; on IOException the trace is
						// printed and the image stays unset, but the event is still sent.
						url = FileLocator.toFileURL(url);
						event.setImageUrl(JazzResources.getConformingURL(url));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				String eventTypeId = "com.ibm.team.workitem.ide.ui.tools.MockupErrorAlert"; //$NON-NLS-1$
				Notification.send(eventTypeId, event);
				return Status.OK_STATUS;
			}
		};
		// A system job is hidden from the progress views by default.
		uiJob.setSystem(true);
		uiJob.schedule();		
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}
}
