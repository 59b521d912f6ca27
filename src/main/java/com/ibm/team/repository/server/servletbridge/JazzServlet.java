package com.ibm.team.repository.server.servletbridge;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.equinox.servletbridge.BridgeServlet;

/**
 * An extension of {@link BridgeServlet} that waits for provisioning to
 * complete on the first request and guards destruction against in-flight
 * requests.
 */
public class JazzServlet extends BridgeServlet {
	
	private static final long serialVersionUID = 1L;
	private boolean provisioned;
	private static ContextNameCallback callback;

	/**
	 * The lock is fair, so once destroy() waits for the write lock, newly arriving requests queue
	 * behind it instead of delaying it indefinitely.
	 */
	private ReadWriteLock destoryLock = new ReentrantReadWriteLock(true);
	
	/**
	 * Returns the shared ContextNameCallback. If a callback has not been
	 * created, a new callback will be constructed and returned.
	 * 
	 * @return a ContextNameCallback instance
	 */
	public static synchronized ContextNameCallback getCallback() {
		if (callback == null)
			callback = new ContextNameCallback();
		return callback;
	}

	/**
	 * Initializes the servlet and marks it as not yet provisioned.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// Reset on every init, so a re-initialized instance waits for provisioning again.
		provisioned = false;

		/*
		 * Make sure the platform MBean server has been created.
		 */
		ManagementFactory.getPlatformMBeanServer();
	}

	/**
	 * Dispatches the request using {@link BridgeServlet#service(HttpServletRequest, HttpServletResponse)}.
	 * On the first request, the context path is set on the {@link ContextNameCallback}
	 * and the servlet waits for the provisioning to complete.
	 */
	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException	{
		// Concurrent first requests all block here until provisioning is signalled. Later requests
		// pass straight through.
		synchronized (this) {
			if (!provisioned) {
				ContextNameCallback callback = getCallback();
				callback.setContextPath(req.getContextPath());
				try {
					callback.waitForProvisionCompleteSignal();
				} catch (InterruptedException e) {
					// stop waiting and continue with the request
				}
				// This is set even after an interrupt, so no later request ever waits again.
				provisioned = true;
			}
		}
		// Requests share the read lock. destroy() cannot proceed until every in-flight dispatch
		// has released it.
		Lock lock = destoryLock.readLock();
		lock.lock();
		try {
			super.service(req, resp);
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Overrides {@link BridgeServlet#destroy} to clean up resources after all activities complete.
	 */
	@Override
	public void destroy() {
		/*
		 * notify the context name callback that the servlet is being destroyed.
		 */
		ContextNameCallback callback = getCallback();
		// The callback is notified before the write lock is taken, so in-flight requests do not
		// delay the notification.
		callback.servletDestroyedNotification();
		
		/*
		 * Acquire write lock to prevent any concurrent threads from 
		 * accessing critical resources.
		 */
		Lock lock = destoryLock.writeLock();
		lock.lock();
		try {
			super.destroy();
		} finally {
			lock.unlock();
		}
		
	}
}
