package com.ibm.team.enterprise.internal.packaging.service.jfs;

import com.ibm.team.enterprise.jfs.commons.Config;
import com.ibm.team.enterprise.jfs.commons.OAuthInfo;
import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.oauth.OAuthRequestToken;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.TeamRawService;

/**
 * Raw Team Service providing OAuth token
 */
public class OAuthTeamRawService extends TeamRawService {

	/**
	 * Returns an OAuthInfo object for the "ADMIN" user.
	 * 
	 * @return OAuthInfo for ADMIN
	 * @throws TeamRepositoryException
	 */
	protected OAuthInfo setupOAuthForAdmin() throws TeamRepositoryException {
		// The user ID "ADMIN" is passed through exactly as written, so it must match an existing
		// repository user ID.
		return setupOAuth("ADMIN");
	}

	/**
	 * Returns an OAuthInfo object for the current (authenticated) Jazz
	 * repository user.
	 *
	 * @return OAuthInfo for current user
	 * @throws TeamRepositoryException
	 */
	protected OAuthInfo setupOAuthForCurrentUser() throws TeamRepositoryException {
		return setupOAuth(getAuthenticatedUserId());
	}

	/**
	 * Setup and return an OAuthInfo object for the given user ID.
	 *
	 * @return OAuthInfo for specified user
	 * @throws TeamRepositoryException
	 */
	protected OAuthInfo setupOAuth(String userId) throws TeamRepositoryException {
		
		Config config = Config.getInstance();
		OAuthInfo oauthInfo = new OAuthInfo();
		
		// Every failure in token setup, unchecked ones included, reaches the caller as a
		// TeamRepositoryException.
		try {
			// Ensure that we have the latest in case of configuration changes
			Config.setRespositoryLocation(getPublicRepositoryURL());	
			
			IOAuthImplicitKeyService oauthImplicitKeyService = getOAuthImplicitKeyService();
			// The consumer key and secret depend on both this component and the user, so each user
			// ID gets its own consumer.
			IOAuthImplicitKeyService.KeyAndSecret keyAndSecret = oauthImplicitKeyService.getKeyAndSecret(getComponentId(), userId);
			OAuthConsumerProperties consumerProperties = new OAuthConsumerProperties(keyAndSecret.key, keyAndSecret.secret);
			// This must come before the exchange below, which reads the consumer back from
			// oauthInfo.
			oauthInfo.setConsumer(consumerProperties);
			
			// Create a RequestToken
			String requestTokenString = oauthImplicitKeyService.getAuthorizedRequestToken(consumerProperties.consumerKey, userId);
			
			// The request token is paired with the consumer secret, not with a token secret.
			OAuthRequestToken requestToken = new OAuthRequestToken(requestTokenString, consumerProperties.consumerSecret);
	
			// Exchange the RequestToken for an AccessToken
			OAuthAccessToken accessToken =
					OAuthHelper.exchangeRequestTokenForAccessToken(config.getProvider(), oauthInfo.getConsumer(), requestToken);
			oauthInfo.setAccessToken(accessToken);
			
			return oauthInfo;

		} catch(Exception e) {
			throw new TeamRepositoryException(e);
		}		
	}
	
	private IOAuthImplicitKeyService getOAuthImplicitKeyService() {
		return getService(IOAuthImplicitKeyService.class);
	}
	
	protected String getAuthenticatedUserId() throws TeamRepositoryException {
		
		IContributorHandle contributorHandle = getAuthenticatedContributor();
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		// The handle only identifies the contributor; the full item is fetched so its user ID can
		// be read.
		IContributor contributor = (IContributor) itemService.fetchItem(contributorHandle, null);
		
		return contributor.getUserId();
	}
}
