/*
 * Resolves authorization-server endpoints from a JSON discovery document, fetched with an HTTP GET
 * from the configured descriptor URL. Each public getter caches its own endpoint under its own
 * lock. On first use, a getter asks getAsDiscoveryProperty, which loads the shared document once
 * and scans its "links" array for an entry whose "rel" equals the requested relation constant. A
 * missing relation triggers one re-fetch of the document before giving up. The introspection and
 * coverage-map getters append a URL-encoded query parameter to the cached base endpoint.
 */
package com.ibm.team.jis.lqe.discovery.jlip;

import com.ibm.team.jis.lqe.http.client.JSONObjectResponseHandler;
import com.ibm.team.jis.lqe.resource.json.JSONArray;
import com.ibm.team.jis.lqe.resource.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.MessageFormat;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class JlipAuthServerDiscoveryHelper {
	
	/**
	 * Relation identifiers matched against each link's "rel" value; they are only compared as
	 * strings and never requested themselves.
	 */
	private static final String AS_DISCOVERY_TOKEN_REVOKATION_ENDPOINT="http://galbenia.net/auth/jsa/token-revoke";
	private static final String AS_DISCOVERY_INTROSPECTION_ENDPOINT="http://galbenia.net/auth/jsa/introspection";
	private static final String AS_DISCOVERY_PROXY_ENDPOINT="http://galbenia.net/auth/jsa/proxy";
	private static final String AS_DISCOVERY_TOKEN_ENDPOINT="http://galbenia.net/auth/jsa/token";
	private static final String AS_DISCOVERY_AUTHORIZATION_ENDPOINT="http://galbenia.net/auth/jsa/authorize";
	private static final String AS_DISCOVERY_SESSION_SIGNIN_ENDPOINT="http://galbenia.net/auth/jsa/session-signin";
	private static final String AS_DISCOVERY_COVERAGE_MAP_ENDPOINT="http://galbenia.net/auth/jsa/coveragemap";
	
	private final String authDescriptorEndpoint;
	private final HttpClient httpClient;
	
	private final Object asDiscoveryLock = new Object();
	/**
	 * Parsed discovery document shared by all getters; null until the first fetch, and replaced
	 * whenever fetchASDiscovery runs.
	 */
	private JSONObject asDiscovery = null;
	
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
	
	/**
	 * The HTTP client is stored without a null check and is first used on the first endpoint
	 * lookup.
	 */
	public JlipAuthServerDiscoveryHelper(String authDescriptorEndpoint, HttpClient httpClient) {
		if (authDescriptorEndpoint == null) {
			throw new IllegalArgumentException("authDescriptorEndpoint must not be null");
		}
		
		this.authDescriptorEndpoint = authDescriptorEndpoint;
		this.httpClient = httpClient;
	}
	
	public String getUrl() {
		return authDescriptorEndpoint;
	}
	
	public String getAuthorizationEndpoint() throws IOException {
		synchronized(this.asAuthorizationEndpointLock) {
			// A null result is not cached, so later calls repeat the lookup and may fetch the
			// document again.
			if (this.asAuthorizationEndpoint == null) {
				this.asAuthorizationEndpoint = getAsDiscoveryProperty(AS_DISCOVERY_AUTHORIZATION_ENDPOINT);
			}
		}
		return this.asAuthorizationEndpoint;
	}
	
	public String getTokenEndpoint() throws IOException {
		synchronized(this.asTokenEndpointLock) {
			if (this.asTokenEndpoint == null) {
				this.asTokenEndpoint = getAsDiscoveryProperty(AS_DISCOVERY_TOKEN_ENDPOINT);
			}
		}
		return this.asTokenEndpoint;
	}
	
	public String getProxyEndpoint() throws IOException {
		synchronized(this.asProxyEndpointLock) {
			if (this.asProxyEndpoint == null) {
				this.asProxyEndpoint = getAsDiscoveryProperty(AS_DISCOVERY_PROXY_ENDPOINT);
			}
		}
		return this.asProxyEndpoint;
	}
	
	public String getIntrospectionEndpoint(String token) throws IOException{
		synchronized(this.asIntrospectionEndpointLock){
			if(this.asIntrospectionEndpoint==null){
				this.asIntrospectionEndpoint=getAsDiscoveryProperty(AS_DISCOVERY_INTROSPECTION_ENDPOINT);
			}
		}
		
		// Only the base endpoint is cached; the token is encoded on each call, so token "a b"
		// yields the base followed by "?token=a+b".
		return this.asIntrospectionEndpoint==null?null:MessageFormat.format("{0}?token={1}", this.asIntrospectionEndpoint, URLEncoder.encode(token, "UTF-8"));
	
	}

	public String getSessionSigninEndpoint() throws IOException{
		synchronized(this.asSessionSigninEndpointLock){
			if(this.asSessionSigninEndpoint==null){
				this.asSessionSigninEndpoint=getAsDiscoveryProperty(AS_DISCOVERY_SESSION_SIGNIN_ENDPOINT);
			}
		}
		
		return this.asSessionSigninEndpoint;
		
	}
	
	public String getTokenRevokationEndpoint() throws IOException{
		synchronized(this.asTokenRevokationEndpointLock){
			if(this.asTokenRevokationEndpoint==null){
				this.asTokenRevokationEndpoint=getAsDiscoveryProperty(AS_DISCOVERY_TOKEN_REVOKATION_ENDPOINT);
			}
		}
		return this.asTokenRevokationEndpoint;
	}
	
	
	
	public String getCoverageMapEndpoint(String tokenType) throws IOException{
		synchronized(this.asCoverageMapEndpointLock){
			if(this.asCoverageMapEndpoint==null){
				this.asCoverageMapEndpoint=getAsDiscoveryProperty(AS_DISCOVERY_COVERAGE_MAP_ENDPOINT);
			}
		}
		
		// Follows the introspection pattern, with the encoded tokenType sent as the token_type
		// parameter.
		return this.asCoverageMapEndpoint==null?null:MessageFormat.format("{0}?token_type={1}", this.asCoverageMapEndpoint, URLEncoder.encode(tokenType, "UTF-8"));
	}	
		
	
	
	
	
	private String getAsDiscoveryProperty(String property) throws IOException {
		// Checks both before and after taking the document lock, so concurrent first callers cause
		// just one fetch.
		if (this.asDiscovery == null) {
			synchronized(this.asDiscoveryLock) {
				if (this.asDiscovery == null) {
					fetchASDiscovery();
				}
			}
		}
		
		String value = fetchValueFromDiscoveryDoc(property);
		
		// A loaded document that lacks the relation may be stale, so it is fetched again once; if
		// the value is still missing, null is returned.
		if (this.asDiscovery != null && value == null) {
			// try once refreshing the AS discovery doc
			fetchASDiscovery();
			value = fetchValueFromDiscoveryDoc(property);
		}
		
		return value;
	}
	
	private void fetchASDiscovery() throws IOException {
		synchronized(this.asDiscoveryLock) {
			HttpGet getAsDiscovery = new HttpGet(this.authDescriptorEndpoint);
			// The whole response becomes the new shared document; endpoints already cached by the
			// getters are left untouched.
			this.asDiscovery = httpClient.execute(getAsDiscovery, new JSONObjectResponseHandler());
		}
	}
	
	private String fetchValueFromDiscoveryDoc(String property) {
		if (this.asDiscovery != null) {
			Object links = this.asDiscovery.get("links");
			if (links != null && links instanceof JSONArray) {
				for (int i=0; i < ((JSONArray)links).size(); i++) {
					Object entry = ((JSONArray)links).get(i);
					if (entry != null && entry instanceof JSONObject) {
						// Calling equals on the property rather than on the entry's rel tolerates
						// entries that have no rel. If a matching entry's href is not a string,
						// the scan moves on, so for [{rel:R, href:5}, {rel:R, href:"u"}] the
						// result is "u".
						if (property.equals( ((JSONObject)entry).get("rel") )) {
							Object value = ((JSONObject)entry).get("href");
							if (value instanceof String) {
								return (String) value;
							}
						}
					}
				}
			}
		}
		// didn't find the discovery doc or the property isn't there
		return null;
	}
}
