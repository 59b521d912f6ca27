package com.ibm.team.scm.client.content;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

/**
 * A monitor which also checks the cancellation of the underlying session.
 * <br>
 * This is useful for monitors that are handed to other implementations, which could otherwise only detect cancellations of the direct monitor itself.
 * 
 * 
 */
public class CombinedCancellationMonitor extends ProgressMonitorWrapper {
	final ProgressHandlingVersionedContentManagerSession<?, ?> session;

	/**
	 * constructs a new progress monitor primarily wrapping the given monitor and using the session as secondary source for cancellation events.
	 * 
	 * @param mainMonitor 
	 *            the monitor to wrap
	 * @param session
	 *            the session to check for cancellation
	 */
	public CombinedCancellationMonitor(IProgressMonitor mainMonitor, ProgressHandlingVersionedContentManagerSession<?, ?> session) {
		super(mainMonitor);
		this.session = session;
	}
	
	@Override
	public boolean isCanceled() {
		// A cancellation seen on the session is latched into the wrapped monitor. Later checks,
		// and other holders of that monitor, then see it without asking the session.
		if (super.isCanceled()){
			return true;
		} else if (session.isCanceled()) {
			super.setCanceled(true);
			return true;
		} else { 
			return false;
		}
	}
	
}
