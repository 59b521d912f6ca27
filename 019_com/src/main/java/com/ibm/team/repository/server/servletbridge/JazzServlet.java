/*
 * Publishes the servlet's context path through a shared callback, then waits for a provisioning
 * signal once base initialization is done. Requests and destruction share a fair read-write lock,
 * so destruction holds off until in-flight requests release it.
 */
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
 * Provides a notification that destruction of the Jazz servlet is
 * imminent. Attempts to wait until all request threads have finished
 * before allowing Equinox to stop.
 * 
 */
public class JazzServlet extends BridgeServlet {
	
	private static final long serialVersionUID = 1L;

	private static ContextNameCallback callback;
	
	/**
	 * Fair ordering means that once destroy() queues for the write lock, later requests wait
	 * behind it instead of delaying it.
	 */
	private ReadWriteLock destoryLock = new ReentrantReadWriteLock(true);
	
	/**
	 * Synchronized lazy creation gives init() and destroy() the same single instance.
	 */
	public static synchronized ContextNameCallback getCallback()
	{
		if (callback == null)
			callback = new ContextNameCallback();
		return callback;
	}
	

	@Override
	public void init(ServletConfig config) throws ServletException {
		ContextNameCallback callback = getCallback();
		callback.setContextPath(config.getServletContext().getContextPath());
		super.init(config);
		try {
			// An interrupt ends this wait silently, and init() still completes.
			callback.waitForProvisionCompleteSignal();
		} catch (InterruptedException e) {
		}
		// Ensure we're creating the MBeanServer only after we're 
		// done with init.
		ManagementFactory.getPlatformMBeanServer();
	}
	
	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		Lock lock = destoryLock.readLock();
		lock.lock();
		try {
			super.service(req, resp);
		} finally {
			lock.unlock();
		}
	}
	
	@Override
	public void destroy() {
		ContextNameCallback callback = getCallback();
		// The notification goes out before the write lock is taken, so it happens while requests
		// may still be running.
		callback.servletDestroyedNotification();
		Lock lock = destoryLock.writeLock();
		lock.lock();
		try {
			super.destroy();
		} finally {
			lock.unlock();
		}
	}

}
