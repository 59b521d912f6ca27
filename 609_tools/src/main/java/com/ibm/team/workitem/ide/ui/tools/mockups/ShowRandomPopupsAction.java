/*
 * Shows a timed sequence of twelve notifications, about two seconds apart. run schedules a
 * background job that builds four parallel arrays of severity, text, category and image key. For
 * each index it schedules a UI job delayed by the index times 2000 ms. Each UI job reads its own
 * slot of the shared arrays, resolves the image as a contributor photo or a bundle icon, and sends
 * the notification under one event type id. init must supply the window before run, since the
 * background job reads fWindow.
 */
package com.ibm.team.workitem.ide.ui.tools.mockups;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.rcp.core.notification.Notification;
import com.ibm.team.foundation.rcp.core.notification.NotificationInfo;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.internal.alerts.InfoPopManager;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.ContributorImpl;
import com.ibm.team.workitem.ide.ui.tools.WorkItemIDEUIToolsPlugin;
import com.ibm.team.workitem.rcp.ui.internal.ContributorPhoto;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.progress.UIJob;

public class ShowRandomPopupsAction implements IWorkbenchWindowActionDelegate {
    /**
     * Stored by init and dereferenced by the background job, so init has to come first.
     */
    private IWorkbenchWindow fWindow;

    
	@SuppressWarnings("boxing")
	public void run(IAction action) {
		Job job = new FoundationJob("Show Random Popups") { //$NON-NLS-1$
			public boolean belongsTo(Object family) {
				return InfoPopManager.INFOPOP_JOB_FAMILY.equals(family);
			}

			protected IStatus runProtected(IProgressMonitor monitor) {
			  // Takes the shell of the first workbench window once; each UI job later checks that
			  // it is still present and undisposed before sending.
			  final Shell  shell= fWindow.getWorkbench().getWorkbenchWindows()[0].getShell();
				// Severity for each notification. The loop bound comes from this array, and text,
				// categories and images are read with the same index, so all four must keep the
				// same length and order.
				int[] type = {
						2,
						0,
						2,
						0,
						2,
						2,
						1,
						2,
						2,
						2,
						0,
						1,
				};
				String lineSeparator = System.getProperty("line.separator");
				final String[] text = {
						"Chris Example is now online", //$NON-NLS-1$
            "Build I2005-08-08-1435 Failed"+lineSeparator+"Compile Results: Success"+lineSeparator+"Test Results: Failed", //$NON-NLS-1$
						"Golem: Eclipse 3.2 has been released.", //$NON-NLS-1$
						"Bug #345 has been assigned to you!"+lineSeparator+"Priority: High", //$NON-NLS-1$
						"Build I2005-08-08-1635 Successfull", //$NON-NLS-1$
						"Chris Example wants to Chat with you", //$NON-NLS-1$
						"Bug #345 Comments added by Chris Example!", //$NON-NLS-1$
						"Apollo Wiki: New Entry 'Milestone 3'", //$NON-NLS-1$
						"Chris Example is now offline", //$NON-NLS-1$
						"Global: Go for lunch?", //$NON-NLS-1$
						"Bug #346 makes the Build Fail!"+lineSeparator+"Priority: Normal", //$NON-NLS-1$
						"Build I2005-08-08-1935 Failed"+lineSeparator+"Compile Results: Failed"+lineSeparator+"Test Results: Failed", //$NON-NLS-1$
				};
				final String[] categories = {
						"collaboration", //$NON-NLS-1$
						"build",  //$NON-NLS-1$
						"news", //$NON-NLS-1$
						"defect", //$NON-NLS-1$
						"build", //$NON-NLS-1$
						"collaboration", //$NON-NLS-1$
						"defect", //$NON-NLS-1$
						"news", //$NON-NLS-1$
						"collaboration", //$NON-NLS-1$
						"news", //$NON-NLS-1$
						"defect", //$NON-NLS-1$
						"build", //$NON-NLS-1$
				};
				
				// The entry "user" selects a contributor photo; every other entry is an icon path
				// inside this plugin's bundle.
				final String[] images = {
						"user", //$NON-NLS-1$
						"icons/build.gif", //$NON-NLS-1$
						"icons/news.gif", //$NON-NLS-1$
						"icons/wi_bug.gif", //$NON-NLS-1$
						"icons/build.gif", //$NON-NLS-1$
						"user", //$NON-NLS-1$
						"icons/wi_bug.gif", //$NON-NLS-1$
						"icons/news.gif", //$NON-NLS-1$
						"user", //$NON-NLS-1$
						"icons/news.gif", //$NON-NLS-1$
						"icons/wi_bug.gif", //$NON-NLS-1$
						"icons/build.gif", //$NON-NLS-1$
				};
				
				for(int i=0;i<type.length;i++){
					// A final copy of i lets each anonymous UI job read the index it was created
					// for.
					final int index=i;
					// Cancelling the background job only stops the scheduling of later popups; UI
					// jobs already scheduled still run unless they are cancelled themselves.
					if (monitor.isCanceled()) {
						return Status.OK_STATUS;
					}					
					
					UIJob uiJob = new FoundationUIJob("Show Random Popups") { //$NON-NLS-1$
						public boolean belongsTo(Object family) {
							return InfoPopManager.INFOPOP_JOB_FAMILY.equals(family);
						}

						public IStatus runProtectedInUI(IProgressMonitor monitor) {
							// This monitor belongs to the UI job itself; a closed shell or a
							// cancelled UI job sends nothing and still returns OK.
							if(shell!=null&&!shell.isDisposed()&&!monitor.isCanceled()){
								NotificationInfo event = new NotificationInfo();
								event.setTitle(text[index]);	  
								event.setSeverity(type[index]);
								event.setDetail(images[index]);
								event.setCategory(categories[index]);
								if("user".equals(images[index])){ //$NON-NLS-1$
									URL imgUrl = JazzResources.createURL(ContributorPhoto.getPhoto(new ContributorImpl(){
										private static final long serialVersionUID = 1L;

										public String getName() {
											return "Chris Example"; //$NON-NLS-1$
										}

										public UUID getItemId() {
											return UUID.generate();
										}

									}));
									event.setImageUrl(JazzResources.getConformingURL(imgUrl));
								}else{
									// find returns null for a missing icon, and an IOException
									// from toFileURL also leaves the image unset; in both cases
									// the event still goes out.
									URL url =FileLocator.find(WorkItemIDEUIToolsPlugin.getDefault().getBundle(),new Path(images[index]), null);
									if(url!=null){
										try {
											url = FileLocator.toFileURL(url);
											event.setImageUrl(JazzResources.getConformingURL(url));
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
								String eventTypeId = "com.ibm.team.workitem.ide.ui.tools.MockupRandomAlerts"; //$NON-NLS-1$
								Notification.send(eventTypeId, event);
								return Status.OK_STATUS;
							}
							return Status.OK_STATUS;
						}
					};
					uiJob.setSystem(true);
					// The delay grows with the index: index 3 fires 6000 ms after scheduling, and
					// the twelfth entry fires 22000 ms after.
					uiJob.schedule(i*2000);
				}
				return Status.OK_STATUS;
			}

		};
		job.schedule();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	  fWindow = window;
	}

}
