package com.ibm.team.repository.service.discovery;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.productregistry.ProductRegistry;

import java.util.Locale;

import net.galbenia.ajax.AbstractBootstrapProperties;

/**
 * Application-level base implementation of {@link AbstractBootstrapProperties}.
 * Applications can provide an extension of this class to supply their own
 * application details.
 */
public abstract class AbstractJafBootstrapProperties extends AbstractBootstrapProperties {

	/*
	 * Application should implement this to return the application name.
	 * 
	 * @param locale The locale to translate the name for
	 */
	public abstract String getApplicationName(Locale locale);

	/*
	 * Application should implement this to return the application description.
	 * 
	 * @param locale The locale to translate the description for
	 */
	public abstract String getApplicationDescription(Locale locale);

	/*
	 * Application should implement this to return the application identifier.
	 * 
	 * @return the application identifier
	 */
	public abstract String getApplicationIdentifier();
	
	/*
	 * Application should implement this to return the application icon url.
	 * 
	 * @return the application icon url
	 */
	public abstract String getApplicationIconUrl();

	/**
	 * Returns this server's own context root plus "discovery" when it is the Jazz Team Server, and
	 * otherwise the discovery URL that the server description service reports for the Jazz Team
	 * Server. A failed registry lookup is rethrown unchecked.
	 */
	public String getDiscoveryServiceUrl(String contextAddress) {
		
		IServerDescriptionService serverDescService;
		try {
			serverDescService = (IServerDescriptionService)OsgiServicesManager.INSTANCE.getServiceByClass(IServerDescriptionService.class);
			if (serverDescService.isThisJazzTeamServer()) {
				// This server is the Jazz Team Server: context root + discovery
				if (!contextAddress.endsWith("/"))
					contextAddress += "/";
				return contextAddress + "discovery";
			} else {
				// Otherwise use the Jazz Team Server's discovery service
				return serverDescService.getJazzTeamServerDiscoveryService();
			}
		} catch (TeamServiceRegistryException e) {
			throw new RuntimeException(e);
		}
	}
	
	
	@Override
	public String getFrontsideUrl() {
		IServerDescriptionService serverDescService;
		try {
			serverDescService = (IServerDescriptionService)OsgiServicesManager.INSTANCE.getServiceByClass(IServerDescriptionService.class);
			String publicUri = serverDescService.getPublicUriRoot();
			
			if (publicUri != null) {
				while (publicUri.endsWith("/")) {
					publicUri = publicUri.substring(0,publicUri.length() - 1);
				}				
			}
			
			return publicUri;
		} catch (TeamServiceRegistryException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public String getApplicationVersion(Locale locale) {
		/*
		 * Return the application version if it is defined.
		 * Otherwise return the product version.
		 */
		String version = ProductRegistry.getApplicationVersion();
		// The product version is used only when no application version is defined; whatever that
		// call returns is passed through as is.
		if (version == null) {
			version = ProductRegistry.getProductVersion();
		}
		return version;
	}
}
