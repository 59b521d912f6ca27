/*
 * Wraps an output stream and reports bytes written as progress on a SubMonitor of 1000 ticks,
 * scaled against an estimated total. When the stream is cancellable, each write and flush first
 * checks the monitor and throws OperationCanceledException before it touches the wrapped stream.
 * close closes the wrapped stream before that check, and only then clears the subtask and calls
 * done. writtenBytes starts at the default of zero.
 */
package com.ibm.team.scm.client.internal.content;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.internal.Messages;

import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * A wrapper output stream which sends progress updates to a monitor as indicated
 */
public class MonitoredOutputStream extends OutputStream {

	private final OutputStream out;
	private final long estimatedBytes;
	private final SubMonitor monitor;
	private long writtenBytes;
	private boolean cancellable;
	private final String estimatedBytesHumanReadable;

	public MonitoredOutputStream(OutputStream out, long estimatedBytes, IProgressMonitor monitor) {
		super();

		this.out = out;
		this.estimatedBytes = estimatedBytes;
		this.cancellable = true;
		// The 1000 ticks let advance report progress in thousandths of estimatedBytes.
		// estimatedBytes must be nonzero, or the long division in advance throws
		// ArithmeticException.
		this.monitor = SubMonitor.convert(monitor, 1000);
		this.estimatedBytesHumanReadable = ScmClientUtil.bytesAsHumanReadable(estimatedBytes);
	}

	public void write(int b) throws IOException {
		cancelIfRequested();
		out.write(b);
		this.advance(1);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		cancelIfRequested();
		out.write(b, off, len);
		// len is counted only after out.write returns, so a failed write adds no progress.
		this.advance(len);
	}

	public void flush() throws IOException {
		cancelIfRequested();
		out.flush();
	}

	public void close() throws IOException {
        // Closing first means the wrapped stream is closed even when a cancel is pending. That
        // cancel then throws before subTask and done are called.
        out.close();
        cancelIfRequested();
		monitor.subTask(""); //$NON-NLS-1$
        monitor.done();
	}

	/**
	 * Sets whether a cancellation request on the monitor aborts operations on this stream.
	 */
	public void setIsCancellable(boolean newCancellableState) {
		this.cancellable = newCancellableState;
	}

	private void cancelIfRequested() {
		if (cancellable && monitor.isCanceled()) {
			throw new OperationCanceledException();
		}		
	}

	private void advance(long myWrittenBytes) {		
		// Ticks are the difference of cumulative thousandths, so rounding never builds up. With an
		// estimate of 3000, writing 1 byte gives 0 to 0 and worked(0). Two more bytes make 3 in
		// total, which gives 0 to 1 and worked(1).
		final int oldpercent = (int)((writtenBytes * 1000) / estimatedBytes);
		writtenBytes += myWrittenBytes;
        final int newpercent = (int)((writtenBytes * 1000) / estimatedBytes);
        monitor.worked(newpercent - oldpercent);
        final String msg = NLS.bind(
				Messages.MonitoredOutputStream_TransferStatus,
				ScmClientUtil.bytesAsHumanReadable(this.writtenBytes),
				new Object[] { this.estimatedBytesHumanReadable });
        monitor.subTask(msg);
	}
	
}
