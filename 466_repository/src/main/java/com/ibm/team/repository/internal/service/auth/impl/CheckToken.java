/*
 * Answers a GET query that asks whether a user token or an application token is valid. perform_GET
 * checks the accepted media type and charset, parses the query string and checks the jauth
 * parameters through the base class. It then looks up user_token first and falls back to
 * app_token. A found user token is answered with its principal id and the token itself, and a
 * found application with the user name the lookup returns. Anything not found gets an
 * unauthenticated response. Services are fetched through getService on each call, and the logger
 * is the only state the class holds.
 */
package com.ibm.team.repository.internal.service.auth.impl;

import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.servlet.util.ServletRequestUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.jauth.ICheckToken;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.internal.auth.model.JAuthToken;
import com.ibm.team.repository.internal.service.auth.nls.Messages;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.IInternalFriendsService;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Service that validates a user/application token
 *
 */
public class CheckToken extends AuthBase implements ICheckToken
	{
	/**
	 * Each guard below writes its own error and returns at once, so one request gets exactly one
	 * response.
	 */
	@Override
    public void perform_GET(String context, HttpServletRequest req, HttpServletResponse resp)
	        throws IOException
	    {
	    // check acceptable media
	    if (!ServletRequestUtil.isMimeTypeAcceptable(req, "application/x-www-form-urlencoded", null))
	    {
	        unacceptableMedia(req, resp, "application/x-www-form-urlencoded");
	        return;
	    }
	    // check for acceptable charset
	    if (!ServletRequestUtil.isCharsetAcceptable(req, "UTF-8"))
	    {
	        unacceptableCharset(req, resp, "UTF-8");
	        return;
	    }

	    // A URL with no query gives null here, and the caller gets the usage text, which names
	    // both accepted parameters.
	    String query = req.getQueryString();
	    if (query == null)
	    {
	        badRequest(req, resp, usage(req));
	        return;
	    }

        // Every parameter maps to an array of values, and only element 0 of each array is read
        // below, so "user_token=a&user_token=b" checks only "a".
        Map<String, String[]> parms = UriUtil.parseQueryParameters(query);
	    
	    // validate the jauth parameters supplied by the client
	    if (!validJAuthParms(parms, true))
	    {
	        respondNoAuth(resp, false);
	        return;
	    }
	    
	    // Validate the token
		String[] user_ids = parms.get("user_token");
		String[] app_ids = parms.get("app_token");
		try
		{
			// The user token is tested first, so when both parameters are present the app token is
			// ignored.
			if (user_ids != null)
				 respondWithUser(resp, user_ids[0]);
			else if (app_ids != null)
				respondWithApp(req, resp, app_ids[0]);
		} catch (TeamRepositoryException e)
		{
			// This catch only sees failures from the user path, because respondWithApp handles its
			// own lookup errors.
			ServerHttpUtil.serializeError(req, resp, e);
		}
	    }

	/**
	 * The token is found through both the query and item services, and a miss gives the "token not
	 * found" response.
	 */
	private void respondWithUser(HttpServletResponse resp, String user_id) throws IOException, TeamRepositoryException
	    {
		debug("Handling a CheckToken request for a user");
	    IServerQueryService asQry = getQueryService();
	    IRepositoryItemService asSvc = getItemService();
	    
	    JAuthToken token = findTokenById(user_id, asQry, asSvc);
	    if (null == token)
	    {
	        respondNoAuth(resp, false);
	        return;
	    }
	    // token contains the user
	    writeAuthResponse(resp, null, token.getPrincipalId(), null, token, null, true);
	    return ;
	    
	    }

	    /**
	     * A lookup exception is answered as a server error, while a null result means the
	     * application is unknown and gets an unauthenticated response.
	     */
	    private void respondWithApp(HttpServletRequest req, HttpServletResponse resp, String app_id)
	            throws IOException
	{
		debug("Handling a CheckToken request for an application");
		IInternalFriendsService svc = getFriendsService();
		String remoteUser = null;
		try
	{
			remoteUser = findAppById(app_id, svc);
		}
		catch (TeamRepositoryException e)
		{
			// a failure while looking up the app is reported as a server error,
			// not as app not found
			serverError(req, resp, e);
			return;
		}
	    if (remoteUser == null)
	{
	        respondNoAuth(resp, false);
	        return;
	    }

	    writeAuthResponse(resp, remoteUser, null, null, null, null, true);
	    return ;

	}

	/**
	 * Every caller in this class passes false, so the debug text always reads "token not found".
	 */
	private void respondNoAuth(HttpServletResponse resp, boolean expired) throws IOException
	{
		debug("Building a failed authentication response: %s", expired ? "token expired" : "token not found");
		writeUnauthenticatedResponse(resp, null, expired);
	}

	private IRepositoryItemService getItemService()
	{
		IRepositoryItemService asSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
		return asSvc;
	}

	private IServerQueryService getQueryService()
	{
		IServerQueryService svc = (IServerQueryService) getService(IServerQueryService.class);
		return svc;
	}

	private IInternalFriendsService getFriendsService()
	{
		IInternalFriendsService svc = (IInternalFriendsService) getService(IInternalFriendsService.class);
		return svc;
	}

	/**
	 * Binds the request URL and the two parameter names into the localized usage message.
	 */
	private static String usage(HttpServletRequest req)
	{
		return NLS.bind(Messages.getClientString("CheckTokenUsage"), //$NON-NLS-1$
		        req.getRequestURL(), new Object[] { "user_token", "app_token" }); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected Log getLogger()
	{
		return _logger;
	}

	private static final Log _logger = LogFactory.getLog(CheckToken.class);

}
