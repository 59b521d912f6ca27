/*
 * Shows a part as busy by scheduling a system job through the site's progress service; the job
 * only waits on blockMutex until woken. setBusy keeps a nesting count under that lock, schedules
 * the job once when the count turns positive, and cancels and wakes it when the count drops to
 * zero or below. After dispose the job is woken and later setBusy calls are ignored.
 */
package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.repository.rcp.ui.parts.IBusyHandler;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;
import org.eclipse.ui.services.IDisposable;

/**
 * A busy handler that shows progress for a part through a system job that
 * blocks while the part is busy.
 */
public class PartBusyHandler implements IBusyHandler, IDisposable {

	private IWorkbenchSiteProgressService service;
	private Job progressJob;
	private Object blockMutex = new Object();
	/**
	 * Nesting count: the calls true, true, false leave 1, so the job keeps running.
	 */
	private int busyCount = 0;
	private boolean disposed = false;
	private boolean scheduled;

	public PartBusyHandler(IWorkbenchPartSite site) {
		service = (IWorkbenchSiteProgressService) site.getAdapter(IWorkbenchSiteProgressService.class);
		progressJob = new Job(site.getRegisteredName()) {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					synchronized (blockMutex) {
						try {
							// A job already cancelled before it reaches the wait returns at once
							// instead of blocking with nothing left to notify it.
							if (!monitor.isCanceled()) {
								blockMutex.wait();
							}
						} catch (InterruptedException wakeUp) {
						}
					}
				} finally {
					monitor.done();
					// Clearing the flag when the job ends lets the next busy transition schedule
					// it again.
					scheduled = false;
				}
				return Status.OK_STATUS;
			}
		};
		progressJob.setSystem(true);
	}

	public void setBusy(boolean isBusy) {
		synchronized (blockMutex) {
			if (disposed) {
				return;
			}
			if (isBusy) {
				busyCount++;
			}
			else {
				busyCount--;
			}
			if (busyCount > 0) {
				if (!scheduled) {
					scheduled = true;
					service.schedule(progressJob);
				}
			}
			else {
				scheduled = false;
				progressJob.cancel();
				blockMutex.notifyAll();
			}
		}
	}
	
	public void dispose() {
		synchronized (blockMutex) {
			disposed = true;
			scheduled = false;
			blockMutex.notifyAll();
		}
		setBusy(false);
	}
}
