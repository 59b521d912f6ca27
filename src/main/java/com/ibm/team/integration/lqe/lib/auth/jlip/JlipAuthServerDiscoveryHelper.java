/*
 * Resolves authorization-server endpoint URLs by downloading a JSON discovery document and reading
 * the "href" of the "links" entry whose "rel" matches a per-endpoint key. Each public getter
 * caches its own result under its own lock and calls getAsDiscoveryProperty, which fetches the
 * document once, shares it through asDiscovery, and fetches it again when a key is missing. The
 * introspection and coverage map getters add a URL-encoded query parameter to the cached base URL
 * on each call. Fetch and JSON errors reach callers as IOException.
 */
package com.ibm.team.integration.lqe.lib.auth.jlip;

import com.ibm.team.integration.lqe.lib.httpclient.json.JSONObjectResponseHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.MessageFormat;

import org.apache.http.Consts;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class JlipAuthServerDiscoveryHelper implements IJlipAuthServerDiscoveryHelper
{
	/**
	 * Each getter passes one of these keys to getAsDiscoveryProperty, where it is compared with
	 * each link entry's "rel" field.
	 */
	private static final String AS_DISCOVERY_TOKEN_REVOKATION_ENDPOINT = "http://galbenia.net/auth/jsa/token-revoke";
	private static final String AS_DISCOVERY_INTROSPECTION_ENDPOINT = "http://galbenia.net/auth/jsa/introspection";
	private static final String AS_DISCOVERY_PROXY_ENDPOINT = "http://galbenia.net/auth/jsa/proxy";
	private static final String AS_DISCOVERY_TOKEN_ENDPOINT = "http://galbenia.net/auth/jsa/token";
	private static final String AS_DISCOVERY_AUTHORIZATION_ENDPOINT = "http://galbenia.net/auth/jsa/authorize";
	private static final String AS_DISCOVERY_SESSION_SIGNIN_ENDPOINT = "http://galbenia.net/auth/jsa/session-signin";
	private static final String AS_DISCOVERY_COVERAGE_MAP_ENDPOINT = "http://galbenia.net/auth/jsa/coveragemap";

	private final String authDescriptorEndpoint;
	private final HttpClient httpClient;

	/**
	 * Guards fetching and replacing asDiscovery, the parsed document shared by all getters, which
	 * stays null until the first lookup.
	 */
	private final Object asDiscoveryLock = new Object();
	private JSONObject asDiscovery = null;

	/**
	 * Each endpoint has its own lock and cache field, so one endpoint's slow first lookup does not
	 * block callers of another that is already cached. Only non-null results are kept, so an
	 * absent endpoint is looked up again on every call.
	 */
	private final Object asAuthorizationEndpointLock = new Object();
	private String asAuthorizationEndpoint = null;

	private final Object asTokenEndpointLock = new Object();
	private String asTokenEndpoint = null;

	private final Object asSessionSigninEndpointLock = new Object();
	private String asSessionSigninEndpoint = null;

	private final Object asIntrospectionEndpointLock = new Object();
	private String asIntrospectionEndpoint = null;

	private final Object asTokenRevokationEndpointLock = new Object();
	private String asTokenRevokationEndpoint = null;

	private final Object asProxyEndpointLock = new Object();
	private String asProxyEndpoint = null;

	private final Object asCoverageMapEndpointLock = new Object();
	private String asCoverageMapEndpoint = null;

	public JlipAuthServerDiscoveryHelper(String authDescriptorEndpoint, HttpClient httpClient)
	{
		// Every lookup sends a GET to this URL, so null is rejected here; httpClient is stored
		// without a check.
		if (authDescriptorEndpoint == null)
			throw new IllegalArgumentException("authDescriptorEndpoint must not be null");
		this.authDescriptorEndpoint = authDescriptorEndpoint;
		this.httpClient = httpClient;
	}

	@Override
	public String getAuthServerDiscoveryUrl()
	{
		// Returns the configured URL with no network call, so it never throws despite the
		// interface declaring IOException.
		return authDescriptorEndpoint;
	}

	@Override
	public String getAuthorizationEndpoint() throws IOException
	{
		synchronized (asAuthorizationEndpointLock)
		{
			if (asAuthorizationEndpoint == null)
				asAuthorizationEndpoint = getAsDiscoveryProperty(AS_DISCOVERY_AUTHORIZATION_ENDPOINT);
		}
		return asAuthorizationEndpoint;
	}

	@Override
	public String getTokenEndpoint() throws IOException
	{
		synchronized (asTokenEndpointLock)
		{
			if (asTokenEndpoint == null)
				asTokenEndpoint = getAsDiscoveryProperty(AS_DISCOVERY_TOKEN_ENDPOINT);
		}
		return asTokenEndpoint;
	}

	@Override
	public String getProxyEndpoint() throws IOException
	{

		synchronized (asProxyEndpointLock)
		{
			if (asProxyEndpoint == null)
				asProxyEndpoint = getAsDiscoveryProperty(AS_DISCOVERY_PROXY_ENDPOINT);
		}
		return asProxyEndpoint;
	}

	@Override
	public String getIntrospectionEndpoint(String token) throws IOException
	{

		synchronized (asIntrospectionEndpointLock)
		{
			if (asIntrospectionEndpoint == null)
				asIntrospectionEndpoint = getAsDiscoveryProperty(AS_DISCOVERY_INTROSPECTION_ENDPOINT);
		}
		// Built on each call from the cached base so that each token gets its own query; for base
		// E and token "a b" the result is "E?token=a+b", because URLEncoder turns spaces into plus
		// signs.
		return asIntrospectionEndpoint == null ? null : MessageFormat.format("{0}?token={1}", asIntrospectionEndpoint,
				URLEncoder.encode(token, Consts.UTF_8.toString()));
	}

	@Override
	public String getSessionSigninEndpoint() throws IOException
	{
		synchronized (asSessionSigninEndpointLock)
		{
			if (asSessionSigninEndpoint == null)
				asSessionSigninEndpoint = getAsDiscoveryProperty(AS_DISCOVERY_SESSION_SIGNIN_ENDPOINT);
		}
		return asSessionSigninEndpoint;
	}

	@Override
	public String getTokenRevokationEndpoint() throws IOException
	{
		synchronized (asTokenRevokationEndpointLock)
		{
			if (asTokenRevokationEndpoint == null)
				asTokenRevokationEndpoint = getAsDiscoveryProperty(AS_DISCOVERY_TOKEN_REVOKATION_ENDPOINT);
		}
		return asTokenRevokationEndpoint;
	}

	@Override
	public String getCoverageMapEndpoint(String tokenType) throws IOException
	{
		synchronized (asCoverageMapEndpointLock)
		{
			if (asCoverageMapEndpoint == null)
				asCoverageMapEndpoint = getAsDiscoveryProperty(AS_DISCOVERY_COVERAGE_MAP_ENDPOINT);
		}
		return asCoverageMapEndpoint == null ? null : MessageFormat.format("{0}?token_type={1}",
				asCoverageMapEndpoint, URLEncoder.encode(tokenType, Consts.UTF_8.toString()));
	}

	/**
	 * The inner null check under the lock stops concurrent first callers from fetching the
	 * document twice.
	 */
	private String getAsDiscoveryProperty(String property) throws IOException
	{
		if (asDiscovery == null)
		{
			synchronized (asDiscoveryLock)
			{
				if (asDiscovery == null)
					fetchASDiscovery();
			}
		}

		try
		{
			String value = fetchValueFromDiscoveryDoc(property);
			// A cached document that lacks the property gets one fresh fetch and a second look, so
			// later additions to the server's document are found; a null document is not retried
			// here.
			if (asDiscovery != null && value == null)
			{
				// The cached discovery doc lacks the property, so re-fetch it and look again
				fetchASDiscovery();
				value = fetchValueFromDiscoveryDoc(property);
			}
			return value;
		}
		catch (JSONException e)
		{
			// JSON errors are wrapped so callers handle only IOException.
			throw new IOException(e);
		}
	}

	private void fetchASDiscovery() throws IOException
	{
		synchronized (asDiscoveryLock)
		{
			HttpGet getAsDiscovery = new HttpGet(authDescriptorEndpoint);
			asDiscovery = httpClient.execute(getAsDiscovery, new JSONObjectResponseHandler());
		}
	}

	/**
	 * Scans "links" in order and returns the first non-null "href" whose "rel" equals property;
	 * null when there is no document, no links array or no match.
	 */
	private String fetchValueFromDiscoveryDoc(String property) throws JSONException
	{
		if (asDiscovery != null)
		{
			JSONArray links = asDiscovery.optJSONArray("links");
			if (links != null)
			{
				for (int i = 0; i < links.size(); i++)
				{
					JSONObject entry = links.getJSONObject(i);
					if (entry != null && property.equals(entry.optString("rel")))
					{
						String value = entry.optString("href");
						if (value != null)
							return value;
					}
				}
			}
			// Will also return null if there's no link entry with the given property
		}
		return null;
	}
}
