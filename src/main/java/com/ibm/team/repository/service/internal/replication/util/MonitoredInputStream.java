package com.ibm.team.repository.service.internal.replication.util;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * An input stream that reports to a progress monitor how much of the wrapped stream has been read.
 * The stream takes the given number of ticks of the monitor and spreads them over the expected
 * number of bytes; a <code>null</code> monitor reports nowhere. Reading from a cancelled monitor
 * throws {@link OperationCanceledException}.
 */
public class MonitoredInputStream extends InputStream {

	private final InputStream in;
	private final long expectedBytes;
	private final int ticks;
	private final SubMonitor monitor;
	private long readBytes = 0;
	private int reportedTicks = 0;

	/**
	 * @param in the stream to read from
	 * @param ticks the ticks of the monitor that reading the whole stream takes
	 * @param expectedBytes the number of bytes the stream is expected to hold
	 * @param monitor the monitor to report to, or <code>null</code>
	 * @param taskName the name shown while the stream is read, or <code>null</code>
	 */
	public MonitoredInputStream(InputStream in, int ticks, long expectedBytes, IProgressMonitor monitor, String taskName) {
		this.in = in;
		this.ticks = ticks;
		this.expectedBytes = expectedBytes;
		this.monitor = SubMonitor.convert(monitor, ticks);
		if (taskName != null) {
			this.monitor.subTask(taskName);
		}
	}

	@Override
	public int read() throws IOException {
		checkCanceled();
		int b = in.read();
		if (b != -1) {
			advance(1);
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		checkCanceled();
		int count = in.read(b, off, len);
		if (count > 0) {
			advance(count);
		}
		return count;
	}

	@Override
	public long skip(long n) throws IOException {
		checkCanceled();
		long skipped = in.skip(n);
		if (skipped > 0) {
			advance(skipped);
		}
		return skipped;
	}

	@Override
	public int available() throws IOException {
		return in.available();
	}

	@Override
	public void close() throws IOException {
		try {
			in.close();
		} finally {
			monitor.done();
		}
	}

	private void advance(long bytes) {
		readBytes += bytes;
		if (expectedBytes <= 0) {
			return;
		}
		int done = (int) Math.min(ticks, readBytes * ticks / expectedBytes);
		if (done > reportedTicks) {
			monitor.worked(done - reportedTicks);
			reportedTicks = done;
		}
	}

	private void checkCanceled() {
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}
}
