/*
 * Exposes a lazily created CrossServerHttpClient as a service whose methods all delegate to it.
 * The client is built on the first call, using the Jazz Team Server URI as its master server URL
 * and the friends, URL alias and server description services looked up from this service.
 * deactivate shuts the client down and clears the field, so a later call builds a fresh one.
 */
package com.ibm.team.repository.service.compatibility.util.http;

import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.IUrlAliasMappingService;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

public class CrossServerHttpClientService extends AbstractService implements ICrossServerHttpClientService {

	/**
	 * Created by getClient under the instance lock; reset to null by deactivate.
	 */
	private CrossServerHttpClient client = null;
	
	@Override
	protected void deactivate() {
		super.deactivate();
		if(client != null) {
			// Shutdown releases the pooled connections before the reference is dropped.
			client.shutdown();
			client = null;
		}
	}

	private IUrlAliasMappingService getUrlAliasMappingService() {
		return (IUrlAliasMappingService) getService(IUrlAliasMappingService.class);
	}

	protected IInternalFriendsService getInternalFriendsService() {
		return (IInternalFriendsService) getService(IInternalFriendsService.class);
	}

	protected IServerDescriptionService getServerDescriptionService() {
		return (IServerDescriptionService) getService(IServerDescriptionService.class);
	}

	private IAuthenticatingClientService getOauthConsumerService() {
		return (IAuthenticatingClientService) getService(IAuthenticatingClientService.class);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.compatibility.util.http.ICrossServerHttpClientService#getOauthConsumerProperties(java.lang.String)
	 */
	@Override
	public OAuthConsumerProperties getOauthConsumerProperties(String url) throws TeamRepositoryException {		
		return getClient().getOauthConsumerProperties(url);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.compatibility.util.http.ICrossServerHttpClientService#send(org.apache.http.HttpRequest)
	 */
	@Override
	public HttpResponse send(HttpRequest request) throws TeamRepositoryException {
		return getClient().send(request);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.compatibility.util.http.ICrossServerHttpClientService#send3LeggedAndDeserialize(org.apache.http.client.methods.HttpRequestBase, java.lang.Class)
	 */
	@Override
	public <T> T send3LeggedAndDeserialize(HttpRequestBase request, Class<T> expectedReturnType) throws TeamRepositoryException {
		// Three-legged path through IAuthenticatingClientService, which is fetched from the
		// service registry on each call.
		return getClient().send(request, expectedReturnType, getOauthConsumerService());
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.compatibility.util.http.ICrossServerHttpClientService#sendAndDeserialize(org.apache.http.client.methods.HttpRequestBase, java.lang.Class)
	 */
	@Override
	public <T> T sendAndDeserialize(HttpRequestBase request, Class<T> expectedReturnType) throws TeamRepositoryException {
		return getClient().send(request, expectedReturnType);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.compatibility.util.http.ICrossServerHttpClientService#sendWithOauth(org.apache.http.HttpRequest, com.ibm.team.jfs.app.oauth.OAuthConsumerProperties)
	 */
	@Override
	public HttpResponse sendWithOauth(HttpRequest request, OAuthConsumerProperties props) throws TeamRepositoryException {
		return getClient().send(request, props);
	}

	/**
	 * Creation is guarded by the instance lock so concurrent first calls share one client. The
	 * returned reference is read after the lock is released.
	 */
	private CrossServerHttpClient getClient() {
		synchronized (this) {
			if (client == null) {
				String jtsUri = getServerDescriptionService().getJazzTeamServerURI();
				client = new CrossServerHttpClient(getInternalFriendsService(), getUrlAliasMappingService(), getServerDescriptionService(), jtsUri);
			}
		}
		return client;
	}

	
	
}
