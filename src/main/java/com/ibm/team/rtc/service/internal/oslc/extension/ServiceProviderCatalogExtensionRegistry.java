package com.ibm.team.rtc.service.internal.oslc.extension;

import com.ibm.team.rtc.service.internal.oslc.OslcServiceProvider;
import com.ibm.team.rtc.service.internal.oslc.resources.IServiceProviderCatalog;
import com.ibm.team.rtc.service.oslc.ICatalogHandler;
import com.ibm.team.rtc.service.oslc.OslcException;

import org.eclipse.core.runtime.IPath;

/** 
 * A catalog resource has its path as an extension point.
 *
 */
public final class ServiceProviderCatalogExtensionRegistry
	extends
		AbstractResourcePathRegistryReader<ICatalogHandler> {

	/**
	 * Extension point id read under OslcServiceProvider.PLUGIN_ID.
	 */
	private static final String EXTENSION_POINT_ID = "oslcCatalogHandler"; //$NON-NLS-1$

	private static ServiceProviderCatalogExtensionRegistry singleton;

	/**
	 * This class is a singleton and will start listening to registry changes on
	 * the first time getInstance() is called
	 */
	public static ServiceProviderCatalogExtensionRegistry getInstance() {
		// The class lock ensures only one instance is created. Because start runs inside the lock,
		// no caller gets an instance that is not yet listening.
		synchronized (ServiceProviderCatalogExtensionRegistry.class) {
			if (singleton == null) {
				singleton = new ServiceProviderCatalogExtensionRegistry();
				singleton.start();
			}
			return singleton;
		}
	}

	private ServiceProviderCatalogExtensionRegistry() {
		super(OslcServiceProvider.PLUGIN_ID, EXTENSION_POINT_ID,
				ICatalogHandler.class);
	}

	/**
	 * 
	 * @param path The path of the Service Provider Catalog
	 * @return the catalog for the path
	 * @throws OslcException
	 *             not-found if the path is not recognized
	 */
	public IServiceProviderCatalog getCatalog(IPath path) throws OslcException {
		// The chosen handler receives the full path, not only the part below its resourcePath.
		ICatalogHandler handler = this.selectHandler(path);
		return handler.getCatalog(path);
	}
}
