/*
 * Builds per-user OAuth credentials that the deployment services pass to the JFS storage and query
 * helpers. setupOAuth records the public repository URL in Config, fetches the consumer key and
 * secret for this component and user, and gets an authorized request token. It then exchanges that
 * token for an access token and returns the consumer and access token together in a new OAuthInfo.
 * The current-user variant resolves the user id from the authenticated contributor, and the admin
 * variant uses the fixed id "ADMIN".
 */
package com.ibm.team.enterprise.internal.deployment.service.jfs;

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

public class OAuthTeamRawService extends TeamRawService {

    protected OAuthInfo setupOAuthForAdmin() throws TeamRepositoryException {
        return setupOAuth("ADMIN");
    }

    protected OAuthInfo setupOAuthForCurrentUser() throws TeamRepositoryException {
        return setupOAuth(getAuthenticatedUserId());
    }

    protected OAuthInfo setupOAuth(String userId) throws TeamRepositoryException {

        Config config = Config.getInstance();
        OAuthInfo oauthInfo = new OAuthInfo();
        try {
            // The repository location is set through a static method, so it is state shared by
            // everything that uses Config. It is set before the token exchange, which reads
            // config.getProvider().
            Config.setRespositoryLocation(getPublicRepositoryURL());
            IOAuthImplicitKeyService oauthImplicitKeyService = getOAuthImplicitKeyService();
            IOAuthImplicitKeyService.KeyAndSecret creds = oauthImplicitKeyService.getKeyAndSecret(getComponentId(), userId);

            OAuthConsumerProperties consumerProperties = new OAuthConsumerProperties(creds.key, creds.secret);
            oauthInfo.setConsumer(consumerProperties);

            // The request token is paired with the consumer secret and traded at the configured
            // provider for an access token. Any exception in these steps becomes a
            // TeamRepositoryException.
            String token = oauthImplicitKeyService.getAuthorizedRequestToken(consumerProperties.consumerKey, userId);
            OAuthRequestToken requestToken = new OAuthRequestToken(token, consumerProperties.consumerSecret);
            OAuthAccessToken accessToken = OAuthHelper.exchangeRequestTokenForAccessToken(config.getProvider(), oauthInfo.getConsumer(), requestToken);

            oauthInfo.setAccessToken(accessToken);
            return oauthInfo;
        } catch (Exception e) {
            throw new TeamRepositoryException(e);
        }
    }

    // ---- Utility methods ---- //

    private IOAuthImplicitKeyService getOAuthImplicitKeyService() {
        return (IOAuthImplicitKeyService) getService(IOAuthImplicitKeyService.class);
    }

    protected String getAuthenticatedUserId() throws TeamRepositoryException {
        IContributorHandle contributorHandle = getAuthenticatedContributor();
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        // The contributor handle is resolved to the full contributor item because the user id is
        // read from that item.
        IContributor contributor = (IContributor) itemService.fetchItem(contributorHandle, null);
        return contributor.getUserId();
    }

}
