/*
 * Turns byte progress into percent steps on a 100-unit task started in the constructor. It throws
 * OperationCanceledException from the next update once the monitor is cancelled, and ends the task
 * on close.
 */
package com.ibm.team.scm.client.importz.internal.utils;

import com.ibm.team.scm.client.importz.internal.SCMImportMessages;

import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public class ImportProgressMonitorOutputStream extends ProgressMonitorOutputStream {

	private int progress;
	private IProgressMonitor monitor;

	public ImportProgressMonitorOutputStream(OutputStream out, long bytesTotal, int updateIncrement, IProgressMonitor monitor) {
		super(out, bytesTotal, updateIncrement, monitor);
		this.monitor = monitor;
		monitor.beginTask(SCMImportMessages.ImportProgressMonitorOutputStream_0, 100);
	}

	@Override
	protected void updateMonitor(long bytesRead, long size, IProgressMonitor monitor) {
		if (monitor.isCanceled())
			throw new OperationCanceledException();
		int percent = (int)(bytesRead * 100 / size);
		// worked takes an increment, so only the change since the last call is passed. For
		// example, with 1000 total bytes, 250 written gives worked(25), and 600 written then gives
		// worked(35).
		monitor.worked(percent - progress);
		progress = percent;		
	}
	
	@Override
	public void close() throws IOException {
		try {
			super.close();
		} finally {
			// Runs even if closing the wrapped stream fails.
			monitor.done();
		}
	}
}
