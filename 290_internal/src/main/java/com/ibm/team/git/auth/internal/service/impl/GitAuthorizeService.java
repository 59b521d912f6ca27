/*
 * Manages OAuth access for the authenticated contributor through POST commands selected by the
 * request path. grantAsUser and grantAsAdmin first revoke any existing token, then run an OAuth
 * authorization against the repository's Git consumer and store the new token. revokeAccess
 * deletes the user's token, and setupConsumerKey registers the Git consumer. Tokens live in the
 * TokenManager singleton, which the invoke services read when they forward calls. Repository
 * errors are wrapped in IOException, and an empty or unrecognised path writes no response.
 */
package com.ibm.team.git.auth.internal.service.impl;

import com.ibm.team.git.auth.internal.Config;
import com.ibm.team.git.auth.internal.GitOAuthHelper;
import com.ibm.team.git.auth.internal.TokenManager;
import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.internal.IGitAuthorizeService;
import com.ibm.team.git.service.internal.util.ItemUtils;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.OAuthSecretType;
import com.ibm.team.repository.common.oauth.IOAuthConsumerRegistrationService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.dto.OAuthConsumerRegistrationDTO;
import com.ibm.team.repository.service.internal.oauth.IOAuthRestService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;

public class GitAuthorizeService extends TeamRawService implements IGitAuthorizeService{
    private static final Log _trace = GitCommonPlugin.getComponentLogger();


    public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // An empty path is only logged, and no status or body is set.
        if( uri.length()==0 ) {
            _trace.error( "GitAuthorizeService.perform_POST(): null / empty url" );
        } else if( ServiceConstants.METHOD_GRANT_AS_ADMIN.equals(uri) || ServiceConstants.METHOD_GRANT_AS_USER.equals(uri) ) {
            try {
                if( _trace.isDebugEnabled() ) {
                    _trace.debug( String.format("GitAuthorizeService.perform_POST(): Grant Access request; uri = %s", uri) );
                }

                // The authenticated handle is resolved to a full Contributor so that its user ID
                // and email address can be used as keys for the stored token.
                Contributor contributor = (Contributor) ItemUtils.FetchItemFromHandle(this, getAuthenticatedContributor(), Contributor.class);
                String currentUser = contributor.getUserId();
                String email =  contributor.getEmailAddress();
                OAuthAccessToken token = TokenManager.getInstance().fetchUserToken(currentUser);
                if( token!=null ) {
                    _trace.debug("GitAuthorizeService.perform_POST(): revoking the access first");
                    // Any existing token is removed before the new authorization, so a failed
                    // authorization leaves the user with no token at all.
                    TokenManager.getInstance().revokeAccess(currentUser);
                }

                String rootServicesUrl = getPublicRepositoryURL() + ServiceConstants.CONST_ROOT_SERVICES;
                String consumerKey = getConsumerKey();
                if( null==consumerKey ) {
                    _trace.error( "GitAuthorizeService.perform_POST(): null consumer key" );
                    // Answers 401 when the Git consumer is not registered, for example before
                    // setupConsumerKey has been called.
                    response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                } else {
                    Config config = new Config(rootServicesUrl, consumerKey);

                    // A null token means the authorization did not complete; it surfaces as an
                    // IOException rather than a status code.
                    OAuthAccessToken accessToken = GitOAuthHelper.authorize(request, response, config);
                    if( accessToken == null) {
                        _trace.error( "GitAuthorizeService.perform_POST(): access token is null" );
                        throw new IOException("Authorization failed");
                    }

                    // only admins may save the token as admin
                    IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
                    try {
                        // Example: an admin calling grantAsAdmin stores an admin token, and an
                        // admin calling grantAsUser stores a user token. A non-admin makes this
                        // throw, and the catch below stores a user token whichever grant was asked
                        // for.
                        permissionService.assertPermission("JazzAdmins");
                        if( ServiceConstants.METHOD_GRANT_AS_ADMIN.equals(uri) ) {
                            // save token as admin
                            TokenManager.getInstance().saveAdminToken(currentUser, email, accessToken);
                        } else if (ServiceConstants.METHOD_GRANT_AS_USER.equals(uri) ) {
                            TokenManager.getInstance().saveToken(currentUser, email, accessToken);
                        }
                    } catch (PermissionDeniedException e) {
                        // granted as user anyway
                        _trace.error( "GitAuthorizeService.perform_POST(): permission denied", e);
                        TokenManager.getInstance().saveToken(currentUser, email, accessToken);
                    }

                    // The success body is sent only after one of the save calls has run.
                    sendOK(response);
                }
            } catch (TeamRepositoryException e) {
                _trace.error( "GitAuthorizeService.perform_POST(): exception while granting permission", e);
                // Repository failures, including contributor lookup and consumer lookup, are
                // rethrown as IOException to the servlet layer.
                throw new IOException(e);
            }

        } else if( ServiceConstants.METHOD_REVOKE.equals(uri) ) {

            if( _trace.isDebugEnabled() ) {
                _trace.debug( String.format("GitAuthorizeService.perform_POST(): revoke; uri = %s", uri) );
            }

            try {
                Contributor contributor = (Contributor) ItemUtils.FetchItemFromHandle(this, getAuthenticatedContributor(), Contributor.class);
                // Revokes by user ID only; unlike the grant path, there is no check that a token
                // exists first.
                TokenManager.getInstance().revokeAccess(contributor.getUserId() );
                this.sendOK(response);
            } catch (TeamRepositoryException e) {
                _trace.error( "GitAuthorizeService.perform_POST(): exception revoking access", e);
                throw new IOException(e);
            }

        } else if (ServiceConstants.METHOD_SETUP_CONSUMER_KEY.equals(uri)) {

            if( _trace.isDebugEnabled() ) {
                _trace.error( String.format("GitAuthorizeService.perform_POST(): set up consumer key; uri = %s", uri));
            }

            try {
                IOAuthConsumerRegistrationService consumerRegistrationService = (IOAuthConsumerRegistrationService) getService(IOAuthConsumerRegistrationService.class);
                // Registers the Git OAuth consumer under the fixed name and secret from Config,
                // which getConsumerKey later searches for by that name.
                consumerRegistrationService.registerConsumerComplete( OAuthSecretType.STRING_LITERAL,
                        Config.GIT_CONSUMER_KEY_SECRET,
                        Config.GIT_CONSUMER_KEY_NAME,
                        false);
                sendOK(response);
            } catch (TeamRepositoryException e) {
                _trace.error( "GitAuthorizeService.perform_POST(): exception setting up consumer key", e);
                throw new IOException(e);
            }
        }
    }


    /**
     * Looks up the Git consumer key by name in the same way as the invoke services; null makes the
     * grant path answer 401.
     */
    private String getConsumerKey() throws TeamRepositoryException {
        IOAuthRestService oauthRestService = (IOAuthRestService) getService(IOAuthRestService.class);
        for( OAuthConsumerRegistrationDTO consumer : oauthRestService.getConsumers() )  {
            if( Config.GIT_CONSUMER_KEY_NAME.equals(consumer.getName()) )
                return consumer.getKey();
        }

        _trace.error( "GitAuthorizeService.getConsumerKey(): invalid consumer key" );
        return null;
    }


    private void sendOK(HttpServletResponse response) throws IOException {
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType(HttpUtil.MediaType.JSON.name());
        // A fixed success envelope whose value field is the text 200.
        response.getWriter().write("{\"soapenv:Body\": {\"response\": {\"returnValue\": {\"value\": \"200\"}}}}");
    }

}
