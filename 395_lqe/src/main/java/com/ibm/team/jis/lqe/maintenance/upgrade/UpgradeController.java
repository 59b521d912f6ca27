/*
 * Runs one upgrade between two versions on a separate thread. start checks its arguments, then
 * under a lock creates the UpgradeTask, keeps its monitor for getStatus and starts the thread.
 * stop only interrupts the thread if it is alive.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade;

import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;

import java.util.Properties;

public class UpgradeController {

	private Object lock = new Object();
	private Thread task = null;
	IMonitor monitor = null;
	
	public void start(IVersion from, IVersion to, Properties props, IUpgradeAccessor provider) {
		
		if (provider == null) {
			throw new IllegalArgumentException("sc can not be null"); //$NON-NLS-1$
		}
		if (props == null) {
			throw new IllegalArgumentException("props can not be null"); //$NON-NLS-1$
		}
		if (from == null) {
			throw new IllegalArgumentException("from can not be null"); //$NON-NLS-1$
		}
		if (to == null) {
			throw new IllegalArgumentException("to can not be null"); //$NON-NLS-1$
		}
		
		synchronized (lock) {
			// task is never reset, so start works once per controller, and later calls throw even
			// after the thread has ended.
			if (this.task != null) {
				throw new IllegalStateException("upgrade is already started"); //$NON-NLS-1$
			}
			
			UpgradeTask runnable = new UpgradeTask(from, to, props, provider);
			this.monitor = runnable.getMonitor();
			task = new Thread(runnable);
			task.start();
		}
	}

	public void stop() {
		synchronized (lock) {
			if (task != null && task.isAlive()) {
				task.interrupt();
			}
		}
	}

	public IMonitor getStatus() {
		return monitor;
	}
}
