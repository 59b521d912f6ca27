package com.ibm.team.repository.internal.service.auth.impl;

import com.ibm.team.jfs.app.auth.JAuthUtil;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.jfs.app.servlet.util.ServletRequestUtil;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.cache.AbstractCacheEntry;
import com.ibm.team.repository.common.internal.cache.Cache;
import com.ibm.team.repository.common.internal.cache.ExpiringValueCache;
import com.ibm.team.repository.common.internal.cache.ICacheEntry;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IDateTimeInputArg;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.serialize.MessagePlaceholder;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.internal.auth.model.JAuthToken;
import com.ibm.team.repository.internal.auth.model.JAuthTokenHandle;
import com.ibm.team.repository.internal.auth.model.query.BaseJAuthTokenQueryModel;
import com.ibm.team.repository.internal.service.auth.IAuthConfigurationProperties;
import com.ibm.team.repository.internal.service.auth.nls.Messages;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.identity.UserIdentity;
import com.ibm.team.repository.service.internal.identity.UserIdentityHelper;
import com.ibm.team.repository.service.internal.util.HttpClientUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public abstract class AuthBase extends TeamRawService {
	
	protected static final String FORM_ENCODED = "application/x-www-form-urlencoded"; //$NON-NLS-1$
	protected static final String TEXT_PLAIN = "text/plain"; //$NON-NLS-1$
	protected static final String UTF8 = "UTF-8"; //$NON-NLS-1$
	protected static final String ASCII = "ASCII"; //$NON-NLS-1$
	protected static final String CONTENT_TYPE_FMT = "%s; charset=%s"; //$NON-NLS-1$
	protected static final String TRUE = "true"; //$NON-NLS-1$
	protected static final String FALSE = "false"; //$NON-NLS-1$
	
	// Lookup of user token handles
	private class JAuthTokenHandleEntry extends AbstractCacheEntry
	{
		private final JAuthTokenHandle tokenHandle;

		public JAuthTokenHandleEntry(JAuthTokenHandle tokenHandle, Date expiration)
		{
			super(expiration);
			this.tokenHandle = tokenHandle;
		}

		public ICacheEntry newEntry()
		{
			return new JAuthTokenHandleEntry(tokenHandle, getExpiration());
		}
	}

	private class JAuthTokenHandleCache extends ExpiringValueCache<String, JAuthTokenHandleEntry>
	{

		public JAuthTokenHandle get(String key)
		{
			JAuthTokenHandleEntry entry = super.getCacheEntry(key);
			if (entry == null)
				return null;

			return entry.tokenHandle;
		}

		public void put(String key, JAuthTokenHandle value, Date expiration)
		{
			JAuthTokenHandleEntry entry = new JAuthTokenHandleEntry(value, expiration);
			super.cache(key, entry);
		}

		public void remove(final String removalKey)
		{
			invalidateMatchingKeys(new Cache.IKeyMatcher<String>() {
				public boolean doesKeyMatch(String key) {
					return removalKey.equals(key);
				}
			});
		}

		public void clear()
		{
			invalidateMatchingKeys(new Cache.IKeyMatcher<String>() {
				public boolean doesKeyMatch(String key) {
					return true;
				}
			});
		}
	}
	
	private JAuthTokenHandleCache tokenIdToHandleCache;
	
	@Override
	protected void activate()
	{
		super.activate();
		tokenIdToHandleCache = new JAuthTokenHandleCache();
	}
	
	@Override
	protected void deactivate()
	{
		if (tokenIdToHandleCache != null)
		{
			tokenIdToHandleCache.clear();
			tokenIdToHandleCache = null;
		}
		super.deactivate();
	}

	abstract protected Log getLogger();
	
	/**
	 * Returns a 405 error response to the caller
	 * 
	 * @param request The servlet request
	 * @param response The servlet response
	 * @throws IOException
	 */
	protected void methodNotAllowed(HttpServletRequest request, HttpServletResponse response) throws IOException{
		final String msg = NLS.bind(Messages.getClientString("MethodNotAllowed"), request.getMethod(), new Object[]{request.getRequestURL()}); //$NON-NLS-1$
		debug("Method not allowed: %s", msg); //$NON-NLS-1$
		ServerHttpUtil.serializeError(request, response, HttpServletResponse.SC_METHOD_NOT_ALLOWED, msg);
	}
	
	/**
	 * Returns a 501 error response to the caller
	 * 
	 * @param request The servlet request
	 * @param response The servlet response
	 * @throws IOException
	 */
	protected void serviceNotImplemented(HttpServletRequest request, HttpServletResponse response) throws IOException{
		final String msg = NLS.bind(Messages.getClientString("ServiceNotImplemented"), request.getRequestURL(), new Object[]{}); //$NON-NLS-1$
		debug("Method not implemented: %s", msg); //$NON-NLS-1$
		ServerHttpUtil.serializeError(request, response, HttpServletResponse.SC_NOT_IMPLEMENTED, msg);
	}
	
	/**
	 * Returns a 406 error response to the caller.
	 * 
	 * @param request The servlet request
	 * @param response The servlet response
	 * @param mediaType The media type deemed unacceptable (included in the response block)
	 * @throws IOException
	 */
	protected void unacceptableMedia(HttpServletRequest request, HttpServletResponse response, String mediaType) throws IOException {
		final String msg = NLS.bind(Messages.getClientString("InvalidMediaType"), mediaType, new Object[]{request.getRequestURL(), ServletRequestUtil.getHeaderValue("Accept", request)}); //$NON-NLS-1$ //$NON-NLS-2$
		debug("Unacceptable accept content: %s", msg); //$NON-NLS-1$
		ServerHttpUtil.serializeError(request, response, HttpServletResponse.SC_NOT_ACCEPTABLE, msg);
	}
	
	/**
	 * Returns a 406 error response to the caller.
	 * 
	 * @param request The servlet request
	 * @param response The servlet response
	 * @param charset The character set deemed unacceptable (included in the response block)
	 * @throws IOException
	 */
	protected void unacceptableCharset(HttpServletRequest request, HttpServletResponse response, String charset) throws IOException{
		final String msg = NLS.bind(Messages.getClientString("InvalidCharset"), charset, new Object[]{request.getRequestURL(), ServletRequestUtil.getHeaderValue("Accept-Charset", request)}); //$NON-NLS-1$ //$NON-NLS-2$
		debug("Unacceptable charset: %s", msg); //$NON-NLS-1$
		ServerHttpUtil.serializeError(request, response, HttpServletResponse.SC_NOT_ACCEPTABLE, msg);
	}
	
	/**
	 * Returns a 400 error response to the caller.
	 * 
	 * @param request The servlet request
	 * @param response The servlet response
	 * @param msg The error message.
	 * @throws IOException
	 */
	protected void badRequest(HttpServletRequest request, HttpServletResponse response, String msg) throws IOException{
		debug("Bad Request: %s", msg); //$NON-NLS-1$
		ServerHttpUtil.serializeError(request, response, HttpServletResponse.SC_BAD_REQUEST, msg);
	}
	
	/**
	 * Returns a 415 error response to the caller with an appropriate error message.
	 * 
	 * @param request The servlet request
	 * @param response The servlet response
	 * @param contentType The media type deemed unacceptable (included in the response block)
	 * @throws IOException
	 */
	protected void unsupportedContentType(HttpServletRequest request, HttpServletResponse response, String contentType) throws IOException{
		debug("Unsupported Media Type: %s", contentType); //$NON-NLS-1$
		final String msg = NLS.bind(Messages.getClientString("UnsupportedContentType"), //$NON-NLS-1$
				contentType, new Object[]{request.getRequestURL(), ServletRequestUtil.getHeaderValue("Content-Type", request)}); //$NON-NLS-1$
		ServerHttpUtil.serializeError(request, response, HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE, msg);
	}
	
	/**
	 * Returns a 415 error response to the caller with an appropriate error message.
	 * 
	 * @param request The servlet request
	 * @param response The servlet response
	 * @param characterSet The character set deemed unacceptable (included in the response block)
	 * @throws IOException
	 */
	protected void unsupportedContentCharset(HttpServletRequest request, HttpServletResponse response, String characterSet) throws IOException{
		debug("Unsupported character set: %s", characterSet); //$NON-NLS-1$
		final String msg = NLS.bind(Messages.getClientString("UnsupportedContentCharset"), characterSet, //$NON-NLS-1$
				new Object[]{request.getRequestURL(), ServletRequestUtil.getHeaderValue("Content-Type", request)}); //$NON-NLS-1$
		ServerHttpUtil.serializeError(request, response, HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE, msg);
	}
	
	/**
	 * Returns a 403 error response to the client.
	 * 
	 * @param request The servlet request
	 * @param response The servlet response
	 * @param msg The error message.
	 * @throws IOException
	 */
	protected void forbidden(HttpServletRequest request, HttpServletResponse response, String msg) throws IOException {
		debug("Forbidden: %s", msg); //$NON-NLS-1$
		ServerHttpUtil.serializeError(request, response, HttpServletResponse.SC_FORBIDDEN, msg);
	}
	
	/**
	 * Returns a 410 error response to the client.
	 * 
	 * @param request The servlet request
	 * @param response The servlet response
	 * @param msg The error message.
	 * @throws IOException
	 */
	protected void gone(HttpServletRequest request, HttpServletResponse response, String msg) throws IOException {
		debug("Gone: %s", msg); //$NON-NLS-1$
		ServerHttpUtil.serializeError(request, response, HttpServletResponse.SC_GONE, msg);
	}
	
	/**
	 * Returns an error response for the given exception to the client.
	 * 
	 * @param request The servlet request
	 * @param response The servlet response
	 * @param ex The exception that occurred
	 * @throws IOException
	 */
	protected void serverError(HttpServletRequest request, HttpServletResponse response, Throwable ex) throws IOException{
		debug("Server Error. Exception: %s. Message: %s", ex.getClass().getName(), ex.getMessage()); //$NON-NLS-1$
		ServerHttpUtil.serializeError(request, response, ex);
	}
	
	/**
	 * Returns a 404 error response to the client.
	 * 
	 * @param request The servlet request
	 * @param response The servlet response
	 * @param msg The message to be returned as part of the 404 response
	 * @throws IOException
	 */
	protected void notFound(HttpServletRequest request, HttpServletResponse response, String msg) throws IOException{
		debug("Not Found: %s", msg); //$NON-NLS-1$
		ServerHttpUtil.serializeError(request, response, HttpServletResponse.SC_NOT_FOUND, msg);
	}
	
	/**
	 * Returns a 504 error response to the client.
	 * 
	 * @param request The servlet request
	 * @param response The servlet response
	 * @param msg The message to be returned as part of the 504 response
	 * @throws IOException
	 */
	protected void gatewayTimeoutError(HttpServletRequest request, HttpServletResponse response, String msg) throws IOException{
		debug("Gateway timeout error: %s", msg); //$NON-NLS-1$
		ServerHttpUtil.serializeError(request, response, HttpServletResponse.SC_GATEWAY_TIMEOUT, msg);
	}

	/**
	 * Returns a 502 error response to the client.
	 * 
	 * @param request The servlet request
	 * @param response The servlet response
	 * @param msg The message to be returned as part of the 502 response
	 * @throws IOException
	 */
	protected void badGatewayError(HttpServletRequest request, HttpServletResponse response, String msg) throws IOException{
		debug("Gateway error: %s", msg); //$NON-NLS-1$
		ServerHttpUtil.serializeError(request, response, HttpServletResponse.SC_BAD_GATEWAY, msg);
	}
	
	/**
	 * Generates a 401 response with an appropriate authorization challenge
	 * 
	 * @param request The servlet request
	 * @param response The servlet response
	 * @param msg The message to be returned in the response
	 * @throws IOException
	 */
	protected void jAuthUnauthorized(HttpServletRequest request, HttpServletResponse response, String msg) throws IOException{
		debug("Unauthorized: %s", msg); //$NON-NLS-1$
		Map<String, String> headers = new LinkedHashMap<String, String>();
		headers.put("WWW-Authenticate", buildAuthenticateValue(false)); //$NON-NLS-1$
		ServerHttpUtil.serializeError(request, response, new MessagePlaceholder(msg), new Integer(HttpServletResponse.SC_UNAUTHORIZED), HttpUtil.MediaType.TEXT_PLAIN, headers);
	}
	
	/**
	 * Builds an appropriate WWW-Authenticate header value.
	 * 
	 * @param stale 'True' if the flag 'stale=true' should be added to the header
	 * @return The header value
	 */
	protected String buildAuthenticateValue(boolean stale){
		final StringBuffer authString = new StringBuffer(127);
		authString.append(String.format("%s %s=\"%s\", %s=\"%s\"", //$NON-NLS-1$
				"jauth", //$NON-NLS-1$
				"realm", getPublicRepositoryURL(), //$NON-NLS-1$
				"token_uri", getTokenUri())); //$NON-NLS-1$
		if(stale){
			authString.append(", stale=true"); //$NON-NLS-1$
		}
		final String authVal = authString.toString();
		debug("Value of authenticate header: \"%s\"", authVal); //$NON-NLS-1$
		return authVal;
	}
	
	/**
	 * Constructs the value of an appropriately formatted JAuth authorization header.
	 * 
	 * @param token The non-expired JAuth token issued to the user
	 * @param appId The authenticated ID of the application accessing the protected URL
	 * @param appSecret If non-null, the app secret to add to the header for verification
	 * @return The header value
	 */
	protected String buildAuthorizationValue(String token, String appId, String appSecret) {
		if (token == null) {
			throw new IllegalArgumentException("token must not be null"); //$NON-NLS-1$
		}
		
		if (appId == null) {
			throw new IllegalArgumentException("secret must not be null"); //$NON-NLS-1$
		}
		
		String val = String.format("%s %s=%s, %s=%s", "jauth", //$NON-NLS-1$ //$NON-NLS-2$
				"user_token", token, //$NON-NLS-1$
				"app_token", appId); //$NON-NLS-1$
		
		if(appSecret != null){
			val = String.format("%s, %s=%s", val, "app_secret", appSecret); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// the value carries credentials, so it is not logged
		debug("Authorization value built"); //$NON-NLS-1$
		return val;
		
	}
	
	/**
	 * Verifies the parameters parsed from an Authorization header.
	 * 
	 * @param jauthParms The parsed set of parameters found on the Authorization header
	 * @param notBoth True if having both user and app tokens in the header is invalid
	 * @return True if the parameter map is valid
	 */
	protected boolean validJAuthParms(final Map<String, String[]> jauthParms, boolean notBoth){
		final String[] userTokens = jauthParms.get("user_token"); //$NON-NLS-1$
		final String[] appTokens = jauthParms.get("app_token"); //$NON-NLS-1$
		
		if (
			((userTokens == null) && (appTokens == null)) ||
			(notBoth && (userTokens != null) && (appTokens != null)) ||
			(userTokens != null && 
					((userTokens.length==0) || (userTokens.length>1) || !JAuthUtil.verifyToken(userTokens[0]))
			) || 
			(appTokens != null && 
					((appTokens.length==0) || (appTokens.length>1))
			)
		){
			debug("The jauthParms in \"%s\" violate the spec", jauthParms.entrySet()); //$NON-NLS-1$
			return false;
		}
	
		debug("The referenced jauth parmMap contains valid syntax"); //$NON-NLS-1$
		return true;
	}
	
	
	/**
	 * Used to search for a JAuth token by tokenId
	 * 
	 * @param id The id of the JAuth token to find
	 * @param queryService The query service to search for the token with
	 * @param itemService The teamRepository itemService to use to find the token
	 * with
	 * @return The fetched JAuthToken
	 * 
	 * @throws TeamRepositoryException
	 * 
	 */
	protected JAuthToken findTokenById(
			final String id,
			final IServerQueryService queryService,
			final IRepositoryItemService itemService) throws TeamRepositoryException {
		
		debug("Searching for the JAuth token identified as \"%s\"", id); //$NON-NLS-1$
		
		if(id == null)
		{
			throw new IllegalArgumentException("id must not be null"); //$NON-NLS-1$
		}
		
		if(queryService == null)
		{
			throw new IllegalArgumentException("queryService must not be null"); //$NON-NLS-1$
		}
		
		if(itemService == null)
		{
			throw new IllegalArgumentException("itemService must not be null"); //$NON-NLS-1$
		}
		
		JAuthTokenHandle tokenHandle;
		boolean addHandleToCache;
		
		tokenHandle = tokenIdToHandleCache.get(id);
		if (tokenHandle != null)
		{
			addHandleToCache = false;
			debug(NLS.bind("Token handle {0} found in cache", id)); //$NON-NLS-1$
		}
		else
		{
			addHandleToCache = true;
			debug(NLS.bind("Token handle {0} not found in cache, trying to find by query", id)); //$NON-NLS-1$
			
			tokenHandle = queryForTokenById(id, queryService);
			if (tokenHandle == null)
			{
				debug(NLS.bind("Token handle {0} not found by query", id)); //$NON-NLS-1$
				return null;
			}
		}
		
		try
		{
			JAuthToken token = (JAuthToken) itemService.fetchItem(tokenHandle, IRepositoryItemService.COMPLETE);
			
			Timestamp currentTime = new Timestamp(System.currentTimeMillis());
			if (currentTime.after(token.getExpiration()))
			{
				tokenIdToHandleCache.get(id);
				
				token = null;
				debug(NLS.bind("Token {0} was found but expired", id)); //$NON-NLS-1$
			}
			else
			{
				debug(NLS.bind("Token {0} found", id)); //$NON-NLS-1$
				
				if (addHandleToCache)
				{
					addTokenHandleToCache(id, tokenHandle, token.getExpiration());					
				}
			}
			
			return token;
		}
		catch(ItemNotFoundException e) {
			// Cache entry was stale.
			removeTokenHandleFromCache(id, tokenHandle);
			
			return null;
		}
	}

	private void addTokenHandleToCache(String id, JAuthTokenHandle tokenHandle, Date expiration)
	{
		tokenIdToHandleCache.put(id, tokenHandle, expiration);
	}
	
	private void removeTokenHandleFromCache(String id, JAuthTokenHandle tokenHandle)
	{
		JAuthTokenHandle tokenHandle2 = tokenIdToHandleCache.get(id);
		if (tokenHandle2 != null && tokenHandle2.sameItemId(tokenHandle)){
			tokenIdToHandleCache.remove(id);
		}
	}
	
	private static JAuthTokenHandle queryForTokenById(String id, final IServerQueryService queryService) throws TeamRepositoryException
	{
		final BaseJAuthTokenQueryModel.JAuthTokenQueryModel root = BaseJAuthTokenQueryModel.JAuthTokenQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(root);
		IStringInputArg stringArg = query.newStringArg();
		IDateTimeInputArg timeArg = query.newDateTimeArg();
		
		final Timestamp currentTime = new Timestamp(System.currentTimeMillis());
		query.filter(root.tokenId()._eq(stringArg)._and(root.queriableExpiration()._gt(timeArg)));
		
		final IItemQueryResult result = queryService.queryItems(query, 
				new Object[] {id, currentTime});
		

		JAuthTokenHandle handle = null;;
		try {
			if (result.hasNext())
			{
				handle = (JAuthTokenHandle)result.nextHandle();
			}
		}
		finally
		{
			result.close();
		}
		
		return handle;
	}
	
	/**
	 * Used to search for the latest expiring, non-expired JAuth token of a principal
	 * 
	 * @param principal The userId 
	 * @param queryService The query service to search for the token with
	 * @param itemService The teamRepository itemService to use to find the token
	 * with
	 * @return The fetched JAuthToken or 'null' if no token was found
	 * 
	 * @throws TeamRepositoryException, IllegalArgumentException
	 * 
	 */
	protected JAuthToken findTokenByPrincipal(
			final String principal,
			final IServerQueryService queryService,
			final IRepositoryItemService itemService) throws TeamRepositoryException {
		
		debug("Searching for the JAuth token identified as \"%s\"", principal); //$NON-NLS-1$
		
		if(principal == null)
		{
			throw new IllegalArgumentException("id must not be null"); //$NON-NLS-1$
		}
		
		if(queryService == null)
		{
			throw new IllegalArgumentException("queryService must not be null"); //$NON-NLS-1$
		}
		
		if(itemService == null)
		{
			throw new IllegalArgumentException("itemService must not be null"); //$NON-NLS-1$
		}
		
		final BaseJAuthTokenQueryModel.JAuthTokenQueryModel root = BaseJAuthTokenQueryModel.JAuthTokenQueryModel.ROOT;
		final IItemQuery query = IItemQuery.FACTORY.newInstance(root);
		final IStringInputArg stringArg = query.newStringArg();
		final IDateTimeInputArg timeArg = query.newDateTimeArg();
		
		query.setResultLimit(1);
	
		
		final Timestamp currentTime = new Timestamp(System.currentTimeMillis());
		query.filter(root.principalId()._eq(stringArg)._and(root.queriableExpiration()._gt(timeArg)));
		
		query.orderByDsc(root.queriableExpiration());
		
		final IItemQueryResult result = queryService.queryItems(query, 
				new Object[] {principal, currentTime});
		

		JAuthTokenHandle handle = null;;
		try {
			if (result.hasNext())
			{
				handle = (JAuthTokenHandle)result.nextHandle();
			}
		}
		finally
		{
			result.close();
		}
		
		if(handle == null){
			debug("Token not found"); //$NON-NLS-1$
			return null;
		}
		
		final JAuthToken token = (JAuthToken) itemService.fetchItem(handle, null);
		
		debug("Token found"); //$NON-NLS-1$
		
		return token;
	}
	
	
	/**
	 * Checks to see whether the JAuth token specified is expired
	 * 
	 * @param token The token to check for
	 * @return Returns true of the token is expired
	 */
	protected boolean isExpired(JAuthToken token){
		return willExpire(token, 0);
	}
	
	/**
	 * Determines if the specified JAuth token will be expired at a certain time 
	 * in the future based on system time.
	 * 
	 * @param token The token to check the expiration against
	 * @param seconds The amount of time in the future to check. If less than 1, the
	 * current system time will be checked against the token expiration
	 * @return Return true if the token will be expired at the calculated time
	 */
	protected boolean willExpire(JAuthToken token, long seconds){
		if(token == null){
			throw new IllegalArgumentException("token must not be null"); //$NON-NLS-1$
		}
		
		long currentTime = System.currentTimeMillis();
		
		if(seconds > 0){
			currentTime += (seconds * 1000);
		}
		
		boolean expiration = token.getExpiration().before(new Timestamp(currentTime));
		debug("Current system time: %d", currentTime); //$NON-NLS-1$
		debug("Token is expired: %s", Boolean.toString(expiration)); //$NON-NLS-1$
		return expiration;
		
	}
	
	/**
	 * Writes a properly formatted NOT authenticated response
	 * 
	 * @param response The response to write to
	 * @param authHeader The auth header to send (may be null to construct a default one)
	 * @param stale True if a constructed authenticate header should carry the stale flag
	 * 
	 * @throws IOException
	 */
	protected void writeUnauthenticatedResponse(HttpServletResponse response, String authHeader, boolean stale) throws IOException {
		
		debug("Writing unauthenticated response"); //$NON-NLS-1$
		
		response.setStatus(HttpServletResponse.SC_OK);
		response.setContentType(String.format(CONTENT_TYPE_FMT, FORM_ENCODED, UTF8));
		ServerHttpUtil.noCache(response);
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(response.getOutputStream(), UTF8));
		String parm = String.format("%s=%s", //$NON-NLS-1$
				URLEncoder.encode("authenticated", UTF8), //$NON-NLS-1$
				URLEncoder.encode(FALSE, UTF8));
		
		debug("Authenticated parm: %s", parm); //$NON-NLS-1$
		writer.write(parm);
		
		String authString = authHeader;
		if(authString == null){
			authString = buildAuthenticateValue(stale);
		}
		
		parm = String.format("&%s=%s", URLEncoder.encode("auth_challenge_header", UTF8), //$NON-NLS-1$ //$NON-NLS-2$
				 URLEncoder.encode(authString, UTF8));
		debug("Auth challenge parm: %s", parm); //$NON-NLS-1$
		writer.write(parm);
		
		writer.flush();
		
	}

	/**
	 * Writes an authenticated response for the specified user or application.
	 * 
	 * @param response The servlet response with the output stream on which to write
	 * @param appPrincipal If non-null, this string will be added to the app principal
	 * parameter of the response
	 * @param userPrincipal If non-null, this string will be added to the user principal
	 * parameter
	 * @param functionalUser If non-null, this string will be added to the functional user
	 * parameter
	 * @param userToken If non-null, its id and expiration will be added to the
	 * parameters of the response
	 * @param roles If non-null and no userToken is present, this string will be added
	 * to the user roles parameter of the response
	 * @param setCacheHeaders If true then a cache control header will be set.
	 * 
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	protected void writeAuthResponse(HttpServletResponse response, String appPrincipal,
			String userPrincipal, String functionalUser, JAuthToken userToken, String roles, boolean setCacheHeaders) 
			throws UnsupportedEncodingException, IOException{
		writeAuthResponse(response, appPrincipal, userPrincipal, functionalUser, userToken, roles, null, null, setCacheHeaders);
	}

	/**
	 * Writes an authenticated response for the specified user or application.
	 * 
	 * @param response The servlet response with the output stream on which to write
	 * @param appPrincipal If non-null, this string will be added to the app principal
	 * parameter of the response
	 * @param userPrincipal If non-null, this string will be added to the user principal
	 * parameter
	 * @param functionalUser If non-null, this string will be added to the functional user
	 * parameter
	 * @param userToken If non-null, its id and expiration will be added to the
	 * parameters of the response
	 * @param roles If non-null and no userToken is present, this string will be added
	 * to the user roles parameter of the response. With a userToken, the roles (or those
	 * of the token when null) are added only if a userPrincipal is given
	 * @param oauthToken If non-null, this string will be added to the oauth_token
	 * parameter of the response
	 * @param oauthSecret If non-null, this string will be added to the oauth_secret
	 * parameter of the response
	 * @param setCacheHeaders If true then a cache control header will be set.
	 * 
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	protected void writeAuthResponse(HttpServletResponse response, String appPrincipal,
			String userPrincipal, String functionalUser, JAuthToken userToken, String roles, String oauthToken,
			String oauthSecret, boolean setCacheHeaders) 
			throws UnsupportedEncodingException, IOException{
		
		debug("Writing authenticated response"); //$NON-NLS-1$
		
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(response.getOutputStream(), UTF8));
		response.setStatus(HttpServletResponse.SC_OK);
		response.setContentType(String.format(CONTENT_TYPE_FMT, FORM_ENCODED, UTF8));
		if (setCacheHeaders) {
			if (userToken != null){
				setCacheControlHeader(response, userToken);
			}
		}
		String parm;
		
		parm = String.format("%s=%s", //$NON-NLS-1$
				URLEncoder.encode("authenticated", UTF8), //$NON-NLS-1$
				URLEncoder.encode(TRUE, UTF8));
		
		debug("Writing authenticated parameter: \"%s\"", parm); //$NON-NLS-1$
		writer.write(parm);
		
		if(appPrincipal != null){
			parm = String.format("&%s=%s", URLEncoder.encode("app_principal", UTF8), //$NON-NLS-1$ //$NON-NLS-2$
					 URLEncoder.encode(appPrincipal, UTF8));
			debug("Writing app principal parameter: \"%s\"", parm); //$NON-NLS-1$
			writer.write(parm);
		}

		if(userPrincipal != null){
			parm = String.format("&%s=%s", URLEncoder.encode("user_principal", UTF8), //$NON-NLS-1$ //$NON-NLS-2$
					 URLEncoder.encode(userPrincipal, UTF8));
			debug("Writing user principal parameter: \"%s\"", parm); //$NON-NLS-1$
			writer.write(parm);
		}
		
		if(functionalUser != null){
			parm = String.format("&%s=%s", URLEncoder.encode("functional_user", UTF8), //$NON-NLS-1$ //$NON-NLS-2$
					 URLEncoder.encode(functionalUser, UTF8));
			debug("Writing functional user principal parameter: \"%s\"", parm); //$NON-NLS-1$
			writer.write(parm);
		}
		
		if((userToken == null) && (roles != null)){
			parm = String.format("&%s=%s", URLEncoder.encode("user_roles", UTF8), //$NON-NLS-1$ //$NON-NLS-2$
					 URLEncoder.encode(roles, UTF8));
			debug("Writing user roles parameter: \"%s\"", parm); //$NON-NLS-1$
			writer.write(parm);
		}
		else if(userToken != null){
			
			parm = String.format("&%s=%s", URLEncoder.encode("user_token", UTF8), //$NON-NLS-1$ //$NON-NLS-2$
					 URLEncoder.encode(userToken.getTokenId(), UTF8));
			debug("Writing user token parameter: \"%s\"", parm); //$NON-NLS-1$
			writer.write(parm);

			parm = String.format("&%s=%s", URLEncoder.encode("expiration", UTF8), //$NON-NLS-1$ //$NON-NLS-2$
					 URLEncoder.encode(DateUtil.formatTimeISO8601(userToken.getExpiration()), UTF8));
			debug("Writing token expiration parameter: \"%s\"", parm); //$NON-NLS-1$
			writer.write(parm);
			
			if(roles == null){
				roles = userToken.getRoles();
			}
			
			if((userPrincipal != null) && (roles != null)){
				parm = String.format("&%s=%s", URLEncoder.encode("user_roles", UTF8), //$NON-NLS-1$ //$NON-NLS-2$
						 URLEncoder.encode(roles, UTF8));
				debug("Writing token roles parameter: \"%s\"", parm); //$NON-NLS-1$
				writer.write(parm);
			}
			
		}
		
		if(oauthToken != null){
			parm = String.format("&%s=%s", URLEncoder.encode("oauth_token", UTF8), //$NON-NLS-1$ //$NON-NLS-2$
	 			 URLEncoder.encode(oauthToken, UTF8));
			debug("Writing oauth token parameter: \"%s\"", parm); //$NON-NLS-1$
			writer.write(parm);
		}
		
		if(oauthSecret != null){
			// don't print it, it's a secret
			parm = String.format("&%s=%s", URLEncoder.encode("oauth_secret", UTF8), //$NON-NLS-1$ //$NON-NLS-2$
	 			 URLEncoder.encode(oauthSecret, UTF8));

			debug("Writing oauth secret parameter"); //$NON-NLS-1$
			writer.write(parm);
		}
		
		writer.flush();
	}
	
	/**
	 * Sets an appropriate cache control header on the response.
	 * 
	 * @param response The response on which to set the cache control
	 * @param token The token used to calculate the header
	 */
	protected static void setCacheControlHeader(HttpServletResponse response, JAuthToken token)
	{
		long diffTime = token.getExpiration().getTime() - System.currentTimeMillis();
		if (diffTime < 1)
			return;

		long maxage = diffTime/1000;
		String headerVal = String.format("%s, %s, %s=%d", //$NON-NLS-1$
				"public", //$NON-NLS-1$
				"proxy-revalidate", //$NON-NLS-1$
				"s-maxage", maxage); //$NON-NLS-1$
		response.setHeader("Cache-Control", headerVal); //$NON-NLS-1$
	}
	
	/**
	 * Determines if the JAuth token specified matches the user currently authenticated
	 * to the server.
	 * 
	 * @param request The request currently identifying the user
	 * @param token The token to check the authentication details against
	 * @return Returns true if the authenticated user matches the information specified in 
	 * the token.
	 */
	protected boolean tokenMatchesAuthenticatedUser(HttpServletRequest request, JAuthToken token){
		debug("Entering tokenMatchesAuthenticatedUser - request"); //$NON-NLS-1$
		UserIdentity userIdentity = null;
		try {
			userIdentity = UserIdentityHelper.getUserIdentity(request);
			return tokenMatchesAuthenticatedUser(userIdentity, token);
		} catch (ServletException e) {
			error("An error was encountered while retrieving identity information from the request: %s", e.getMessage()); //$NON-NLS-1$
			return false;
		}
	}
	
	/**
	 * Determines if the JAuth token specified matches the user currently authenticated
	 * to the server.
	 * 
	 * @param userIdentity The user identity to which the user token will be matched
	 * @param token The token to check the authentication details against
	 * @return Returns true if the authenticated user matches the information specified in 
	 * the token.
	 */
	protected boolean tokenMatchesAuthenticatedUser(UserIdentity userIdentity, JAuthToken token){
		
		debug("Entering tokenMatchesAuthenticatedUser - userIdentity"); //$NON-NLS-1$
		
		String authenticatedUser = userIdentity.getUserId().trim();
		if((authenticatedUser == null) || (!authenticatedUser.equals(token.getPrincipalId()))){
			debug("Authenticated user \"%s\" does not match that of the token principal", authenticatedUser); //$NON-NLS-1$
			return false;
		}
		
		String roleStr;
		if((roleStr = token.getRoles()) == null){
			debug("Token contains no roll information - returning false"); //$NON-NLS-1$
			return false;
		}
		
		boolean rolesMatch = true;
		
		// roleStr must be comma-separated
		// The token must consists of roles that are present in the authenticated user
		StringTokenizer tokenizer = new StringTokenizer(roleStr.trim(), ","); //$NON-NLS-1$
		while(tokenizer.hasMoreElements()){
			String tokenRole = tokenizer.nextToken().trim();
			Set<String> containerRoles = userIdentity.getRoles();
			if(!containerRoles.contains(tokenRole)){
				debug("The role \"%s\" specified in the auth token is not available in the request", tokenRole); //$NON-NLS-1$
				rolesMatch = false;
				break;
			}
		}
		
		if(rolesMatch){
			// Because we're here we know at least that all the roles specified in
			// the token are present in the authenticated user
			// Now we need to make sure the authenticated user doesn't contain any 
			// additional roles
			Set<String> tokenRoles = rolesToSet(roleStr);
			Iterator iterator = userIdentity.getRoles().iterator();
			while(iterator.hasNext()){
				String containerRole = (String) iterator.next();
				if(!tokenRoles.contains(containerRole)){
					debug("The role \"%s\" is specified on the container, but not available in the auth token", containerRole); //$NON-NLS-1$
					rolesMatch = false;
					break;
				}
			}
		}
		
		debug("Return value for tokenMatchesAuthenticatedUser: %s", rolesMatch); //$NON-NLS-1$
		
		return rolesMatch;
	}
	
	/**
	 * Convenience method for transforming a comma-separated list of roles into a set
	 * 
	 * @param roleStr The comma-separated list of roles
	 * @return A set of roles
	 */
	protected static Set<String> rolesToSet(String roleStr){
		Set<String> roles = new HashSet<String>(5);
		if(roleStr != null){

			StringTokenizer tokenizer = new StringTokenizer(roleStr, ","); //$NON-NLS-1$
			while(tokenizer.hasMoreElements()){
				roles.add(tokenizer.nextToken().trim());
			}
			return roles;
		}
		
		// If here, the string is null. Just return an empty set
		return roles;
	}
	
	/**
	 * Convenience method for transforming a set of roles into a comma-separated String
	 * 
	 * @param roles The set of roles
	 * @return A comma-separated String of roles
	 */
	protected static String rolesToString(Set<String> roles){
		StringBuffer buf = new StringBuffer(129);
			
		if(roles != null){
			Iterator iterator = roles.iterator();
			while(iterator.hasNext()){
				String role = (String) iterator.next();
				if(buf.length() > 0){
					buf.append(',');
				}
				buf.append(role.trim());
			}
		}
		
		return buf.toString();
	}
	
	
	/**
	 * Determines if the token provided is a candidate for expiration bumping.  It is
	 * not when
	 * 
	 * 1) Bumping is administratively disabled, 
	 * 2) no more than the configured evaluation time remains before the token expires.
	 * 
	 * @param token The token to check for bumping
	 * @param configService The configService providing configuration values
	 * @return Returns true if it's okay to bump the token.
	 */
	protected static boolean canBumpTokenExpiration(JAuthToken token, IAuthConfigurationProperties configService){

		boolean canExtend = configService.getTokenExtensionPolicy();
		
		if(!canExtend){
			// Extension policy prevents this token from being bumped
			return false;
		}
		
		long tokenExpiration = token.getQueriableExpiration().getTime();
		long currentTime = System.currentTimeMillis();	
		long timeRemaining = tokenExpiration - currentTime;
		
		if(timeRemaining > (configService.getConfiguredTokenExpirationEvalTime() * 1000L)){
			// More than the evaluation time remains
			return true;
		}
		
		return false;
	}

	/**
	 * Determines if the specified request carries a JAuth authorization header with
	 * a single app token of a known application.
	 * 
	 * @param request The HTTP request for which to determine security.
	 * @param friendService Used to fetch the authenticated application.
	 * @return True if the request is determined to be secure.
	 * @throws TeamRepositoryException
	 */
	protected boolean isSecureRequest(HttpServletRequest request, IInternalFriendsService friendService) throws TeamRepositoryException {
		final Map<String, String[]> authParms = JAuthUtil.parseJAuthHeaders(getAuthHeaders(request));
		if(authParms.isEmpty()){
			debug("CheckToken request \"%s\" contains no authentication header - returning false", request.getRequestURL());	 //$NON-NLS-1$
			return false;
		}
		
		String[] jauth = authParms.get("jauth"); //$NON-NLS-1$
		if((jauth == null) || (jauth.length > 1)){
			debug("Missing JAuth spec for CheckToken request \"%s\" - returning false", request.getRequestURL());	 //$NON-NLS-1$
			return false;
		}
		
		final String[] appTokens = authParms.get("app_token"); //$NON-NLS-1$
		if(appTokens == null){
			debug("AppToken not specified for CheckToken request \"%s\" - returning false", request.getRequestURL());	 //$NON-NLS-1$
			return false;
		}
		else if(appTokens.length > 1){
			debug("> 1 AppTokens specified for CheckToken request \"%s\" - returning false", request.getRequestURL());	 //$NON-NLS-1$
			return false;
		}
		
		// We know we at least have an application token, search to be sure we 
		// know about this friend
		if(findAppById(appTokens[0], friendService) == null){
			return false;
		}

		return true;
	}
	
	/**
	 * Used to search for a registered application by id
	 * 
	 * @param id The id of the registered application to find
	 * @param friendService The friends service to search for the application with
	 * @return The title of the registered application
	 * 
	 * @throws TeamRepositoryException
	 */
	protected String findAppById(
			final String id,
			final IInternalFriendsService friendService) throws TeamRepositoryException {
		
		debug("Searching for the application id identified as \"%s\"", id); //$NON-NLS-1$
		
		if(id == null){
			throw new IllegalArgumentException("id must not be null"); //$NON-NLS-1$
		}
		
		if(friendService == null){
			throw new IllegalArgumentException("queryService must not be null"); //$NON-NLS-1$
		}
		
		IFriend friend = friendService.getFriendsConfig().getFriendById(id);
		if(friend == null){
			debug("Application not found"); //$NON-NLS-1$
			return null;
		}
		
		debug("Application found"); //$NON-NLS-1$
		
		return (friend.getTitle() != null) ? friend.getTitle() : ""; //$NON-NLS-1$
	}
	
	
	/**
	 * Convenience method for invoking debug entries on the logger
	 * 
	 * @param message The message string
	 * @param args The optional set of arguments to insert into the string. If present, the string
	 * will be formatted by java.lang.String.format
	 */
	protected void debug(String message, Object... args) {
		if (message == null) return;
		if (getLogger().isDebugEnabled()){
			if (args != null && args.length != 0)
				getLogger().debug(String.format(message, args));
			else
				getLogger().debug(message);
		}
	}

	/**
	 * Convenience method for invoking info entries on the logger
	 * 
	 * @param message The message string
	 * @param args The optional set of arguments to insert into the string. If present, the string
	 * will be formatted by java.lang.String.format
	 */
	protected void info(String message, Object... args) {
		if (message == null) return;
		if (getLogger().isInfoEnabled()){
			if (args != null && args.length != 0)
				getLogger().info(String.format(message, args));
			else
				getLogger().info(message);
		}
	}

	/**
	 * Convenience method for invoking warning entries on the logger
	 * 
	 * @param message The message string
	 * @param args The optional set of arguments to insert into the string. If present, the string
	 * will be formatted by java.lang.String.format
	 */
	protected void warn(String message, Object... args) {
		if (message == null) return;
		if (getLogger().isWarnEnabled()){
			if (args != null && args.length != 0)
				getLogger().warn(String.format(message, args));
			else
				getLogger().warn(message);
		}
	}

	/**
	 * Convenience method for invoking error entries on the logger
	 * 
	 * @param message The message string
	 * @param args The optional set of arguments to insert into the string. If present, the string
	 * will be formatted by java.lang.String.format
	 */
	protected void error(String message, Object... args) {
		if (message == null) return;
		if (getLogger().isErrorEnabled()){
			if (args != null && args.length != 0)
				getLogger().error(String.format(message, args));
			else
				getLogger().error(message);
		}
	}
	
	/**
	 * Returns the JAuth token issuance URI
	 * 
	 * @return The token URI
	 */
	protected String getTokenUri() {
		return new StringBuilder(
				String.valueOf(getRequestRepositoryURL())).
				append("jauth-issue-token"). //$NON-NLS-1$
				toString();
	}
	
	/**
	 * Returns an array of authorization headers found in the supplied request
	 * 
	 * @param request
	 * @return An array of strings -- one for each header found
	 */
	protected static String[] getAuthHeaders(HttpServletRequest request){

		ArrayList<String> authHeaders = new ArrayList<String>(3);
		
		for (final Enumeration headers = request.getHeaders("Authorization"); headers.hasMoreElements(); ) { //$NON-NLS-1$
			final String header = (String) headers.nextElement();
			authHeaders.add(header);
        }
		
		return authHeaders.toArray(new String[authHeaders.size()]);
	}
	
	
	/*
	 * Returns a valid set of HTTP parameters
	 */
	private static HttpParams _httpParams = null;
	protected static synchronized HttpParams getDefaultHttpParams(){
		if(_httpParams == null){
			_httpParams = HttpClientUtil.createDefaultHttpParams();
		}
		return _httpParams;
	}
	
	private static ThreadSafeClientConnManager _trustingConnectionMgr = null;
	protected static synchronized ClientConnectionManager getTrustingConnectionMgr(){
		if(_trustingConnectionMgr == null){
			_trustingConnectionMgr = HttpClientUtil.createTrustingConnectionManager(getDefaultHttpParams());
		}
		return _trustingConnectionMgr;
	}
	
	/*
	 * Retrieves an HTTP client using the trusting connection manager
	 */
	protected static DefaultHttpClient getTrustingClient(){
		
		DefaultHttpClient httpClient = 
			new DefaultHttpClient(getTrustingConnectionMgr(), getDefaultHttpParams());

		return httpClient;
	}
	
	/***************************************************************************
	 * The perform_* methods allow a request to be handled by the set of classes
	 * rather than by the default server itself, and yield more reactive control
	 * over the structure of the response.
	 * 
	 * By default each of them answers with a 405 response.
	 **************************************************************************/

	public void perform_POST(String uri, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws IOException
	{
		methodNotAllowed(servletRequest, servletResponse);
	}
	
	@Override
	public void perform_GET(String uri, HttpServletRequest servletRequest, HttpServletResponse servletResponse)
	throws IOException
	{
		methodNotAllowed(servletRequest, servletResponse);		
	}

	public void perform_COPY(String uri, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws IOException
	{
		methodNotAllowed(servletRequest, servletResponse);
	}

	public void perform_DELETE(String uri, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws IOException
	{
		methodNotAllowed(servletRequest, servletResponse);
	}

	public void perform_HEAD(String uri, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws IOException
	{
		methodNotAllowed(servletRequest, servletResponse);
	}

	public void perform_LINK(String uri, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws IOException
	{
		methodNotAllowed(servletRequest, servletResponse);
	}

	public void perform_MOVE(String uri, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws IOException
	{
		methodNotAllowed(servletRequest, servletResponse);
	}

	public void perform_OPTIONS(String uri, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws IOException
	{
		methodNotAllowed(servletRequest, servletResponse);
	}

	public void perform_other(String method, String uri, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws IOException
	{
		methodNotAllowed(servletRequest, servletResponse);
	}

	public void perform_PATCH(String uri, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws IOException
	{
		methodNotAllowed(servletRequest, servletResponse);
	}

	public void perform_PUT(String uri, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws IOException
	{
		methodNotAllowed(servletRequest, servletResponse);
	}

	public void perform_TRACE(String uri, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws IOException
	{
		methodNotAllowed(servletRequest, servletResponse);
	}

	public void perform_UNLINK(String uri, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws IOException
	{
		methodNotAllowed(servletRequest, servletResponse);
	}
	
	public void perform_WRAPPED(String uri, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws IOException
	{
		methodNotAllowed(servletRequest, servletResponse);
	}
	/***************************************************************************
	 * END Perform methods
	 **************************************************************************/
}
