// Stand-in for the Service Activator Toolkit (SAT, org.eclipse.soda.sat.*; no registry serves it).
package org.eclipse.soda.sat.core.internal.framework.bundle;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.soda.sat.core.internal.framework.BundleActivationManager;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Starts the toolkit's core: sets the level of its log from the system property
 * org.eclipse.soda.sat.core.util.logLevel (DEBUG, INFO, WARNING or ERROR, or a java.util.logging
 * level), and on stop stops the activation managers that are still running.
 */
public class Activator implements BundleActivator {

	private static final String LOG_LEVEL_PROPERTY = "org.eclipse.soda.sat.core.util.logLevel"; //$NON-NLS-1$

	/**
	 * Held so the level set stays with the logger.
	 */
	private Logger logger;

	public void start(BundleContext context) throws Exception {
		logger = BundleActivationManager.LOGGER;
		String value = context.getProperty(LOG_LEVEL_PROPERTY);
		if (value == null) {
			value = System.getProperty(LOG_LEVEL_PROPERTY);
		}
		Level level = toLevel(value);
		if (level != null) {
			logger.setLevel(level);
		}
	}

	private Level toLevel(String value) {
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		String name = value.trim().toUpperCase(java.util.Locale.ENGLISH);
		if ("DEBUG".equals(name)) { //$NON-NLS-1$
			return Level.FINE;
		}
		if ("ERROR".equals(name)) { //$NON-NLS-1$
			return Level.SEVERE;
		}
		try {
			return Level.parse(name);
		} catch (IllegalArgumentException e) {
			logger.warning("Unknown log level " + value + " in " + LOG_LEVEL_PROPERTY); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
	}

	public void stop(BundleContext context) throws Exception {
		for (BundleActivationManager manager : BundleActivationManager.getStartedManagers()) {
			if (manager.getBundleContext() == context) {
				try {
					manager.stop();
				} catch (Exception e) {
					logger.log(Level.WARNING, "Could not stop " + manager, e); //$NON-NLS-1$
				}
			}
		}
		logger = null;
	}
}
