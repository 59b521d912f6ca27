/*
 * Counts the bytes written through to the wrapped stream. It calls the subclass's updateMonitor
 * once the count reaches a threshold that moves forward by updateIncrement, and also forces a call
 * at construction and at close.
 */
package com.ibm.team.scm.client.importz.internal.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class ProgressMonitorOutputStream extends FilterOutputStream {
	
	private IProgressMonitor monitor;
	private long bytesTotal;
	private int updateIncrement;
	private long bytesWritten;
	private long nextUpdate;
	
	public ProgressMonitorOutputStream(OutputStream out, long bytesTotal, int updateIncrement, IProgressMonitor monitor) {
		super(out);
		this.bytesTotal = bytesTotal;
		this.updateIncrement = updateIncrement;
		this.nextUpdate = updateIncrement;
		this.monitor = monitor;
		update(true);
	}
	
	public void write(int b) throws IOException {
		super.write(b);
		bytesWritten++;
		update(false);
	}
	
	public void write(byte[] b, int off, int len) throws IOException {
		try {
			// Writes straight to the wrapped stream because FilterOutputStream's array write would
			// call write(int) for each byte, and those bytes would be counted twice.
			super.out.write(b, off, len);
			bytesWritten += len;
			update(false);
		} catch (InterruptedIOException e) {
			// A partial write still counts the bytes it transferred before the exception is
			// rethrown.
			bytesWritten += e.bytesTransferred;
			update(false);
			throw e;
		}
	}
	
	public void close() throws IOException {
		try {
			super.close();
		} finally {
			update(true);
		}
	}
	
	private void update(boolean force) {
		if (force || bytesWritten >= nextUpdate) {
			if (bytesWritten >= nextUpdate) {
				// The next threshold is measured from the actual count. With an increment of 100,
				// a count of 250 sets the next update at 350, not 200.
				nextUpdate = bytesWritten + updateIncrement;
			}
			updateMonitor(bytesWritten, bytesTotal, monitor);
		}
	}

	protected abstract void updateMonitor(long bytesRead, long size,
			IProgressMonitor monitor);

}
