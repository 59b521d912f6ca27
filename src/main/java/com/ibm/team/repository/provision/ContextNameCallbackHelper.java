package com.ibm.team.repository.provision;

import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Reaches the web application's bridge servlet from inside the framework: it waits for the
 * context path that the servlet's first request hands over, and tells the servlet when
 * provisioning is done so that requests go through.
 * <p>
 * The servlet's callback lives in the web application's class loader, which the framework's system
 * bundle reaches (the bridge exports its package to the framework); it is called through
 * reflection, so that the bundle needs no import of it. Outside a web application (the repository
 * tools), the context path comes from the system property
 * <code>com.ibm.team.repository.provision.context.path</code>.
 * </p>
 */
public class ContextNameCallbackHelper {

	private static final String SERVLET_CLASS = "com.ibm.team.repository.server.servletbridge.JazzServlet"; //$NON-NLS-1$
	private static final String SP_CONTEXT_PATH = "com.ibm.team.repository.provision.context.path"; //$NON-NLS-1$

	private static final Log logger = LogFactory.getLog(ContextNameCallbackHelper.class);

	private final BundleContext context;
	private volatile boolean deactivated = false;
	private Object callback;
	private boolean callbackLookedUp = false;

	public ContextNameCallbackHelper(BundleContext context) {
		this.context = context;
	}

	/**
	 * Waits until the bridge servlet's first request hands over the context path.
	 * 
	 * @return the context path, or <code>null</code> if the wait was ended by
	 *         {@link #stopWaitingForContextPathOnDeactivation()} or an interrupt, or if there is
	 *         neither a bridge servlet nor the system property
	 */
	public String getContextPathFromServletCallback() {
		Object cb = getCallback();
		if (cb == null) {
			String contextPath = System.getProperty(SP_CONTEXT_PATH);
			if (contextPath != null && contextPath.length() > 0 && !contextPath.startsWith("/")) { //$NON-NLS-1$
				contextPath = "/" + contextPath; //$NON-NLS-1$
			}
			return contextPath;
		}
		if (deactivated) {
			return null;
		}
		String contextPath = (String) invoke(cb, "getContextPath"); //$NON-NLS-1$
		if (deactivated || Thread.currentThread().isInterrupted()) {
			return null;
		}
		return contextPath;
	}

	/**
	 * Releases a thread waiting in {@link #getContextPathFromServletCallback()}; it then returns
	 * <code>null</code>.
	 */
	public void stopWaitingForContextPathOnDeactivation() {
		deactivated = true;
		Object cb = getCallback();
		if (cb != null) {
			invoke(cb, "stopWaitingForContextPathOnDeactivation"); //$NON-NLS-1$
		}
	}

	/**
	 * Tells the bridge servlet that provisioning is complete, so that its waiting requests go on.
	 */
	public void signalProvisionComplete() {
		Object cb = getCallback();
		if (cb != null) {
			invoke(cb, "signalProvisionComplete"); //$NON-NLS-1$
		}
	}

	private synchronized Object getCallback() {
		if (!callbackLookedUp) {
			callbackLookedUp = true;
			try {
				Bundle systemBundle = context.getBundle(0);
				Class<?> servletClass = systemBundle.loadClass(SERVLET_CLASS);
				Method getCallback = servletClass.getMethod("getCallback"); //$NON-NLS-1$
				callback = getCallback.invoke(null);
			} catch (ClassNotFoundException e) {
				logger.debug("No bridge servlet in this framework: " + e.getMessage()); //$NON-NLS-1$
			} catch (Exception e) {
				logger.error("Could not reach the bridge servlet's context name callback", e); //$NON-NLS-1$
			}
		}
		return callback;
	}

	private Object invoke(Object target, String methodName) {
		try {
			return target.getClass().getMethod(methodName).invoke(target);
		} catch (Exception e) {
			logger.error("Could not call " + methodName + " on the bridge servlet's context name callback", e); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
	}
}
