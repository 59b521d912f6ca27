/*
 * Tracks rename verification URL handlers contributed to the renameVerificationURLProvider
 * extension point of this plug-in. When an extension is added, its configuration becomes a
 * RenameVerificationURLHandlerDescriptor, which is recorded and whose extension service is
 * started. When an extension is removed, the descriptor is dropped and its service stopped.
 * getRenameVerificationURLHandlers turns the recorded descriptors into live handler
 * implementations. Callers share the single INSTANCE.
 */
package com.ibm.team.repository.service.rename.verification;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.rename.verification.internal.RenameVerificationURLHandlerDescriptor;
import com.ibm.team.repository.service.rename.verification.internal.nls.Messages;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

public class RenameVerificationURLExtensionRegistryReader extends ExtensionRegistryReader<RenameVerificationURLHandlerDescriptor> {

	protected static final String PLUGIN_ID = "com.ibm.team.repository.service.rename";
	protected static final String MIGRATION_EXTENSION_POINT = "renameVerificationURLProvider";
	/**
	 * The constructor is protected, so this shared instance is the usual access point.
	 */
	public final static RenameVerificationURLExtensionRegistryReader INSTANCE = new RenameVerificationURLExtensionRegistryReader();
	private static final Log LOGGER = LogFactory.getLog(RenameVerificationURLExtensionRegistryReader.class);
	private static final String NLS_ILLEGAL_EXTENSION_DETECTED = "RenameVerificationURLExtensionRegistryReader.IllegalExtension";

	

	/**
	 * Guarded by synchronizing on the list itself in the add and remove callbacks; it starts with
	 * capacity 1.
	 */
	protected List<RenameVerificationURLHandlerDescriptor> renameVerificationURLHandlerDescriptors;

	protected RenameVerificationURLExtensionRegistryReader() {
		super(PLUGIN_ID, MIGRATION_EXTENSION_POINT);
		setRenameVerificationURLHandlerDescriptors(new ArrayList<RenameVerificationURLHandlerDescriptor>(1));
	}

	/**
	 * @param renameVerificationURLHandlerDescriptors the renameVerificationURLHandlerDescriptors to set
	 */
	private void setRenameVerificationURLHandlerDescriptors(List<RenameVerificationURLHandlerDescriptor> renameVerificationURLHandlerDescriptors) {
		this.renameVerificationURLHandlerDescriptors = renameVerificationURLHandlerDescriptors;
	}

	@Override
	protected RenameVerificationURLHandlerDescriptor handleExtensionAdded(
			IConfigurationElement configurationElement) throws Exception {
		RenameVerificationURLHandlerDescriptor descriptor = null;
		try {
			// The descriptor constructor throws IllegalArgumentException for a malformed element.
			// The error is logged under a localized message and null is returned without recording
			// anything.
			descriptor = new RenameVerificationURLHandlerDescriptor(configurationElement);
		} catch (IllegalArgumentException e) {
			String message = Messages.getServerString(NLS_ILLEGAL_EXTENSION_DETECTED);
			LOGGER.error(message);
			return null;
		}
		// The descriptor is added before its service starts, so it is already in the list while
		// start runs.
		synchronized (this.renameVerificationURLHandlerDescriptors) {
			this.renameVerificationURLHandlerDescriptors.add(descriptor);
		}

		// start the verification URL handler service
		IExtensionServiceElementDescriptor<IRenameVerificationURLHandler> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		try {
			// A start failure is logged with its cause and the callback returns null instead of
			// the descriptor.
			extensionServiceElementDescriptor.start();
		}
		catch(Exception e) {
			String message = e.getMessage();
			LOGGER.error(message, e);
			return null;
		}

		return descriptor;
	}

	@Override
	protected void handleExtensionRemoved(IConfigurationElement configurationElement,
			RenameVerificationURLHandlerDescriptor descriptor) throws Exception {
		synchronized (this.renameVerificationURLHandlerDescriptors) {
			// Removal happens before stop, so the handler is no longer offered even if stopping
			// fails.
			this.renameVerificationURLHandlerDescriptors.remove(descriptor);
		}

		// stop the verification URL handler service
		IExtensionServiceElementDescriptor<IRenameVerificationURLHandler> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		try {
			// Stop failures are only logged; the callback completes normally.
			extensionServiceElementDescriptor.stop();
		}
		catch(Exception e) {
			String message = e.getMessage();
			LOGGER.error(message, e);
		}
	}

	/**
	 * Returns registered verification URL handlers
	 */
	public List<IRenameVerificationURLHandler> getRenameVerificationURLHandlers(){
		// Descriptors whose implementation is null or cannot be obtained are skipped, so the
		// result can be shorter than the descriptor list.
		List<IRenameVerificationURLHandler> renameVerificationURLHandlers = new ArrayList<IRenameVerificationURLHandler>(this.renameVerificationURLHandlerDescriptors.size());
		for(RenameVerificationURLHandlerDescriptor descriptor: this.renameVerificationURLHandlerDescriptors) {
			IRenameVerificationURLHandler handler = getRenameVerificationURLHandler(descriptor);
			if(handler != null) {
				renameVerificationURLHandlers.add(handler);
			}
		}
		return renameVerificationURLHandlers;
	}
	
	protected IRenameVerificationURLHandler getRenameVerificationURLHandler(RenameVerificationURLHandlerDescriptor descriptor) {
		IExtensionServiceElementDescriptor<IRenameVerificationURLHandler> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		IRenameVerificationURLHandler renameVerificationURLHandler = null;
		try {
			// A TeamServiceRegistryException is logged and treated the same as a null
			// implementation.
			renameVerificationURLHandler = extensionServiceElementDescriptor.getImplementation();
			if(renameVerificationURLHandler != null) {
				return renameVerificationURLHandler;
			}
		} catch (TeamServiceRegistryException e) {
			String message = e.getMessage();
			LOGGER.error(message, e);
		}
		return null;
	}


}
