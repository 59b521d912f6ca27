package com.ibm.team.rtc.service.internal.oslc.extension;

import com.ibm.team.rtc.service.internal.oslc.IProviderHandler;
import com.ibm.team.rtc.service.internal.oslc.OslcServiceProvider;
import com.ibm.team.rtc.service.internal.oslc.resources.IServiceProvider;
import com.ibm.team.rtc.service.oslc.OslcException;

import org.eclipse.core.runtime.IPath;

/**
 * Service provider handlers map resourcePath to a specific handler implementation
 */
public final class ServiceProviderExtensionRegistry
	extends
		AbstractResourcePathRegistryReader<IProviderHandler> {

	/**
	 * Extension point id read under OslcServiceProvider.PLUGIN_ID.
	 */
	private static final String EXTENSION_POINT_ID = "oslcServiceProviderHandler"; //$NON-NLS-1$

	private static ServiceProviderExtensionRegistry singleton;

	/**
	 * This class is a singleton and will start listening to registry changes on
	 * the first time getInstance() is called
	 */
	public static ServiceProviderExtensionRegistry getInstance() {
		// The class lock ensures only one instance is created. Because start runs inside the lock,
		// no caller gets an instance that is not yet listening.
		synchronized (ServiceProviderExtensionRegistry.class) {
			if (singleton == null) {
				singleton = new ServiceProviderExtensionRegistry();
				singleton.start();
			}
			return singleton;
		}
	}

	private ServiceProviderExtensionRegistry() {
		super(OslcServiceProvider.PLUGIN_ID, EXTENSION_POINT_ID,
				IProviderHandler.class);
	}

	/**
	 * 
	 * @param path The location of the provider to return. 
	 *                    Multiple resource locations will map to the same provider
	 * @return IServiceProvider requested. Should not be null.
	 * @throws OslcException not-found if the location is not recognized
	 */
	public IServiceProvider getServiceProvider(IPath path)
			throws OslcException {
		// The full path is passed on, so a handler can map several locations below its
		// resourcePath to the same provider.
		IProviderHandler h = this.selectHandler(path);
		return h.getProvider(path);
	}
}
