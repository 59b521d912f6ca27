/*
 * A system job that runs JavaScript snippets in one browser. post queues scripts first in, first
 * out and schedules the job. The job runs only while the browser is visible and the queue is not
 * empty, and it runs each script on the UI thread. Disposing the browser clears the queue.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki;

import com.ibm.team.apt.internal.ide.ui.util.UI;

import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

public class ScriptExecutor extends Job {
	private final LinkedBlockingQueue<String> fQueue= new LinkedBlockingQueue<String>();
	private final Browser fBrowser;

	public ScriptExecutor(Browser browser) {
		super(com.ibm.team.apt.internal.ide.ui.editor.Messages.WikiFormPage2_JOB_RUN_SCRIPTS);
		setSystem(true);
		this.fBrowser= browser;
		this.fBrowser.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				fQueue.clear();
			}
		});
	}

	public void post(String script) {
		this.fQueue.add(script);
		schedule();
	}

	public void post(Collection<String> scripts) {
		this.fQueue.addAll(scripts);
		schedule();
	}

	public boolean shouldRun() {
		// A one-element array lets the UI-thread runnable hand the visibility flag back to this
		// thread.
		final boolean[] visible= new boolean[1];
		UI.syncExec(fBrowser, new Runnable() {
			public void run() {
				visible[0]= fBrowser.getVisible();
			}
		});
		if (visible[0] == true && !fQueue.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	protected IStatus run(IProgressMonitor monitor) {
		while (!fQueue.isEmpty()) {
			try {
				// Waits up to 500 ms; the result is null if the queue was emptied meanwhile, for
				// example by the dispose listener, and is then skipped.
				final String script= fQueue.poll(500, TimeUnit.MILLISECONDS);
				if (script != null) {
					// syncExec blocks until the script has run, so scripts run one at a time in
					// queue order.
					UI.syncExec(fBrowser, new Runnable() {
						public void run() {
							fBrowser.execute(script);
						}
					});
				}
			} catch (InterruptedException ie) {
				// ignored, the remaining scripts are still executed
			}
		}
		return Status.OK_STATUS;
	}
}
