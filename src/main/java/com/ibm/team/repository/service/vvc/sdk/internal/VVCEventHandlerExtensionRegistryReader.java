/*
 * Keeps the IEventHandler implementations contributed to the vvcEventHandler extension point of
 * this plugin. handleExtensionAdded builds a descriptor, records it in a shared list and starts
 * its extension service. handleExtensionRemoved drops the descriptor from that list and stops the
 * service. getVVCEventHandlers walks the list to collect the current handler objects. Adding to
 * and removing from the list both lock on the list itself.
 */
package com.ibm.team.repository.service.vvc.sdk.internal;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.vvc.sdk.internal.nls.Messages;
import com.ibm.team.vvc.sdk.IEventHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Reads the vvcEventHandler extension point from the com.ibm.team.repository.service.vvc.sdk
 * plugin so that the IEventHandler implementation objects may be stored up 
 * for later use 
 */
public class VVCEventHandlerExtensionRegistryReader extends ExtensionRegistryReader<VVCEventHandlerDescriptor> {

    static protected final String PLUGIN_ID = "com.ibm.team.repository.service.vvc.sdk"; //$NON-NLS-1$
	static protected final String EXTENSION_POINT = "vvcEventHandler"; //$NON-NLS-1$
	
	/**
	 * Single shared reader bound to this plugin id and extension point id.
	 */
	public final static VVCEventHandlerExtensionRegistryReader INSTANCE= 
		new VVCEventHandlerExtensionRegistryReader(PLUGIN_ID, EXTENSION_POINT);
	private final static Log LOGGER = LogFactory.getLog(VVCEventHandlerExtensionRegistryReader.class);
    private final static String NLS_ILLEGAL_EXTENSION_DETECTED = "VVCEventHandlerExtensionRegistryReader.IllegalExtension"; //$NON-NLS-1$
	
	/**
	 * The list of VVCEventHandlerDescriptor objects we create as we discover the 
	 * vvcEventHandler elements from the plugin XML
	 */
	private List<VVCEventHandlerDescriptor> elementDescriptors;
	
	protected VVCEventHandlerExtensionRegistryReader(String pluginID, String extensionPointID) {
		super(pluginID, extensionPointID);
		// The list starts with room for one descriptor and grows as extensions are added.
		this.setElementDescriptors(new ArrayList<VVCEventHandlerDescriptor>(1));
	}
	
	private void setElementDescriptors(List<VVCEventHandlerDescriptor> elementDescriptors) {
		this.elementDescriptors = elementDescriptors;
	}

	protected VVCEventHandlerDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
		VVCEventHandlerDescriptor elementDescriptor= null;
		// A malformed element makes the descriptor constructor throw IllegalArgumentException. The
		// localized message is logged, and null is returned before anything is recorded or
		// started.
		try {
			elementDescriptor= new VVCEventHandlerDescriptor(element);
		} catch (IllegalArgumentException e) {
			String message= Messages.getServerString(NLS_ILLEGAL_EXTENSION_DETECTED);
			LOGGER.error(message);
			return null;
		}
		
		// Adding and removing both lock on the same list, so concurrent registry events cannot
		// interleave their changes to it.
		synchronized (this.elementDescriptors) {
		    this.elementDescriptors.add(elementDescriptor);
        }
		
		IExtensionServiceElementDescriptor <IEventHandler> extensionServiceElementDescriptor= elementDescriptor.getExtensionServiceElementDescriptor();
		// The descriptor is already in the list at this point. If starting its service throws, the
		// error is logged and the method returns null instead of the descriptor.
		try {
			extensionServiceElementDescriptor.start();
		} catch (Exception exception) {
			String message= exception.getMessage();
			LOGGER.error(message, exception);
			elementDescriptor= null;
		}
		return elementDescriptor;
	}

	protected void handleExtensionRemoved(IConfigurationElement element, VVCEventHandlerDescriptor elementDescriptor) throws Exception {
		// The descriptor is removed from the list before its service is stopped. A failure while
		// stopping is logged and is not rethrown to the caller.
		synchronized (this.elementDescriptors) {
			this.elementDescriptors.remove(elementDescriptor);
		}
		
		IExtensionServiceElementDescriptor <IEventHandler> extensionServiceElementDescriptor= elementDescriptor.getExtensionServiceElementDescriptor();
		try {
			extensionServiceElementDescriptor.stop();
		} catch (Exception exception) {
			String message= exception.getMessage();
			LOGGER.error(message, exception);
		}
	}

	/**
	 * Builds a new list sized to the current descriptor count. Descriptors whose implementation
	 * comes back null are skipped, so with three descriptors and one failed lookup the result
	 * holds two handlers.
	 */
	public List<IEventHandler> getVVCEventHandlers() {
		List<IEventHandler> vvcEventHandlers= new ArrayList<IEventHandler>(elementDescriptors.size());
		for (Iterator<VVCEventHandlerDescriptor> i= elementDescriptors.iterator(); i.hasNext();) {
			VVCEventHandlerDescriptor elementDescriptor= i.next();
			IEventHandler artifactHandler= getVVCEventHandler(elementDescriptor);
			if (artifactHandler != null) {
				vvcEventHandlers.add(artifactHandler);
			}
		}
		return vvcEventHandlers;
	}

	/**
	 * Returns the implementation from the extension service descriptor. It returns null when that
	 * lookup yields null or throws TeamServiceRegistryException, and the exception is logged.
	 */
	protected IEventHandler getVVCEventHandler(VVCEventHandlerDescriptor elementDescriptor) {
		IExtensionServiceElementDescriptor <IEventHandler> extensionServiceElementDescriptor= elementDescriptor.getExtensionServiceElementDescriptor();
		IEventHandler eventHandler= null;
		try {
			//get the real server side IEventHandler
			eventHandler= extensionServiceElementDescriptor.getImplementation();
			if(eventHandler != null) {
				return eventHandler;
			}
		} catch (TeamServiceRegistryException exception) {
			String message= exception.getMessage();
			LOGGER.error(message, exception);
		}
		return eventHandler;
	}
}
