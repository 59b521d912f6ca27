/*
 * Maps item types to back-link updater handler services declared under the "backLinkUpdaters"
 * extension point, and returns the handler for a given item type. A lazily created single instance
 * starts an extension registry reader the first time a lookup needs it. For each added extension,
 * the reader builds a descriptor whose child elements supply an item type and a started service
 * descriptor, then stores that pair in a shared map keyed by item type. Removing an extension
 * drops the entry for its item type. The public lookup reads the map and asks the stored service
 * descriptor for its implementation.
 */
package com.ibm.team.calm.foundation.server.internal;

import com.ibm.team.calm.foundation.server.linking.IBackLinkUpdaterHandler;
import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public class BackLinkUpdatersRegistry {
	private static BackLinkUpdatersRegistry fgInstance;
	private final Map<IItemType, ExtensionServiceElementDescriptor<IBackLinkUpdaterHandler>> fBackLinkUpdaters = new HashMap<IItemType, ExtensionServiceElementDescriptor<IBackLinkUpdaterHandler>>();
	
	/**
	 * Creates the instance and starts reading extensions on the first call; later calls reuse that
	 * same instance and map.
	 */
	private static BackLinkUpdatersRegistry getInstance() {
		if (fgInstance == null) {
			fgInstance = new BackLinkUpdatersRegistry();
			fgInstance.initialize();
		}
		return fgInstance;
	}

	private BackLinkUpdatersRegistry() {
		super();
	}
	
	private void initialize() {
		// start reading the registry
		(new BackLinkUpdatersExtensionRegistryReader()).start();
	}
	
	private class BackLinkUpdatersExtensionRegistryReader extends ExtensionRegistryReader<BackLinkUpdaterElementDescriptor> {
		private static final String EXTENSION_POINT_ID = "backLinkUpdaters";

		BackLinkUpdatersExtensionRegistryReader() {
			super(CALMFoundationServerPlugin.PLUGIN_ID, EXTENSION_POINT_ID);
		}

		@Override
		protected BackLinkUpdaterElementDescriptor handleExtensionAdded(IConfigurationElement element) throws TeamServiceRegistryException {
			BackLinkUpdaterElementDescriptor descriptor = new BackLinkUpdaterElementDescriptor(element);
			if (descriptor.fItemType == null) {
				FoundationLog logger = FoundationLog.getLog(ExtensionRegistryReader.class);
				logger.error(MessageFormat.format("Invalid extension \'{0}\' registered. ItemType not found.", descriptor.getBundleSymbolicName()), null);
			}
			if (descriptor.fExtensionService == null) {
				FoundationLog logger = FoundationLog.getLog(ExtensionRegistryReader.class);
				logger.error(MessageFormat.format("Invalid extension \'{0}\' registered. BackLinkUpdaterHandler service not found.", descriptor.getBundleSymbolicName()), null);
			}
			addItemResourceUpdater(descriptor.fItemType, descriptor.fExtensionService);
			return descriptor;
		}
		
		@Override
		protected void handleExtensionRemoved(IConfigurationElement element, BackLinkUpdaterElementDescriptor descriptor) throws TeamServiceRegistryException {
			BackLinkUpdatersRegistry.this.remove(descriptor.fItemType);
		}
	}
	
	private void addItemResourceUpdater(IItemType itemType, ExtensionServiceElementDescriptor<IBackLinkUpdaterHandler> serviceDescriptor) {
		fBackLinkUpdaters.put(itemType, serviceDescriptor);
	}
	
	private void remove(IItemType itemType) {
		fBackLinkUpdaters.remove(itemType);
	}
	
	/**
	 * Returns null when no extension is registered for the item type. Otherwise it returns the
	 * implementation obtained from the service descriptor, and a TeamServiceRegistryException from
	 * that call is rethrown as a TeamRepositoryException.
	 */
	public static IBackLinkUpdaterHandler getBackLinkUpdater(IItemType itemType) throws TeamRepositoryException {
		ExtensionServiceElementDescriptor<IBackLinkUpdaterHandler> serviceExtension = getInstance().fBackLinkUpdaters.get(itemType);
		if (serviceExtension != null) {
			try {
				return (IBackLinkUpdaterHandler)serviceExtension.getImplementation();
			} catch (TeamServiceRegistryException e) {
				throw new TeamRepositoryException(e);
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Descriptor for backLinkUpdater extensions.
	 */
	private class BackLinkUpdaterElementDescriptor extends AbstractElementDescriptor {
		private static final String ELEMENT = "backLinkUpdater";
		private static final String SERVICE_ELEMENT = "extensionService";
		private static final String ITEM_TYPE_ELEMENT = "itemType";
		private static final String ATTR_NAME = "name";
		private static final String ATTR_URI = "uri";
		
		/**
		 * Set from the itemType child element; it stays null when that element is absent or its
		 * name and URI resolve to no registered type.
		 */
		private IItemType fItemType;
		/**
		 * Set and started when the extensionService child is processed; it stays assigned even if
		 * start fails, because that failure is only logged.
		 */
		private ExtensionServiceElementDescriptor<IBackLinkUpdaterHandler> fExtensionService;
		
		protected BackLinkUpdaterElementDescriptor(IConfigurationElement element) {
			super(element, ELEMENT);
		}
		
		@Override
		protected void processChild(IConfigurationElement child) {
			String elementName = child.getName();
			if (elementName.equals(ITEM_TYPE_ELEMENT)) {
				fItemType = IItemType.IRegistry.INSTANCE.getItemType(child.getAttribute(ATTR_NAME), child.getAttribute(ATTR_URI));
				if (fItemType == null) {
					FoundationLog logger = FoundationLog.getLog(ExtensionRegistryReader.class);
					logger.error(MessageFormat.format("ItemType not found. {0} : {1}", child.getAttribute(ATTR_NAME), child.getAttribute(ATTR_URI)), null);
				}
			} else if (elementName.equals(SERVICE_ELEMENT)) {
				fExtensionService = new ExtensionServiceElementDescriptor<IBackLinkUpdaterHandler>(child, IBackLinkUpdaterHandler.class);
				try {
					// A start failure is logged rather than thrown, so building the descriptor
					// continues.
					fExtensionService.start();
				} catch (TeamServiceRegistryException e) {
					FoundationLog logger = FoundationLog.getLog(ExtensionRegistryReader.class);
					logger.error(e.getLocalizedMessage(), e);
				}
			} else {
				super.processChild(child);
			}
		}
	}
}
