/*
 * Keeps the request handlers contributed through the requestHandlers extension point in a map
 * keyed by id, filled and emptied by an extension registry reader as contributions come and go. A
 * single lazily created instance is shared, and Activator starts and stops its reader. Duplicate
 * ids are rejected, so the first contribution seen keeps the id. Each lookup creates a new handler
 * object from the contribution's implementation class, wrapping creation failures as
 * TeamRepositoryException.
 */
package com.ibm.team.qp.transport.internal;

import com.ibm.team.qp.transport.RequestHandler;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class RequestHandlersRegistry {

	private static final String EXTENSION_POINT_ID = "requestHandlers"; //$NON-NLS-1$
	
	private class RequestHandlersRegistryReader extends ExtensionRegistryReader<RequestHandlerDescriptor> {

		public RequestHandlersRegistryReader() {
			super(Activator.PLUGIN_ID, EXTENSION_POINT_ID);
		}

		@Override
		protected RequestHandlerDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
			RequestHandlerDescriptor descriptor = new RequestHandlerDescriptor(element);
			// Throwing here leaves the map unchanged, so the handler already registered under this
			// id stays in use.
			if ( fHandlers.containsKey(descriptor.fId) ) {
				throw new TeamServiceRegistryException(NLS.bind(Messages.getString("RequestHandlersRegistry.HANDLER_ALREADY_REGISTERED"), descriptor.fId));
			}
			fHandlers.put(descriptor.fId, descriptor);
			return descriptor;
		}

		@Override
		protected void handleExtensionRemoved(IConfigurationElement element, RequestHandlerDescriptor descriptor) throws Exception {
			fHandlers.remove(descriptor.fId);
			super.handleExtensionRemoved(element, descriptor);
		}

		@Override
		protected void handleStopped() {
			// Empties the map when the reader stops, so later lookups find no handler and return
			// null.
			fHandlers.clear();
			super.handleStopped();
		}
	}
	
	private static RequestHandlersRegistry fgRegistry = null;
	
	/**
	 * Synchronized so concurrent first calls cannot create two registries.
	 */
	public static synchronized RequestHandlersRegistry getInstance() {
		if(fgRegistry == null)
			fgRegistry = new RequestHandlersRegistry();
		return fgRegistry;
	}
	
	private final RequestHandlersRegistryReader fRegistryReader;
	private final HashMap<String, RequestHandlerDescriptor> fHandlers = new HashMap<String, RequestHandlerDescriptor>();
	
	private RequestHandlersRegistry() {
		fRegistryReader = new RequestHandlersRegistryReader();
	}
	
	public void start() {
		fRegistryReader.start();
	}
	
	public void stop() {
		fRegistryReader.stop();
	}
	
	public RequestHandler getRequestHandler(String id) throws TeamRepositoryException {
		RequestHandlerDescriptor rendererDescriptor = fHandlers.get(id);
		if ( rendererDescriptor!=null ) {
			try {
				return rendererDescriptor.createImplementation();
			}
			catch (TeamServiceRegistryException e) {
				throw new TeamRepositoryException(e);
			}
		}
		return null;
	}

	public RequestHandler getDefaultRequestHandler() throws TeamRepositoryException {
		// HashMap order is not defined, so if several handlers are marked default, which one is
		// returned is not fixed; with none marked the result is null.
		for( RequestHandlerDescriptor desc : fHandlers.values()) {
			if ( desc.fDefault == true ) {
				return getRequestHandler(desc.fId);
			}
		}
		return null;
	}

	private class RequestHandlerDescriptor extends AbstractElementDescriptor {

		private static final String	ELEMENT_HANDLER	= "requestHandler"; //$NON-NLS-1$
		private static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$
		private static final String DEFAULT_ATTRIBUTE = "default"; //$NON-NLS-1$
		private static final String IMPLEMENTATION_ATTRIBUTE = "implementation"; //$NON-NLS-1$
		private String fId;
		private boolean fDefault;

		private RequestHandlerDescriptor(IConfigurationElement element) {
			super(element, ELEMENT_HANDLER);
		}
		
		@Override
		protected void initialize() {
			super.initialize();
			fId = getAttribute(ID_ATTRIBUTE);
			// parseBoolean yields true only for "true" in any letter case, so a missing or other
			// value leaves the handler non-default.
			fDefault = Boolean.parseBoolean(getAttribute(DEFAULT_ATTRIBUTE));
		}

		public RequestHandler createImplementation() throws TeamServiceRegistryException {
			try {
				return (RequestHandler) getElement().createExecutableExtension(IMPLEMENTATION_ATTRIBUTE);
			}
			catch (CoreException e) {
				throw new TeamServiceRegistryException(e);
			}
		}
	}	
}
