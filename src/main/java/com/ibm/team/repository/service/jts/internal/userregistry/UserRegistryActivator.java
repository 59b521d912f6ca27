package com.ibm.team.repository.service.jts.internal.userregistry;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

public class UserRegistryActivator implements BundleActivator {
	
	private static String BRIDGE_SERVLET_CLASSNAME = "org.eclipse.equinox.servletbridge.BridgeServlet"; //$NON-NLS-1$
	/**
	 * Until start() runs, this is this class's own loader. Afterwards it is the bridge servlet's
	 * loader or a proxy over the system bundle.
	 */
	private static ClassLoader systemClassLoader = (UserRegistryActivator.class).getClassLoader(); // will change during start()

	/* (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	@Override
    public void start(BundleContext context) {
		try {
			// The bridge servlet class is found through the system bundle only when the framework
			// runs inside the servlet bridge. Any exception, not just ClassNotFoundException,
			// selects the proxy loader instead.
			Class<?> bridgeServletClass = context.getBundle(Constants.SYSTEM_BUNDLE_ID).loadClass(BRIDGE_SERVLET_CLASSNAME);
			setSystemClassLoader(bridgeServletClass.getClassLoader());
		} catch (Exception e) {
			// working without the bridge servlet
			setSystemClassLoader(new BundleProxyClassLoader(context.getBundle(Constants.SYSTEM_BUNDLE_ID)));
		}
	}
	
	/**
	 * @return the class loader of the bridge servlet, or a proxy for the system bundle
	 */
	public static ClassLoader getSystemClassLoader() {
		return systemClassLoader;
	}
	
	/**
	 * @param classLoader
	 */
	private static void setSystemClassLoader(ClassLoader classLoader) {
		systemClassLoader = classLoader;
	}

	/* (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	@Override
    public void stop(BundleContext context) throws Exception {
	}
}
