package com.ibm.team.integration.lqe.lib.auth.jlip;

import java.io.IOException;

/**
 * Implementations resolve Jazz Authorization Server endpoints from a discovery descriptor. Each
 * getter returns null, not an exception, when the descriptor or its entry is absent. IOException
 * is kept for failures while fetching or reading it. Two getters return complete URLs with a query
 * parameter already appended, not bare endpoints, so callers must not add that parameter again.
 */
public interface IJlipAuthServerDiscoveryHelper
{

	/**
	 * @return The URL for the Jazz Authorization Server Discovery. This will be "null" if there
	 *         Jazz Authorization Server Discovery cannot be found.
	 * @throws IOException
	 */
	public String getAuthServerDiscoveryUrl() throws IOException;

	/**
	 * @return The Authorization Endpoint specified by the Jazz Authorization Server discovery
	 *         descriptor. This will be "null" if there is no discovery descriptor or if the
	 *         discovery descriptor does not have an Authorization Endpoint specified.
	 * @throws IOException
	 */
	public String getAuthorizationEndpoint() throws IOException;

	/**
	 * @return The Token Endpoint specified by the Jazz Authorization Server discovery descriptor.
	 *         This will be "null" if there is no discovery descriptor or if the discovery
	 *         descriptor does not have an Token Endpoint specified.
	 * @throws IOException
	 */
	public String getTokenEndpoint() throws IOException;

	/**
	 * @return The Proxy Endpoint specified by the Jazz Authorization Server discovery descriptor.
	 *         This will be "null" if there is no discovery descriptor or if the discovery
	 *         descriptor does not have an Proxy Endpoint specified.
	 * @throws IOException
	 */
	public String getProxyEndpoint() throws IOException;

	/**
	 * @param token
	 *            The token to pass as the value of the "token" query parameter to the endpoint.
	 * @return The Introspection Endpoint specified by the Jazz Authorization Server discovery
	 *         descriptor. This will be "null" if there is no discovery descriptor or if the
	 *         discovery descriptor does not have an Introspection Endpoint specified. The "token"
	 *         query parameter will be set with the specified <code>token</code>'s value.
	 * @throws IOException
	 */
	public String getIntrospectionEndpoint(String token) throws IOException;

	/**
	 * @return The Session Signin Endpoint specified by the Jazz Authorization Server discovery
	 *         descriptor. This will be "null" if there is no discovery descriptor or if the
	 *         discovery descriptor does not have an Session Signin Endpoint specified.
	 * @throws IOException
	 */
	public String getSessionSigninEndpoint() throws IOException;

	/**
	 * @return The Token Revokation Endpoint specified by the Jazz Authorization Server discovery
	 *         descriptor. This will be "null" if there is no discovery descriptor or if the
	 *         discovery descriptor does not have an Token Revokation Endpoint specified.
	 * @throws IOException
	 */
	public String getTokenRevokationEndpoint() throws IOException;

	/**
	 * @param tokenType
	 *            The token type to pass as the value of the "token_type" query parameter to the
	 *            endpoint.
	 * @return The Coverage Map Endpoint specified by the Jazz Authorization Server discovery
	 *         descriptor. This will be "null" if there is no discovery descriptor or if the
	 *         discovery descriptor does not have an Coverage Map Endpoint specified. The
	 *         "token_type" query parameter will be set with the specified <code>tokenType</code>'s
	 *         value.
	 * @throws IOException
	 */
	public String getCoverageMapEndpoint(String tokenType) throws IOException;
}
