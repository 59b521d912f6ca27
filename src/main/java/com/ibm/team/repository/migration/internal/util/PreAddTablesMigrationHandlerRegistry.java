/*
 * Reads extensions of the migration extension point of com.ibm.team.repository.service and keeps
 * only elements named preAddTablesMigrationHandler. Each kept element becomes a descriptor,
 * indexed by package URI in a concurrent map, and has its handler service started. Removing an
 * extension drops the index entry and stops the service. getMigrationHandlerForPackageUri looks up
 * that index and returns the handler implementation, or null whenever any step is missing or
 * fails, so callers must check for null.
 */
package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.impl.IPreAddTablesMigrationHandler;
import com.ibm.team.repository.migration.internal.nls.Messages;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

public class PreAddTablesMigrationHandlerRegistry extends
		ExtensionRegistryReader<IPreAddTablesMigrationHandlerDescriptor> {

	private static final String NLS_ILLEGAL_EXTENSION_DETECTED = "ItemMigrationHandlerRegistry.IllegalExtensionDetected"; //$NLS-ItemMigrationHandlerRegistry.IllegalExtensionDetected-1$

	private static final String NLS_ERROR_GETTING_MIGRATION_HANDLER = "ItemMigrationHandlerRegistry.ErrorGettingMigrationHandler"; //$NLS-ItemMigrationHandlerRegistry.ErrorGettingMigrationHandler-1$

	private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

	private static final String MIGRATION_EXTENSION_POINT = "migration"; //$NON-NLS-1$

	public static final PreAddTablesMigrationHandlerRegistry INSTANCE = new PreAddTablesMigrationHandlerRegistry();

	private static final Log LOGGER = LogFactory
			.getLog(PreAddTablesMigrationHandlerRegistry.class);

	/**
	 * One descriptor per package URI: a second extension with the same URI replaces the first, and
	 * descriptors without a packageURI are never indexed. The initial capacity is 20.
	 */
	private Map<String, IPreAddTablesMigrationHandlerDescriptor> migrationHandlerDescriptorsByPackageUri;

	public PreAddTablesMigrationHandlerRegistry() {
		super(PLUGIN_ID, MIGRATION_EXTENSION_POINT);
		migrationHandlerDescriptorsByPackageUri = new ConcurrentHashMap<String, IPreAddTablesMigrationHandlerDescriptor>(
				20);
	}

	protected IPreAddTablesMigrationHandlerDescriptor handleExtensionAdded(
			IConfigurationElement element) throws Exception {
		// Other element names on the same extension point are skipped with null.
		if (!element.getName().equals(
				"preAddTablesMigrationHandler")) {
			// It is not a pre-add-tables migration handler.
			return null;
		}
		IPreAddTablesMigrationHandlerDescriptor descriptor;
		try {
			descriptor = new PreAddTablesMigrationHandlerDescriptor(element);
		} catch (IllegalArgumentException e) {
			String message = Messages
					.getServerString(NLS_ILLEGAL_EXTENSION_DETECTED);
			LOGGER.error(message, e);
			return null;
		}
		String packageUri = descriptor.getPackageUriAttribute();
		// ConcurrentHashMap rejects null keys, so a descriptor without packageURI is skipped here
		// instead of making put throw.
		if (packageUri != null) {
			migrationHandlerDescriptorsByPackageUri.put(packageUri, descriptor);
		}
		IExtensionServiceElementDescriptor<IPreAddTablesMigrationHandler> extensionServiceElementDescriptor = descriptor
				.getExtensionServiceElementDescriptor();
		try {
			extensionServiceElementDescriptor.start();
		} catch (Exception exception) {
			String message = exception.getMessage();
			LOGGER.error(message, exception);
			return null;
		}
		return descriptor;
	}

	protected void handleExtensionRemoved(IConfigurationElement element,
			IPreAddTablesMigrationHandlerDescriptor descriptor)
			throws Exception {
		String packageUri = descriptor.getPackageUriAttribute();
		// The same null check as on add; ConcurrentHashMap.remove also throws on a null key.
		if (packageUri != null) {
			migrationHandlerDescriptorsByPackageUri.remove(packageUri);
		}
		IExtensionServiceElementDescriptor<IPreAddTablesMigrationHandler> extensionServiceElementDescriptor = descriptor
				.getExtensionServiceElementDescriptor();
		try {
			// A stop failure is only logged, so removal still completes.
			extensionServiceElementDescriptor.stop();
		} catch (Exception exception) {
			String message = exception.getMessage();
			LOGGER.error(message, exception);
		}
	}

	/**
	 * packageUri must be non-null, since ConcurrentHashMap.get throws NullPointerException for a
	 * null key; an unknown URI, a missing extensionService child or a failed implementation lookup
	 * all yield null.
	 */
	public IPreAddTablesMigrationHandler getMigrationHandlerForPackageUri(
			String packageUri) {
		IPreAddTablesMigrationHandlerDescriptor descriptor = migrationHandlerDescriptorsByPackageUri
				.get(packageUri);
		if (descriptor == null) {
			return null;
		}
		IExtensionServiceElementDescriptor<IPreAddTablesMigrationHandler> serviceElementDescriptor = descriptor
				.getExtensionServiceElementDescriptor();
		if (serviceElementDescriptor == null) {
			return null;
		}
		try {
			return serviceElementDescriptor.getImplementation();
		} catch (TeamServiceRegistryException e) {
			String unboundMessage = Messages
					.getServerString(NLS_ERROR_GETTING_MIGRATION_HANDLER);
			// The logged message names the handler by its name attribute and its package URI.
			String message = NLS
					.bind(unboundMessage, descriptor.getNameAttribute(),
							new Object[] { descriptor.getPackageUriAttribute() });
			LOGGER.error(message, e);
			return null;
		}

	}

}
