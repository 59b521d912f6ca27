/*
 * Discovers handlers registered on the renameComponentURLProvider extension point of the
 * repository service plug-in and hands them out through the shared INSTANCE. When the registry
 * reports an extension, the reader wraps it in a descriptor, adds it to a shared list and starts
 * its service. When an extension is removed, its descriptor is taken off the list and its service
 * stopped. getRenameComponentURLHandlers turns the listed descriptors into handler implementations
 * and skips any that cannot be resolved.
 */
package com.ibm.team.repository.service.mapping;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.mapping.internal.RenameComponentURLHandlerDescriptor;
import com.ibm.team.repository.service.mapping.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * {@link RenameComponentURLExtensionRegistryReader} encapsulates the behavior of reading the application's extension
 * for the extension point {@value #EXTENSION_POINT}.
 * 
 */
public class RenameComponentURLExtensionRegistryReader extends ExtensionRegistryReader<RenameComponentURLHandlerDescriptor> {
	/** The plug-in which contains the extensions */
	protected static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

	/** The extension id which is to be parsed */
	protected static final String EXTENSION_POINT = "renameComponentURLProvider"; //$NON-NLS-1$

	/** The singleton instance */
	public static final RenameComponentURLExtensionRegistryReader INSTANCE = new RenameComponentURLExtensionRegistryReader();

	/** The logger used by the this class. */
	private static final Log LOGGER = LogFactory.getLog(RenameComponentURLExtensionRegistryReader.class);
	
	/** Message key for an illegal extension */
	private static final String NLS_ILLEGAL_EXTENSION_DETECTED 
		= "RenameComponentURLExtensionRegistryReader.IllegalExtension"; //$NON-NLS-1$

	/** The list of all descriptors which have been read */
	protected List<RenameComponentURLHandlerDescriptor> renameComponentURLHandlerDescriptors;

	/**
	 * The constructor is protected, so INSTANCE is the normal way in. The list starts with
	 * capacity 1 and grows as extensions arrive.
	 */
	protected RenameComponentURLExtensionRegistryReader() {
		super(PLUGIN_ID, EXTENSION_POINT);
		setRenameVerificationURLHandlerDescriptors(new ArrayList<RenameComponentURLHandlerDescriptor>(1));
		
	}

	private void setRenameVerificationURLHandlerDescriptors(List<RenameComponentURLHandlerDescriptor> renameComponentURLHandler) {
		this.renameComponentURLHandlerDescriptors = renameComponentURLHandler;
		
	}

	@Override
	protected RenameComponentURLHandlerDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
		RenameComponentURLHandlerDescriptor descriptor = null;
		try {
			 // The descriptor constructor rejects a bad element with IllegalArgumentException. In
			 // that case only a fixed localized message is logged, the element is never listed,
			 // and null is returned.
			 descriptor = new RenameComponentURLHandlerDescriptor(element);
		} catch (IllegalArgumentException e) {
			String message = Messages.getServerString(NLS_ILLEGAL_EXTENSION_DETECTED);
			LOGGER.error(message);
			return null;
		}
		// Locks on the list object itself, as removal does, so adds and removes do not interleave.
		synchronized (this.renameComponentURLHandlerDescriptors) {
			this.renameComponentURLHandlerDescriptors.add(descriptor);
		}
		IExtensionServiceElementDescriptor<IRenameComponentURLHandler> extensionServiceElementDescriptor = descriptor
			.getExtensionServiceElementDescriptor();
		try {
			 // Start runs only after the descriptor is listed. If start throws, the error is
			 // logged and null is returned, but the descriptor stays in the list.
			 extensionServiceElementDescriptor.start();
			return descriptor;
		} catch (Exception exception) {
			String message = exception.getMessage();
			LOGGER.error(message, exception);
		}
		return null;
	}

	@Override
	protected void handleExtensionRemoved(IConfigurationElement element, RenameComponentURLHandlerDescriptor descriptor) throws Exception {
		// The descriptor is taken off the list before its service is stopped. A failure in stop is
		// only logged, so removal still completes.
		synchronized (this.renameComponentURLHandlerDescriptors) {
			this.renameComponentURLHandlerDescriptors.remove(descriptor);
		}
		IExtensionServiceElementDescriptor<IRenameComponentURLHandler> extensionServiceElementDescriptor = descriptor
			.getExtensionServiceElementDescriptor();
		try {
			extensionServiceElementDescriptor.stop();
		} catch (Exception exception) {
			String message = exception.getMessage();
			LOGGER.error(message, exception);
		}
	}
	
	/**
	 * Returns a new list with one handler for each descriptor whose implementation resolves. For
	 * example, three descriptors with one failing lookup give two handlers.
	 */
	public List<IRenameComponentURLHandler> getRenameComponentURLHandlers() {
		List<IRenameComponentURLHandler> renameComponentURLHandlers = new ArrayList<IRenameComponentURLHandler>(this.renameComponentURLHandlerDescriptors.size());
		for (RenameComponentURLHandlerDescriptor descriptor : this.renameComponentURLHandlerDescriptors) {
			IRenameComponentURLHandler handler = getRenameComponentURLHandler(descriptor);
			if(handler != null) {
				renameComponentURLHandlers.add(handler);
			}
		}
		return renameComponentURLHandlers;
	}
	
	protected IRenameComponentURLHandler getRenameComponentURLHandler(RenameComponentURLHandlerDescriptor descriptor) {
		IExtensionServiceElementDescriptor<IRenameComponentURLHandler> extensionServiceElementDescriptor =
			descriptor.getExtensionServiceElementDescriptor();
		IRenameComponentURLHandler handler = null;
		try {
			// A TeamServiceRegistryException is logged rather than thrown, so the caller just gets
			// null and skips this descriptor.
			handler = extensionServiceElementDescriptor.getImplementation();
			if (handler != null) {
				return handler;
			}
		} catch (TeamServiceRegistryException exception) {
			String message = exception.getMessage();
			LOGGER.error(message, exception);
		}
		return handler;
	}
}
