package com.ibm.team.enterprise.ibmi.internal.langdef.ui.jobs;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Shell;

/**
 * Listens to the job of a LongRunningJob and, once the job is done (whatever its result), runs
 * onEnd in the user interface thread of the given shell, so onEnd may open dialogs on it. Nothing
 * runs when the shell has been disposed by then.
 */
public abstract class LongRunningJobListener extends JobChangeAdapter {

	private final Shell shell;

	/**
	 * @param shell
	 *            the shell whose display runs onEnd
	 */
	public LongRunningJobListener(Shell shell) {
		this.shell = shell;
	}

	/**
	 * Runs in the user interface thread after the job has ended.
	 */
	protected abstract void onEnd();

	@Override
	public void done(IJobChangeEvent event) {
		if (shell.isDisposed()) {
			return;
		}
		shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!shell.isDisposed()) {
					onEnd();
				}
			}
		});
	}
}
