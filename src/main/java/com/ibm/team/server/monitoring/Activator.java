/*
 * Acts as the OSGi bundle activator that starts and stops the monitoring bundle and hands out
 * loggers. start records the thread's context class loader and the bundle context in static
 * fields, builds an MBeanServer from the registry's provider, starts SmarterServerJMX with it
 * (with null if creation failed), then tells every registered listener. stop clears the context
 * before telling the listeners. getLog swaps the recorded class loader in as the context class
 * loader while commons-logging builds a Log. If that fails, it hands back a Log that drops
 * everything.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.server.monitoring.jmx.IMBeanServerProvider;
import com.ibm.team.server.monitoring.jmx.MBeanServerProviderRegistry;
import com.ibm.team.server.monitoring.jmx.SmarterServerJMX;
import com.ibm.team.server.monitoring.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
	/**
	 * Shared by all activator instances; registerEventListener keeps at most one entry per equal
	 * listener, and both notify methods walk it in registration order.
	 */
	private static List<ISmarterServerBundleListener> listeners = new ArrayList<ISmarterServerBundleListener>();
	private static BundleContext context;
	
	/**
	 * Runs during class initialization, before start has set classLoader, so this getLog call
	 * swaps in a null class loader.
	 */
	private static final Log LOGGER = getLog(Activator.class);
	
	// Class loader set as the context class loader while loggers are created
	public static ClassLoader classLoader = null;
	
	public static BundleContext getContext() {
		return context;
	}

	/**
	 * Order matters: loggers created after this point use the captured loader, getContext is valid
	 * during JMX configuration, and listeners hear of the start only after JMX startup has run.
	 */
	public void start(BundleContext bundleContext) throws Exception {
		// Capture the context class loader used when creating loggers
		Activator.classLoader = Thread.currentThread().getContextClassLoader();
		
		context = bundleContext;
		doConfig();
		notifyBundleStarted();
	}

	/**
	 * The context is cleared first, so listeners calling getContext from their stop callback get
	 * null.
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		context = null;
		notifyBundleStopped();
	}

	/**
	 * Sets up the MBeanServer and starts the JMX support with it.
	 * @return the MBeanServer, or null if none could be created
	 * @throws Exception if configuration fails
	 */
	public MBeanServer doConfig() throws Exception {
		// A failure in setUpMBeanServer is reported to stderr and the log and swallowed.
		// SmarterServerJMX startup still runs, receiving null, so the bundle starts without an
		// MBeanServer.
		MBeanServer server = null;
		try {
			server = setUpMBeanServer();
		} catch (Exception ex) {
			// Write to std err as well as to the log.
			String message = Messages.getString("SmarterServerJMX.noBeanServer");
			System.err.println(message);
			LOGGER.error(message);
		}
		SmarterServerJMX.aspectOf().startup(server);
		return server;
	}

	/**
	 * Either returns a non-null server or throws. The provider's exception is rethrown unchanged,
	 * and a null result becomes a RuntimeException.
	 */
	public MBeanServer setUpMBeanServer() throws Exception {
		IMBeanServerProvider provider = MBeanServerProviderRegistry.INSTANCE.getProvider();
		MBeanServer server = null;
		try {
			server = provider.createMBeanServer();
		} catch (Exception e) {
			throw e;
		}
		if(server == null) {
			throw new RuntimeException("An mbean server could not be created by the its provider");
		}
		return server;
	}
	
	/**
	 * Adding a listener equal to one already present does nothing.
	 */
	public static void registerEventListener(ISmarterServerBundleListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		
	}
	
	/**
	 * Removes the first equal listener; an unknown listener is ignored.
	 */
	public static void unregisterEventListener(ISmarterServerBundleListener listener) {
		listeners.remove(listener);
	}
	
	
	/**
	 * An exception from one listener ends the loop, so later listeners are not told and the
	 * exception leaves start.
	 */
	private void notifyBundleStarted() {
		for (ISmarterServerBundleListener listener : listeners) {
			listener.onSmarterServerBundleStarted();
		}
	}
	private void notifyBundleStopped() {
		for (ISmarterServerBundleListener listener : listeners) {
			listener.onSmarterServerBundleStopped();
		}
	}
	
	/**
	 * Wrapping the creation of a log to make sure we use the correct classloader 
	 */
	public static Log getLog(Class<?> claz) {
		// Ensure the right classloader is being used
		ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
		// On any outcome, the finally block puts the caller's context class loader back, including
		// when the fallback Log is returned.
		try {
			Thread.currentThread().setContextClassLoader(classLoader);
		
			return LogFactory.getLog(claz);
		} catch (Exception e) {
			e.printStackTrace();
			// Fallback used when LogFactory throws. Every is*Enabled reports false and every
			// logging call is ignored, so callers never get null.
			return new Log() {
				public boolean isDebugEnabled() {
					return false;
				}
			
				public boolean isErrorEnabled() {
					return false;
				}
			
				public boolean isFatalEnabled() {
					return false;
				}
			
				public boolean isInfoEnabled() {
					return false;
				}
			
				public boolean isTraceEnabled() {
					return false;
				}
			
				public boolean isWarnEnabled() {
					return false;
				}
			
				public void trace(Object message) {
				}
			
				public void trace(Object message, Throwable t) {
				}
			
				public void debug(Object message) {
				}
			
				public void debug(Object message, Throwable t) {
				}
			
				public void info(Object message) {
				}
			
				public void info(Object message, Throwable t) {
				}
			
				public void warn(Object message) {
				}
			
				public void warn(Object message, Throwable t) {
				}
			
				public void error(Object message) {
				}
			
				public void error(Object message, Throwable t) {
				}
			
				public void fatal(Object message) {
				}
			
				public void fatal(Object message, Throwable t) {
				}				
			};
		} finally {
			Thread.currentThread().setContextClassLoader(oldCL);
		}
	}

}
