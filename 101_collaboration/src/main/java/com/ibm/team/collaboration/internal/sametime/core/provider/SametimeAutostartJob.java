/*
 * Launches the configured Sametime executable as a background job and then waits for the session
 * to report a login. The process's output and error streams are drained on daemon threads. The job
 * polls the session once a second until it is logged in, the user cancels, or the attempts run
 * out.
 */
package com.ibm.team.collaboration.internal.sametime.core.provider;

import com.ibm.team.collaboration.internal.sametime.core.SametimeMessages;
import com.ibm.team.foundation.client.util.FoundationJob;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

final class SametimeAutostartJob extends FoundationJob {

	/**
	 * Polled once a second, 512 attempts give the client roughly 512 seconds, about eight and a
	 * half minutes, to log in.
	 */
	private static final int NUMBER_CONNECTION_ATTEMPTS = 512;

	private final class NullReader implements Runnable {

		private final InputStream fStream;

		public NullReader(InputStream stream) {
			Assert.isNotNull(stream);
			fStream = stream;
		}

		@Override
		public void run() {
			// We're just going to slurp and ignore all of the output from this
			// pipe so it doesn't gum up the works.
			try {
				while (fStream.read() != -1)
					;
			} catch (IOException e) {
				// Nothing to do if we have problems reading from the input stream.
			}
		}
	}

	private final String fPath;
	private final SametimeSession fSession;

	SametimeAutostartJob(SametimeSession session, String path) {
		super(SametimeMessages.SametimeAutostartJob_0);
		Assert.isNotNull(session);
		Assert.isNotNull(path);
		fSession = session;
		fPath = path;

		// Set priority
		setPriority(LONG);

		// Shown to the user as a regular job
		setSystem(false);
	}

	@Override
	protected IStatus runProtected(IProgressMonitor monitor) {
		if (monitor != null)
			monitor.beginTask(
					SametimeMessages.SametimeAutostartJob_1, IProgressMonitor.UNKNOWN);
		try {
			Runtime runtime = Runtime.getRuntime();
			// The working directory is the executable's parent folder. If the path has no parent
			// this is null, and the process inherits the current directory.
			Process imm = runtime.exec(new String[] { fPath }, null, new File(fPath).getParentFile());
			// Both pipes are drained, since a process that writes enough output can block once a
			// pipe buffer fills. Daemon threads keep the readers from holding the JVM open.
			Thread thread = new Thread(new NullReader(imm.getErrorStream()));
			thread.setDaemon(true);
			thread.start();
			thread = new Thread(new NullReader(imm.getInputStream()));
			thread.setDaemon(true);
			thread.start();
			for (int i = 0; i < NUMBER_CONNECTION_ATTEMPTS; ++i) {
				if (fSession.isLoggedIn())
					return Status.OK_STATUS;
				if (monitor != null && monitor.isCanceled())
					return Status.CANCEL_STATUS;
				try {
					// An interrupt only shortens this wait; the loop still counts the attempt and
					// keeps polling.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// Ignored
				}
			}
			return new Status(IStatus.ERROR,
					"com.ibm.team.collaboration.sametime.rcp.core", SametimeMessages.SametimeAutostartJob_3, null); //$NON-NLS-1$
		} catch (IOException e) {
			return new Status(IStatus.ERROR,
					"com.ibm.team.collaboration.sametime.rcp.core", SametimeMessages.SametimeAutostartJob_2, e); //$NON-NLS-1$
		} finally {
			if (monitor != null)
				monitor.done();
		}
	}
}
