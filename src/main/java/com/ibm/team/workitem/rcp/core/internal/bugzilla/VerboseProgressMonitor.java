/*
 * Wraps another progress monitor and prints task names to standard output before delegating each
 * call.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

/**
 * Echoes task and subtask names to standard output.
 * 
 */

public class VerboseProgressMonitor extends ProgressMonitorWrapper {

	private String fTaskName= ""; //$NON-NLS-1$

	public VerboseProgressMonitor(IProgressMonitor monitor) {
		super(monitor);
	}

	public void beginTask(String name, int totalWork) {
		this.fTaskName= name;
		System.out.println(fTaskName);
		super.beginTask(name, totalWork);
	}

	public void subTask(String name) {
		// Prints the last task name directly followed by the subtask name, with no separator.
		// setTaskName updates that prefix without printing.
		System.out.println(fTaskName + name);
		super.subTask(name);
	}

	public void setTaskName(String name) {
		this.fTaskName= name;
		super.setTaskName(name);

	}
	
}
