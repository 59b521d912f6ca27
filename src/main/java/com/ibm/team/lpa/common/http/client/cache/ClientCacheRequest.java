/*
 * Wraps an outgoing Apache HttpClient request with what a client cache needs to look it up: the
 * target, request and context as given, plus keys, method and protocol read lazily from the
 * request line and kept in fields after first use. The OAuth token in the context is read once in
 * the constructor and becomes the prefix of a per-user private key, so one URI yields one shared
 * key and one private key per token. The request line must not change after first use, since the
 * kept values would not follow it.
 */
package com.ibm.team.lpa.common.http.client.cache;

import com.ibm.team.jfs.app.http.cache.internal.util.CacheRequestDirectives;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;

import java.net.URISyntaxException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.ProtocolVersion;
import org.apache.http.protocol.HttpContext;

@SuppressWarnings("nls")
public class ClientCacheRequest {
	private final HttpHost target;
	private final HttpRequest request;
	private final HttpContext context;
	
	private CacheRequestDirectives directives;
	private String uri;
	private String sharedKey;
	private String userToken;
	private String privateKey;
	private String privateKeyPrefix;
	private ProtocolVersion protocol;
	private Method method;

	public ClientCacheRequest(final HttpHost target, final HttpRequest request, final HttpContext context) {
		super();
		if ( request == null ) {
			throw new IllegalArgumentException("Request must not be null");
		}
		this.target = target;
		this.request = request;
		this.context = context;

		// The user's OAuth token prefixes the private cache key.
		OAuthAccessToken accessToken = OAuthContextUtil.getOAuthAccessToken(context);
		userToken = (accessToken == null) ? null : accessToken.token;
		// With token "abc" the prefix is "abc@"; with no token both stay null and hasPrivateKey
		// returns false.
		privateKeyPrefix = (userToken == null) ? null : userToken + "@";
	}

	public HttpHost getTarget() {
		return target;
	}
	
	public HttpRequest getRequest() {
		return request;
	}
	
	public HttpContext getContext() {
		return context;
	}
	
	public CacheRequestDirectives getDirectives() {
		if ( directives == null ) {
			directives = new CacheRequestDirectives(request);
		}
		return directives;
	}
	
	public String getUri() {
		if ( uri == null ) {
			uri = request.getRequestLine().getUri();
		}
		return uri;		
	}
	
	public String getSharedKey() throws URISyntaxException {
		if ( sharedKey == null ) {
			// Normalized from the raw request line, not from getUri's kept value; if normalize
			// throws URISyntaxException the field stays null and the next call tries again.
			sharedKey = UriUtil.normalize(request.getRequestLine().getUri(), true);
		}
		return sharedKey;
	}
	
	public String getPrivateKey() throws URISyntaxException {
		// Null when there is no token; otherwise prefix plus shared key, e.g. "abc@" followed by
		// the normalized URI.
		if ( hasPrivateKey() && privateKey == null ) {
			privateKey = privateKeyPrefix + getSharedKey();
		}
		return privateKey;
	}
	
	public boolean hasPrivateKey() {
		return (privateKeyPrefix != null);
	}

	public boolean isAdminUser() {
		return (userToken != null && userToken.length() == 0);
	}

	public String getUserToken() {
		return userToken;
	}
	
	public String getPrivateKeyPrefix() throws URISyntaxException {
		return privateKeyPrefix;
	}
	
	public ProtocolVersion getProtocolVersion() {
		if ( protocol == null ) {
			protocol = request.getRequestLine().getProtocolVersion();
		}
		return protocol;
	}
	
	public Method getMethod() {
		if ( method == null ) {
			// Enum valueOf throws IllegalArgumentException for a method name the enum lacks.
			method = Method.valueOf(request.getRequestLine().getMethod());
		}
		return method;
	}
}
