package com.ibm.team.integration.reporting.common.utils;

import org.apache.log4j.Logger;

/**
 * Creates the classes that the web application's configuration names (extenders and handlers).
 */
public class ClassLoaderUtil {
	private static Logger logger = Logger.getLogger(ClassLoaderUtil.class.getName());

	/**
	 * Creates an instance of the named class through its public no-argument constructor. The class
	 * is looked up first through the current thread's context class loader, then through the
	 * loader of this class.
	 * 
	 * @param className the fully qualified name of the class
	 * @return the new instance, or null (the failure logged) if the class is not found or cannot
	 *         be created
	 */
	public static Object createInstance(String className) {
		Class<?> clazz = null;
		ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
		if (contextLoader != null) {
			try {
				clazz = Class.forName(className, true, contextLoader);
			} catch (ClassNotFoundException e) {
				// tried again below through this class's own loader
			}
		}
		try {
			if (clazz == null) {
				clazz = Class.forName(className);
			}
			return clazz.newInstance();
		} catch (ClassNotFoundException e) {
			logger.error("Class not found: " + className, e); //$NON-NLS-1$
		} catch (InstantiationException e) {
			logger.error("Class cannot be instantiated: " + className, e); //$NON-NLS-1$
		} catch (IllegalAccessException e) {
			logger.error("Class constructor not accessible: " + className, e); //$NON-NLS-1$
		} catch (LinkageError e) {
			logger.error("Class cannot be loaded: " + className, e); //$NON-NLS-1$
		}
		return null;
	}
}
