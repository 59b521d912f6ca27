/*
 * Serves consumer registration calls under both of its interfaces by forwarding each one, with its
 * arguments unchanged, to the service registered for IProvisionalOAuthConsumerRegistrationService.
 * The class has no fields and keeps no state. Every method looks that service up again through
 * getService on each call, so no reference is cached between calls. Return values and any
 * TeamRepositoryException from the delegate reach the caller unaltered.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.OAuthSecretType;
import com.ibm.team.repository.common.oauth.IOAuthConsumerRegistrationService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.dto.OAuthConsumerRegistrationDTO;

import java.util.List;

/**
 * A public facade that delegates to the provisional consumer registration service.
 */
public class InMemoryOAuthConsumerRegistrationService extends AbstractService implements
        IInternalOAuthConsumerRegistrationService,
        IOAuthConsumerRegistrationService {
    @Override
	public void deleteConsumer(String consumerKey) throws TeamRepositoryException {
        provisionalOauthConsumerRegistrationService().deleteConsumer(consumerKey);
    }

    @Override
	public OAuthConsumerRegistrationDTO getConsumer(String consumerKey) throws TeamRepositoryException {
        return provisionalOauthConsumerRegistrationService().getConsumer(consumerKey);
    }

    @Override
	public String getConsumerKeyForName(String name) throws TeamRepositoryException {
        return provisionalOauthConsumerRegistrationService().getConsumerKeyForName(name);
    }

    @Override
	public OAuthConsumerRegistrationDTO[] getConsumers() throws TeamRepositoryException {
        return provisionalOauthConsumerRegistrationService().getConsumers();
    }

    /**
     * The delegate's list is returned as is. deleteConsumer here runs no such check first, so a
     * caller that wants to test whether deletion is allowed must call this method itself before
     * deleting.
     */
    @Override
	public List<String> getReasonsToDenyDeletion(String consumerKey) throws TeamRepositoryException {
        return provisionalOauthConsumerRegistrationService().getReasonsToDenyDeletion(consumerKey);
    }

    @Override
	public boolean isRegisteredConsumer(String consumerKey) throws TeamRepositoryException {
        return provisionalOauthConsumerRegistrationService().isRegisteredConsumer(consumerKey);
    }

    /**
     * The ImmutableConsumer type resolves within this package, so the delegate's result is handed
     * back without conversion.
     */
    @Override
	public ImmutableConsumer lookupConsumer(String consumerKey) throws TeamRepositoryException {
        return provisionalOauthConsumerRegistrationService().lookupConsumer(consumerKey);
    }

    @Override
	public void removePreAuthorizationId(String consumerKey) throws TeamRepositoryException {
        provisionalOauthConsumerRegistrationService().removePreAuthorizationId(consumerKey);
    }

    @Override
	public void setComponentId(String consumerKey, String componentId) throws TeamRepositoryException {
        provisionalOauthConsumerRegistrationService().setComponentId(consumerKey, componentId);

    }
    
    @Override
	public void setConsumerName(String consumerKey, String consumerName) throws TeamRepositoryException {
		provisionalOauthConsumerRegistrationService().setConsumerName(consumerKey,consumerName);
		
	}

    @Override
	public void setConsumerPreAuthorizationId(String consumerKey, String userId) throws TeamRepositoryException {
        provisionalOauthConsumerRegistrationService().setConsumerPreAuthorizationId(consumerKey, userId);
    }

    /**
     * The secret is forwarded as a plain String together with its type; nothing is encoded or
     * checked in this class.
     */
    @Override
	public void setConsumerSecret(String consumerKey, OAuthSecretType secretType, String consumerSecret) throws TeamRepositoryException {
        provisionalOauthConsumerRegistrationService().setConsumerSecret(consumerKey, secretType, consumerSecret);
    }

    @Override
	public void setConsumerTrust(String consumerKey, boolean trusted) throws TeamRepositoryException {
        provisionalOauthConsumerRegistrationService().setConsumerTrust(consumerKey, trusted);
    }

    /**
     * The key is supplied by the caller, unlike in registerConsumerComplete; the String returned
     * is whatever the delegate returns.
     */
    @Override
	public String registerConsumer(String consumerKey, OAuthSecretType type, String consumerSecret) throws TeamRepositoryException {
        return provisionalOauthConsumerRegistrationService().registerConsumer(consumerKey,type,consumerSecret);
    }

    /**
     * Takes no consumer key and sets name and trust in the same call, where registerConsumer
     * leaves those to setConsumerName and setConsumerTrust.
     */
    @Override
	public String registerConsumerComplete(OAuthSecretType type, String consumerSecret, String consumerName, boolean trusted) throws TeamRepositoryException {
        return provisionalOauthConsumerRegistrationService().registerConsumerComplete(type, consumerSecret, consumerName, trusted);
    }


    /**
     * The cast assumes getService returns an object that implements the requested interface. If it
     * does not, every public method fails with a ClassCastException before any delegation happens.
     */
    private IProvisionalOAuthConsumerRegistrationService provisionalOauthConsumerRegistrationService() {
        return (IProvisionalOAuthConsumerRegistrationService) this.getService(IProvisionalOAuthConsumerRegistrationService.class);
    }
}
