/*
 * Supplies the JVM platform MBean server when a Liberty REST connector class can be loaded from
 * the system bundle, and copies a set of java.lang MXBeans into that server while the monitoring
 * bundle runs. The inner Provider registers itself for bundle events when it is constructed. On
 * the start event it wraps each of those MXBeans in a WebsphereReadOnlyBeanProxy, registers it and
 * records the name, and on the stop event it unregisters the recorded names. The outer class
 * passes the Provider and then the default JVM platform provider to its superclass.
 */
package com.ibm.team.server.monitoring.jmx;

import com.ibm.team.server.monitoring.Activator;
import com.ibm.team.server.monitoring.ISmarterServerBundleListener;
import com.ibm.team.server.monitoring.nls.Messages;

import java.lang.management.CompilationMXBean;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryManagerMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.util.ArrayList;
import java.util.List;

import javax.management.DynamicMBean;
import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.eclipse.osgi.util.NLS;

public class LibertyMBeanServerProvider extends CompositeMBeanServerProvider {

	public static final Log LOGGER = Activator.getLog(LibertyMBeanServerProvider.class);
	
	
	static class Provider implements IMBeanServerProvider, ISmarterServerBundleListener {
		
		/**
		 * Returns true only when the system bundle (id 0) can load the connector class; a
		 * ClassNotFoundException gives false.
		 */
		private boolean isLiberty() {
			try {
				Class<?> restConnector = Activator.getContext().getBundle(0).loadClass(REST_CONNECTOR_CLASS);
				if(restConnector == null) return false;
				return true;
			} catch (ClassNotFoundException e) {
				return false;
			}
		}
		
		/**
		 * Because it registers in the constructor, every new Provider receives start and stop
		 * callbacks, including the one the outer constructor builds.
		 */
		protected Provider() {
			Activator.registerEventListener(this);
		}
		
		private static final String REST_CONNECTOR_CLASS = "com.ibm.ws.jmx.connector.client.rest.internal.Connector";
		/**
		 * The list is static, so all Provider instances share it; it holds only names this class
		 * registered itself, and those are what the stop handler removes.
		 */
		private static final List<ObjectName> crossedBeans = new ArrayList<>();
		
		/**
		 * When the name is already taken this logs at info level and returns false instead of
		 * throwing. That name is not recorded, so a bean registered elsewhere is never
		 * unregistered here. Other registration failures still propagate.
		 */
		private boolean crossBeanIgnoreExistance(MBeanServer beanServer, DynamicMBean bean, ObjectName name) throws MBeanRegistrationException, NotCompliantMBeanException {
			try {
				crossBean(beanServer, bean, name);
				return true;
			} catch (InstanceAlreadyExistsException e) {
				if(LOGGER.isInfoEnabled()) {
					LOGGER.info(NLS.bind(Messages.getString("LibertyMBeanServerProvider.beanAlreadyExists"), name)); //$NON-NLS-1$
				}
				return false;
			}
		}
		
		/**
		 * The name is recorded only after registerMBean succeeds, so a failed registration leaves
		 * the list unchanged.
		 */
		private void crossBean(MBeanServer beanServer, DynamicMBean bean, ObjectName name) throws InstanceAlreadyExistsException, MBeanRegistrationException, NotCompliantMBeanException {
			beanServer.registerMBean(new WebsphereReadOnlyBeanProxy(bean), name);
			crossedBeans.add(name);
		}
		
		/**
		 * Names are built from each MXBean's getName; for example, a collector named Copy gives
		 * java.lang:type=GarbageCollector,name=Copy. A name that already exists is skipped, but
		 * any other exception, such as a failed DynamicMBean cast or a malformed name, ends the
		 * remaining registrations and leaves the earlier ones recorded.
		 */
		private void crossRegisterJVMBeans(MBeanServer beanServer) throws Exception {
			if(beanServer != null) {
				crossBeanIgnoreExistance(beanServer, (DynamicMBean)ManagementFactory.getClassLoadingMXBean(), new ObjectName("java.lang:type=ClassLoading")); //$NON-NLS-1$
				crossBeanIgnoreExistance(beanServer, (DynamicMBean)ManagementFactory.getMemoryMXBean(), new ObjectName("java.lang:type=Memory")); //$NON-NLS-1$
				crossBeanIgnoreExistance(beanServer, (DynamicMBean)ManagementFactory.getThreadMXBean(), new ObjectName("java.lang:type=Threading")); //$NON-NLS-1$
				crossBeanIgnoreExistance(beanServer, (DynamicMBean)ManagementFactory.getRuntimeMXBean(), new ObjectName("java.lang:type=Runtime")); //$NON-NLS-1$
				crossBeanIgnoreExistance(beanServer, (DynamicMBean)ManagementFactory.getOperatingSystemMXBean(), new ObjectName("java.lang:type=OperatingSystem")); //$NON-NLS-1$
	
				// ManagementFactory returns null when the JVM has no compilation system, so this
				// bean is registered only when one is present.
				CompilationMXBean compilationMXBean = ManagementFactory.getCompilationMXBean();
				if(compilationMXBean != null) {
					crossBeanIgnoreExistance(beanServer, (DynamicMBean)compilationMXBean, new ObjectName("java.lang:type=Compilation")); //$NON-NLS-1$
				}
				
				for(GarbageCollectorMXBean mbean : ManagementFactory.getGarbageCollectorMXBeans()) {
					crossBeanIgnoreExistance(beanServer, (DynamicMBean)mbean, new ObjectName("java.lang:type=GarbageCollector,name="+mbean.getName())); //$NON-NLS-1$
				}
				
				for(MemoryManagerMXBean mbean : ManagementFactory.getMemoryManagerMXBeans()) {
					crossBeanIgnoreExistance(beanServer, (DynamicMBean)mbean, new ObjectName("java.lang:type=MemoryManager,name="+mbean.getName())); //$NON-NLS-1$
				}
				
				for(MemoryPoolMXBean mbean : ManagementFactory.getMemoryPoolMXBeans()) {
					crossBeanIgnoreExistance(beanServer, (DynamicMBean)mbean, new ObjectName("java.lang:type=MemoryPool,name="+mbean.getName())); //$NON-NLS-1$
				}
			} else {
				throw new RuntimeException("Cannot cross register beans, bean server is null");
			}
		}
		
		/**
		 * Each name is unregistered on its own and failures are ignored, so one missing bean does
		 * not stop the rest; the list is cleared in every case.
		 */
		private void deregisterJVMBeans(MBeanServer beanServer) {
			for(ObjectName name : crossedBeans) {
				try {
					beanServer.unregisterMBean(name);
				} catch (Exception e) {}
			}
			crossedBeans.clear();
		}
		
		protected MBeanServer getMBeanServer() throws Exception {
			return ManagementFactory.getPlatformMBeanServer();
		}
		
		@Override
		public MBeanServer createMBeanServer() throws Exception {
			if(isLiberty() == false) {
				throw new RuntimeException(Messages.getString("LibertyMBeanServerProvider.libertyProviderNotDetected"));
			}
			return getMBeanServer();
		}

		@Override
		public void onSmarterServerBundleStarted() {
			// Errors are swallowed here, so a failed or partial registration shows only as missing
			// beans.
			try {
				crossRegisterJVMBeans(getMBeanServer());
			} catch (Exception e) {
				//Do nothing
			}
		}

		@Override
		public void onSmarterServerBundleStopped() {
			try {
				deregisterJVMBeans(getMBeanServer());
			} catch (Exception e) {
				// Do nothing
			}
		}
		
	}
	
	public LibertyMBeanServerProvider() {
		super(new Provider(), IMBeanServerProvider.DEFAULT_JVM_PLATFORM_MBEAN_SERVER_PROVIDER);
	}
	
}
