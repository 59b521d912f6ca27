/*
 * Runs an Eclipse workbench inside a background system job so the REST compare client can show
 * compare editors and blocking dialogs on request. getDisplay schedules the WorkbenchJob, or wakes
 * it to restart, polls until the workbench has finished starting, and then queues setCompareWindow
 * to bind compareWindow. showInput and showMessageButtonsBlocking then post their UI work to that
 * display. compareWindow and displayThread are static and shared: the window is guarded by lock,
 * and the job's flags by displayThreadLock. Failures from the job or from window creation are held
 * in exception until checkState or getDisplay rethrows them.
 */
package com.ibm.team.filesystem.cli.client.ui.compare.internal;

import com.ibm.team.filesystem.client.daemon.IServerController;
import com.ibm.team.filesystem.client.daemon.JSONHandler;
import com.ibm.team.filesystem.client.daemon.JSONMethod;
import com.ibm.team.filesystem.client.internal.http.constants.HttpMethod;
import com.ibm.team.filesystem.client.internal.rest.LifecycleRestClient;
import com.ibm.team.filesystem.client.rest.ILifecycleRestClient;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IAbstractConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.compare.OpenInExternalCompareDilemmaHandler;
import com.ibm.team.filesystem.rcp.ui.internal.compare.ICompareEditorInput;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.lang.reflect.Field;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.internal.core.CompareSettings;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.handlers.AbstractSaveHandler;

public class CompareRestClient extends AbstractCompareRestClient {
	/**
	 * Guards the WorkbenchJob flags and is also the monitor the job waits on between workbench
	 * runs.
	 */
	private static final Object displayThreadLock = new Object();
	/**
	 * One job per JVM, created lazily by the first getDisplay call.
	 */
	private static WorkbenchJob displayThread = null;
	
	/**
	 * Window that hosts the compare editors; null until setCompareWindow runs and again after that
	 * window closes.
	 */
	private static IWorkbenchWindow compareWindow;
	/**
	 * Failure recorded by the job listener or by setCompareWindow; each reader clears it so it is
	 * reported only once.
	 */
	private CoreException exception;
		
	private IWindowListener windowListener = new IWindowListener() {
		public void windowOpened(IWorkbenchWindow window) {
		}

		public void windowDeactivated(IWorkbenchWindow window) {
		}

		public void windowClosed(IWorkbenchWindow window) {
			synchronized (lock) {
				// Only the compare window matters here; other workbench windows closing are
				// ignored.
				if (window == compareWindow) {
					compareWindow = null;
					PlatformUI.getWorkbench().removeWindowListener(this);
					synchronized (displayThreadLock) {
						// Marks the job so that the next getDisplay call sets kickStart and the
						// workbench can be started again.
						displayThread.needsAKickStart = true;
					}
			        if(window.getActivePage()!= null) {
			            // Passing true gives the user a chance to save dirty editors before they
			            // close.
			            window.getActivePage().closeAllEditors(true);
			        }
					if (displayThread.startedByClient) {
						// Closing the workbench makes createAndRunWorkbench return inside the job,
						// which then goes back to waiting.
						PlatformUI.getWorkbench().close();
					}
				}
			}
		}

		public void windowActivated(IWorkbenchWindow window) {
		}

	};

	@Override
	public void showInput(final CompareEditorInput input) throws TeamRepositoryException {
		// asyncExec returns before the editor opens. getDisplay has already queued
		// setCompareWindow on the same display, so that runnable runs first and compareWindow is
		// set by the time this one runs.
		getDisplay().asyncExec(new Runnable() {
            @Override
			public void run() {
				try {
					// Any Throwable from the compare settings is logged rather than thrown, so the
					// editor still opens.
					if (!CompareSettings.getDefault().isCappingDisabled()) {
						CompareSettings.getDefault().setCappingDisabled(true);
					}
				} catch (Throwable e) {
					StatusUtil.log("com.ibm.team.filesystem.client", e); //$NON-NLS-1$
				}
				if (input instanceof ICompareEditorInput) {
					ICompareEditorInput si = (ICompareEditorInput) input;
					si.setPage(getCompareWindowPage());
				}
				// Determine if this input is already open
				IEditorPart editor = findMatchingEditor(input);
				if (editor == null) {
					CompareUI.openCompareEditorOnPage(input, getCompareWindowPage());
				} else {
					getCompareWindowPage().activate(editor);
				}
				// Restores and force-activates the shell so that the compare window comes to the
				// front.
				compareWindow.getShell().setMinimized(false);
				compareWindow.getShell().forceActive();

			}
		});
	}

	public int showMessageButtonsBlocking(final String title, final String message, final String buttons[],
			final int severity, final int defaultButton) throws TeamRepositoryException {
		// The one-element array lets the runnable pass the pressed button's index back; syncExec
		// blocks the caller until the dialog closes.
		final int returnValue[] = new int[1];
		getDisplay().syncExec(new Runnable() {
            @Override
			public void run() {
				Shell shell= PlatformUI.getWorkbench().getDisplay().getActiveShell();
				MessageDialog messageDialog = new MessageDialog(shell, title, null, message, severity, buttons, defaultButton);
				returnValue[0] = messageDialog.open();
			}
		});
		return returnValue[0];
	}

	private IEditorPart findMatchingEditor(CompareEditorInput input) {
		IEditorReference[] editorRefs = compareWindow.getActivePage().getEditorReferences();
		for (int i = 0; i < editorRefs.length; i++) {
			// getEditor(false) does not restore editors, so only editors that are already
			// instantiated and reusable are matched against the input.
			IEditorPart part = editorRefs[i].getEditor(false);
			if (part != null && part instanceof IReusableEditor) {
				if (part.getEditorInput().equals(input)) {
					return part;
				}
			}
		}
		return null;
	}
	
	@Override
	protected void checkState() throws TeamRepositoryException {
		if (exception != null) {
			TeamRepositoryException e = new TeamRepositoryException(Messages.CompareRestClient_0, exception);
			// The stored exception is cleared before throwing, so later calls do not fail again on
			// the same error.
			exception = null;
			throw e;
		}
	}
	
	public IWorkbenchWindow getCompareWindow() {
		synchronized (lock) {
			return compareWindow;
		}
	}
	
	private IWorkbenchPage getCompareWindowPage() {
		return compareWindow.getActivePage();
	}
	
	public void installationNotification(IServerController controller, JSONHandler handler) {
		jsonHandler = handler;
	}
	
	
	public Display getDisplay() throws TeamRepositoryException {
		int count=0;
		synchronized (displayThreadLock) {
			IJobManager jobManager = Job.getJobManager();
			// Records a non-OK result from any finished WorkbenchJob so that the polling loop
			// below or checkState can report it.
			jobManager.addJobChangeListener(new JobChangeAdapter() {
                @Override
				public void done(IJobChangeEvent event) {
					if (event.getJob() instanceof WorkbenchJob) {
						if (!event.getResult().isOK()) {
							CompareRestClient.this.exception = new CoreException(event.getResult());
						}
					}
				}
			});
	
			// The first call creates and schedules the job. After the compare window has closed,
			// kickStart asks the waiting job to run the workbench again, and notifyAll wakes it.
			if (displayThread == null) {
				displayThread = new WorkbenchJob("Compare Editor"); //$NON-NLS-1$
				displayThread.schedule();
			} else if (displayThread.needsAKickStart) {
				displayThread.kickStart=true;
			}
			displayThreadLock.notifyAll();
		}	
		// Polls every 100 ms; 600 polls, about 60 seconds, without a ready workbench ends in a
		// timeout exception.
		while(! isWorkbenchReady()){
			try{
				count++;
				Thread.sleep(100);
				if(exception != null) {
					CoreException e1 = exception;
					exception = null;
					// A single status that carries a cause is unwrapped to that cause; a
					// multi-status is wrapped as it is.
					if(!e1.getStatus().isMultiStatus() && e1.getStatus().getException() != null) {
						//if it is not multistatus, then try to unwrap too. Otherwise,
						//just pass it along
						throw new TeamRepositoryException(e1.getStatus().getException());
					}
					throw new TeamRepositoryException(e1);
				}
				//try for 60 seconds
				if(count >= 600) {
					throw new TeamRepositoryException(Messages.CompareRestClient_1);
				}
			}catch(InterruptedException e){
				//keep trying
			}
		}
		Display d = PlatformUI.getWorkbench().getDisplay();
		// Binding the window is queued on the UI thread ahead of any runnable the caller posts
		// after this method returns.
		d.asyncExec(new Runnable(){
            @Override
			public void run() {
				setCompareWindow();
			}
		});
		return d;
	}
	
	private void setCompareWindow(){
		synchronized (lock) {
			try {
				if (compareWindow == null) {
					// When this job started the workbench, its first window is reused; otherwise a
					// new window opens with PlainPerspective.
					PlatformUI.getWorkbench().addWindowListener(windowListener);
					IWorkbenchWindow[] workbenchWindows=PlatformUI.getWorkbench().getWorkbenchWindows();
					if (displayThread.startedByClient && workbenchWindows.length>0) {
						compareWindow=workbenchWindows[0];
					} else {
						compareWindow = PlatformUI.getWorkbench().openWorkbenchWindow(PlainPerspective.ID, null);
					}
					// for compare always clear all of the open editors
					IEditorReference[] editorRefs = compareWindow.getActivePage().getEditorReferences();
					if (editorRefs.length > 0) {
						compareWindow.getActivePage().closeEditors(editorRefs, false);
					}
				}
			} catch (WorkbenchException e) {
				// Stored rather than thrown, because this runs on the UI thread; checkState or the
				// polling loop reports it later.
				exception = e;
			}
		}
	}
	
	private boolean isWorkbenchReady(){
		// The internal Workbench cast is needed for isStarting, so the client waits until startup
		// has finished and not only until the workbench exists.
		if (PlatformUI.isWorkbenchRunning() && !((Workbench)PlatformUI.getWorkbench()).isStarting()) {
			return true;
		}
		return false;
	}
	
	/*
	 * A job used to start up and run the workbench on the display thread.
	 */
	private class WorkbenchJob extends Job {
		/**
		 * Set when the compare window closes, and cleared when the job restarts the workbench.
		 */
		public boolean needsAKickStart=false;
		/**
		 * Request to start the workbench; the constructor sets it so the first run starts at once.
		 */
		public boolean kickStart = false;
		/**
		 * True only while this job's own createAndRunWorkbench call is running.
		 */
		public boolean startedByClient=false;
		
		/**
		 * Creates a new workbench job.
		 * 
		 * @param name the human readable name of the job
		 */
		WorkbenchJob(String name) {
			super(name);
			// A system job is hidden from the progress UI.
			setSystem(true);
			this.kickStart = true;
		}
	
		protected IStatus run(IProgressMonitor monitor) {
			boolean keepRunning = true;
			// Run the workbench until the workbench is closed
			while (keepRunning) {
				// The workbench is started only when a start is requested and no workbench is
				// already running.
				if (kickStart && !PlatformUI.isWorkbenchRunning()) {	
					kickStart = false;
					needsAKickStart = false;
					final Display display=Display.getDefault();
					// syncExec keeps the job blocked until createAndRunWorkbench returns when the
					// workbench closes.
					display.syncExec(new Runnable() {
                        @Override
						public void run() {
							final LifecycleRestClient client = findClient();
							// Keeps the lifecycle client from shutting down on timeout while a
							// compare window is open.
							LifecycleRestClient.TimeoutBlocker blocker = new LifecycleRestClient.TimeoutBlocker() {
								public boolean mayShutdownDueToTimeout() {
									return compareWindow == null;
								}
								
							};
							try {
								client.addTimeoutBlocker(blocker);
								startedByClient = true;
								// The static tracker is reset to null through reflection before
								// each workbench run.
								clearDirtyStateTracker();
								PlatformUI.createAndRunWorkbench(display, new PlainWorkbenchAdvisor());
							} finally {
								// The finally block removes the blocker and resets the flag even
								// if the workbench ends with an exception.
								client.removeTimeoutBlocker(blocker);
								startedByClient = false;
							}
						}
						
						private void clearDirtyStateTracker() {
							try {
								Field dirtyTrackerField = AbstractSaveHandler.class.getDeclaredField("dirtyStateTracker"); //$NON-NLS-1$
								boolean isAccessible = dirtyTrackerField.isAccessible();
								dirtyTrackerField.setAccessible(true);
								dirtyTrackerField.set(null, null);
								// The field's accessible flag is put back to its earlier value;
								// every reflection failure is logged and none is thrown.
								dirtyTrackerField.setAccessible(isAccessible);
							} catch (NoSuchFieldException e) {
								StatusUtil.log("com.ibm.team.filesystem.client", Messages.CompareRestClient_CLEAR_DIRTY_STATE_ERROR, e); //$NON-NLS-1$
							} catch (SecurityException e) {
								StatusUtil.log("com.ibm.team.filesystem.client", Messages.CompareRestClient_CLEAR_DIRTY_STATE_SECURITY_MANAGER_ERROR, e); //$NON-NLS-1$
							} catch (IllegalArgumentException e) {
								StatusUtil.log("com.ibm.team.filesystem.client", Messages.CompareRestClient_CLEAR_DIRTY_STATE_ERROR, e); //$NON-NLS-1$
							} catch (IllegalAccessException e) {
								StatusUtil.log("com.ibm.team.filesystem.client", Messages.CompareRestClient_CLEAR_DIRTY_STATE_ERROR, e); //$NON-NLS-1$
							}
						}
					});
				}
	
				// wait until another thread tells us to run
				synchronized (displayThreadLock) {
					// Otherwise the job waits on the lock until getDisplay notifies it, then loops
					// to check kickStart.
					if (startedByClient && !needsAKickStart) {
						keepRunning = false;
					} else {
						try {
							displayThreadLock.wait();
						} catch (InterruptedException e) {
							// doesn't matter
						}
					}
				}
			}
			return Status.OK_STATUS;
		}
		
		protected LifecycleRestClient findClient() {    
		    // The lifecycle client is found as the receiver of the POST service Timeout method, so
		    // installationNotification must have set jsonHandler before the job runs.
		    JSONMethod method = jsonHandler.getMethod(
		        HttpMethod.POST,
		        new String[] { "service", ILifecycleRestClient.class.getName(), "Timeout" }); //$NON-NLS-1$ //$NON-NLS-2$
		    return (LifecycleRestClient) method.getReceiver();
		}
		
	}
	
	@Override
	protected OpenInExternalCompareDilemmaHandler getConflictExternalCompareDilemmaHandler(IAbstractConflictItem conflict) {
		// Conflicts get a conflict-specific handler, while file items and shareables share the
		// generic REST handler.
		return new RestOpenConflictInExternalCompareDilemmaHandler(this, conflict);
	}
	
	@Override
	protected OpenInExternalCompareDilemmaHandler getFileItemExternalCompareDilemmaHandler(String[] compareProperties) {
		return new RestOpenInExternalCompareDilemmaHandler(this, compareProperties);
	}
	
	@Override
	protected OpenInExternalCompareDilemmaHandler getShareableExternalCompareDilemmaHandler(String[] compareProperties) {
		return new RestOpenInExternalCompareDilemmaHandler(this, compareProperties);
	}
}
