// Stand-in for the Service Activator Toolkit (SAT, org.eclipse.soda.sat.*; no registry serves it).
package org.eclipse.soda.sat.core.framework.interfaces;

import java.lang.reflect.Method;

/**
 * Serves a service that is exported as a proxy: it creates the real service when the proxy is
 * first called, and hears of each call before and after it runs.
 */
public interface IProxyServiceHandler {

	/**
	 * @return the real service the proxy hands its calls to
	 */
	Object createService();

	/**
	 * Called before each call on the proxy. postInvoke is called once for each preInvoke, also
	 * when preInvoke throws.
	 *
	 * @return a token handed back to postInvoke
	 */
	Object preInvoke(Object proxy, Method method, Object[] arguments);

	/**
	 * Called after each call on the proxy.
	 *
	 * @param exception what the call threw, or null
	 * @param token what preInvoke returned
	 */
	void postInvoke(Object proxy, Method method, Object[] arguments, Throwable exception, Object token);
}
