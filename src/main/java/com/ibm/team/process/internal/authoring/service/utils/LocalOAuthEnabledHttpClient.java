/*
 * Resolves the OAuth consumer properties used for local server calls on behalf of a user. The user
 * id comes from the request principal or, failing that, from a request attribute. The key and
 * secret come from the IOAuthImplicitKeyService peer service. getUrlRoot builds the scheme, host
 * and optional port prefix of a URL.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.permission.SecurityHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.oauth.OAuthException;

// The OAuth consumer key and secret are looked up once per user and then cached
// in a static map for later use.
public class LocalOAuthEnabledHttpClient {

    private static final String COLON = ":"; //$NON-NLS-1$
    private static final String COLON_SLASH_SLASH = "://"; //$NON-NLS-1$

    public static final String USER_ID_ATTRIBUTE_NAME = "com.ibm.team.process.authoring.userId"; //$NON-NLS-1$
    public static final String ACCESS_VALIDATION_CODE_COOKIE_NAME = "jtp-access-validation-code"; //$NON-NLS-1$

    /**
     * Maps user id to consumer properties and is shared across threads; the synchronized wrapper
     * makes each single get and put atomic, and entries are added but not removed here.
     */
    private static final Map<String, OAuthConsumerProperties> consumers = Collections
            .synchronizedMap(new HashMap<String, OAuthConsumerProperties>());

    static String getUrlRoot(String protocol, String server, int port) {
        final StringBuilder sb = new StringBuilder(protocol).append(COLON_SLASH_SLASH).append(server);
        if (port != -1) {
            sb.append(COLON).append(port);
        }
        return sb.toString();
    }

    public static OAuthConsumerProperties getConsumer(HttpServletRequest request, IServiceContext serviceContext)
            throws TeamRepositoryException {
        String userId = HttpHelper.getUserId(request);
        if (userId == null) {
            // Without an authenticated principal, fall back to the user id stored as a request attribute
            userId = (String) request.getAttribute(LocalOAuthEnabledHttpClient.USER_ID_ATTRIBUTE_NAME);
            if (userId == null) {
                // Neither source yields an id, so the call fails with the localized client
                // message.
                throw new TeamRepositoryException(Messages.getClientString("LocalOAuthEnabledHttpClient.0")); //$NON-NLS-1$
            }
        }
        return getConsumer(userId, serviceContext);
    }

    public static OAuthConsumerProperties getConsumer(String userId, IServiceContext serviceContext) throws TeamRepositoryException {
        OAuthConsumerProperties consumer = consumers.get(userId);
        if (consumer == null) {
            final IOAuthImplicitKeyService oauthImplicitKeyService = (IOAuthImplicitKeyService) serviceContext
                    .getPeerService(IOAuthImplicitKeyService.class);
            IOAuthImplicitKeyService.KeyAndSecret keyAndSecret = null;
            // A SecurityHelper flag is cleared for the key lookup, and its previous value is
            // restored in finally even when the lookup throws.
            Boolean oldValue = SecurityHelper.setCouldBeSCRFAttack(false);
            try {
                // The first argument is a fixed string, so only the user id varies between
                // lookups; an OAuthException is rethrown as TeamRepositoryException.
                keyAndSecret = oauthImplicitKeyService.getKeyAndSecret("com.ibm.team.process.authoring", userId); //$NON-NLS-1$
                consumer = new OAuthConsumerProperties(keyAndSecret.key, keyAndSecret.secret);
                // Cached only after a successful lookup, so a failed lookup is retried on the next
                // call.
                consumers.put(userId, consumer);
            } catch (OAuthException e) {
                throw new TeamRepositoryException(e.getMessage(), e);
            } finally {
                SecurityHelper.setCouldBeSCRFAttack(oldValue);
            }
        }
        return consumer;
    }

}
