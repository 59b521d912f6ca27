/*
 * Builds Apache HttpClient contexts that carry the authentication attributes for outbound requests
 * to JTS and to configured TRS data sources. Every context is a fresh BasicHttpContext layered
 * over one base context made from the configuration, so per-request attributes never touch the
 * shared defaults. Per-user contexts pick credentials from the principal and from the TRS's
 * "auth-type" property. Functional-user contexts use an empty OAuth token, or a JLIP principal
 * that is obtained through a client-credentials grant and token introspection and then cached in
 * the factory. A 401 seen by the attached response interceptor marks that cached principal for
 * renewal on the next call.
 */
package com.ibm.team.jis.lqe.http;

import com.ibm.team.integration.lqe.lib.auth.jlip.IJlipAuthServerDiscoveryHelper;
import com.ibm.team.integration.lqe.lib.auth.jlip.JlipAuthServerDiscoveryHelper;
import com.ibm.team.integration.lqe.lib.auth.jlip.JlipRegistryHelper;
import com.ibm.team.jis.lqe.auth.inbound.jlipdelegated.JlipDelegatedAuthPrincipal;
import com.ibm.team.jis.lqe.auth.inbound.jtsdelegated.JtsDelegatedAuthPrincipal;
import com.ibm.team.jis.lqe.auth.oauth10a.OAuthAccessToken;
import com.ibm.team.jis.lqe.auth.oauth10a.OAuthConsumerProperties;
import com.ibm.team.jis.lqe.auth.outbound.JlipAuthInvalidClientCredentialsException;
import com.ibm.team.jis.lqe.auth.outbound.JlipAuthInvalidConfigException;
import com.ibm.team.jis.lqe.auth.outbound.JlipAuthInvalidOrExpiredTokenException;
import com.ibm.team.jis.lqe.auth.outbound.JlipAuthInvalidResponseException;
import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.impl.AccessToken;
import com.ibm.team.jis.lqe.config.impl.DataSources;
import com.ibm.team.jis.lqe.config.impl.TRSDescription;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.resource.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.security.Principal;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.configuration.Configuration;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.DefaultedHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpContextFactory implements IHttpContextFactory {
    
	/**
	 * Put into the oauth10a context when no stored AccessToken exists for the user and TRS, so the
	 * token attribute is still present in that case.
	 */
	private static final OAuthAccessToken INVALID_TOKEN = new OAuthAccessToken("invalid", "invalid");
	private final HttpContext _baseContext;
	private final Configuration _config;
	private final ILQEDatabaseConfiguration _dbconfig;
	private final ILQEDatabaseConfiguration _userprefconfig;
	private final ICache<String, String> _hashCache;
	private final ICache<String, byte[]> _blobCache;
	
    /**
     * Created lazily by getJlipAuthServerDiscoveryHelper under the lock below; once non-null it is
     * kept for the life of the factory.
     */
    private IJlipAuthServerDiscoveryHelper jlipAuthServerDiscoveryHelper;
    private final Object jlipAuthServerDiscoveryHelperLock = new Object();

    /**
     * Set only by renewJlipFunctionalUserPrincipal and reused by every JLIP functional-user
     * context until the flag below asks for renewal.
     */
    private JlipDelegatedAuthPrincipal jlipFunctionalUser = null;
    //True if the functional user principal needs to be renewed (e.g. after a 401 response).
    private boolean jlipFunctionalUserNeedsUpdate = true;
	
	public HttpContextFactory(Configuration config, ILQEDatabaseConfiguration dbconfig, ILQEDatabaseConfiguration userprefconfig,
			ICache<String, String> hashCache, ICache<String, byte[]> blobCache) {
		// Built once here; each create method wraps it in a DefaultedHttpContext, so attribute
		// lookups fall back to it while setAttribute writes only to the new local context.
		_baseContext = HttpRequestUtil.createHttpContext(config);
		_config = config;
		_dbconfig = dbconfig;
		_userprefconfig = userprefconfig;
		_hashCache = hashCache;
		_blobCache = blobCache;
	}

	/**
	 * Tries the JTS root first, then the longest-matching known TRS, and otherwise returns a
	 * context with no auth attributes at all.
	 */
	public HttpContext createContextForHover(String url, Principal userPrincipal) throws IOException {
		// First check to see if this is a JTS url
		String jtsRoot = _config.getString("jts.rootUrl");
		if (jtsRoot != null) {
			// Normalising to a trailing slash makes the prefix test match whole path segments: a
			// root of ".../jts" becomes ".../jts/", so a URL starting ".../jtsx" does not count as
			// JTS.
			if (!jtsRoot.endsWith("/")) {
				jtsRoot += "/";
			}
			
			if (url.startsWith(jtsRoot)) {
				return createContextForJts(userPrincipal);
			}
		}
		
		// Next let's see if this URL matches one of our known TRSes
		// TODO: auth for TRSes that aren't covered?
		String trsUrl = findBestMatchingTrs(url);
		
		if (trsUrl != null) {
			return createContext(trsUrl, userPrincipal);
		}
		
		return new DefaultedHttpContext(new BasicHttpContext(), _baseContext);
	}
	
	/**
	 * Returns a context with only the defaults when no TRS description exists for trsUrl, and one
	 * with only the rewrite pattern when the auth-type is not one of the handled values.
	 */
	public HttpContext createContext(String trsUrl, Principal userPrincipal) throws IOException {
		HttpContext context = new DefaultedHttpContext(new BasicHttpContext(), _baseContext);
		
		ITRSDescription trs = (ITRSDescription) TRSDescription.instance(trsUrl, _dbconfig, _hashCache, _blobCache);
		if (trs != null) {
			Map<String, String> props = trs.getAuthProperties();
			String authType = props.get("auth-type");
			
			// The rewrite pattern is copied for every auth-type, before the credential branches.
			if (props.get("rewrite-pattern") != null) {
				context.setAttribute("lqe.request.rewritePattern", props.get("rewrite-pattern"));
			}
			
			// Consumer key and secret come from the TRS properties, but the user token is set only
			// when the principal is a JTS-delegated one; other principals get consumer properties
			// with no token.
			if ("jts-preconfigured".equals(authType)) {
				context.setAttribute("lqe.request.oauth.consumerProperties",
						new OAuthConsumerProperties(
								props.get("oauth-consumer-key"),
								props.get("oauth-consumer-secret")));
				
				// TODO: What about userPrincipal not being a JTS principal?
				if (userPrincipal instanceof JtsDelegatedAuthPrincipal) {
					context.setAttribute("lqe.request.oauth.token",
						new OAuthAccessToken(
							(((JtsDelegatedAuthPrincipal) userPrincipal).getAccessToken()),
							(((JtsDelegatedAuthPrincipal) userPrincipal).getTokenSecret())));
				}
			} else if ("oauth10a".equals(authType)) {
				context.setAttribute("lqe.request.oauth.consumerProperties",
						new OAuthConsumerProperties(
								props.get("oauth-consumer-key"),
								props.get("oauth-consumer-secret")));
				
				// Stored tokens are keyed by the principal's name and the TRS URL, so
				// userPrincipal must be non-null on this path.
				AccessToken token = AccessToken.instance(userPrincipal.getName(), trsUrl, _userprefconfig, _hashCache, _blobCache);
				context.setAttribute("lqe.request.oauth.token",
									 token == null ? INVALID_TOKEN :
									 new OAuthAccessToken(token.getToken(), token.getSecret()));
			} else if ("jlip-sso".equals(authType) || "jlip-proxy".equals(authType)) {
				// Both JLIP auth types forward the caller's own JLIP token; any other principal
				// type leaves the context with no token attribute.
				if (userPrincipal instanceof JlipDelegatedAuthPrincipal) {
					context.setAttribute("lqe.request.jlip.token", ((JlipDelegatedAuthPrincipal) userPrincipal).getToken());
				}
			}
		}
		
		return context;
	}
	
	/**
	 * Same TRS lookup and rewrite handling as createContext, but credentials belong to the
	 * factory's functional user rather than to a caller.
	 */
	public HttpContext createFunctionalUserContext(String trsUrl) throws IOException {
		HttpContext context = new DefaultedHttpContext(new BasicHttpContext(), _baseContext);
		
		ITRSDescription trs = (ITRSDescription) TRSDescription.instance(trsUrl, _dbconfig, _hashCache, _blobCache);
		if (trs != null) {
			Map<String, String> props = trs.getAuthProperties();
			String authType = props.get("auth-type");
			
			if (props.get("rewrite-pattern") != null) {
				context.setAttribute("lqe.request.rewritePattern", props.get("rewrite-pattern"));
			}
			
			if ("jts-preconfigured".equals(authType) || "oauth10a".equals(authType)) {
				context.setAttribute("lqe.request.oauth.consumerProperties",
						new OAuthConsumerProperties(
								props.get("oauth-consumer-key"),
								props.get("oauth-consumer-secret")));
				
				// An empty token and secret are set for both OAuth auth-types in place of a
				// per-user token.
				context.setAttribute("lqe.request.oauth.token",
							new OAuthAccessToken("", ""));
			} else if ("jlip-sso".equals(authType) || "jlip-proxy".equals(authType)) {
			    // Renewal runs on the first use (principal still null) or after a 401 set the
			    // flag.
			    if (jlipFunctionalUserNeedsUpdate || jlipFunctionalUser == null) {
			        try {
			            renewJlipFunctionalUserPrincipal();
			        } finally {
			            // The flag is cleared even when renewal throws. If an earlier principal
			            // exists, the next call reuses it; if none was ever obtained, the null
			            // check forces another attempt. Renewal returns normally only after
			            // assigning jlipFunctionalUser, so the read below sees a principal.
			            jlipFunctionalUserNeedsUpdate = false;
			        }
			    }
			    
                context.setAttribute("lqe.request.jlip.token", jlipFunctionalUser.getToken());
                // When this interceptor is handed a 401 response, it marks the cached principal
                // stale and fails the request. The next createFunctionalUserContext call then
                // fetches a new token.
                context.setAttribute("lqe.response.delegatedInterceptor", new HttpResponseInterceptor() {
                    public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
                        if (response.getStatusLine().getStatusCode() == 401) {
                            jlipFunctionalUserNeedsUpdate = true;
                            throw new JlipAuthInvalidOrExpiredTokenException("The functional user token appears to be invalid or expired.");
                        }
                    }
                });
			}
		}
		
		return context;
	}

	/**
	 * JTS credentials come from the jts.consumerKey and jts.consumerSecret settings rather than
	 * from a TRS description. The user token is added only for JTS-delegated principals.
	 */
	public HttpContext createContextForJts(Principal userPrincipal) throws IOException {
		HttpContext context = new DefaultedHttpContext(new BasicHttpContext(), _baseContext);
		
		context.setAttribute("lqe.request.oauth.consumerProperties",
				new OAuthConsumerProperties(
						_config.getString("jts.consumerKey"),
						_config.getString("jts.consumerSecret")));
		
		if (userPrincipal instanceof JtsDelegatedAuthPrincipal) {
			context.setAttribute("lqe.request.oauth.token",
				new OAuthAccessToken(
						(((JtsDelegatedAuthPrincipal) userPrincipal).getAccessToken()),
						(((JtsDelegatedAuthPrincipal) userPrincipal).getTokenSecret())));
		}
		
		return context;
	}

	/**
	 * The JTS counterpart of the OAuth functional-user branch: configured consumer properties with
	 * an empty token and secret.
	 */
	public HttpContext createFunctionalUserContextForJts() throws IOException {
		HttpContext context = new DefaultedHttpContext(new BasicHttpContext(), _baseContext);
		
		context.setAttribute("lqe.request.oauth.consumerProperties",
				new OAuthConsumerProperties(
						_config.getString("jts.consumerKey"),
						_config.getString("jts.consumerSecret")));
		
		context.setAttribute("lqe.request.oauth.token",
				new OAuthAccessToken("", ""));
		
		return context;
	}
	
	/**
	 * Finds the data source URL sharing the longest leading run of characters with url. On equal
	 * lengths the first one seen wins, because the comparison is strict. With no data sources the
	 * count stays 0 and null is returned. url must parse as a URI with an authority, since its
	 * authority length is read at the end.
	 */
	private String findBestMatchingTrs(String url) throws IOException {
		Collection<ITRSDescription> allTrses = new DataSources(_dbconfig, _hashCache, _blobCache).getDataSources().keySet();
		int bestMatchLen = 0;
		String bestMatchTrs = null;
		
		for (ITRSDescription trs : allTrses) {
			String trsUrl = trs.getUrl();
			
			int i = 0;
			// Counts identical leading characters, stopping at the first difference or the end of
			// the shorter string; for "abcd" and "abxy" i ends at 2.
			for (; i < url.length() && i < trsUrl.length(); ++i) {
				if (url.charAt(i) != trsUrl.charAt(i)) {
					break;
				}
			}
			
			if (i > bestMatchLen) {
				bestMatchLen = i;
				bestMatchTrs = trsUrl;
			}
		}
		
		// The counted run starts at the first character of the URL, scheme included, while the
		// threshold is the authority's length alone. For example, a 9-character authority needs at
		// least 10 shared characters for a match.
		if (bestMatchLen > URI.create(url).getAuthority().length()) {
			return bestMatchTrs;
		} else {
			return null;
		}
	}
	
    /**
     * Obtains a JLIP functional-user principal in two calls. First it POSTs a session
     * client-credentials grant to the token endpoint, using Basic auth from the configured client
     * id and secret. Then it GETs the introspection endpoint for the returned token. Each non-200
     * status, invalid token or missing endpoint raises its own exception, so a normal return
     * always means jlipFunctionalUser was replaced.
     */
    @SuppressWarnings("unchecked")
    private void renewJlipFunctionalUserPrincipal() throws IOException {
        HttpClient httpClient = HttpClientManager.getAdminHttpClient();
        
        // A null helper means neither a usable registry nor a discovery URL is configured.
        IJlipAuthServerDiscoveryHelper jlipAuthServerDiscoveryHelper = getJlipAuthServerDiscoveryHelper(httpClient);
        if (jlipAuthServerDiscoveryHelper == null) {
            throw new IOException("Unable to create a JlipAuthServerDiscoveryHelper");
        }
        
        String tokenEndpoint = jlipAuthServerDiscoveryHelper.getTokenEndpoint();
        if (tokenEndpoint != null) {
            HttpPost post = new HttpPost(tokenEndpoint);
            // The header value is "Basic " followed by the Base64 of "clientId:secret" encoded as
            // UTF-8.
            post.setHeader("Authorization", MessageFormat.format("Basic {0}", Base64.encodeBase64String(MessageFormat.format("{0}:{1}",
                            _config.getString("jlip.authServerClientId"), _config.getString("jlip.authServerSecret")).getBytes("UTF-8"))));
            post.setHeader("Content-Type", "application/x-www-form-urlencoded");
            post.setHeader("Accept", "application/json");
            
            Map<String, String> postParams = new HashMap<String, String>();
            postParams.put("grant_type", "urn:jazz:params:oauth:grant-type:session_client_credentials");
            // The form body carries only the grant_type parameter.
            post.setEntity(new StringEntity(HttpRequestUtil.toQueryString(postParams)));
            
            HttpResponse postResp = null;
            try {
                postResp = httpClient.execute(post);
                if (postResp.getStatusLine().getStatusCode() == 200) {
                    JSONObject json = JSONObject.parse(new InputStreamReader(postResp.getEntity().getContent()));

                    String accessToken = (String) json.get("access_token");
                    // The introspection endpoint is looked up per token, so it is requested only
                    // after the token call succeeds.
                    String introspectionEndpoint = jlipAuthServerDiscoveryHelper.getIntrospectionEndpoint(accessToken);

                    if (introspectionEndpoint != null) {
                        HttpGet get = new HttpGet(introspectionEndpoint);
                        get.setHeader("Accept", "application/json");
                        get.setHeader("Authorization", MessageFormat.format("Basic {0}", Base64.encodeBase64String(MessageFormat.format("{0}:{1}",
                                _config.getString("jlip.authServerClientId"), _config.getString("jlip.authServerSecret")).getBytes("UTF-8"))));
                        HttpResponse getResp = null;
                        try {
                            getResp = httpClient.execute(get);
                            if (getResp.getStatusLine().getStatusCode() == 200) {
                                JSONObject userJson = JSONObject.parse(new InputStreamReader(getResp.getEntity().getContent()));
                                // Only an explicit Boolean true for "valid" is accepted; a missing
                                // key or any other value is treated as an invalid token.
                                if (Boolean.TRUE.equals(userJson.get("valid"))) {
                                    String userId = (String) userJson.get("sub");
                                    Long expires = (Long) userJson.get("expiration_date");
                                    String token = (String) json.get("access_token");
                                    String[] roles;
                                    if (userJson.containsKey("jazz_groups")) {
                                        // Roles come from a single space-separated string, so "a
                                        // b" gives ["a", "b"]; without the key the principal has
                                        // no roles.
                                        roles = ((String) userJson.get("jazz_groups")).split(" ");
                                    } else {
                                        roles = new String[0];
                                    }
                                    jlipFunctionalUser = new JlipDelegatedAuthPrincipal(userId, roles, token, expires);
                                } else {
                                    throw new JlipAuthInvalidOrExpiredTokenException("An invalid functional user token was received from the authorization server");
                                }
                            } else {
                                throw new JlipAuthInvalidResponseException(MessageFormat.format(
                                        "A {0} response was received from an auth server token introspection request", getResp.getStatusLine().getStatusCode()));
                            }
                        } finally {
                            try {
                                // This runs even when execute threw, in which case getResp is
                                // null; the resulting exception is swallowed by the catch like any
                                // consume failure.
                                EntityUtils.consume(getResp.getEntity());
                            } catch (Exception e) {
                                // Just consume the content, ignore any exception thrown as a result of this
                            }
                        }

                    } else {
                        throw new JlipAuthInvalidConfigException("No auth token info endpoint was found in the registry.  Unable to return a valid functional user principal.");
                    }
                } else {
                    throw new JlipAuthInvalidClientCredentialsException("Failed to assert identity as functional user.  "
                            + "Please make sure the client key and secret are correct and that the authorization server has a functional user id configured "
                            + "for Lifecycle Query Engine.");
                }
            } finally {
                try {
                    // The same applies to the token POST: a null postResp from a failed execute
                    // ends up in the ignored catch.
                    EntityUtils.consume(postResp.getEntity());
                } catch (Exception e) {
                    // Just consume the content, ignore any exception thrown as a result of this
                }
            }
        } else {
            // Reached when the discovery helper reports no token endpoint, before any request is
            // made.
            throw new JlipAuthInvalidConfigException("No auth token info endpoint was found in the registry.  Unable to return a valid functional user principal.");
        }
    }
	
	/**
	 * The configured registry URL takes precedence over a direct discovery URL. A registry without
	 * a discovery URL leaves the field null, so later calls build a new registry helper and try
	 * again. This method returns null when neither key is set.
	 */
	private IJlipAuthServerDiscoveryHelper getJlipAuthServerDiscoveryHelper(HttpClient httpClient) throws IOException {
	    synchronized (jlipAuthServerDiscoveryHelperLock) {
	        if (jlipAuthServerDiscoveryHelper == null) {
	            if (_config.containsKey("jlip.registryUrl")) {
	                // The registry helper answers for the discovery helper it finds in the registry;
	                // without an auth descriptor there it is not taken.
	                JlipRegistryHelper registryHelper = new JlipRegistryHelper(_config.getString("jlip.registryUrl"), httpClient);
	                if (registryHelper.getAuthServerDiscoveryUrl() != null) {
	                    jlipAuthServerDiscoveryHelper = registryHelper;
	                }
	            } else if (_config.containsKey("jlip.authServerDiscoveryUrl")) {
	                jlipAuthServerDiscoveryHelper = new JlipAuthServerDiscoveryHelper(_config.getString("jlip.authServerDiscoveryUrl"), httpClient);
	            }
	        }
	    }
	    // Returns the cached helper, or null when none could be created.
	    return jlipAuthServerDiscoveryHelper;
	}
}
