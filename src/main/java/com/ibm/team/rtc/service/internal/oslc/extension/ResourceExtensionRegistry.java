package com.ibm.team.rtc.service.internal.oslc.extension;

import com.ibm.team.rtc.service.internal.oslc.OslcServiceProvider;
import com.ibm.team.rtc.service.oslc.IOslcResource;
import com.ibm.team.rtc.service.oslc.IOslcResourceHandler;
import com.ibm.team.rtc.service.oslc.OslcException;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.IPath;

/**
 * Resource handlers map resourcePath to a handler implementation
 *
 * Resource identity is based on the resource's path.  Full URI is within the context
 * of the service's serverContext i.e. for server "https://localhost:9444/jazz and
 * service path of /oslc-service/, a resource "a/b" is 
 *      https://localhost:9444/jazz/oslc-service/a/b
 */
public final class ResourceExtensionRegistry
	extends
		AbstractResourcePathRegistryReader<IOslcResourceHandler> {

	/**
	 * Extension point id read under OslcServiceProvider.PLUGIN_ID.
	 */
	private static final String EXTENSION_POINT_ID = "oslcResourceHandler"; //$NON-NLS-1$

	private static ResourceExtensionRegistry singleton;

	/**
	 * This class is a singleton and will start listening to registry changes on
	 * the first time getInstance() is called
	 */
	public static ResourceExtensionRegistry getInstance() {
		// The class lock ensures only one instance is created. Because start runs inside the lock,
		// no caller gets an instance that is not yet listening.
		synchronized (ResourceExtensionRegistry.class) {
			if (singleton == null) {
				singleton = new ResourceExtensionRegistry();
				singleton.start();
			}
			return singleton;
		}
	}

	private ResourceExtensionRegistry() {
		super(OslcServiceProvider.PLUGIN_ID, EXTENSION_POINT_ID,
				IOslcResourceHandler.class);
	}

	/**
	 * 
	 * @param path The path of the resource to obtain
	 * @return the resource corresponding to the input parameters
	 * @throws OslcException is any error occurs getting the resource
	 */
	public IOslcResource getResource(IPath path, HttpServletRequest request) throws OslcException {
		// The handler receives the full path, not the part below its resourcePath. For example, a
		// handler registered at "a" is given "a/b" for a request to "a/b".
		IOslcResourceHandler handler = this.selectHandler(path);
		return handler.getResource(path, request);
	}
}
