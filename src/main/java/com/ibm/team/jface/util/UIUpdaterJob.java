package com.ibm.team.jface.util;

import com.ibm.team.jface.internal.util.UIUpdateManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * <p>
 * A job with work to be run in a background thread and work to be run in the UI thread,
 * scheduled through an internal update manager.
 * </p>
 * <p>
 * Background work goes into {@link #runInBackground(IProgressMonitor)}, UI work
 * into {@link #runInUI(IProgressMonitor)}.
 * </p>
 */
public class UIUpdaterJob {

	private UIUpdateManager fManager;
	private String fName;

	/**
	 * Construct a UI Updater Job, passing it the job name
	 * @param jobName
	 */
	public UIUpdaterJob(String jobName) {
		// The manager is given this job so that it can schedule its work.
		fManager = new UIUpdateManager(this);
		fName = jobName;
	}

	/**
	 * An override to this method should contain the code to be run in the background thread.
	 * This method remains a public interface so that the internal {@link org.eclipse.core.runtime.jobs.Job}
	 * does not need to be exposed unless explicitly done so.
	 */
	public IStatus runInBackground(IProgressMonitor monitor) {
		// By default there is no background work, and it reports success.
		return Status.OK_STATUS;
	}
	
	/**
	 * An override to this method should contain the code to be run in the UI thread.
	 * The default implementation does nothing.
	 */
	public IStatus runInUI(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}
	
	/**
	 * Scheduling, flags, cancel and join all go to the manager. Only cancel can be overridden.
	 */
	public final void schedule() {
		fManager.schedule();
	}
	
	public final void schedule(long delay) {
		fManager.schedule(delay);
	}
	
	public final void setSystem(boolean system) {
		fManager.setSystem(system);
	}
	
	public final void setUser(boolean user) {
		fManager.setUser(user);
	}
	
	public void cancel() {
		fManager.cancel();	
	}

	public final void join()
		throws InterruptedException {
		fManager.join();
	}

	/**
	 * The name is kept here and comes back exactly as it was given to the constructor.
	 */
	public final String getName() {
		return fName;
	}
	
}
