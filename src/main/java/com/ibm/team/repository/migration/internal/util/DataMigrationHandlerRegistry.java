/*
 * Keeps two lookup tables of data migration handler descriptors, one keyed by component id and one
 * by the configuration element that contributed it, and hands out handler implementations from
 * them. The add and remove hooks of ExtensionRegistryReader keep both maps in step and start or
 * stop each descriptor's extension service. Callers read handlers through
 * getDataMigrationHandler(String) or getDataMigrationHandlers(). Each of these resolves the
 * implementation on every call and stamps it with the descriptor's name. Every access to the
 * element map, and every access to the component map except the removal in handleExtensionRemoved,
 * locks on the map itself.
 */
package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.migration.internal.impl.IDataMigrationHandler;
import com.ibm.team.repository.migration.internal.nls.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A registry of data migration handler extensions.
 */
public class DataMigrationHandlerRegistry extends ExtensionRegistryReader<IDataMigrationHandlerDescriptor> {

	private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
	private static final String DATA_MIGRATION_EXTENSION_POINT = "datamigration"; //$NON-NLS-1$
	public static final DataMigrationHandlerRegistry INSTANCE = new DataMigrationHandlerRegistry();
	private static final Log LOGGER = LogFactory.getLog(DataMigrationHandlerRegistry.class);

	/**
	 * Contains component id and IDataMigrationHandlerDescriptor pairs.
	 */
	private Map<String,IDataMigrationHandlerDescriptor> dataMigrationHandlerDescriptorsByComponentId;

	/**
	 * Contains IConfigurationElement and IDataMigrationHandlerDescriptor pairs.
	 */
	private Map<IConfigurationElement,IDataMigrationHandlerDescriptor> dataMigrationHandlerDescriptorsByConfigurationElement;


	/**
	 * Binds the reader to the datamigration extension point of the service plug-in and creates
	 * both maps, each with an initial capacity of 31.
	 */
	public DataMigrationHandlerRegistry() {
		super(PLUGIN_ID, DATA_MIGRATION_EXTENSION_POINT);
		setDataMigrationHandlerDescriptorsByComponentId(new HashMap<String,IDataMigrationHandlerDescriptor>(31));
		setDataMigrationHandlerDescriptorsByConfigurationElement(new HashMap<IConfigurationElement,IDataMigrationHandlerDescriptor>(31));
	}
	
	/**
	 * Returns null when no descriptor is registered under the id, and throws
	 * IllegalArgumentException for a null id rather than treating it as a miss. Only the map read
	 * is locked; the implementation is resolved after the lock is released.
	 */
	public IDataMigrationHandler getDataMigrationHandler(String componentId){
		if (componentId == null) {
			throw new IllegalArgumentException(Messages.getServerString("DataMigrationHandlerRegistry.PackakgeURIMustNotBeNull")); //$NON-NLS-1$
		}
		
		Map<String,IDataMigrationHandlerDescriptor> map = getDataMigrationHandlersByComponentId();
		IDataMigrationHandlerDescriptor descriptor;
		synchronized (map) {
			descriptor = map.get(componentId);
		}
		if (descriptor == null) {
			return null;
		}
		IDataMigrationHandler handler = getDataMigrationHandler(descriptor);
		return handler;
	}

	/**
	 * Builds a new list with one handler per registered configuration element, dropping any whose
	 * implementation resolves to null. The order follows HashMap iteration, so callers must not
	 * rely on it.
	 */
	public List<IDataMigrationHandler> getDataMigrationHandlers() {
		Map<IConfigurationElement,IDataMigrationHandlerDescriptor> map = getDataMigrationHandlerDescriptorsByConfigurationElement();
		// The lock is held for the whole loop so that a concurrent add or remove cannot change the
		// values view while it is being iterated.
		synchronized (map) {
			Collection<IDataMigrationHandlerDescriptor> values = map.values();
			int size = values.size();
			List<IDataMigrationHandler> handlers = new ArrayList<IDataMigrationHandler>(size);
			for (IDataMigrationHandlerDescriptor descriptor : values) {
				IDataMigrationHandler handler = getDataMigrationHandler(descriptor);
				if (handler == null)
					continue;
				handlers.add(handler);
			}
			return handlers;
		}
	}
	
	/**
	 * Asks the extension service descriptor for its implementation and sets the descriptor's name
	 * attribute on it before returning it. A TeamServiceRegistryException is logged, not thrown,
	 * and the method then returns whatever was assigned before the failure, which is null when
	 * getImplementation itself threw.
	 */
	private IDataMigrationHandler getDataMigrationHandler(IDataMigrationHandlerDescriptor descriptor) {
		IExtensionServiceElementDescriptor<IDataMigrationHandler> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		IDataMigrationHandler handler = null;
		try {
			handler = extensionServiceElementDescriptor.getImplementation();
			if (handler == null) {
				return null;
			}
			String name = descriptor.getNameAttribute();
			handler.setName(name);
		} catch (TeamServiceRegistryException exception) {
			String message = exception.getMessage();
			LOGGER.error(message, exception);
		}
		return handler;
	}

	private Map<String,IDataMigrationHandlerDescriptor> getDataMigrationHandlersByComponentId() {
		return dataMigrationHandlerDescriptorsByComponentId;
	}

	/**
	 * A descriptor that fails construction with IllegalArgumentException is logged with a generic
	 * message and rethrown, so nothing is added to either map.
	 */
	protected IDataMigrationHandlerDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
		IDataMigrationHandlerDescriptor descriptor = null;
		try {
			descriptor = new DataMigrationHandlerDescriptor(element);
		} catch (IllegalArgumentException exception) {
			String message = Messages.getServerString("DataMigrationHandlerRegistry.IllegalExtensionDetected"); //$NON-NLS-1$
			LOGGER.error(message);
			throw exception;
		}
		
		IExtensionServiceElementDescriptor<IDataMigrationHandler> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		String componentId = extensionServiceElementDescriptor.getComponentIdAttribute();
		// Descriptors without a component id can still be listed through getDataMigrationHandlers
		// but cannot be looked up by id.
		if (componentId != null) {
			Map<String,IDataMigrationHandlerDescriptor> migrationHandlerByComponentId = getDataMigrationHandlersByComponentId();
			synchronized (migrationHandlerByComponentId) {
				// A later extension with the same component id replaces the earlier entry here,
				// while both stay in the element map.
				migrationHandlerByComponentId.put(componentId, descriptor);
			}			
		}
		
		Map<IConfigurationElement,IDataMigrationHandlerDescriptor> migrationHandlerDescriptorsByConfigurationElement = getDataMigrationHandlerDescriptorsByConfigurationElement();
		synchronized (migrationHandlerDescriptorsByConfigurationElement) {
			migrationHandlerDescriptorsByConfigurationElement.put(element, descriptor);
		}
		// The maps are filled before start() runs, so lookups can already see the handler while it
		// starts. A start failure is logged and rethrown, and the two entries stay in place.
		try {
			extensionServiceElementDescriptor.start();
			return descriptor;
		} catch (Exception exception) {
			String message = exception.getMessage();
			LOGGER.error(message, exception);
			throw exception;
		}
	}

	/**
	 * Removes the element entry first, then the component entry, and stops the extension service
	 * last.
	 */
	protected void handleExtensionRemoved(IConfigurationElement element, IDataMigrationHandlerDescriptor descriptor) throws Exception {
		Map<IConfigurationElement,IDataMigrationHandlerDescriptor> migrationHandlerDescriptorsByConfigurationElement = getDataMigrationHandlerDescriptorsByConfigurationElement();
		synchronized (migrationHandlerDescriptorsByConfigurationElement) {
			migrationHandlerDescriptorsByConfigurationElement.remove(element);
		}
		IExtensionServiceElementDescriptor<IDataMigrationHandler> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		String componentId = extensionServiceElementDescriptor.getComponentIdAttribute();
		if (componentId != null) {
			Map<String,IDataMigrationHandlerDescriptor> migrationHandlersByPackageURIs = getDataMigrationHandlersByComponentId();
			Object value = migrationHandlersByPackageURIs.remove(componentId);
			// If two extensions shared a component id, the second removal finds nothing here and
			// throws. The exception is raised before stop(), so that descriptor's service is not
			// stopped.
			if (value == null) {
				throw new TeamRepositoryException("Did not find expected migration handler for component " + componentId); //$NON-NLS-1$
			}
		}
		try {
			extensionServiceElementDescriptor.stop();
		} catch (Exception exception) {
			String message = exception.getMessage();
			LOGGER.error(message, exception);
			throw exception;
		}
	}

	private Map getDataMigrationHandlerDescriptorsByConfigurationElement() {
		return dataMigrationHandlerDescriptorsByConfigurationElement;
	}

	private void setDataMigrationHandlerDescriptorsByConfigurationElement(Map migrationHandlerDescriptorsByConfigurationElement) {
		this.dataMigrationHandlerDescriptorsByConfigurationElement = migrationHandlerDescriptorsByConfigurationElement;
	}
	
	private void setDataMigrationHandlerDescriptorsByComponentId(Map<String, IDataMigrationHandlerDescriptor> dataMigrationHandlerDescriptorsByComponentId) {
		this.dataMigrationHandlerDescriptorsByComponentId = dataMigrationHandlerDescriptorsByComponentId;
	}

}
