/*
 * Reaches the WebSphere admin MBean server through reflection on AdminServiceFactory, which is
 * loaded through the system bundle. While the monitoring bundle runs, it copies a set of java.lang
 * MXBeans into the default MBean server obtained from that admin server. The inner Provider
 * registers itself for bundle events when constructed; the start event wraps, registers and
 * records each MXBean, and the stop event unregisters the recorded names. createMBeanServer checks
 * that the factory class exists and returns the admin server itself. The outer class passes the
 * Provider and then the default JVM platform provider to its superclass.
 */
package com.ibm.team.server.monitoring.jmx;

import com.ibm.team.server.monitoring.Activator;
import com.ibm.team.server.monitoring.ISmarterServerBundleListener;

import java.lang.management.CompilationMXBean;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryManagerMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.management.DynamicMBean;
import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;

public class WebsphereMBeanServerProvider extends CompositeMBeanServerProvider {

	public static final Log LOGGER = Activator.getLog(WebsphereMBeanServerProvider.class);
	
	
	static class Provider implements IMBeanServerProvider, ISmarterServerBundleListener {
		
		/**
		 * Returns true only when the system bundle can load AdminServiceFactory; a
		 * ClassNotFoundException gives false.
		 */
		private boolean isWebSphere() {
			try {
				Class<?> adminServiceFactory = Activator.getContext().getBundle(0).loadClass(ADMIN_SERVICE_FACTORY_CLASS);
				if(adminServiceFactory == null) return false;
				return true;
			} catch (ClassNotFoundException e) {
				return false;
			}
		}
		
		/**
		 * Registering here means every instance, including subclass instances, receives start and
		 * stop callbacks.
		 */
		protected Provider() {
			Activator.registerEventListener(this);
		}
		
		private static final String ADMIN_SERVICE_FACTORY_CLASS = "com.ibm.websphere.management.AdminServiceFactory"; //$NON-NLS-1$
		private static final String GET_MBEAN_FACTORY_METHOD = "getMBeanFactory"; //$NON-NLS-1$
		private static final String GET_MBEAN_SERVER_METHOD = "getMBeanServer"; //$NON-NLS-1$
		private static final String GET_DEFAULT_MBEAN_SERVER_METHOD = "getDefaultMBeanServer"; //$NON-NLS-1$
		/**
		 * The list is static, so every instance of this Provider and its subclasses shares it; it
		 * lists the names this code registered, which the stop handler removes.
		 */
		private static final List<ObjectName> crossedBeans = new ArrayList<>();
		
		/**
		 * The name is recorded only after registerMBean succeeds.
		 */
		private void crossBean(MBeanServer beanServer, DynamicMBean bean, ObjectName name) throws InstanceAlreadyExistsException, MBeanRegistrationException, NotCompliantMBeanException {
			beanServer.registerMBean(new WebsphereReadOnlyBeanProxy(bean), name);
			crossedBeans.add(name);
		}
		
		/**
		 * The first failure ends the whole sequence, including an InstanceAlreadyExistsException
		 * for a name already present, and earlier names stay recorded. Names are built from
		 * getName; for example, a pool named Metaspace gives
		 * java.lang:type=MemoryPool,name=Metaspace.
		 */
		private void crossRegisterJVMBeans(MBeanServer beanServer) throws Exception {
			if(beanServer != null) {
				crossBean(beanServer, (DynamicMBean)ManagementFactory.getClassLoadingMXBean(), new ObjectName("java.lang:type=ClassLoading")); //$NON-NLS-1$
				crossBean(beanServer, (DynamicMBean)ManagementFactory.getMemoryMXBean(), new ObjectName("java.lang:type=Memory")); //$NON-NLS-1$
				crossBean(beanServer, (DynamicMBean)ManagementFactory.getThreadMXBean(), new ObjectName("java.lang:type=Threading")); //$NON-NLS-1$
				crossBean(beanServer, (DynamicMBean)ManagementFactory.getRuntimeMXBean(), new ObjectName("java.lang:type=Runtime")); //$NON-NLS-1$
				crossBean(beanServer, (DynamicMBean)ManagementFactory.getOperatingSystemMXBean(), new ObjectName("java.lang:type=OperatingSystem")); //$NON-NLS-1$
	
				// ManagementFactory returns null when the JVM has no compilation system, so this
				// bean is registered only when one is present.
				CompilationMXBean compilationMXBean = ManagementFactory.getCompilationMXBean();
				if(compilationMXBean != null) {
					crossBean(beanServer, (DynamicMBean)compilationMXBean, new ObjectName("java.lang:type=Compilation")); //$NON-NLS-1$
				}
				
				for(GarbageCollectorMXBean mbean : ManagementFactory.getGarbageCollectorMXBeans()) {
					crossBean(beanServer, (DynamicMBean)mbean, new ObjectName("java.lang:type=GarbageCollector,name="+mbean.getName())); //$NON-NLS-1$
				}
				
				for(MemoryManagerMXBean mbean : ManagementFactory.getMemoryManagerMXBeans()) {
					crossBean(beanServer, (DynamicMBean)mbean, new ObjectName("java.lang:type=MemoryManager,name="+mbean.getName())); //$NON-NLS-1$
				}
				
				for(MemoryPoolMXBean mbean : ManagementFactory.getMemoryPoolMXBeans()) {
					crossBean(beanServer, (DynamicMBean)mbean, new ObjectName("java.lang:type=MemoryPool,name="+mbean.getName())); //$NON-NLS-1$
				}
			} else {
				throw new RuntimeException("Cannot cross register beans, bean server is null");
			}
		}
		
		/**
		 * Each unregistration failure is ignored so the rest still run, and the list is cleared in
		 * every case.
		 */
		private void deregisterJVMBeans(MBeanServer beanServer) {
			for(ObjectName name : crossedBeans) {
				try {
					beanServer.unregisterMBean(name);
				} catch (Exception e) {}
			}
			crossedBeans.clear();
		}
		
		/**
		 * Calls a public no-argument getDefaultMBeanServer on the given server's runtime class; a
		 * server without that method throws NoSuchMethodException.
		 */
		protected MBeanServer getDefaultMBeanServer(MBeanServer beanServer) throws Exception {
			Method getMBeanServer = beanServer.getClass().getMethod(GET_DEFAULT_MBEAN_SERVER_METHOD);
			return (MBeanServer) getMBeanServer.invoke(beanServer);
		}
		
		/**
		 * getMBeanFactory is invoked with a null target, so it must be static; getMBeanServer is
		 * then looked up on the factory's runtime class. Outside WebSphere the first step throws
		 * ClassNotFoundException.
		 */
		protected MBeanServer getMBeanServer() throws Exception {
			Class<?> adminServiceFactory = Activator.getContext().getBundle(0).loadClass(ADMIN_SERVICE_FACTORY_CLASS);
			Method getMBeanFactory = adminServiceFactory.getMethod(GET_MBEAN_FACTORY_METHOD);
			Object mbeanFactory = getMBeanFactory.invoke(null);
			Method getMBeanServer = mbeanFactory.getClass().getMethod(GET_MBEAN_SERVER_METHOD);
			return (MBeanServer) getMBeanServer.invoke(mbeanFactory);
		}
		
		@Override
		public MBeanServer createMBeanServer() throws Exception {
			if(isWebSphere() == false) {
				throw new RuntimeException("The Websphere mbean server provider was specified, but Websphere has not been detected");
			}
			return getMBeanServer();
		}

		@Override
		public void onSmarterServerBundleStarted() {
			try {
				// Beans go to the default server, not the one createMBeanServer returns. Errors,
				// including a missing class or method, are swallowed.
				crossRegisterJVMBeans(getDefaultMBeanServer(getMBeanServer()));
			} catch (Exception e) {
				//Do nothing
			}
		}

		@Override
		public void onSmarterServerBundleStopped() {
			try {
				// The server is resolved again here, so the recorded names are removed only if
				// this resolves to the same default server used at start.
				deregisterJVMBeans(getDefaultMBeanServer(getMBeanServer()));
			} catch (Exception e) {
				// Do nothing
			}
		}
		
	}
	
	public WebsphereMBeanServerProvider() {
		super(new Provider(), IMBeanServerProvider.DEFAULT_JVM_PLATFORM_MBEAN_SERVER_PROVIDER);
	}
	
}
