package com.ibm.team.performance.rpp.base.utils;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A progress monitor for API calls that prints each task, subtask and step of progress on
 * standard output and keeps the same lines, so that a task can copy them into its log.
 */
public class SysoutProgressMonitor implements IProgressMonitor {

	private String taskName = "";
	private int totalWork = UNKNOWN;
	private double worked = 0;
	private volatile boolean canceled = false;
	private StringBuffer buffer = new StringBuffer();

	public SysoutProgressMonitor() {
	}

	private synchronized void print(String line) {
		System.out.println(line);
		buffer.append(line).append("\n");
	}

	/**
	 * Hands over the lines printed since the last call; the monitor keeps collecting into a new
	 * buffer, so each line is handed over once.
	 */
	public synchronized StringBuffer getBuffer() {
		StringBuffer result = buffer;
		buffer = new StringBuffer();
		return result;
	}

	public void beginTask(String name, int totalWork) {
		this.taskName = (name == null) ? "" : name;
		this.totalWork = totalWork;
		this.worked = 0;
		print("Begin task: " + taskName + ((totalWork == UNKNOWN) ? "" : " (" + totalWork + " units)"));
	}

	public void done() {
		print("Done task: " + taskName);
	}

	public void internalWorked(double work) {
		worked += work;
		if (totalWork > 0) {
			print("  " + taskName + ": " + Math.round(100 * worked / totalWork) + "%");
		} else {
			print("  " + taskName + ": " + worked + " units");
		}
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean value) {
		canceled = value;
	}

	public void setTaskName(String name) {
		this.taskName = (name == null) ? "" : name;
		print("Task: " + taskName);
	}

	public void subTask(String name) {
		if (name != null && name.length() > 0) {
			print(name);
		}
	}

	public void worked(int work) {
		internalWorked(work);
	}
}
