/*
 * Service that reports whether this application is VVC-aware, discovers the VVC server URL and
 * builds request executors for the SDK. getRequestExecutor first checks the awareness property,
 * then resolves the VVC URL through the discovery service. It then builds a new executor with a
 * new cross-server client on every call, so nothing is cached between calls. Application and JTS
 * URLs come from the server description service, and getRoot returns the SDK factory root.
 */
package com.ibm.team.repository.service.vvc.sdk.internal;

import com.ibm.team.jfs.app.discovery.Discovery;
import com.ibm.team.jfs.app.discovery.IDiscoveryHelper;
import com.ibm.team.jfs.app.discovery.IServiceResource;
import com.ibm.team.jfs.app.discovery.IServiceResourceProperty;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.compatibility.util.http.CrossServerHttpClient;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.IUrlAliasMappingService;
import com.ibm.team.repository.service.vvc.sdk.IVVCSDKHelper;
import com.ibm.team.repository.service.vvc.sdk.internal.nls.Messages;
import com.ibm.team.vvc.sdk.IRequestExecutor;
import com.ibm.team.vvc.sdk.model.Factory;
import com.ibm.team.vvc.sdk.model.IRoot;

import java.io.IOException;

public class FoundationVVCSDKHelper extends AbstractService implements IVVCSDKHelper, IInternalVVCSDKHelper {

	/**
	 * Configuration property key read by isApplicationVVCAware; a missing value counts as false.
	 */
	public static final String VVC_AWARE_PROPERTY = "vvc.sdk.vvcAware";

    private static final String VVC_APPLICATION_NOT_AWARE = "FoundationVVCSDKHelper.VVCUnaware";

	@Override
	public String getApplicationURL() {
		return getServerDescriptionService().getPublicUriRoot();
	}


	@Override
	public String getJTSPublicURLRoot() {
		return getServerDescriptionService().getConfiguredJazzTeamServerURI();
	}

	@Override
	public String getVVCPublicURLRoot() throws TeamRepositoryException {
		// An unaware application gets null without contacting discovery.
		if (!isApplicationVVCAware()) {
			return null;
		}
		String discoveryServiceUrl = getServerDescriptionService().getJazzTeamServerDiscoveryService();
		String publicURI = getJTSPublicURLRoot();
		// Both URLs are checked before the discovery helper is created, so a partly set up server
		// fails with a specific message.
		if (discoveryServiceUrl==null) {
			throw new TeamRepositoryException("Discovery service not found; cannot discover VVC.");
		}
		if (publicURI==null) {
			throw new TeamRepositoryException("Public URI not configured. The server must be set up before VVC can be used.");
		}
		IDiscoveryHelper discoveryHelper = Discovery.getLocalHelper(discoveryServiceUrl, publicURI);

		String publicURLRoot = getVVCPublicURLRootFromDiscovery(discoveryHelper);
		return publicURLRoot;
	}

	@Override
	public boolean isApplicationVVCAware() throws TeamRepositoryException {
		Boolean propertyValue = getBooleanConfigProperty(VVC_AWARE_PROPERTY);
		return propertyValue != null ? propertyValue.booleanValue() : false;
	}

	@Override
	public IRequestExecutor getRequestExecutor() throws TeamRepositoryException {
		return getFoundationRequestExecutor();
	}

	private IRequestExecutor getFoundationRequestExecutor() throws TeamRepositoryException {
		// Unlike getVVCPublicURLRoot, an unaware application makes this throw with a localized
		// message. A null VVC URL, meaning no single discovered provider, also throws.
		if (!isApplicationVVCAware()) {
			String message = Messages.getServerString(VVC_APPLICATION_NOT_AWARE);
			throw new TeamRepositoryException(message);
		}
		String vvcPublicURL = getVVCPublicURLRoot();
		if (vvcPublicURL == null) {
			String message = Messages.getServerString(FoundationVVCRequestExecutor.VVC_NOT_CONFIGURED);
			throw new TeamRepositoryException(message);
		}
		// Each call creates a new executor and a new CrossServerHttpClient from the current
		// service instances.
		return new FoundationVVCRequestExecutor(vvcPublicURL, getApplicationURL(), 
				getJTSPublicURLRoot(), new CrossServerHttpClient(getFriendsService(), getURLAliasMappingService(), getServerDescriptionService()));
	}


	@Override
	public IRoot getRoot() {
		return Factory.getRoot();
	}



	private String getVVCPublicURLRootFromDiscovery(IDiscoveryHelper discoveryHelper) throws TeamRepositoryException {
		try {
			IServiceResource[] vvcProviderResources;
			vvcProviderResources =  discoveryHelper.getServices("http://galbenia.net/ns/vvc#infoService", null);
			// Exactly one provider is required. Zero or several give null, which
			// getFoundationRequestExecutor turns into the not-configured error.
			if (vvcProviderResources.length != 1) {
				return null;
			}
			IServiceResourceProperty property = vvcProviderResources[0].getProperty("http://galbenia.net/ns/vvc#contextRoot");
			// The context root property of the single provider supplies the VVC URL. An
			// IOException from discovery is wrapped as TeamRepositoryException.
			return property.getResourceURI();
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}	
			
	}


	private IServerDescriptionService getServerDescriptionService() {
		return (IServerDescriptionService) getService(IServerDescriptionService.class);
	}
	
	private IUrlAliasMappingService getURLAliasMappingService() {
		return (IUrlAliasMappingService) getService(IUrlAliasMappingService.class);
	}
	
	private IInternalFriendsService getFriendsService() {
		return (IInternalFriendsService) getService(IInternalFriendsService.class);
	}


}
