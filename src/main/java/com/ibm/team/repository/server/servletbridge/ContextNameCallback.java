/*
 * Hands a context path and a provisioning-finished signal between threads through two semaphores
 * that start with no permits, so each waiter blocks until the matching setter or signal gives one.
 * A volatile flag records the servlet-destroyed notification.
 */
package com.ibm.team.repository.server.servletbridge;

import java.util.concurrent.Semaphore;

public class ContextNameCallback {
	private volatile String contextPath;
	private final Semaphore sem = new Semaphore(0);
	private final Semaphore provisionFinished = new Semaphore(0);
	private volatile boolean servletDestroyed = false;

	public String getContextPath() {
		// Synchronized so only one caller consumes the permit at a time; later callers see the
		// path already set and skip the wait, but a wake-up from
		// stopWaitingForContextPathOnDeactivation leaves the path null and null is returned.
		synchronized (this)
		{
			if (contextPath == null) {
				try {
					sem.acquire();
				} catch (InterruptedException e) {
					return null;
				}
			}

			return contextPath;
		}
	}

	public void setContextPath(String contextPath) {
		if (contextPath == null) {
			throw new IllegalArgumentException("contextPath must not be null"); //$NON-NLS-1$
		}
		this.contextPath = contextPath;
		sem.release();
	}

	public void stopWaitingForContextPathOnDeactivation() {
		sem.release();
	}

	public void signalProvisionComplete() {
		provisionFinished.release();
	}

	public void waitForProvisionCompleteSignal() throws InterruptedException {
		provisionFinished.acquire();
		provisionFinished.release(); // let any other waiters through as well
	}
	public Boolean hasBridgeServletBeenDestroyed() {
		return servletDestroyed;
	}
	public void servletDestroyedNotification() {
		servletDestroyed = true;
	}
}
