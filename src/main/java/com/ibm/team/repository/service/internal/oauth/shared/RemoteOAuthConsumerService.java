package com.ibm.team.repository.service.internal.oauth.shared;

import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.jfs.app.distributed.StringValueSerializer;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.OAuthServiceProviderInfo;
import com.ibm.team.repository.common.oauth.IRemoteOAuthConsumerService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDistributedOperationService;

public class RemoteOAuthConsumerService extends AbstractService implements IRemoteOAuthConsumerService {
	
	/**
	 * Cluster-wide map of realm to consumerKeys.
	 */
	private IDistributedOperationService.IDistributedMap<String, String> realmToConsumer;
	
	@Override
	protected void activate() {
		super.activate();
		IDistributedOperationService distributedOperationService = getService(IDistributedOperationService.class);
		try {
			// The map name comes from the class name, so every node asks for the same shared map.
			realmToConsumer = distributedOperationService.getStringKeyedMap(getClass().getName() + ".realmToConsumer", //$NON-NLS-1$
					  (IDistributedMap.Serializer) new StringValueSerializer());
		} catch (TeamRepositoryException e) {
			// activate declares no checked exceptions, so the failure is wrapped unchecked.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns the consumer key corresponding to the realm or null if none.
	 */
	public String getConsumerKey(String realm) throws TeamRepositoryException {
		if (realm == null) {
			throw new IllegalArgumentException("The realm cannot be null");
		}
		realm = ensureTrailingSlash(realm);
		String consumerKey = realmToConsumer.get(realm);
		return consumerKey == null ? null : consumerKey;
	}
	
	private String ensureTrailingSlash(String url) {
		if (!url.endsWith("/")) { //$NON-NLS-1$
			url += "/"; //$NON-NLS-1$
		}
		return url;
	}

	/**
	 * Register a consumerKey with a realm.
	 * Idempotent.
	 */
	public void register(OAuthServiceProviderInfo provider) throws TeamRepositoryException {
		String realm = ensureTrailingSlash(provider.getRealm());
		// putIfAbsent keeps the first key stored for a realm, so a later different key is ignored.
		realmToConsumer.putIfAbsent(realm, provider.getConsumerKey());
	}
}
