/*
 * Finds and runs the migration scenario registered for a starting version. It scans the Eclipse
 * extension registry for elements of the migration extension point whose fromVersion attribute
 * equals the requested version. The class named in scenarioExecutor is loaded first through the
 * declaring bundle and then through this class's own loader, instantiated with its no-argument
 * constructor, and given the logger name through executeScenario. Failures are reported through
 * the shared MigrationLogger.
 */
package com.ibm.team.vvc.server.core.migration.internal;

import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.core.bundle.Messages;
import com.ibm.team.vvc.server.core.migration.IMigrationScenario;
import com.ibm.team.vvc.server.core.migration.MigrationLogger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

public class MigrationScenarioDelegator {
	private static final String EXTENSION_POINT_NAME = "com.ibm.team.vvc.server.core.migrationAntecedants";
	private static final String EXTENSION_POINT_CLASS_ATTR = "scenarioExecutor";

	private MigrationLogger log = MigrationLogger.getMigrationLogger();

	/**
	 * Throws ServerRuntimeException when no class is found or instantiation fails; exceptions from
	 * executeScenario propagate unchanged to the caller.
	 */
	public void manageUpgrade(String logger, String fromVersion) throws Exception {
		Class<? extends IMigrationScenario> migrationExtension = getMigrationExtension(fromVersion);
		if (migrationExtension == null)
			throw new ServerRuntimeException();
		IMigrationScenario migrationHandler = null;
		try {
			// Class.newInstance needs an accessible no-argument constructor.
			migrationHandler = migrationExtension.newInstance();
		} catch (Exception e) {
			log.error(e, NLS.bind(Messages.Migration_HandlerInstantiationfailure_ERROR, migrationExtension.getName()));
			throw new ServerRuntimeException(e);
		}

		migrationHandler.executeScenario(logger);
	}

	private Class<? extends IMigrationScenario> getMigrationExtension(String fromVersion) {
		IConfigurationElement[] configurationElements = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(EXTENSION_POINT_NAME);
		// Elements are tried in registry order and the first whose class loads wins; a matching
		// element whose class fails to load does not stop the search.
		for (IConfigurationElement element : configurationElements) {
			String namespaceIdentifier = element.getDeclaringExtension().getNamespaceIdentifier();
			String className = element.getAttribute(EXTENSION_POINT_CLASS_ATTR);

			String fromVer = element.getAttribute(MigrationFrontService.FROM_VERSION);
			// equals is called on the argument, so a null fromVersion throws NullPointerException
			// as soon as one element exists.
			if (fromVersion.equals(fromVer)) {
				element.getAttribute("toVersion");
				Class<? extends IMigrationScenario> extension = discoverClass(namespaceIdentifier, className);
				if (extension != null)
					return extension;
			}
		}
		// Reached when no element matched or every matching class failed to load.
		log.warn(Messages.Migration_HandlerDiscovery_ERROR, fromVersion, "5.0");
		return null;

	}

	/**
	 * The unchecked cast is not verified here; a class that does not implement IMigrationScenario
	 * fails at the assignment in manageUpgrade, inside its catch, and is reported as an
	 * instantiation failure.
	 */
	@SuppressWarnings("unchecked")
	private Class<? extends IMigrationScenario> discoverClass(String namespaceIdentifier, String className) {
		try {
			Bundle bundle = Platform.getBundle(namespaceIdentifier);
			// Any exception, including a null bundle when the namespace has no installed bundle,
			// falls through to the fallback loader after a warning.
			return (Class<? extends IMigrationScenario>) bundle.loadClass(className);
		} catch (Exception e) {
			log.warn(Messages.Migration_Extensionfailure_WARN, className);
		}

		// The fallback sees only classes visible to this bundle's class loader; a
		// ClassNotFoundException is logged and null returned.
		ClassLoader classLoader = getClass().getClassLoader();
		try {
			return (Class<? extends IMigrationScenario>) Class.forName(className, true, classLoader);
		} catch (ClassNotFoundException e) {
			log.error(e, NLS.bind(Messages.Migration_Extensionfailure_ERROR, className));
		}
		return null;
	}
}
