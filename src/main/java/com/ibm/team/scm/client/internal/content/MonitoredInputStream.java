package com.ibm.team.scm.client.internal.content;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.internal.Messages;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * A wrapper input stream which sends progress updates to a monitor as indicated
 */
public class MonitoredInputStream extends InputStream {

	private final InputStream in;
	private final long estimatedBytes;
	private final SubMonitor monitor;
	private long readBytes;
	private boolean cancellable;
	private final String estimatedBytesHumanReadable;
	
	/**
	 * Creates a new MonitoredInputStream which wraps the provided input stream and reports on it's
	 * progress to the given progress monitor as it is read.  This allows callees to report progress on
	 * sequential input operations that happen in an opaque, hard to track manner (e.g. http transfers
	 * where percent is hard to track). The estimatedBytes should be greater than zero and, for smoothest
	 * progress reporting, an accurate estimate of the actual bytes to transfer.
	 */
	public MonitoredInputStream(InputStream in, long estimatedBytes, IProgressMonitor monitor) {
		super();

		this.in = in;
		this.estimatedBytes = estimatedBytes;
		this.readBytes = 0;
		this.cancellable = true;
		// Progress is counted in 1000 ticks, so one tick is a tenth of a percent of
		// estimatedBytes.
		this.monitor = SubMonitor.convert(monitor, 1000);
		this.estimatedBytesHumanReadable = ScmClientUtil.bytesAsHumanReadable(estimatedBytes);
	}

	public int available() throws IOException {
		cancelIfRequested();
		final int ret = in.available();
        return ret;
	}

	public void close() throws IOException {
        in.close();
        // The wrapped stream is closed before the cancellation check, so a cancelled monitor
        // cannot skip the close.
        cancelIfRequested();
		monitor.subTask(""); //$NON-NLS-1$
        monitor.done();
	}

	public int read() throws IOException {
        cancelIfRequested();
        int b = in.read();
    	if (b != -1) {
    		this.advance(1);
    	}
        return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		cancelIfRequested();
        int i = in.read(b, off, len);
    	// End of stream (-1) and empty reads report no progress.
    	if (i > 0) {
    		this.advance(i);
    	}
		return i;
	}

	public long skip(long n) throws IOException {
        cancelIfRequested();
        long l = in.skip(n);
    	if (l > 0L) {
    		this.advance(l);
    	}		
		return l;
	}

	/**
	 * Sets whether a cancellation request on the monitor aborts operations on this stream.
	 */
	public void setIsCancellable(boolean newCancellableState) {
		this.cancellable = newCancellableState;
	}

	/**
	 * Cancellation surfaces as the unchecked OperationCanceledException, not as IOException, and
	 * only while cancellable is true.
	 */
	private void cancelIfRequested() {
		if (cancellable && monitor.isCanceled()) {
			throw new OperationCanceledException();
		}		
	}

	private void advance(long myReadBytes) {		
		// Ticks are the difference of two running totals so remainders carry over: with
		// estimatedBytes 4000, four 1-byte reads give one tick instead of none. estimatedBytes
		// must be non-zero or this division throws ArithmeticException.
		final int oldpercent = (int)((readBytes * 1000) / estimatedBytes);
		readBytes += myReadBytes;
        final int newpercent = (int)((readBytes * 1000) / estimatedBytes);
        monitor.worked(newpercent - oldpercent);
        final String msg = NLS.bind(
				Messages.MonitoredInputStream_TransferStatus,
				ScmClientUtil.bytesAsHumanReadable(this.readBytes),
				new Object[] { this.estimatedBytesHumanReadable });
        monitor.subTask(msg);
	}
	
}
