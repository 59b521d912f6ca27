/*
 * Sends one collaboration notification whose click action opens a workbench view. run builds a
 * Runnable that uses the window stored by init. It then schedules a UI job in the info-pop family
 * that attaches that Runnable, a severity, a category and a contributor photo to a
 * NotificationInfo and sends it. init must run before the Runnable executes, since the Runnable
 * reads fWindow.
 */
package com.ibm.team.workitem.ide.ui.tools.mockups;

import com.ibm.team.foundation.rcp.core.notification.Notification;
import com.ibm.team.foundation.rcp.core.notification.NotificationInfo;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.internal.alerts.InfoPopManager;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.ContributorImpl;
import com.ibm.team.workitem.rcp.ui.internal.ContributorPhoto;

import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.progress.UIJob;

public class ShowInfoInfoPopAction implements IWorkbenchWindowActionDelegate {
  
  /**
   * Set only by init and read later, when the notification invokes the Runnable.
   */
  private IWorkbenchWindow fWindow;

	@SuppressWarnings("boxing")
	public void run(IAction action) {
		// The Runnable is handed to the notification rather than run here; if the view fails to
		// open, only the stack trace is printed.
		final Runnable  runnable = new Runnable(){
			public void run(){
				try {
				  fWindow.getActivePage().showView("com.ibm.magnolia.TeamCentral"); //$NON-NLS-1$
				} catch (PartInitException ex) {
					ex.printStackTrace();
				}				
			}
		};
		UIJob uiJob = new FoundationUIJob("Show Random Popups") { //$NON-NLS-1$
      public boolean belongsTo(Object family) {
        return InfoPopManager.INFOPOP_JOB_FAMILY.equals(family);
      }

			public IStatus runProtectedInUI(IProgressMonitor monitor) {
				NotificationInfo event = new NotificationInfo();
				event.setTitle("Alex Sample is online");  //$NON-NLS-1$	  
				event.setRunnable(runnable);
				event.setCategory("collaboration"); //$NON-NLS-1$
        event.setSeverity(2);
        // The photo lookup gets an anonymous contributor with a fixed name and an item id that is
        // a newly generated UUID on each getItemId call; createURL turns the result into the event
        // image URL.
        URL imgUrl = JazzResources.createURL(ContributorPhoto.getPhoto(new ContributorImpl(){
					private static final long serialVersionUID = 1L;
					public String getName() {
						return "Alex Sample"; //$NON-NLS-1$
					}
					public UUID getItemId() {
						return UUID.generate();
					}		
        }));
        event.setImageUrl(JazzResources.getConformingURL(imgUrl));
				
				String eventTypeId = "com.ibm.team.workitem.ide.ui.tools.MockupInfoAlert"; //$NON-NLS-1$
				Notification.send(eventTypeId, event);
				return Status.OK_STATUS;
			}
		};
		// Marked as a system job and scheduled at once, with no delay.
		uiJob.setSystem(true);
		uiJob.schedule();		
	}
	
  
  public void selectionChanged(IAction action, ISelection selection) {
  }
  public void dispose() {
  }
  public void init(IWorkbenchWindow window) {
    fWindow = window;
  }
}
