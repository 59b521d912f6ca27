package com.ibm.team.enterprise.internal.systemdefinition.service;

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
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

/**
 * Base for services that call JFS with OAuth credentials obtained on behalf of a repository user.
 */
public class OAuthAbstractService extends AbstractService
{
	/**
	 * Set up JFS OAuth based authentication for the ADMIN user.
	 * 
	 * @return the populated OAuthInfo
	 * @throws TeamRepositoryException
	 */
	protected OAuthInfo setupOAuthForAdmin() throws TeamRepositoryException {
		// "ADMIN" is passed as the user id, so the tokens are issued for that user rather than the
		// caller.
		return setupOAuth("ADMIN");
	}

	/**
	 * Set up JFS OAuth based authentication for the current user.
	 * 
	 * @return the populated OAuthInfo
	 * @throws TeamRepositoryException
	 */
	protected OAuthInfo setupOAuthForCurrentUser() throws TeamRepositoryException {
			return setupOAuth(getAuthenticatedUserId());
	}

	/**
	 * Set up JFS OAuth based authentication for the given user.
	 * 
	 * @param userId
	 *            the user to obtain the consumer key and access token for
	 * @return the populated OAuthInfo
	 * @throws TeamRepositoryException
	 */
	protected OAuthInfo setupOAuth(String userId) throws TeamRepositoryException {
		Config config = Config.getInstance();

		OAuthInfo oauthInfo = new OAuthInfo();

		try {
			// Sets the repository location on the static Config, which affects every caller, and
			// it must happen before the token exchange.
			Config.setRespositoryLocation(getPublicRepositoryURL());

			IOAuthImplicitKeyService oauthImplicitKeyService = getOAuthImplicitKeyService();
			
			// The key pair is per component and user, and the request token is authorized for the
			// same consumer key and user. The steps must run in this order.
			IOAuthImplicitKeyService.KeyAndSecret keyAndSecret = oauthImplicitKeyService.getKeyAndSecret(getComponentId(), userId);

			OAuthConsumerProperties consumerProperties = new OAuthConsumerProperties(keyAndSecret.key, keyAndSecret.secret);
			oauthInfo.setConsumer(consumerProperties);

			String requestTokenString = oauthImplicitKeyService.getAuthorizedRequestToken(consumerProperties.consumerKey, userId);
			OAuthRequestToken requestToken = new OAuthRequestToken(requestTokenString, consumerProperties.consumerSecret);
			OAuthAccessToken accessToken = OAuthHelper.exchangeRequestTokenForAccessToken(config.getProvider(),oauthInfo.getConsumer(),requestToken);

			oauthInfo.setAccessToken(accessToken);
			
		} catch (Exception e) {
			// Any failure at any step is wrapped, so callers only ever see
			// TeamRepositoryException.
			throw new TeamRepositoryException(e);
		}

		return oauthInfo;
	}
	
	private IOAuthImplicitKeyService getOAuthImplicitKeyService() {
		return (IOAuthImplicitKeyService)getService(IOAuthImplicitKeyService.class);
	}

	/**
	 * Get the authenticated userid from the context.
	 * 
	 * @return userId
	 * @throws TeamRepositoryException
	 */
	protected String getAuthenticatedUserId() throws TeamRepositoryException {
		IContributorHandle contributorHandle = getAuthenticatedContributor();
		IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
		// Resolves the handle to the full contributor item, because the handle carries no user id.
		IContributor contributor = (IContributor) itemService.fetchItem(contributorHandle, null);
		return contributor.getUserId();
	}

}
