package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
import com.ibm.team.repository.migration.internal.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Reads the "migrationHandler" elements of the shared "migration" extension point (the other
 * elements of that point are read by other registries) and hands out the item migration handlers
 * they name.
 */
public class ItemMigrationHandlerRegistry extends ExtensionRegistryReader<IMigrationHandlerDescriptor> {

	private static final String NLS_ILLEGAL_EXTENSION_DETECTED = "ItemMigrationHandlerRegistry.IllegalExtensionDetected"; //$NON-NLS-1$

	private static final String NLS_ERROR_GETTING_MIGRATION_HANDLER = "ItemMigrationHandlerRegistry.ErrorGettingMigrationHandler"; //$NON-NLS-1$

	private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

	private static final String MIGRATION_EXTENSION_POINT = "migration"; //$NON-NLS-1$

	private static final String MIGRATION_HANDLER_ELEMENT = "migrationHandler"; //$NON-NLS-1$

	private static final Log LOGGER = LogFactory.getLog(ItemMigrationHandlerRegistry.class);

	public static final ItemMigrationHandlerRegistry INSTANCE = new ItemMigrationHandlerRegistry();

	private ItemMigrationHandlerRegistry() {
		super(PLUGIN_ID, MIGRATION_EXTENSION_POINT);
	}

	/**
	 * @return the version of the model of the namespace URI that this server runs, as its
	 *         component declares it; null if no component declares the model
	 */
	public String getCurrentModelVersion(String namespaceURI) {
		return ComponentRegistry.INSTANCE.getModelVersion(namespaceURI);
	}

	/**
	 * Returns the handlers of the migrationHandler extensions read so far, each told its name, the
	 * package URI it migrates and the version it migrates from. A handler that can not be created
	 * is logged and left out.
	 */
	public List<IMigrationHandler> getMigrationHandlers() {
		List<IMigrationHandlerDescriptor> descriptors = getDescriptors();
		List<IMigrationHandler> handlers = new ArrayList<IMigrationHandler>(descriptors.size());
		for (IMigrationHandlerDescriptor descriptor : descriptors) {
			IMigrationHandler handler = getMigrationHandler(descriptor);
			if (handler != null) {
				handlers.add(handler);
			}
		}
		return handlers;
	}

	private IMigrationHandler getMigrationHandler(IMigrationHandlerDescriptor descriptor) {
		IExtensionServiceElementDescriptor<IMigrationHandler> serviceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		if (serviceElementDescriptor == null) {
			return null;
		}
		IMigrationHandler handler;
		try {
			handler = serviceElementDescriptor.getImplementation();
		} catch (TeamServiceRegistryException e) {
			String unboundMessage = Messages.getServerString(NLS_ERROR_GETTING_MIGRATION_HANDLER);
			String message = NLS.bind(unboundMessage, descriptor.getNameAttribute(), new Object[] { descriptor.getPackageUriAttribute() });
			LOGGER.error(message, e);
			return null;
		}
		if (handler == null) {
			return null;
		}
		handler.setName(descriptor.getNameAttribute());
		handler.setNamespaceURI(descriptor.getPackageUriAttribute());
		handler.setMigrateFromVersion(descriptor.getMigrateFromVersionAttribute());
		return handler;
	}

	/**
	 * Elements of the migration point other than migrationHandler are passed over; an element that
	 * is not valid is logged and passed over.
	 */
	@Override
	protected IMigrationHandlerDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
		if (!MIGRATION_HANDLER_ELEMENT.equals(element.getName())) {
			return null;
		}
		IMigrationHandlerDescriptor descriptor;
		try {
			descriptor = new MigrationHandlerDescriptor(element);
		} catch (IllegalArgumentException e) {
			LOGGER.error(Messages.getServerString(NLS_ILLEGAL_EXTENSION_DETECTED), e);
			return null;
		}
		IExtensionServiceElementDescriptor<IMigrationHandler> serviceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		if (serviceElementDescriptor != null) {
			serviceElementDescriptor.start();
		}
		return descriptor;
	}

	@Override
	protected void handleExtensionRemoved(IConfigurationElement element, IMigrationHandlerDescriptor descriptor) throws Exception {
		IExtensionServiceElementDescriptor<IMigrationHandler> serviceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		if (serviceElementDescriptor != null) {
			serviceElementDescriptor.stop();
		}
	}
}
