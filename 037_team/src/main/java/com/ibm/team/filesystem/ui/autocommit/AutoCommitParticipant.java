package com.ibm.team.filesystem.ui.autocommit;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.rcp.core.internal.IAutoCommitParticipant;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Decides when to commit automatically: on save, when the workbench loses focus, and on a
 * repeating timer, limited by a minimum interval and keyboard idle time. All settings come from
 * the UI plugin preference store.
 */
public class AutoCommitParticipant implements IAutoCommitParticipant, IPropertyChangeListener {
	/**
	 * SWT event type 1 is SWT.KeyDown; installed as a display filter so every key press in the
	 * application is seen.
	 */
	private static final int SWT_KEYSTROKE_EVENT = 1;
    /**
     * Family object for Job.cancel; TimerJob.belongsTo matches it by identity.
     */
    static Object TIMER_JOB_GROUP = "ACPTimer"; //$NON-NLS-1$
	/**
	 * Milliseconds between losing focus and checking whether focus is really gone.
	 */
	private static int BLUR_TIMER_DELAY = 5000;

	// lastCommitTime is used to coordinate commit-on-interval and commit-on-save
	// when commit-on-save occurs it updates this field
	// when commit-on-interval passes, it checks this field and skips if it has been updated during the delay period

	// We perform the whole check/set of the time in one synchronized() block of "this"
	long lastCommitTime = -1;
	/**
	 * Times in milliseconds; -1 means the event has not happened yet.
	 */
	long lastCommitRequested = -1;
	long lastBlurRequest = -1;
	long lastKeystroke = -1;
	
	// Separate lock guarding the initialized flag.
	private Object initLock = new Object();
	private boolean initialized = false;

	/**
	 * implementation of IWindowListener.  Must be triggered in the UI thread.
	 * Activation is a no-op; deactivation/close waits a little bit and then
	 * commits only if no control has the focus.
	 */
	final IWindowListener windowListener = new IWindowListener() {
		public void windowActivated(IWorkbenchWindow window) {
		}

		public void windowClosed(IWorkbenchWindow window) {
			blur();
		}

		public void windowDeactivated(IWorkbenchWindow window) {
			blur();
		}

		public void windowOpened(IWorkbenchWindow window) {
		}

		private void blur()
		{
			Display d = Display.getCurrent();
			if (d == null) // not on the UI thread
				return;
			if (!store.getBoolean("commit_on_blur")) //$NON-NLS-1$
				return;
			// after a delay, check whether the workbench has really lost the focus
			synchronized (windowListener) {
				// Recorded so that an earlier pending check can tell that a newer blur arrived.
				lastBlurRequest = System.currentTimeMillis();
			}
			d.timerExec(BLUR_TIMER_DELAY, new Runnable() {
				public void run() {
					Display d = Display.getCurrent();
					if (d == null)
						return;
					// check if an additional blur event has happened
					// since the request for running this check
					synchronized (windowListener) {
						// A newer blur schedules its own check, so this one yields. Blurs at 0 ms
						// and 3000 ms make the check at 5000 ms return, and only the one at 8000
						// ms goes on.
						if (lastBlurRequest + BLUR_TIMER_DELAY > System.currentTimeMillis())
							return;
					}
					// No focused control means focus has left this application.
					if (d.getFocusControl() == null) {
						workbenchBlur();
					}
				}
			});
		}
	};	
	/**
	 * implementation of listener used to track keystrokes in the workbench.  Must be
	 * triggered in the UI thread.
	 */
	final Listener keystrokeListener = new Listener() {
		public void handleEvent(Event event) {
			long now = System.currentTimeMillis();
			// Guarded by the listener object, the same lock timersAllowCommit uses to read the
			// value.
			synchronized (keystrokeListener) {
				lastKeystroke = now;
			}
		}
	};

	/**
	 * The autocommit "save" listener.  If an autocommit has been requested but not yet
	 * performed, and one of the changed resources is a shared resource that is not
	 * ignored, a commit is started.
	 */
	final IResourceChangeListener saveListener = new IResourceChangeListener() {
		public void resourceChanged(IResourceChangeEvent event) {
			// if an autocommit happened for a change in before this event, we skip it
			synchronized (this) {
				// A commit at or after the latest request means that request was already served.
				if (lastCommitTime >= lastCommitRequested)
					return;
			}
			// if one of the affected children (resources that were changed) is both a repository sandbox and 
			// not ignored by repository sandbox, we're good.  Otherwise the save had occurred for other reasons
			// not related to repository sandbox.
			for (IResourceDelta delta : event.getDelta().getAffectedChildren()) {
				IResource resource = delta.getResource();
				IShareable shareable = (IShareable)resource.getAdapter(IShareable.class);
				if (shareable != null) {
					try {
						if (!shareable.shouldBeIgnored(TempHelper.MONITOR)) {
							commit();
							break;
						}
					} catch (FileSystemException e) {
						// couldn't determine whether or not resource needs an autocommit.  Ignore
					}
				}
			}
		}
	};
	
	private static AutoCommitParticipant instance = null;

	/**
	 * Lazily created single instance; synchronized so concurrent callers share one object.
	 */
	public synchronized static AutoCommitParticipant getInstance() {
		if (instance == null) {
			instance = new AutoCommitParticipant();

		}
		return instance;
	}

	IAutoCommitController controller;
	private final Object controllerLock = new Object();

	private IAutoCommitController getController() {
		synchronized (controllerLock) {
			return controller;
		}
	}

	IPreferenceStore store = null;

	/*
	 * Initialize as much as possible in our UI thread.
	 */
	private void init() {
		IWorkbench workbench;
		try {
			workbench = PlatformUI.getWorkbench();
		}
		catch (IllegalStateException e) {
			// we'll have to wait until init is called after the
			// workbench starts.
			synchronized (initLock) {
				initialized = false;
			}
			return;
		}
		store = UiPlugin.getDefault().getPreferenceStore();
		// Added even when auto commit is off, so turning it on later registers the other listeners
		// through propertyChange.
		store.addPropertyChangeListener(this);
		// if auto commit is not enabled, don't register any listeners
		if (!store.getBoolean("auto commit")) { //$NON-NLS-1$
			// leave initialized = false if we aren't enabled
			return;
		}
		// A save-triggered commit is only wired up when the minimum interval is positive.
		if (store.getBoolean("commit_on_save") && store.getInt("min_commit_interval") > 0) { //$NON-NLS-1$ //$NON-NLS-2$
			ResourcesPlugin.getWorkspace().addResourceChangeListener(saveListener, IResourceChangeEvent.POST_CHANGE);
		}
		if (store.getBoolean("commit_on_blur")) { //$NON-NLS-1$
			workbench.addWindowListener(windowListener);
		}
		if (store.getBoolean("commit_interval_enabled")) { //$NON-NLS-1$
			startTimerJob();
		}
		else {
			// Cancels any timer left from an earlier setup.
			cancelTimerJob();	
		}
		if (store.getInt("keyboard_idle_commit") > 0) { //$NON-NLS-1$
			addKeystrokeListener();
		}
		synchronized (initLock) {
			initialized = true;
		}
	}

	private void addKeystrokeListener() {
		final Display d = getDisplay();
		if (d != null) {
			// addFilter is posted to the UI thread with asyncExec.
			d.asyncExec(new Runnable() {
				public void run() {
					d.addFilter(SWT_KEYSTROKE_EVENT, keystrokeListener);
				}
			});
		}
	}

	private void removeKeystrokeListener() {
		final Display d = getDisplay();
		if (d != null) {
			d.asyncExec(new Runnable() {
				public void run() {
					d.removeFilter(SWT_KEYSTROKE_EVENT, keystrokeListener);
				}
			});
		}
	}
	
	private static abstract class TimerJob extends Job {
		public TimerJob() {
			super("Timer"); //$NON-NLS-1$
			setSystem(true);
		}
		@Override
		public boolean belongsTo(Object family) {
			if (family == TIMER_JOB_GROUP) {
				return true;
			}
			return false;
		}
	}
	/**
	 * Cancelling first keeps at most one timer scheduled. max_commit_interval is in minutes: 10
	 * schedules the run 600000 ms ahead.
	 */
	private void startTimerJob() {
		cancelTimerJob();
		new TimerJob() {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				timerExpired(monitor);
				return Status.OK_STATUS;
			}
		}.schedule(60000 * store.getLong("max_commit_interval")); //$NON-NLS-1$
	}

	private void cancelTimerJob() {
		Job.getJobManager().cancel(TIMER_JOB_GROUP);
	}
	
	/**
	 * Returns null when there is no window or the first window's shell or display is disposed.
	 */
	private Display getDisplay() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		Display d;
		IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
		if (windows.length > 0 && windows[0] != null) {
			Shell shell = windows[0].getShell();
			if(shell == null || shell.isDisposed())
				return null;
			d = shell.getDisplay();
			if(d.isDisposed())
				return null;
		}
		else
			return null;
		return d;
	}

	public void propertyChange(PropertyChangeEvent event) {
		final String property = event.getProperty();
		boolean autoCommitOn = store.getBoolean("auto commit"); //$NON-NLS-1$
		// handle auto-commit enable/disable
		boolean isAutoCommitPref = "auto commit".equals(property); //$NON-NLS-1$
		if (isAutoCommitPref || "commit_on_blur".equals(property)) { //$NON-NLS-1$
			if (autoCommitOn && store.getBoolean("commit_on_blur")) { //$NON-NLS-1$
				PlatformUI.getWorkbench().addWindowListener(windowListener);
			} else {
				PlatformUI.getWorkbench().removeWindowListener(windowListener);
			}
		}
		
		if (isAutoCommitPref || "commit_interval_enabled".equals(property) //$NON-NLS-1$
				|| "max_commit_interval".equals(property)) { //$NON-NLS-1$
			// stop/start the timer based on the new value
			if (autoCommitOn && store.getBoolean("commit_interval_enabled")) { //$NON-NLS-1$
				startTimerJob();
			}
			else {
				cancelTimerJob();
			}
		}
		if (isAutoCommitPref || "keyboard_idle_commit".equals(property)) { //$NON-NLS-1$
			// Always removed first, so the filter is never added twice.
			removeKeystrokeListener();
			if (autoCommitOn && store.getInt("keyboard_idle_commit") > 0) { //$NON-NLS-1$
				addKeystrokeListener();
			} 
		}
		if (isAutoCommitPref || "commit_on_save".equals(property) || "min_commit_interval".equals(property)) { //$NON-NLS-1$ //$NON-NLS-2$
			if (autoCommitOn && store.getBoolean("commit_on_save") && store.getInt("min_commit_interval") > 0) { //$NON-NLS-1$ //$NON-NLS-2$
				ResourcesPlugin.getWorkspace().addResourceChangeListener(saveListener, IResourceChangeEvent.POST_CHANGE);
			} else {
				ResourcesPlugin.getWorkspace().removeResourceChangeListener(saveListener);
			}
		}
	}

	private void workbenchBlur()
	{
		if (store.getBoolean("commit_on_blur")) { //$NON-NLS-1$
			commit();
		}
	}

	/**
	 * Reschedules itself after each expiry, so the timer repeats for as long as the interval
	 * preference stays on.
	 */
	private void timerExpired(IProgressMonitor progress) {
		if (store.getBoolean("commit_interval_enabled")) { //$NON-NLS-1$
			if (timersAllowCommit()) {
				commit(progress);
			}
			// reset the timer in the background
			startTimerJob();
		}
	}

	/**
	 * Checks the minimum commit interval and the keyboard idle time.
	 * Nobody is to hold any of our locks while invoking this method.
	 * @return true if both checks agree that a commit can happen
	 */
	private boolean timersAllowCommit() {
		// min_commit_interval is in minutes: 5 gives 300000 ms, and a commit inside that window
		// blocks this one.
		long interval = 60 * 1000 * store.getLong("min_commit_interval"); //$NON-NLS-1$
		long now = System.currentTimeMillis();
		long lastKey = -1;
		synchronized (this) {
			if (lastCommitTime + interval > now) {
				return false;
			}
		}
		// check if keystrokes skip this cycle of the timer
		if (store.getBoolean("commit_interval_enabled")) { //$NON-NLS-1$
			synchronized (keystrokeListener) {
				lastKey = lastKeystroke;
			}
			// keyboard_idle_commit is in seconds: 30 means a key press within the last 30000 ms
			// skips this cycle.
			interval = 1000L * store.getInt("keyboard_idle_commit"); //$NON-NLS-1$
			if (lastKey + interval > now) {
				return false;
			}
		}
		return true;
	}

	private void commit() {
		commit(null);
	}

	private void commit(IProgressMonitor progress) {
		IAutoCommitController controller = getController();
		synchronized (this) {
			// Stamped before the commit starts, so a save arriving meanwhile counts as already
			// served.
			lastCommitTime = System.currentTimeMillis();
		}
		// Without a monitor the commit runs in its own job; the timer passes its monitor and
		// commits inline.
		if (progress == null) {
			commitJob.schedule();
		} else {
			if (controller != null) {
				controller.commit(progress);
			}
		}
	}

	public void autocommitRequested(IAutoCommitRequest req) {
		synchronized (initLock) {
			// While not initialized, including when auto commit was off at init, every request is
			// allowed.
			if (!initialized) {
				req.allow();
				return;
			}
		}
		long now = System.currentTimeMillis();
		synchronized (this) {
			// Recorded before the decision so the save listener sees a pending request.
			lastCommitRequested = now;
		}
		if (store.getBoolean("auto commit") && store.getBoolean("commit_on_save") //$NON-NLS-1$ //$NON-NLS-2$
				&& timersAllowCommit()) {
			// An allowed request counts as a commit for the interval checks.
			req.allow();
			synchronized (this) {
				lastCommitTime = now;
			}
		} else {
			req.deny();
		}
	}

	public void userCommitted() {
		synchronized (this) {
			lastCommitTime = System.currentTimeMillis();
		}
	}

	public void install(IAutoCommitController controller) {
		synchronized (controllerLock) {
			this.controller = controller;
		}
		// When this runs off the UI thread, init runs directly; on the UI thread it is deferred
		// with asyncExec.
		final Display display = Display.getCurrent();
		if (display == null) {
			init();
			return;
		}
		else{
			display.asyncExec(new Runnable() {

				public void run() {
					init();
				}
			});
		}
	}

	/**
	 * Tolerates a workbench or workspace that is not running; each listener is removed
	 * independently.
	 */
	public void uninstall() {
		IWorkbench workbench = null;
		try {
			workbench = PlatformUI.getWorkbench();
		}
		catch (IllegalStateException ise) {
			// perhaps the workbench hasn't been started yet.
		}
		if (workbench != null) {
			workbench.removeWindowListener(windowListener);
			cancelTimerJob();
			removeKeystrokeListener();
		}
		try {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(saveListener);
		}
		catch (IllegalStateException ise) {
			// could be shutting down during workbench shutdown
		}
		if (store != null) {
			store.removePropertyChangeListener(this);
		}
		// The controller is cleared last, after every trigger is unregistered.
		synchronized (controllerLock) {
			this.controller = null;
		}
	}
	
	private Job commitJob = new Job(Messages.AutoCommitParticipant_AutocommitJobName) {
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			IAutoCommitController controller = getController();
			controller.commit(monitor);
			return Status.OK_STATUS; 
		}
	};

}
