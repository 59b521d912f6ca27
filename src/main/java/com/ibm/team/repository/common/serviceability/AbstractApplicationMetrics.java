package com.ibm.team.repository.common.serviceability;

import java.lang.management.ManagementFactory;
import java.lang.management.PlatformManagedObject;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The base of the publishers of the application's metrics as MBeans in one JMX domain: names of
 * MBeans, the MBean server, and registering and unregistering.
 */
public abstract class AbstractApplicationMetrics {

	private static final Log LOG = LogFactory.getLog(AbstractApplicationMetrics.class);

	/** a class of the application server's administration API, there only when running in it */
	private static final String WEBSPHERE_ADMIN_SERVICE_FACTORY = "com.ibm.websphere.management.AdminServiceFactory"; //$NON-NLS-1$

	/** the JVM's MBeans registered in the application server's MBean server */
	private static final List<ObjectName> crossRegisteredBeans = new ArrayList<ObjectName>();

	private final String domain;

	protected AbstractApplicationMetrics(String domain) {
		this.domain = domain;
	}

	/**
	 * @return the JMX domain of the MBeans
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * @return whether the program runs in the application server whose MBean server is not the
	 *         JVM's
	 */
	public static boolean isWebSphere() {
		try {
			Class.forName(WEBSPHERE_ADMIN_SERVICE_FACTORY);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		} catch (LinkageError e) {
			return false;
		}
	}

	/**
	 * @return the MBean server the metrics are registered in: the application server's, where
	 *         there is one, else the JVM's
	 */
	public static MBeanServer getMBeanServer() {
		if (isWebSphere()) {
			try {
				Class<?> factory = Class.forName(WEBSPHERE_ADMIN_SERVICE_FACTORY);
				Object mbeanFactory = factory.getMethod("getMBeanFactory").invoke(null); //$NON-NLS-1$
				Method getServer = mbeanFactory.getClass().getMethod("getMBeanServer"); //$NON-NLS-1$
				return (MBeanServer) getServer.invoke(mbeanFactory);
			} catch (Exception e) {
				LOG.warn("The application server's MBean server is not at hand; the JVM's is used", e); //$NON-NLS-1$
			}
		}
		return ManagementFactory.getPlatformMBeanServer();
	}

	/**
	 * @return the object name of that text
	 * @throws IllegalArgumentException if the text is not an object name
	 */
	public ObjectName createObjectName(String name) {
		try {
			return new ObjectName(name);
		} catch (MalformedObjectNameException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * Unregisters the MBeans this publisher registered.
	 */
	public abstract void cleanup();

	/**
	 * @return whether an MBean of that name is registered in the server
	 */
	public boolean isRegistered(ObjectName objectName, MBeanServer mbeanServer) {
		return mbeanServer.isRegistered(objectName);
	}

	/**
	 * Unregisters the MBean of that name from the server.
	 */
	public void unregister(MBeanServer mbeanServer, ObjectName objectName) throws MBeanRegistrationException,
			InstanceNotFoundException {
		mbeanServer.unregisterMBean(objectName);
	}

	/**
	 * Unregisters all MBeans whose names match the pattern (such as "domain:type=x,*").
	 */
	protected void internalCleanup(String pattern) {
		MBeanServer mbeanServer = getMBeanServer();
		for (ObjectName name : mbeanServer.queryNames(createObjectName(pattern), null)) {
			try {
				unregister(mbeanServer, name);
			} catch (MBeanRegistrationException e) {
				LOG.warn("MBean " + name + " could not be unregistered", e); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (InstanceNotFoundException e) {
				// already gone
			}
		}
	}

	/**
	 * @return the text in lower case, with white space and colons (which object names can't
	 *         hold as they are) replaced by underscores
	 */
	public static String subWhiteSpaceAndColonWithUnderscoreAndLowercase(String text) {
		if (text == null) {
			return null;
		}
		return text.replaceAll("[\\s:]", "_").toLowerCase(Locale.ENGLISH); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Registers the JVM's own MBeans (memory, threads, runtime, ...) in the application server's
	 * MBean server too, where that is not the JVM's, so that they are found beside the
	 * application's metrics.
	 */
	public static void crossRegisterJVMBeans() throws Exception {
		MBeanServer server = getMBeanServer();
		MBeanServer platform = ManagementFactory.getPlatformMBeanServer();
		if (server == platform) {
			return;
		}
		synchronized (crossRegisteredBeans) {
			for (Class<? extends PlatformManagedObject> type : ManagementFactory.getPlatformManagementInterfaces()) {
				for (PlatformManagedObject bean : ManagementFactory.getPlatformMXBeans(type)) {
					ObjectName name = bean.getObjectName();
					if (name != null && !server.isRegistered(name)) {
						server.registerMBean(bean, name);
						crossRegisteredBeans.add(name);
					}
				}
			}
		}
	}

	/**
	 * Unregisters the JVM's MBeans registered by {@link #crossRegisterJVMBeans()}.
	 */
	public static void deregisterJVMBeans() {
		MBeanServer server = getMBeanServer();
		synchronized (crossRegisteredBeans) {
			for (ObjectName name : crossRegisteredBeans) {
				try {
					if (server.isRegistered(name)) {
						server.unregisterMBean(name);
					}
				} catch (Exception e) {
					LOG.warn("JVM MBean " + name + " could not be unregistered", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			crossRegisteredBeans.clear();
		}
	}
}
