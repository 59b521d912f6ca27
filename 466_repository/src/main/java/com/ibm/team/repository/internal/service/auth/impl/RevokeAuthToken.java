package com.ibm.team.repository.internal.service.auth.impl;

import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.jauth.IRevokeAuthToken;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.internal.auth.model.JAuthToken;
import com.ibm.team.repository.internal.service.auth.nls.Messages;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Users can invalidate a token at any time.
 * <p>
 * A REST service that deletes the auth token named by the request.
 */
public class RevokeAuthToken extends AuthBase implements IRevokeAuthToken {

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.AbstractService#perform_POST(java.lang.String, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {

        String queryString = request.getQueryString();
        if (queryString == null) {
            badRequest(request, response, usage(request));
            return;
        }
        Map<String, String[]> queryParms = UriUtil.parseQueryParameters(queryString);
        // There should be only one, and its value should be of the right format.
        String[] userTokens = queryParms.get("user_token"); //$NON-NLS-1$
        // If we don't have exactly one token to revoke, reject the request
        if (userTokens == null || userTokens.length > 1) {
            badRequest(request, response, usage(request));
            return;
        }
        try {
                // Has the token been deleted? We don't care if has expired -
                // deleting an expired token doesn't hurt
                JAuthToken authToken = findTokenById(userTokens[0], getQueryService(), getItemService());
                if (authToken == null) {
                    notFound(request, response, NLS.bind(Messages.getClientString("RevokeAuthToken.0"), userTokens[0], new Object[0])); //$NON-NLS-1$
                    return;
                }
                getItemService().deleteItem(authToken);
                debug("Deleting token for principal \"%s\", identified by \"%s\"", authToken.getPrincipalId(), authToken.getTokenId());  //$NON-NLS-1$
        } catch (TeamRepositoryException ex) {
               ServerHttpUtil.serializeError(request, response, ex);
               return;
        }
        // It actually DOES exist, and we DID delete it
        response.setStatus(HttpServletResponse.SC_OK);
    }

    public boolean testRevocation(String tokenId) throws TeamRepositoryException {
        JAuthToken authToken = findTokenById(tokenId, getQueryService(), getItemService());
        if (authToken == null) {
            // Token doesn't exist
            debug("Token not found"); //$NON-NLS-1$
            return false;
        }
        if (isExpired(authToken)) {
            // Token is expired
            debug("Token expired"); //$NON-NLS-1$
            return false;
        }
        getItemService().deleteItem(authToken);
        debug("Token deleted");  //$NON-NLS-1$
        return true;
    }

    private IRepositoryItemService getItemService() {
        IRepositoryItemService service = (IRepositoryItemService)getService(IRepositoryItemService.class);
        return service;
    }

    private IServerQueryService getQueryService() {
        IServerQueryService service = (IServerQueryService)getService(IServerQueryService.class);
        return service;
    }

    private static String usage(HttpServletRequest request) {
        return NLS.bind(Messages.getClientString("RevokeTokenUsage"), request.getRequestURL(), new Object[] { "user_token" }); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    protected Log getLogger() {
        return _logger;
    }

    private static final Log _logger = LogFactory.getLog(RevokeAuthToken.class);
}
