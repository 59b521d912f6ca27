// Stand-in for the Service Activator Toolkit (SAT, org.eclipse.soda.sat.*; no registry serves it).
package org.eclipse.soda.sat.core.internal.record;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Dictionary;

import org.eclipse.soda.sat.core.framework.interfaces.IProxyServiceHandler;
import org.eclipse.soda.sat.core.record.interfaces.IExportProxyServiceRecord;
import org.osgi.framework.BundleContext;

/**
 * Registers a dynamic proxy of an interface in place of the service. The real service is created
 * by the handler when the proxy is first called; each call is passed to the handler before and
 * after it runs.
 */
public class ExportProxyServiceRecord extends ExportServiceRecord implements IExportProxyServiceRecord, InvocationHandler {

	/**
	 * @return the real service behind a proxy that such a record registered, or the object itself
	 *         if it is no such proxy
	 */
	public static Object unwrapProxy(Object service) {
		if (service != null && Proxy.isProxyClass(service.getClass())) {
			InvocationHandler handler = Proxy.getInvocationHandler(service);
			if (handler instanceof ExportProxyServiceRecord) {
				return ((ExportProxyServiceRecord) handler).getRealService();
			}
		}
		return service;
	}

	private final IProxyServiceHandler handler;

	private final Object proxy;

	private Object realService;

	public ExportProxyServiceRecord(BundleContext context, Class<?> interfaceClass, IProxyServiceHandler handler,
			Dictionary<String, ?> properties) {
		super(context, new String[] { interfaceClass.getName() }, null, properties);
		if (!interfaceClass.isInterface()) {
			throw new IllegalArgumentException(interfaceClass.getName() + " is not an interface"); //$NON-NLS-1$
		}
		if (handler == null) {
			throw new IllegalArgumentException("A proxy service handler must be given"); //$NON-NLS-1$
		}
		this.handler = handler;
		this.proxy = Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class<?>[] { interfaceClass }, this);
	}

	/**
	 * @return the proxy, which is what is registered
	 */
	@Override
	public Object getService() {
		return proxy;
	}

	/**
	 * @return the real service, created by the handler on first use
	 */
	public synchronized Object getRealService() {
		if (realService == null) {
			realService = handler.createService();
			if (realService == null) {
				throw new IllegalStateException("The proxy service handler created no service for " + getNames()[0]); //$NON-NLS-1$
			}
		}
		return realService;
	}

	public Object invoke(Object proxyInstance, Method method, Object[] args) throws Throwable {
		return invoke(method, args);
	}

	/**
	 * Runs a call made on the proxy: the handler's preInvoke, the call on the real service, and
	 * the handler's postInvoke, which also runs when preInvoke or the call throws.
	 */
	public Object invoke(Method method, Object[] args) throws Throwable {
		Object token = null;
		Throwable exception = null;
		try {
			token = handler.preInvoke(proxy, method, args);
			Object service = getRealService();
			try {
				return method.invoke(service, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		} catch (Throwable t) {
			exception = t;
			throw t;
		} finally {
			handler.postInvoke(proxy, method, args, exception, token);
		}
	}
}
