/*
 * Resolves one property of a discovered service through the application group's discovery helper,
 * throwing a RuntimeException that names whichever is absent: the helper, the service type or the
 * property.
 */
package com.ibm.team.vvc.shared.web.util;

import com.ibm.team.jfs.app.discovery.Discovery;
import com.ibm.team.jfs.app.discovery.IDiscoveryHelper;
import com.ibm.team.jfs.app.discovery.IServiceResource;
import com.ibm.team.jfs.app.discovery.IServiceResourceProperty;

import java.io.IOException;

public class DiscoveryScrLookup {
	public static final String SERVICE_TYPE_PARAMETER = "serviceType";
	public static final String END_POINT_PARAMETER = "serviceEndPoint";
	
	/**
	 * The checks run in the order helper, service, property, so the first missing one decides the
	 * message.
	 */
	public static String getServiceProperty(String serviceType, String serviceProperty) throws IOException{
		IDiscoveryHelper discoveryHelper = Discovery.getHelperForAppGroup();
		
		if (discoveryHelper == null) {
			throw new RuntimeException("The Discovery Service Uri for application group was not initialized.");
		}
	
		IServiceResource service = discoveryHelper.getService(serviceType, null);
		
		if (service == null) {
			throw new RuntimeException("No service type named '" + serviceType + "'.");
		}
		
		IServiceResourceProperty serviceEndPointProperty = service.getProperty(serviceProperty);
		
		if (serviceEndPointProperty == null) {
			throw new RuntimeException("No property named '" + serviceProperty + "' for the service type '" + serviceType + "'.");
		}
		
		// A resource-valued property yields its URI and any other yields its literal, so callers
		// get one string either way.
		if (serviceEndPointProperty.isResource())
			return serviceEndPointProperty.getResourceURI();
		else
			return serviceEndPointProperty.getLiteral();
	}

}
