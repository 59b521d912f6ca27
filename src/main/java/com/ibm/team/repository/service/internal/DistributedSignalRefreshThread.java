package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IDistributedOperationService.IDistributedSignal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.osgi.util.NLS;

/**
 * This class is responsible for listening for signals from other nodes in the
 * cluster indicating that they have updated some state needed by this node, and
 * refreshing that state accordingly.
 */
public abstract class DistributedSignalRefreshThread {

	private static final Log LOGGER = LogFactory.getLog(DistributedSignalRefreshThread.class);

	/**
	 * Thread that will wait for refresh signals from other nodes in the
	 * cluster.
	 */
	private Thread refreshListenerThread;
	/**
	 * Volatile because the listener thread reads this flag while another thread sets it in
	 * stopRefreshListenerThread.
	 */
	private volatile boolean refreshListenerThreadDisabled;
	private IDistributedSignal refreshSignal;

	private IDistributedOperationService distributedOperationService;
	private String refreshSignalName;
	private String refreshThreadName;

	// Constructors/destructors

	public DistributedSignalRefreshThread(IDistributedOperationService distributedOperationService,
			String refreshSignalName, String refreshThreadName) {
		this.distributedOperationService = distributedOperationService;
		this.refreshSignalName = refreshSignalName;
		this.refreshThreadName = refreshThreadName;
	}

	// Interface to subclasses

	/**
	 * Refresh the local state. This method is invoked on the thread that
	 * listens for refresh signals from other nodes in the cluster. The method
	 * will be invoked by a single refresh thread to avoid multiple threads
	 * competing to cause the same work to be done.
	 */
	public abstract void refreshStateInternal() throws TeamRepositoryException;

	// Utility methods

	/**
	 * Acquire the IDistributedSignal that should be used to wait/trigger for
	 * a refresh.
	 * 
	 * @return the IDistributedSignal.
	 */
	private synchronized IDistributedSignal getRefreshSignal() throws TeamRepositoryException {
		// The signal is created lazily, once. The method is synchronized so the listener and the
		// trigger share the same instance.
		if (refreshSignal == null) {
			refreshSignal = distributedOperationService.getSignal(refreshSignalName);
		}
		return refreshSignal;
	}

	/**
	 * Start a thread that will listen for signals to refresh from other nodes
	 * in the cluster.
	 */
	public void startRefreshListenerThread() {
		// Outside a cluster no listener is started, and refreshStateAcrossCluster does nothing
		// either.
		if (!isInCluster()) {
			return;
		}

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The loop waits, refreshes, then waits again. A TeamRepositoryException is logged
				// and does not end the loop; only the disabled flag does.
				while (!refreshListenerThreadDisabled) {
					try {
						IDistributedSignal signal = getRefreshSignal();
						signal.waitFor();
						refreshStateInternal();
					} catch (InterruptedException e) {
						// Swallow interrupted exception; this is used as a means
						// for the infinite loop to terminate. If we are not
						// supposed to terminate then that loop will detect this and
						// continue.
					} catch (TeamRepositoryException e) {
						LOGGER.error(NLS.bind("Error waiting for notification of state change for {0}", refreshSignalName), //$NON-NLS-1$
								e);
					}
				}
			}
		};
		refreshListenerThread = new Thread(runnable, refreshThreadName);
		// A daemon thread does not keep the JVM alive at shutdown.
		refreshListenerThread.setDaemon(true);
		// Cleared before start, so an earlier stop does not make the new thread exit at once.
		refreshListenerThreadDisabled = false;
		refreshListenerThread.start();
	}

	public void stopRefreshListenerThread() {
		if (refreshListenerThread != null) {
			// The flag must be set before the interrupt so that the woken thread sees it and
			// leaves the loop.
			refreshListenerThreadDisabled = true;
			refreshListenerThread.interrupt();
			// With the reference cleared, a second stop does nothing.
			refreshListenerThread = null;
		}
	}

	/**
	 * Trigger the cluster node refresh signal, thus causing the nodes across
	 * the cluster to refresh the value.
	 */
	public void refreshStateAcrossCluster() {
		if (isInCluster()) {
			try {
				IDistributedSignal signal = getRefreshSignal();
				// Wakes listeners that are blocked in waitFor on this signal name.
				signal.trigger();
			} catch (TeamRepositoryException e) {
				LOGGER.error(NLS.bind("Error notifying cluster nodes of state change for {0}", refreshSignalName), e); //$NON-NLS-1$
			}
		}
	}

	protected boolean isInCluster() {
		return distributedOperationService.isInCluster();
	}

}
