package com.ibm.team.connector.scm.cc.ide.ui.common;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * Job that computes a result in the background and hands it to the UI thread.
 */
public abstract class UIJobOp<ResultType> extends Job {

	public UIJobOp(String name) {
		super(name);
	}

	/**
	 * Runs on the job's worker thread. runInUI is queued with asyncExec, and this method returns
	 * OK without waiting for it or checking the result. A null result is passed on as is.
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		final ResultType result = runInBackground(monitor);
		
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				runInUI(result);
			}
		});
		
		return Status.OK_STATUS;
	}
	
	/**
	 * This is executed in the worker thread
	 * 
	 * @param monitor
	 * @return the result
	 */
	protected abstract ResultType runInBackground(IProgressMonitor monitor);
	
	/**
	 * This is executed in the UI thread
	 * 
	 * @param result
	 */
	protected abstract void runInUI(ResultType result);

}
