/*
 * Tracks descriptors for serverRenameHandler extensions of this plugin and turns them into handler
 * instances on demand. handleExtensionAdded builds a descriptor, adds it to a shared list, then
 * starts its extension service. handleExtensionRemoved takes the descriptor out of the list, then
 * stops the service. getServerRenameEventHandlers walks the list, resolves each implementation,
 * names it from its descriptor and skips any that resolve to null. Errors from descriptor
 * construction, start, stop and resolution are logged, not thrown.
 */
package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.mapping.IServerRenameEventHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Registry for server rename event handlers
 */
public class ServerRenameHandlerRegistry extends ExtensionRegistryReader<ServerRenameHandlerDescriptor> {

	private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

	private static final String CONSOLIDATION_HANDLER_EXTENSION_POINT = "serverRenameHandler"; //$NON-NLS-1$
	public static final ServerRenameHandlerRegistry INSTANCE = new ServerRenameHandlerRegistry();
	private static final Log LOGGER = LogFactory.getLog(ServerRenameHandlerRegistry.class);

	/**
	 * Additions and removals synchronize on this list itself; it starts with capacity 1.
	 */
	private List<ServerRenameHandlerDescriptor> serverRenameHandlerDescriptors;

	public ServerRenameHandlerRegistry() {
		super(PLUGIN_ID, CONSOLIDATION_HANDLER_EXTENSION_POINT);
		setServerRenameEventDescriptors(new ArrayList<ServerRenameHandlerDescriptor>(1));
	}

	private void setServerRenameEventDescriptors(List<ServerRenameHandlerDescriptor> descriptors) {
		serverRenameHandlerDescriptors = descriptors;
	}

	/**
	 * See ExtensionRegistryReader#handleExtensionAdded(IConfigurationElement)
	 */
	@Override
	protected ServerRenameHandlerDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
		ServerRenameHandlerDescriptor descriptor = null;
		try {
			// An IllegalArgumentException from the constructor is logged and null is returned, so
			// nothing is added to the list.
			descriptor = new ServerRenameHandlerDescriptor(element);
		} catch (IllegalArgumentException exception) {
			LOGGER.error(exception.getMessage(), exception);
			return null;
		}

		synchronized (serverRenameHandlerDescriptors) {
			// The add happens before start, so a descriptor whose start fails stays in the list
			// even though null is returned.
			serverRenameHandlerDescriptors.add(descriptor);
		}
		IExtensionServiceElementDescriptor<IServerRenameEventHandler> extensionServiceElementDescriptor = descriptor
				.getExtensionServiceElementDescriptor();
		try {
			// A descriptor without an extensionService child makes this call throw
			// NullPointerException, which the catch logs like any other failure.
			extensionServiceElementDescriptor.start();
		} catch (Exception exception) {
			String message = exception.getMessage();
			LOGGER.error(message, exception); // so just log it
			return null;
		}
		return descriptor;
	}

	/**
	 * See ExtensionRegistryReader#handleExtensionRemoved(IConfigurationElement, Object)
	 */
	@Override
	protected void handleExtensionRemoved(IConfigurationElement element, ServerRenameHandlerDescriptor descriptor)
			throws Exception {
		synchronized (serverRenameHandlerDescriptors) {
			// ArrayList.remove matches by equals and removes only the first match.
			serverRenameHandlerDescriptors.remove(descriptor);
		}
		IExtensionServiceElementDescriptor<IServerRenameEventHandler> extensionServiceElementDescriptor = descriptor
				.getExtensionServiceElementDescriptor();
		try {
			// A failed stop is only logged; the descriptor is already out of the list.
			extensionServiceElementDescriptor.stop();
		} catch (Exception exception) {
			String message = exception.getMessage();
			LOGGER.error(message, exception); // so just log it
		}
	}

	public List<IServerRenameEventHandler> getServerRenameEventHandlers() {
		// A new list is built on every call, so later registrations do not change a list already
		// returned.
		List<IServerRenameEventHandler> serverRenameHandlers = new ArrayList<IServerRenameEventHandler>(
				serverRenameHandlerDescriptors.size());
		for (ServerRenameHandlerDescriptor descriptor : serverRenameHandlerDescriptors) {
			IServerRenameEventHandler handler = getServerRenameEventHandler(descriptor);
			if (handler != null) {
				serverRenameHandlers.add(handler);
			}
		}
		return serverRenameHandlers;
	}

	private IServerRenameEventHandler getServerRenameEventHandler(ServerRenameHandlerDescriptor descriptor) {
		IExtensionServiceElementDescriptor<IServerRenameEventHandler> extensionServiceElementDescriptor = descriptor
				.getExtensionServiceElementDescriptor();
		IServerRenameEventHandler handler = null;
		try {
			// Get the handler implementation and give it its configured name
			handler = extensionServiceElementDescriptor.getImplementation();
			if (handler == null) {
				// A null implementation yields null, which the caller skips.
				return null;
			}
			String name = descriptor.getNameAttribute();
			// setName runs on each resolution, so the handler gets the descriptor's name, which
			// may be null. If getImplementation throws, the exception is logged and the handler,
			// still null, is returned.
			handler.setName(name);
		} catch (TeamServiceRegistryException exception) {
			String message = exception.getMessage();
			LOGGER.error(message, exception); // so just log it
		}
		return handler;
	}
}
