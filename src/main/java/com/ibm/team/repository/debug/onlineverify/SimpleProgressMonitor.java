/*
 * Tracks the progress of one long task in volatile fields, so that another thread can read the
 * task name, percent complete and run time while a worker thread updates them. beginTask sets the
 * total, worked and internalWorked add to the work done, done fills in the remaining work unless
 * the task was canceled and records the end time, and the worker polls isCanceled.
 */
package com.ibm.team.repository.debug.onlineverify;

import com.ibm.team.repository.common.internal.util.StringUtils;

import org.eclipse.core.runtime.IProgressMonitor;

public class SimpleProgressMonitor implements IProgressMonitor {
	
	private volatile boolean canceled = false;
	private volatile int totalWork;
	private volatile double workDone;
	private volatile String currentTask;
	private volatile String currentSubTask;
	private volatile long startTime = System.currentTimeMillis();
	private volatile long endTime;
	
	public String getCurrentTask() {
		if (currentSubTask == null) return currentTask;
		return new StringBuilder().append(currentTask).append(" (").append(currentSubTask).append(")").toString();  
	}
	
	public String getPctComplete() {
		// Two decimals of workDone*100/totalWork, e.g. 150 of 600 gives "25.00%"; a totalWork of 0
		// (before beginTask) gives "0.00%" instead of dividing by zero.
		return String.format("%.2f%%", (totalWork == 0) ? 0 : ((workDone * 100.0) / totalWork));
	}

	public String getRunTime() {
		// endTime stays 0 until done is called, so a running task reports the time elapsed so far.
		long t = (endTime == 0) ? System.currentTimeMillis() : endTime;
		return StringUtils.getTimeString(t - startTime);
	}

	@Override
	public void beginTask(String name, int totalWork) {
		currentTask = name;
		this.totalWork = totalWork;
	}

	@Override
	public void done() {
		this.currentSubTask = "Done";
		// When canceled, workDone is left as it is, so the percentage shows how far the task got.
		if (!canceled) workDone = totalWork;
		this.endTime = System.currentTimeMillis();
	}

	@Override
	public void internalWorked(double work) {
		this.workDone += work;
	}

	@Override
	public boolean isCanceled() {
		return this.canceled;
	}

	@Override
	public void setCanceled(boolean cancelled) {
		this.canceled = cancelled;
	}

	@Override
	public void setTaskName(String name) {
		this.currentTask = name;
	}

	@Override
	public void subTask(String name) {
		this.currentSubTask = name;
	}

	@Override
	public void worked(int work) {
		workDone += work;
	}



}
