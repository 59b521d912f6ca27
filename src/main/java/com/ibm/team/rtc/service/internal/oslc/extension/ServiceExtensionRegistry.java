package com.ibm.team.rtc.service.internal.oslc.extension;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.rtc.service.internal.oslc.OslcServiceProvider;
import com.ibm.team.rtc.service.oslc.IOslcResource;
import com.ibm.team.rtc.service.oslc.IServiceHandler;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.resources.IService;
import com.ibm.team.rtc.service.oslc.util.Factories;

import java.util.Collection;

import org.eclipse.core.runtime.IPath;

/**
 * Service handlers map resourcePaths to service implementations
 */
public final class ServiceExtensionRegistry
	extends
		AbstractResourcePathRegistryReader<IServiceHandler> {

	/**
	 * Extension point id read under OslcServiceProvider.PLUGIN_ID.
	 */
	private static final String EXTENSION_POINT_ID = "oslcServiceHandler"; //$NON-NLS-1$

	private static ServiceExtensionRegistry singleton;

	/**
	 * This class is a singleton and will start listening to registry changes on
	 * the first time getInstance() is called
	 */
	public static ServiceExtensionRegistry getInstance() {
		// The class lock ensures only one instance is created. Because start runs inside the lock,
		// no caller gets an instance that is not yet listening.
		synchronized (ServiceExtensionRegistry.class) {
			if (singleton == null) {
				singleton = new ServiceExtensionRegistry();
				singleton.start();
			}
			return singleton;
		}
	}

	private ServiceExtensionRegistry() {
		super(OslcServiceProvider.PLUGIN_ID, EXTENSION_POINT_ID,
				IServiceHandler.class);
	}

	/**
	 * 
	 * @return the services of all registered service handlers.
	 * @throws TeamServiceRegistryException
	 *             if the set could not be obtained
	 */
	public Collection<IOslcResource> getServices()
			throws TeamServiceRegistryException {
		// A new list is built on each call. It holds every handler's services in declaration
		// order, with no duplicate removal.
		Collection<IOslcResource> result = Factories.arrayList();
		for (ResourcePathExtensionDescriptor<IServiceHandler> extn : this
				.getExtensions()) {
			// This loads every handler's implementation. The first failure aborts the call, and no
			// partial list is returned.
			IServiceHandler h = extn.getHandler();
			result.addAll(h.getServices());
		}
		return result;
	}

	/**
	 * 
	 * @param resourcePath
	 *            The resourcePath of the service
	 * @return the service from the handler whose resourcePath is the longest
	 *         prefix of the given path
	 * @throws OslcException
	 *             not-found if no matching resource location is found.
	 */
	public IService getService(IPath resourcePath) throws OslcException {
		// Here a failure to load a handler becomes an internal OslcException, whereas getServices
		// throws TeamServiceRegistryException.
		IServiceHandler h = this.selectHandler(resourcePath);
		return h.getService(resourcePath);
	}
}
