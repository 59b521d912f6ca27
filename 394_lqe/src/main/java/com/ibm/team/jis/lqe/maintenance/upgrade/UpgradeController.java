package com.ibm.team.jis.lqe.maintenance.upgrade;

import com.ibm.team.jis.lqe.config.IVersion;

import java.util.Properties;

/**
 * Controller for kicking off and observing upgrade tasks
 */
public class UpgradeController {
	
	/**
	 * lock guards task; task is never cleared, so each controller can start at most one upgrade
	 * and a later start throws.
	 */
	private Object lock = new Object();
	private Thread task = null;
	
	/**
	 * Null until start succeeds.
	 */
	IUpgradeMonitor monitor = null;
	
	/**
	 * Starts upgrade instance of current upgrade transformations.
	 */
	public void start(final IVersion from, final IVersion to, final Properties props, final IUpgradeAccessor provider) {
		// verify parameters
		if (provider == null) {
			throw new IllegalArgumentException("sc can not be null");
		}
		if (props == null) {
			throw new IllegalArgumentException("props can not be null");
		}
		if (from == null) {
			throw new IllegalArgumentException("from can not be null");
		}
		if (to == null) {
			throw new IllegalArgumentException("to can not be null");
		}
		synchronized(lock) {
			if (task != null) {
				throw new IllegalStateException("upgrade is already started");
			}
			
			// create upgrade task and run it on its own thread
			UpgradeTask runnable = new UpgradeTask(from, to, props, provider);
			// The monitor is set before the thread starts, so getStatus can show progress from the
			// first step.
			monitor = runnable.getMonitor();
			task = new Thread(runnable);
			
			// kick-off upgrade
			task.start();
		}
	}
	
	/**
	 * Flag that upgrade task should stop by interrupting its thread.
	 */
	public void stop() {
		synchronized(lock) {
			if (task != null && task.isAlive()) {
				// Interrupt only flags the thread; stopping depends on the running handler
				// reacting to it.
				task.interrupt();
			}
		}
	}
	
	/**
	 * @return status of upgrade transformation; null if upgrade has not started
	 */
	public IUpgradeMonitor getStatus() {
		return this.monitor;
	}
}
